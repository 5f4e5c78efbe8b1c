/*
 * Shows today's luck for one chart as a white card. The chart's stored stem and branch text is
 * turned into a BaZi, which feeds PersonalFateCalculator.generateDailyLuckSummary, and the
 * summary's date, lunar date, lucky colour and lucky direction fill the header. Tapping the header
 * flips a remembered flag that hides the arrow and animates DailyLuckExpandedContent in or out,
 * and that same state holder is passed to the expanded content.
 */
package com.example.aiprophet.ui.compose.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.aiprophet.data.BaZi
import com.example.aiprophet.data.ChartEntity
import com.example.aiprophet.data.DiZhi
import com.example.aiprophet.data.TianGan
import com.example.aiprophet.ui.theme.AIProphetColors
import com.example.aiprophet.util.PersonalFateCalculator

// Today's luck for the personal chart: collapsed summary, opened through DailyLuckExpandedContent
@Composable
internal fun DailyLuckCard(chart: ChartEntity) {
    // Recomputed when the chart changes, e.g. after the day stem is edited in the profile
    val luck = remember(chart) {
        // If toBaZi yields null, the let is skipped, luck is null and the composable returns
        // before drawing anything, so a chart with any unrecognised character shows no card at
        // all.
        chart.toBaZi()?.let { PersonalFateCalculator.generateDailyLuckSummary(it) }
    } ?: return
    // Starts collapsed, and since it has no key it is not reset when the chart changes.
    val isExpanded = remember { mutableStateOf(false) }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color.White
    ) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { isExpanded.value = !isExpanded.value }
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("今日运势", color = AIProphetColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("${luck.date}  ${luck.lunarDate}", color = AIProphetColors.textSecondary, fontSize = 12.sp)
                    Text(
                        "幸运色：${luck.luckyColor}  幸运方位：${luck.luckyDirection}",
                        color = AIProphetColors.textSecondary,
                        fontSize = 12.sp
                    )
                }
                // The down arrow appears only while the card is collapsed.
                if (!isExpanded.value) {
                    Icon(Icons.Default.KeyboardArrowDown, contentDescription = "展开")
                }
            }
            AnimatedVisibility(visible = isExpanded.value) {
                DailyLuckExpandedContent(luck, isExpanded)
            }
        }
    }
}

/**
 * The stored pillars as stems and branches; null when a stored character is not one of them.
 */
private fun ChartEntity.toBaZi(): BaZi? {
    // Each helper scans the enum values for the first one whose chinese text equals the string
    // exactly, so surrounding spaces or any other character give null.
    fun gan(text: String) = TianGan.values().find { it.chinese == text }
    fun zhi(text: String) = DiZhi.values().find { it.chinese == text }
    // Arguments run year, month, day, hour, with the stem before the branch. The first lookup that
    // fails returns null from toBaZi before BaZi is built; for example, an unmatched monthBranch
    // stops it after four lookups.
    return BaZi(
        gan(yearStem) ?: return null, zhi(yearBranch) ?: return null,
        gan(monthStem) ?: return null, zhi(monthBranch) ?: return null,
        gan(dayStem) ?: return null, zhi(dayBranch) ?: return null,
        gan(hourStem) ?: return null, zhi(hourBranch) ?: return null
    )
}
