/*
 * Shows the saved charts from ChartViewModel, filtered by relationship type, and passes every
 * navigation and deletion to callbacks supplied by the caller. Both LiveData values are observed
 * as Compose state, so the screen recomposes whenever the view model changes the filter or the
 * list. Tapping a chip calls setRelationshipType, and the result comes back through
 * filteredCharts. The body is either an empty-state prompt or a keyed LazyColumn of ChartCards.
 */
package com.example.aiprophet.ui.compose.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.aiprophet.data.ChartEntity
import com.example.aiprophet.ui.compose.components.ChartCard
import com.example.aiprophet.ui.theme.AIProphetColors
import com.example.aiprophet.viewmodel.ChartViewModel

/**
 * 命盘列表：关系类型筛选、命盘卡片（打开 / 删除）、新建命盘与AI入口
 */
@Composable
fun ChartListScreen(
    viewModel: ChartViewModel,
    onNavigateToCreateChart: () -> Unit,
    onNavigateToChartDetail: (Long) -> Unit,
    onDeleteChart: (ChartEntity) -> Unit,
    onNavigateToAiAssistant: () -> Unit
) {
    // observeAsState returns emptyList until filteredCharts delivers a value, so the empty-state
    // branch is what renders before the first emission.
    val charts by viewModel.filteredCharts.observeAsState(emptyList())
    // The fallback 所有命盘 only applies before the LiveData has a value; a chip is highlighted only
    // when its text equals selectedType exactly.
    val selectedType by viewModel.selectedRelationshipType.observeAsState("所有命盘")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AIProphetColors.bgMain)
    ) {
        // 标题栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "我的命盘",
                modifier = Modifier.weight(1f),
                color = AIProphetColors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            // AI解读 and the + icon only invoke callbacks; this screen does no navigation itself.
            TextButton(onClick = onNavigateToAiAssistant) {
                Text(text = "AI解读", color = AIProphetColors.primary)
            }
            IconButton(onClick = onNavigateToCreateChart) {
                Icon(imageVector = Icons.Filled.Add, contentDescription = "新建命盘", tint = AIProphetColors.primary)
            }
        }

        // 关系类型筛选
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp)
        ) {
            // Each chip compares its own text with selectedType; for example, when selectedType is
            // 所有命盘, only the chip reading 所有命盘 gets the primary fill and white text.
            items(viewModel.relationshipTypes) { type ->
                val selected = type == selectedType
                // The whole rounded Surface is the tap target, and it only reports the type; the
                // highlight follows once selectedType changes.
                Surface(
                    modifier = Modifier.clickable { viewModel.setRelationshipType(type) },
                    shape = RoundedCornerShape(16.dp),
                    color = if (selected) AIProphetColors.primary else Color.White
                ) {
                    Text(
                        text = type,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        color = if (selected) Color.White else AIProphetColors.textSecondary,
                        fontSize = 14.sp
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // The empty state fills the rest of the screen, and its button uses the same
        // onNavigateToCreateChart as the + icon.
        if (charts.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "暂无命盘", color = AIProphetColors.textSecondary, fontSize = 16.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    Button(onClick = onNavigateToCreateChart) {
                        Text(text = "新建命盘")
                    }
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp)
            ) {
                // Keying by id keeps each card's item identity when the filter changes the list,
                // and the ids must be unique or LazyColumn throws. A card tap passes only the
                // chart's id to onNavigateToChartDetail, while delete passes the whole entity
                // straight to onDeleteChart; nothing is removed here.
                items(charts, key = { it.id }) { chart ->
                    ChartCard(
                        chart = chart,
                        onItemClick = { onNavigateToChartDetail(it.id) },
                        onDeleteClick = onDeleteChart
                    )
                }
            }
        }
    }
}
