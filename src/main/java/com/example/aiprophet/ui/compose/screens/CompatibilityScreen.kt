/*
 * Builds a two-step screen for pairing two charts. In the first step the user picks two
 * ChartEntity records from a list. In the second step the screen shows the chosen pair, starts the
 * analysis and shows its result or error. CompatibilityScreen owns the step switch and a pair of
 * tentative picks held in composition, and it passes them to CompatibilityViewModel only on
 * confirmation. It then reads the ViewModel's LiveData back for the analysis step. Every other
 * function here is a stateless piece that takes values and callbacks, so changes travel up through
 * lambdas and come back down as observed state.
 */
package com.example.aiprophet.ui.compose.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.aiprophet.R
import com.example.aiprophet.data.ChartEntity
import com.example.aiprophet.model.CompatibilityAnalysis
import com.example.aiprophet.ui.compose.components.CompatibilityResultCard
import com.example.aiprophet.ui.compose.components.SelectableChartCard
import com.example.aiprophet.viewmodel.CompatibilityViewModel

/**
 * Routes between the two steps on screenState and wires each step's callbacks either to the
 * ViewModel or to local state. The viewModel default comes from the ViewModelStoreOwner in the
 * current composition.
 */
@Composable
fun CompatibilityScreen(
    viewModel: CompatibilityViewModel = androidx.lifecycle.viewmodel.compose.viewModel(),
    onNavigateToCreateChart: () -> Unit = {},
    onShowChartSelection: (Boolean) -> Unit = {},
    onNavigateToChartList: () -> Unit = {},
    onNavigateToForum: () -> Unit = {},
    onNavigateToProfile: () -> Unit = {}
) {
    // 观察ViewModel状态
    val allCharts by viewModel.allCharts.observeAsState(emptyList())
    // These are the chart picks as the ViewModel holds them. They, not the tentative picks, feed
    // the analysis step, so they reflect a choice only after confirm has passed the picks to
    // selectChart1 and selectChart2.
    val selectedChart1 by viewModel.selectedChart1.observeAsState()
    val selectedChart2 by viewModel.selectedChart2.observeAsState()
    // Stays null until an analysis result is posted, and the analysis step leaves out the result
    // section while it is null.
    val analysisResult by viewModel.analysisResult.observeAsState()
    // Defaults to false before the LiveData emits, so the start button begins enabled whenever
    // both charts are set.
    val isLoading by viewModel.isLoading.observeAsState(false)
    // A non-null value adds the error section to the analysis step, and that section stays until
    // this becomes null again.
    val error by viewModel.error.observeAsState()
    
    // 内部状态管理
    var screenState by remember { mutableStateOf(CompatibilityScreenState.CHART_SELECTION) }
    // These tentative picks come from the list. They are kept with remember, so they survive
    // recomposition but live only while this composable stays in composition. The ViewModel sees
    // them only when the user confirms.
    var tempSelectedChart1 by remember { mutableStateOf<ChartEntity?>(null) }
    var tempSelectedChart2 by remember { mutableStateOf<ChartEntity?>(null) }
    
    val backgroundColor = Color(0xFFF9F6F6)
    
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
    ) {
        // Only one step is composed at a time, so switching screenState disposes the other step's
        // tree, including its list scroll position.
        when (screenState) {
            CompatibilityScreenState.CHART_SELECTION -> {
                // The list shows the tentative picks, not the ViewModel's, so the user can change
                // them freely before committing.
                ChartSelectionScreen(
                    allCharts = allCharts,
                    selectedChart1 = tempSelectedChart1,
                    selectedChart2 = tempSelectedChart2,
                    onSelectChart1 = { chart -> tempSelectedChart1 = chart },
                    onSelectChart2 = { chart -> tempSelectedChart2 = chart },
                    onConfirmSelection = {
                        if (tempSelectedChart1 != null && tempSelectedChart2 != null) {
                            // The null check above cannot smart-cast these delegated local vars,
                            // hence the !!; that check guarantees both are non-null here. Both
                            // picks must reach the ViewModel before the step changes, because the
                            // analysis step reads the pair from the ViewModel and not from these
                            // vars.
                            viewModel.selectChart1(tempSelectedChart1!!)
                            viewModel.selectChart2(tempSelectedChart2!!)
                            screenState = CompatibilityScreenState.ANALYSIS_SETUP
                        }
                    },
                    onNavigateToCreateChart = onNavigateToCreateChart
                )
            }
            
            // Going back keeps the tentative picks, so the list reopens with them highlighted.
            // Re-import clears both the ViewModel's selections and the local picks before
            // returning, so the list starts with no picks.
            CompatibilityScreenState.ANALYSIS_SETUP -> {
                Column {
                    AnalysisSetupScreen(
                        selectedChart1 = selectedChart1,
                        selectedChart2 = selectedChart2,
                        isLoading = isLoading,
                        analysisResult = analysisResult,
                        error = error,
                        onStartAnalysis = { viewModel.performCompatibilityAnalysis() },
                        onBackToSelection = { screenState = CompatibilityScreenState.CHART_SELECTION },
                        onReimportCharts = {
                            viewModel.clearSelections()
                            tempSelectedChart1 = null
                            tempSelectedChart2 = null
                            screenState = CompatibilityScreenState.CHART_SELECTION
                        },
                        onClearError = { viewModel.clearError() }
                    )
                }
            }
        }
    }
}

/**
 * 命盘选择界面
 */
@Composable
fun ChartSelectionScreen(
    allCharts: List<ChartEntity>,
    selectedChart1: ChartEntity?,
    selectedChart2: ChartEntity?,
    onSelectChart1: (ChartEntity) -> Unit,
    onSelectChart2: (ChartEntity) -> Unit,
    onConfirmSelection: () -> Unit,
    onNavigateToCreateChart: () -> Unit = {}
) {
    // Lays out the header, the pair preview, then either the pick list or a prompt, then the
    // confirm button, each as its own lazy item. The confirm button shows in both cases but stays
    // disabled until both slots are filled.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF9F6F6))
            .padding(horizontal = 16.dp)
    ) {
        // 顶部空间
        item {
            Spacer(modifier = Modifier.height(16.dp))
        }
        
        // 标题
        item {
            ChartSelectionHeader()
        }
        
        item {
            Spacer(modifier = Modifier.height(8.dp))
        }
        
        // 装饰分隔线
        item {
            DecorativeDivider()
        }
        
        item {
            Spacer(modifier = Modifier.height(8.dp))
        }
        
        // 已选择的命盘预览
        item {
            // The empty lambdas make the preview circles display-only here, and picks are made
            // through the cards in the list below.
            CompatibilitySelectionSection(selectedChart1, selectedChart2, {}, {})
        }
        
        // 分隔线
        item {
            SectionDivider()
        }
        
        // 检查命盘数量
        if (allCharts.size < 2) {
            item {
                InsufficientChartsPrompt(
                    currentChartCount = allCharts.size,
                    onCreateChart = onNavigateToCreateChart
                )
            }
        } else {
            // 可选命盘列表
            items(allCharts) { chart ->
                SelectableChartCard(
                    chart = chart,
                    isSelected = selectedChart1?.id == chart.id || selectedChart2?.id == chart.id,
                    isFirstSelected = selectedChart1?.id == chart.id,
                    canSelect = true,
                    modifier = Modifier.padding(vertical = 6.dp),
                    onToggleSelection = {
                        when {
                            // The slot rules are checked in order. A chart already in a slot is
                            // sent back to that same slot, so it stays put and can never fill
                            // both. Otherwise it fills slot 1 if that is empty, then slot 2, and
                            // with both full it replaces slot 1. E.g. with A in slot 1 and B in
                            // slot 2, tapping C gives C and B, while tapping A again leaves A and
                            // B as they were.
                            selectedChart1?.id == chart.id -> onSelectChart1(chart)
                            selectedChart2?.id == chart.id -> onSelectChart2(chart)
                            selectedChart1 == null -> onSelectChart1(chart)
                            selectedChart2 == null -> onSelectChart2(chart)
                            else -> onSelectChart1(chart) // 替换第一个选择
                        }
                    }
                )
            }
        }
        
        // 底部分隔
        item {
            Spacer(modifier = Modifier.height(32.dp))
        }
        
        // 确认按钮
        item {
            // Enabled only when both slots are set, and onConfirmSelection repeats the null check
            // before it acts.
            ConfirmSelectionButton(
                enabled = selectedChart1 != null && selectedChart2 != null,
                onClick = onConfirmSelection
            )
        }
        
        // 底部空间
        item {
            Spacer(modifier = Modifier.height(100.dp))
        }
    }
}

/**
 * 命盘不足时的提示界面
 */
@Composable
fun InsufficientChartsPrompt(
    currentChartCount: Int,
    onCreateChart: () -> Unit
) {
    // A centred column of icon, title, message and create button. The message embeds
    // currentChartCount, so a count of 1 shows 1 in the text.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 图标
        Box(
            modifier = Modifier
                .size(80.dp)
                .background(
                    color = Color(0xFFF5F1F1),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            androidx.compose.foundation.Image(
                painter = painterResource(id = R.drawable.mingpan3x),
                contentDescription = "命盘图标",
                modifier = Modifier.size(48.dp)
            )
        }
        
        Spacer(modifier = Modifier.height(20.dp))
        
        // 标题
        Text(
            text = "命盘数量不足",
            color = Color(0xFF8E3923),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium
        )
        
        Spacer(modifier = Modifier.height(8.dp))
        
        // 描述文字
        Text(
            text = "合盘分析需要至少2个命盘，当前只有${currentChartCount}个命盘",
            color = Color(0xFF999999),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        
        Spacer(modifier = Modifier.height(24.dp))
        
        // This is the only action here, and CompatibilityScreen wires it to
        // onNavigateToCreateChart.
        Button(
            onClick = onCreateChart,
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8E3923))
        ) {
            Text(text = "创建命盘", color = Color.White, fontSize = 16.sp)
        }
    }
}

/**
 * 命盘合盘分析界面
 */
@Composable
fun AnalysisSetupScreen(
    selectedChart1: ChartEntity?,
    selectedChart2: ChartEntity?,
    isLoading: Boolean,
    analysisResult: CompatibilityAnalysis?,
    error: String?,
    onStartAnalysis: () -> Unit,
    onBackToSelection: () -> Unit,
    onReimportCharts: () -> Unit,
    onClearError: () -> Unit
) {
    // Stacks the header, pair preview and start button. Below them come the result and error
    // sections, each added to the list only when its value is non-null, so both can show at once
    // with the result first.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF9F6F6))
            .padding(horizontal = 16.dp)
    ) {
        // 顶部空间
        item {
            Spacer(modifier = Modifier.height(16.dp))
        }
        
        // 标题
        item {
            AnalysisSetupHeader(onBackToSelection, onReimportCharts)
        }
        
        // 装饰分隔线
        item {
            DecorativeDivider()
        }
        
        // 已选择的命盘对
        item {
            CompatibilitySelectionSection(selectedChart1, selectedChart2, {}, {})
        }
        
        // 分隔线
        item {
            SectionDivider()
        }
        
        // 开始分析按钮
        item {
            // Enabled only with both charts picked, and StartCompatibilityButton also disables it
            // while isLoading is true.
            StartCompatibilityButton(
                enabled = selectedChart1 != null && selectedChart2 != null,
                isLoading = isLoading,
                onClick = onStartAnalysis
            )
        }
        
        // 分隔线
        item {
            SectionDivider()
        }
        
        // 分析结果
        if (analysisResult != null) {
            item {
                AnalysisResultHeader()
            }
            item {
                // The surrounding null checks let the compiler smart-cast these parameters, so the
                // result card and error card receive non-null values.
                CompatibilityResultCard(analysisResult)
            }
        }
        
        // 错误信息
        if (error != null) {
            item {
                ErrorSectionHeader()
            }
            item {
                ErrorCard(error, onClearError)
            }
        }
        
        // 底部空间
        item {
            Spacer(modifier = Modifier.height(100.dp))
        }
    }
}

/**
 * 命盘选择区域
 */
@Composable
fun CompatibilitySelectionSection(
    selectedChart1: ChartEntity?,
    selectedChart2: ChartEntity?,
    onSelectChart1: () -> Unit,
    onSelectChart2: () -> Unit
) {
    // Uses two SpaceEvenly rows: the circles with the link icon between them, and the names below.
    // Each name is 120.dp wide with a 32.dp spacer between them, which matches the 32.dp link
    // icon, so the names sit roughly under their circles.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 命盘选择区域 - 水平布局
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 第一个命盘选择按钮
            ChartSelectionCircle(
                chart = selectedChart1,
                onClick = onSelectChart1,
                modifier = Modifier
            )
            
            // 连接图标
            androidx.compose.foundation.Image(
                painter = painterResource(id = R.drawable.link3x),
                contentDescription = "合盘连接",
                modifier = Modifier.size(32.dp)
            )
            
            // 第二个命盘选择按钮
            ChartSelectionCircle(
                chart = selectedChart2,
                onClick = onSelectChart2,
                modifier = Modifier
            )
        }
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // 命盘名称显示
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // An empty slot shows the placeholder text in gray, and a filled slot shows the chart
            // name in black.
            Text(
                text = selectedChart1?.name ?: "选择命盘",
                modifier = Modifier.width(120.dp),
                color = if (selectedChart1 != null) Color.Black else Color.Gray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
            
            Spacer(modifier = Modifier.width(32.dp))
            
            Text(
                text = selectedChart2?.name ?: "选择命盘",
                modifier = Modifier.width(120.dp),
                color = if (selectedChart2 != null) Color.Black else Color.Gray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * 圆形命盘选择按钮
 */
@Composable
fun ChartSelectionCircle(
    chart: ChartEntity?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The clickable has no indication, so taps give no ripple. The remembered interaction source
    // is kept across recompositions of this circle.
    Box(
        modifier = modifier
            .size(90.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Surface(
            modifier = Modifier.size(90.dp),
            shape = CircleShape,
            color = Color(0xFFF9F6F6),
            border = BorderStroke(2.dp, Color(0xFF8E3923))
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // A set chart shows a 70.dp avatar cropped to a circle inside the 90.dp ring, and
                // an empty slot shows a gray plus.
                if (chart != null) {
                    // 显示头像
                    androidx.compose.foundation.Image(
                        painter = painterResource(
                            id = when {
                                // The avatar is chosen on the exact genderStr text. "MALE" and
                                // "FEMALE" map to their own images, and any other value, including
                                // different casing, falls back to the male image.
                                chart.genderStr == "MALE" -> R.drawable.touxiangnan
                                chart.genderStr == "FEMALE" -> R.drawable.touxiangnv
                                else -> R.drawable.touxiangnan
                            }
                        ),
                        contentDescription = "命盘头像",
                        modifier = Modifier
                            .size(70.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // 空状态显示加号
                    Icon(
                        Icons.Default.Add,
                        contentDescription = "添加命盘",
                        modifier = Modifier.size(32.dp),
                        tint = Color.Gray
                    )
                }
            }
        }
    }
}

/**
 * 命盘选择框
 */
@Composable
fun ChartSelectionBox(
    chart: ChartEntity?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A larger 135.dp circular variant. It shows a person icon above the chart name, or a plus
    // above a gray prompt when chart is null. As in ChartSelectionCircle, taps give no ripple.
    Surface(
        modifier = modifier
            .size(135.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onClick() },
        shape = CircleShape,
        color = Color(0xFFF9F6F6),
        border = androidx.compose.foundation.BorderStroke(2.dp, Color(0xFF8E3923))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            if (chart != null) {
                // 已选择命盘的显示
                Icon(
                    Icons.Default.Person,
                    contentDescription = "命盘",
                    modifier = Modifier.size(32.dp),
                    tint = Color(0xFF8E3923)
                )
                
                Spacer(modifier = Modifier.height(8.dp))
                
                Text(
                    text = chart.name,
                    color = Color.Black, // 使用黑色字体
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            } else {
                // 未选择命盘的显示
                Icon(
                    Icons.Default.Add,
                    contentDescription = "添加命盘",
                    modifier = Modifier.size(32.dp),
                    tint = Color.Gray
                )
                
                Spacer(modifier = Modifier.height(8.dp))
                
                Text(
                    text = "选择命盘",
                    color = Color.Gray,
                    fontSize = 14.sp
                )
            }
        }
    }
}

/**
 * 开始合盘分析按钮
 */
@Composable
fun StartCompatibilityButton(
    enabled: Boolean,
    isLoading: Boolean,
    onClick: () -> Unit
) {
    // Disabled while isLoading is true, so a second tap cannot start another analysis while one is
    // running. The disabled state uses the gray container colour.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = enabled && !isLoading,
        shape = RoundedCornerShape(28.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFF8E3923),
            disabledContainerColor = Color(0xFFE0E0E0)
        )
    ) {
        // While loading, a small white spinner replaces the label, and the button keeps its fixed
        // 56.dp height.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = "开始合盘",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.08.sp
            )
        }
    }
}

/**
 * A red top strip and a left bar frame the message. The message takes weight 1f, so long text
 * wraps in the middle while the close button keeps its size at the end.
 */
@Composable
private fun ErrorCard(
    message: String,
    onDismiss: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        shadowElevation = 8.dp
    ) {
        Column {
            // 顶部错误条
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .background(Color(0xFFD32F2F))
            )
            
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 左侧装饰条
                Box(
                    modifier = Modifier
                        .width(4.dp)
                        .height(24.dp)
                        .background(Color(0xFFD32F2F))
                )
                
                Spacer(modifier = Modifier.width(12.dp))
                
                Text(
                    text = "⚠️",
                    fontSize = 16.sp
                )
                
                Spacer(modifier = Modifier.width(8.dp))
                
                Text(
                    text = message,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF333333),
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
                
                Spacer(modifier = Modifier.width(8.dp))
                
                // This is the clickable Surface overload. Tapping × calls onDismiss, but that
                // alone does not remove the card; the caller must clear the error it was built
                // from.
                Surface(
                    onClick = onDismiss,
                    shape = RoundedCornerShape(6.dp),
                    color = Color(0xFFD32F2F)
                ) {
                    androidx.compose.material3.Text(
                        text = "×",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                    )
                }
            }
        }
    }
}

/**
 * 命盘选择标题
 */
@Composable
fun ChartSelectionHeader() {
    // A centred title and hint for the selection step.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "八字合盘",
            color = Color(0xFF8E3923),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "请选择两个命盘进行合盘分析",
            color = Color(0xFF999999),
            fontSize = 14.sp
        )
    }
}

/**
 * 装饰分隔线：两段细线夹一个菱形
 */
@Composable
fun DecorativeDivider() {
    // A centred row of a fixed 60.dp line, the diamond with 8.dp side padding, then another 60.dp
    // line, so the ornament does not stretch with screen width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.width(60.dp).height(1.dp).background(Color(0xFFD9C5BF)))
        Text(
            text = "◆",
            modifier = Modifier.padding(horizontal = 8.dp),
            color = Color(0xFF8E3923),
            fontSize = 10.sp
        )
        Box(modifier = Modifier.width(60.dp).height(1.dp).background(Color(0xFFD9C5BF)))
    }
}

/**
 * 区块分隔线
 */
@Composable
fun SectionDivider() {
    // Padding comes before height, so the 1.dp line gets 16.dp of space above and below it, and
    // the background fills only the line.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp)
            .height(1.dp)
            .background(Color(0xFFEDE4E1))
    )
}

/**
 * 确认选择按钮
 */
@Composable
fun ConfirmSelectionButton(
    enabled: Boolean,
    onClick: () -> Unit
) {
    // Uses the same size, shape and colours as StartCompatibilityButton but has no loading state;
    // enabled is used exactly as given.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = enabled,
        shape = RoundedCornerShape(28.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFF8E3923),
            disabledContainerColor = Color(0xFFE0E0E0)
        )
    ) {
        Text(
            text = "确认选择",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * 合盘分析标题：返回选择与重新导入
 */
@Composable
fun AnalysisSetupHeader(
    onBackToSelection: () -> Unit,
    onReimportCharts: () -> Unit
) {
    // SpaceBetween pins the back link to the left and re-import to the right, with the title
    // between them. Both links use clickable with its default indication.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "‹ 返回选择",
            modifier = Modifier.clickable { onBackToSelection() },
            color = Color(0xFF8E3923),
            fontSize = 14.sp
        )
        Text(
            text = "命盘合盘",
            color = Color(0xFF8E3923),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "重新导入",
            modifier = Modifier.clickable { onReimportCharts() },
            color = Color(0xFF8E3923),
            fontSize = 14.sp
        )
    }
}

/**
 * 分析结果标题
 */
@Composable
fun AnalysisResultHeader() {
    // Shown only when a result exists; the bottom padding separates it from the result card.
    Text(
        text = "合盘结果",
        modifier = Modifier.padding(bottom = 12.dp),
        color = Color(0xFF8E3923),
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * 错误信息标题
 */
@Composable
fun ErrorSectionHeader() {
    // Shown only while an error is set, in the same red as the error card's bars.
    Text(
        text = "分析出错",
        modifier = Modifier.padding(vertical = 12.dp),
        color = Color(0xFFD32F2F),
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium
    )
}
