/*
 * Renders the expanded body of a daily luck card from one DailyLuckSummary: a row of four category
 * scores, an optional scrollable list of personal shensha entries, optional advice text, and a
 * button that flips the caller-owned isExpanded flag. Data flows one way, from the summary into
 * two private composables: LuckScoreItem for each score and PersonalShenShaItem for each shensha
 * entry. The only state this code writes is isExpanded, which the caller holds. Because the entry
 * point is declared on AnimatedVisibilityScope, it can only be called from inside an
 * AnimatedVisibility content block.
 */
package com.example.aiprophet.ui.compose.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.aiprophet.data.DailyLuckSummary
import com.example.aiprophet.data.ShenShaInfo
import com.example.aiprophet.ui.theme.aiprophetColors

// Expanded part of the daily luck card: scores, personal shensha, advice and a collapse button
@Composable
internal fun AnimatedVisibilityScope.DailyLuckExpandedContent(
    luck: DailyLuckSummary,
    isExpanded: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        // Four score columns share the width evenly in a fixed order: career, love, wealth,
        // health. Each has a hard-coded label and its own fixed color.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            LuckScoreItem("\u4e8b\u4e1a", luck.careerScore, Color(0xFF4CAF50))
            LuckScoreItem("\u611f\u60c5", luck.loveScore, Color(0xFFE91E63))
            LuckScoreItem("\u8d22\u8fd0", luck.wealthScore, Color(0xFFFF9800))
            LuckScoreItem("\u5065\u5eb7", luck.healthScore, Color(0xFF2196F3))
        }

        Spacer(Modifier.height(16.dp))

        // The header and the list appear together or not at all, so an empty shensha list leaves
        // no orphan header behind.
        if (luck.personalShenSha.isNotEmpty()) {
            Text(
                text = "\u3010\u4e2a\u4eba\u795e\u715e\u3011",
                modifier = Modifier.padding(bottom = 12.dp),
                color = Color(0xFFA66410),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // heightIn caps the list at 300dp. A short list wraps its content, while a longer one
            // scrolls inside that window instead of pushing the advice and button further down.
            LazyColumn(
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .heightIn(max = 300.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // No key is given, so rows are identified by their position in the list.
                items(luck.personalShenSha) { shensha ->
                    PersonalShenShaItem(shensha)
                }
            }
        }

        // Advice follows the same rule: an empty string hides both its header and its body.
        if (luck.advice.isNotEmpty()) {
            Text(
                text = "\u3010\u8fd0\u52bf\u5efa\u8bae\u3011",
                modifier = Modifier.padding(bottom = 12.dp),
                color = Color(0xFFA66410),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = luck.advice,
                modifier = Modifier.padding(bottom = 12.dp),
                color = MaterialTheme.aiprophetColors.textPrimary,
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }

        // The collapse row is always shown, centered, 16dp below whichever section came last.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.Center
        ) {
            // The click negates the current value rather than assigning a constant, so each tap
            // flips the flag shared with the caller.
            Surface(
                onClick = { isExpanded.value = !isExpanded.value },
                modifier = Modifier.padding(horizontal = 8.dp),
                shape = RoundedCornerShape(20.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.KeyboardArrowUp,
                    contentDescription = null,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
                )
            }
        }
    }
}

/**
 * Stacks one score above its label. The score is shown in the Double's default string form, with
 * no rounding or formatting, so 85.0 shows as "85.0" and 72.5 as "72.5".
 */
@Composable
private fun LuckScoreItem(label: String, score: Double, color: androidx.compose.ui.graphics.Color) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "$score",
            color = color,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = label,
            color = MaterialTheme.aiprophetColors.textSecondary,
            fontSize = 11.sp,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}

@Composable
private fun PersonalShenShaItem(shensha: ShenShaInfo) {
    // The background is applied before the padding, so the rounded fill covers the whole entry and
    // the 12dp padding sits inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = MaterialTheme.aiprophetColors.bgMain,
                shape = RoundedCornerShape(12.dp)
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // First line: Name | Effect | Location
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 1. Name (with Good/Bad indicator)
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A 6dp dot marks the entry: it uses the career-score color when isGoodLuck is
                // true and the wealth-score color otherwise.
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .background(
                            if (shensha.isGoodLuck) Color(0xFF4CAF50) else Color(0xFFFF9800),
                            CircleShape
                        )
                )
                Spacer(Modifier.width(6.dp))
                // The name keeps its natural width because only the meaning text after it carries
                // weight(1f). That text takes whatever space is left between the name and the
                // branches and is cut to two lines with an ellipsis.
                Text(
                    text = shensha.name,
                    color = MaterialTheme.aiprophetColors.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // 2. Content (Meaning)
            Text(
                text = shensha.meaning,
                color = MaterialTheme.aiprophetColors.textSecondary,
                fontSize = 11.sp,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Start
            )

            // 3. Position (Earthly Branches)
            if (shensha.branches.isNotEmpty()) {
                // When branches is empty this block is skipped, and the weighted meaning text then
                // runs to the row's end.
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Branches are placed side by side with no separator or spacing, so a list of
                    // X and Y renders as "XY".
                    shensha.branches.forEach { branch ->
                        Text(
                            text = branch,
                            color = MaterialTheme.aiprophetColors.textPrimary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }
    }
}
