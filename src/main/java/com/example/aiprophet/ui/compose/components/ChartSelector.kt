/*
 * Renders a full-width tappable card that shows either the currently selected chart or an empty
 * placeholder inviting the user to pick one. The card holds no selection state: taps only invoke
 * onClick, and the caller must pass a new selectedChart back in for the card to change. When a
 * chart is present, its genderStr goes through two private lookups that choose the avatar
 * background and symbol. Its name and relationshipType appear beside the avatar.
 */
package com.example.aiprophet.ui.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.aiprophet.data.ChartEntity

/**
 * 命盘选择器
 */
@Composable
fun ChartSelector(
    selectedChart: ChartEntity?,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clickable comes after fillMaxWidth on the caller's modifier, so the whole card, including
    // its inner padding, responds to taps rather than just the text.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        shadowElevation = 2.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = label,
                fontSize = 14.sp,
                color = Color(0xFF666666),
                fontWeight = FontWeight.Medium
            )

            Spacer(modifier = Modifier.height(8.dp))

            // A null selectedChart selects the placeholder branch, so there is no partially filled
            // state between "nothing chosen" and a full chart row.
            if (selectedChart != null) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // A corner radius of half the side (16.dp on 32.dp) turns the box into a
                    // circle; the placeholder uses the same rule with 24.dp on 48.dp.
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .background(
                                getGenderColor(selectedChart.genderStr),
                                RoundedCornerShape(16.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Both helpers receive the same genderStr, so the avatar colour and symbol
                        // always come from the same branch.
                        Text(getGenderEmoji(selectedChart.genderStr), fontSize = 16.sp)
                    }

                    Spacer(modifier = Modifier.width(12.dp))

                    Column(
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = selectedChart.name,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFF333333)
                        )
                        // relationshipType is shown as the raw string stored on the entity, with
                        // no mapping or formatting.
                        Text(
                            text = selectedChart.relationshipType,
                            fontSize = 12.sp,
                            color = Color(0xFF666666)
                        )
                    }
                }
            } else {
                // 点击选择的提示
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .border(2.dp, Color(0xFFCCCCCC), RoundedCornerShape(24.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("+", fontSize = 24.sp, color = Color(0xFFCCCCCC))
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("点击选择命盘", fontSize = 14.sp, color = Color(0xFF666666))
                }
            }
        }
    }
}

/**
 * Matching is exact and case-sensitive: only "MALE" and "FEMALE" get their own colours, and
 * anything else, including null or "male", falls through to the else colour.
 */
private fun getGenderColor(genderStr: String?): Color {
    return when (genderStr) {
        "MALE" -> Color(0xFF4FC3F7)
        "FEMALE" -> Color(0xFFFF8A65)
        else -> Color(0xFF8D6E63)
    }
}

/**
 * Uses the same matching rule as getGenderColor; null or any unmatched value shows "?".
 */
private fun getGenderEmoji(genderStr: String?): String {
    return when (genderStr) {
        "MALE" -> "\u2642"
        "FEMALE" -> "\u2640"
        else -> "?"
    }
}
