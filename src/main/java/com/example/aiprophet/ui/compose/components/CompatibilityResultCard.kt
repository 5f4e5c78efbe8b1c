/*
 * Renders a compatibility analysis as a white rounded card with these parts: a ring showing the
 * total score, a star row based on that score, an orange level panel, one progress bar per
 * detailed score, and the character analysis text split into titled blocks. Everything comes from
 * the single CompatibilityAnalysis argument, which is passed down into private composables.
 * getStarCount turns the total into stars, and getMaxScoreForCategory supplies each bar's maximum.
 * parseAnalysisSections splits the analysis string into sections before AnalysisItem draws each
 * one. No state is kept, so every value is recomputed from the argument on each recomposition.
 */
package com.example.aiprophet.ui.compose.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.aiprophet.model.CompatibilityAnalysis
import com.example.aiprophet.model.CompatibilityLevel

/**
 * Callers size the card only through modifier, and the Surface adds fillMaxWidth to it, so the
 * card spans its parent's width.
 */
@Composable
fun CompatibilityResultCard(
    result: CompatibilityAnalysis,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        color = Color.White,
        shadowElevation = 4.dp
    ) {
        // 主容器
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // 内容层
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 38.dp, top = 23.dp, end = 38.dp, bottom = 30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 标题
                Text(
                    text = "合盘分析结果",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFF7D5A3D),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )


                // 标题与内容之间的间距
                Spacer(modifier = Modifier.height(24.dp))

                // 内容区域
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // 左侧：分数显示
                    CircularScoreIndicator(result.totalScore)

                    Spacer(modifier = Modifier.height(15.dp))

                    // 右侧：星级和分析卡片
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 星级显示
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(9.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Five icons are drawn every time, and the first
                            // getStarCount(totalScore) of them are gold. For example, a total of
                            // 75 gives three gold stars and two grey ones.
                            repeat(5) { index ->
                                val isSelected = index < getStarCount(result.totalScore)
                                Icon(
                                    imageVector = Icons.Default.Star,
                                    contentDescription = null,
                                    modifier = Modifier.size(25.dp),
                                    tint = if (isSelected) Color(0xFFFFD700) else Color(0xFFE0E0E0)
                                    // 选中为金色，未选中为灰色
                                )
                            }
                        }

                        // 评分分析卡片
                        Spacer(modifier = Modifier.height(15.dp)) // 星级与分析卡片的间距

                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = Color(0xFFEB872C)
                        ) {
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // CompatibilityLevelContent(result) returns something that is then
                                // invoked with (), so whatever it emits appears inside this orange
                                // panel.
                                CompatibilityLevelContent(result)()
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(47.dp))

                // 详细得分
                Text(
                    text = "【详细得分】",
                    color = Color(0xFF7D5A3D),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(24.dp))

                // Each entry is destructured into a category name and its score, and rows follow
                // the iteration order of detailedScores. Every row, including the last, is
                // followed by a 20dp gap, which adds to the 40dp gap below.
                result.detailedScores.forEach { (category, score) ->
                    DetailScoreRow(category, score, getMaxScoreForCategory(category))
                    Spacer(modifier = Modifier.height(20.dp))
                }

                Spacer(modifier = Modifier.height(40.dp))

                // The analysis text is laid out last, below all the score bars.
                CharacterAnalysisSection(
                    result,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

// 圆形分数指示器
@Composable
private fun CircularScoreIndicator(score: Int, modifier: Modifier = Modifier) {
    // The canvas ring and the number row share this fixed 65dp box, so the centered text sits in
    // the middle of the ring.
    Box(modifier = modifier.size(65.dp), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The score is treated as a percentage of a full turn, so 75 sweeps 270 degrees. The
            // arc starts at -90 degrees, which is the top of the circle.
            val sweepAngle = score / 100f * 360f
            // Subtracting the whole stroke width keeps the stroke inside the canvas. The stroke is
            // centered on the path, so half of its 6dp falls outside the radius and the outer edge
            // just reaches the box edge.
            val radius = (size.minDimension - 6.dp.toPx()) / 2f
            val center = Offset(size.width / 2f, size.height / 2f)
            // The grey ring and the progress arc use the same width, so the arc exactly covers the
            // ring where it is drawn.
            val strokeWidth = 6.dp.toPx()

            // 背景圆圈
            drawCircle(
                color = Color(0xFFEDEDED),
                radius = radius,
                center = center,
                style = Stroke(width = strokeWidth)
            )

            // 进度弧
            drawArc(
                color = Color(0xFF8E3923),
                startAngle = -90f,
                sweepAngle = sweepAngle,
                useCenter = false,
                topLeft = Offset(center.x - radius, center.y - radius),
                size = Size(radius * 2f, radius * 2f),
                style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
            )
        }

        // Bottom alignment puts the smaller unit label on the same base as the larger score
        // digits.
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Bottom
        ) {
            Text(
                text = score.toString(),
                color = Color(0xFF7D5A3D),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                text = "分",
                modifier = Modifier.padding(start = 1.dp),
                color = Color(0xFF7D5A3D),
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )
        }
    }
}

// 根据分数获取星级数量
private fun getStarCount(score: Int): Int {
    // Each 10-point band from 50 upward adds one star. For example, 90 or more gives 5, 68 gives
    // 2, and anything below 50 gives none.
    return when {
        score >= 90 -> 5
        score >= 80 -> 4
        score >= 70 -> 3
        score >= 60 -> 2
        score >= 50 -> 1
        else -> 0
    }
}

/**
 * Shows the heading, then one AnalysisItem per parsed section. If parsing yields no sections, only
 * the heading appears.
 */
@Composable
private fun CharacterAnalysisSection(
    result: CompatibilityAnalysis,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "深度命理分析",
            color = Color(0xFF333333),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(8.dp))

        // 解析分析内容
        val sections = parseAnalysisSections(result.characterAnalysis)

        // 显示各个部分
        sections.forEachIndexed { index, (title, content) ->
            AnalysisItem(title, content)

            // Spacers go only between items, so nothing is added after the last one.
            if (index < sections.size - 1) {
                // 根据section的类型添加不同的间距
                when {
                    // Titles are compared after parseAnalysisSections has stripped the numeral
                    // prefix, so a line "二、十神关系分析" matches here. The two named sections get 10dp
                    // after them and all others get 8dp.
                    title == "十神关系分析" -> Spacer(modifier = Modifier.height(10.dp))
                    title == "优势与注意事项" -> Spacer(modifier = Modifier.height(10.dp))
                    else -> Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
}

// 辅助函数：解析分析内容
private fun parseAnalysisSections(analysis: String): List<Pair<String, String>> {
    val sections = mutableListOf<Pair<String, String>>()

    // Blank lines are removed before scanning, so a blank line never separates or ends a section.
    val lines = analysis.split("\n").filter { it.isNotBlank() }
    var currentTitle = ""
    var currentContent = mutableListOf<String>()

    for (line in lines) {
        val trimmedLine = line.trim()

        // 检查是否是新的分析标题
        val isNewSection = trimmedLine.matches(Regex("^[一二三四五六七八九十]+、.*"))

        // A header is a trimmed line that starts with one or more Chinese numerals followed by
        // "、", such as "一、性格分析".
        if (isNewSection) {
            // 如果已有内容，先保存之前的章节
            if (currentTitle.isNotEmpty() && currentContent.isNotEmpty()) {
                // A section is saved only when it has both a title and at least one body line. So
                // a header followed directly by another header is dropped. Lines before the first
                // header are also discarded, because no title exists when that header arrives.
                sections.add(Pair(currentTitle, currentContent.joinToString("\n")))
            }

            // 开始新章节
            currentTitle = trimmedLine.substringAfter("、")
            currentContent = mutableListOf()
        } else {
            // 添加到当前章节的内容
            if (trimmedLine.isNotEmpty()) {
                currentContent.add(trimmedLine)
            }
        }
    }

    // 添加最后一个章节
    if (currentTitle.isNotEmpty() && currentContent.isNotEmpty()) {
        // The final section has no following header to trigger its save, so it is saved here.
        // Example: the lines "一、A", "x", "二、B", "y", "z" yield ("A", "x") and ("B", "y\nz").
        sections.add(Pair(currentTitle, currentContent.joinToString("\n")))
    }

    return sections
}

/**
 * Splits the joined content back on newlines and shows each nonblank trimmed line as its own Text.
 * These lines sit under a red title inside a light grey rounded box.
 */
@Composable
private fun AnalysisItem(
    title: String,
    content: String,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = Color(0xFFF5F5F5)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题
            Text(
                text = title,
                color = Color(0xFFC12D1F),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )

            Spacer(modifier = Modifier.height(4.dp))

            // 内容，处理多行文本
            val contentLines = content.split("\n").filter { it.isNotBlank() }
            contentLines.forEach { line ->
                val trimmedLine = line.trim()
                if (trimmedLine.isNotEmpty()) {
                    Text(
                        text = trimmedLine,
                        color = Color(0xFF666666),
                        fontSize = 13.sp,
                        lineHeight = 18.sp
                    )
                }
            }
        }
    }
}



// 详细得分 - 进度条
@Composable
private fun DetailScoreRow(
    category: String,
    score: Int,
    maxScore: Int
) {
    // The category name sits on the left, and SpaceBetween pushes the bar and its score label to
    // the right edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 类别名称
        Text(
            text = category,
            color = Color(0xFF333333),
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal,
        )
        // 进度条
        Spacer(modifier = Modifier.width(10.dp))

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .width(160.dp)
                    .height(18.dp)
                    .background(Color(0xFFEDEDED), RoundedCornerShape(9.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // The fill scales the 160dp track by score over maxScore, so 30 of 40 gives 120dp.
                // The 9dp corners are half the 18dp height, which rounds both ends of the track
                // and the fill.
                Box(
                    modifier = Modifier
                        .width((160 * (score.toFloat() / maxScore)).dp)
                        .height(18.dp)
                        .background(Color(0xFF8E3923), RoundedCornerShape(9.dp))
                )
            }

            Spacer(modifier = Modifier.width(10.dp))

            // Shows the raw numbers next to the bar, such as "30/40".
            Text(
                text = "$score/$maxScore",
                color = Color(0xFF333333),
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }
}

private fun getScoreColor(score: Int): Color {
    return when {
        score >= 80 -> Color(0xFFF9D770)
        score >= 60 -> Color(0xFFFF7043)
        else -> Color(0xFFC12D1F)
    }
}

private fun getCompatibilityLevelColor(level: CompatibilityLevel): Color {
    return when (level) {
        CompatibilityLevel.EXCELLENT -> Color(0xFFF9D770)
        CompatibilityLevel.GOOD -> Color(0xFFFF7043)
        CompatibilityLevel.FAIR -> Color(0xFFFFB366)
        CompatibilityLevel.POOR -> Color(0xFFE55722)
        CompatibilityLevel.BAD -> Color(0xFFC12D1F)
    }
}

/**
 * The when has no else branch, so the compiler requires every CompatibilityLevel case to be listed
 * here. Adding a level therefore means adding a label.
 */
internal fun getCompatibilityLevelText(level: CompatibilityLevel): String {
    return when (level) {
        CompatibilityLevel.EXCELLENT -> "极佳契合"
        CompatibilityLevel.GOOD -> "优质契合"
        CompatibilityLevel.FAIR -> "一般契合"
        CompatibilityLevel.POOR -> "较差契合"
        CompatibilityLevel.BAD -> "不太契合"
    }
}

/**
 * Only 五行流通 has a maximum of 40. The other three named categories and any unrecognised name get
 * 20, so maxScore is never zero when DetailScoreRow divides by it. The four named maxima add up to
 * 100.
 */
private fun getMaxScoreForCategory(category: String): Int {
    return when (category) {
        "生肖合冲" -> 20
        "日干关系" -> 20
        "五行流通" -> 40
        "十神配合" -> 20
        else -> 20
    }
}
