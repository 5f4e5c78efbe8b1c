/*
 * Renders one saved chart as a rounded white card with three parts: the name with a gender icon
 * and the solar birth date on the left, the four stems above the four branches in the middle, and
 * a gender avatar on the right. ChartCard sends a tap to onItemClick and a long press to
 * onDeleteClick. SelectableChartCard uses the same layout but has one toggle callback, a tinted
 * background when selected, and a translucent circle behind the avatar that differs for the first
 * selected chart. Both cards color each character through getStemColor and getBranchColor, which
 * map exact strings to fixed colors. BaziPillarColumn instead resolves characters through the
 * HeavenlyStem and EarthlyBranch enums to a BaziElement and then to theme colors. Nothing is
 * remembered between compositions: every value is recomputed from the parameters.
 */
package com.example.aiprophet.ui.compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.aiprophet.R
import com.example.aiprophet.data.ChartEntity
import com.example.aiprophet.model.BaziElement
import com.example.aiprophet.model.EarthlyBranch
import com.example.aiprophet.model.HeavenlyStem
import com.example.aiprophet.ui.theme.AIProphetColors

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Shows a chart that can be tapped or long-pressed, passing the same ChartEntity back to whichever
 * callback fires. The caller decides what opening or deleting means.
 */
@Composable
fun ChartCard(
    chart: ChartEntity,
    onItemClick: (ChartEntity) -> Unit,
    onDeleteClick: (ChartEntity) -> Unit,
    modifier: Modifier = Modifier
) {
    // combinedClickable covers the whole Surface, so a long press anywhere on the card, avatar
    // included, reaches onDeleteClick.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            // 长按删除
            .combinedClickable(onClick = { onItemClick(chart) }, onLongClick = { onDeleteClick(chart) }),
        shape = RoundedCornerShape(12.dp),
        color = Color.White
    ) {
        // The left column has weight(1f), so it is measured after the unweighted bazi column and
        // the 56dp avatar and gets only the width that is left. A long name therefore wraps or
        // shrinks there instead of pushing the avatar off the card.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // 左边：双排布局 - 姓名 + 性别 / 阳历日期（左对齐）
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 第一排：姓名 + 性别图标（左对齐）
                Row(
                    modifier = Modifier.padding(bottom = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The name uses the same 0xFF333333 that getStemColor and getBranchColor
                    // return for unknown characters.
                    Text(
                        text = chart.name,
                        color = Color(0xFF333333),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Matching is exact and case-sensitive: only "MALE" and "FEMALE" choose an
                    // icon. Any other value, such as lowercase "male", falls back to the male
                    // icon, and the avatar below uses the same rule.
                    Image(
                        painter = painterResource(
                            id = when (chart.genderStr) {
                                "MALE" -> R.drawable.male3x
                                "FEMALE" -> R.drawable.femle3x
                                else -> R.drawable.male3x
                            }
                        ),
                        contentDescription = "性别",
                        modifier = Modifier.size(16.dp)
                    )
                }

                // 第二排：阳历日期（左对齐）
                val birthDateTime = LocalDateTime.parse(chart.birthDateTimeStr)
                // LocalDateTime.parse accepts only ISO local date-time text such as
                // 1990-03-05T14:30 and throws DateTimeParseException otherwise, during
                // composition. For that input the pattern gives "阳历1990年3月5日": M and d are not
                // zero-padded and the time of day is dropped.
                val dateTimeString = "阳历" + birthDateTime.format(DateTimeFormatter.ofPattern("yyyy年M月d日"))
                Text(
                    text = dateTimeString,
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = Color(0xFF666666),
                    fontSize = 14.sp
                )
            }

            // 右边：八字信息 - 双排布局
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 第一排：年干、月干、日干、时干
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Stems are laid out as year, month, day, hour, and each color depends only on
                    // its own character. For example, "丙" falls in the fire pair and is drawn in
                    // the fire color.
                    ModernBaziText(
                        text = chart.yearStem,
                        color = getStemColor(chart.yearStem)
                    )
                    ModernBaziText(
                        text = chart.monthStem,
                        color = getStemColor(chart.monthStem)
                    )
                    ModernBaziText(
                        text = chart.dayStem,
                        color = getStemColor(chart.dayStem)
                    )
                    ModernBaziText(
                        text = chart.hourStem,
                        color = getStemColor(chart.hourStem)
                    )
                }

                // Both rows use the same spacedBy(8dp) and single-character texts, so each branch
                // sits under the stem of the same pillar. The 4dp gap separates the two rows.
                Spacer(modifier = Modifier.height(4.dp))

                // 第二排：年支、月支、日支、时支
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Branches follow the same year, month, day, hour order as the stems above
                    // them.
                    ModernBaziText(
                        text = chart.yearBranch,
                        color = getBranchColor(chart.yearBranch)
                    )
                    ModernBaziText(
                        text = chart.monthBranch,
                        color = getBranchColor(chart.monthBranch)
                    )
                    ModernBaziText(
                        text = chart.dayBranch,
                        color = getBranchColor(chart.dayBranch)
                    )
                    ModernBaziText(
                        text = chart.hourBranch,
                        color = getBranchColor(chart.hourBranch)
                    )

                }
            }

            // 头像
            Box(
                modifier = Modifier.size(56.dp),
                contentAlignment = Alignment.Center
            ) {
                // The Box and the image are both 56dp and the box has no background here, so the
                // box only centers the image. SelectableChartCard reuses this slot for its
                // selection circle.
                Image(
                    painter = painterResource(
                        id = when (chart.genderStr) {
                            "MALE" -> R.drawable.touxiangnan
                            "FEMALE" -> R.drawable.touxiangnv
                            else -> R.drawable.touxiangnan
                        }
                    ),
                    contentDescription = "头像",
                    modifier = Modifier.size(56.dp)
                )
            }
        }
    }
}

/**
 * 现代化的天干地支文字样式
 * - 16sp粗体
 * - 以传入的颜色显示
 */
@Composable
private fun ModernBaziText(
    text: String,
    color: Color
) {
    // This is private, so within this file only ChartCard uses it. The selectable variant draws
    // the same text at 14sp instead of 16sp.
    Text(
        text = text,
        color = color,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * 根据天干获取颜色（按五行着色）
 */
private fun getStemColor(stem: String): Color {
    // Matches the whole string against a single character. The ten stems fall into five yin-yang
    // pairs, one per element. Any other string, such as a pinyin name or two characters, gets
    // 0xFF333333; for example "庚" gives 0xFF9E9E9E and "geng" gives 0xFF333333.
    return when (stem) {
        "甲", "乙" -> Color(0xFF4CAF50)    // 木 - 绿色
        "丙", "丁" -> Color(0xFFF44336)    // 火 - 红色
        "戊", "己" -> Color(0xFFFF9800)    // 土 - 橙色
        "庚", "辛" -> Color(0xFF9E9E9E)    // 金 - 灰色
        "壬", "癸" -> Color(0xFF2196F3)    // 水 - 蓝色
        else -> Color(0xFF333333)
    }
}

/**
 * 根据地支获取颜色（按五行着色）
 */
private fun getBranchColor(branch: String): Color {
    // Earth has four branches where every other element has two, so its case lists four
    // characters. Eleven of the twelve branches plus "子" are covered, and anything else gets
    // 0xFF333333.
    return when (branch) {
        "寅", "卯" -> Color(0xFF4CAF50)              // 木 - 绿色
        "巳", "午" -> Color(0xFFF44336)              // 火 - 红色
        "辰", "戌", "丑", "未" -> Color(0xFFFF9800)  // 土 - 橙色
        "申", "酉" -> Color(0xFF9E9E9E)              // 金 - 灰色
        "亥", "子" -> Color(0xFF2196F3)              // 水 - 蓝色
        else -> Color(0xFF333333)
    }
}

/**
 * 八字单元格（干支上下排列）
 */
@Composable
private fun BaziPillarColumn(
    stemText: String,
    branchText: String,
    label: String
) {
    // Stacks a small label, a 32dp stem circle and a 32dp branch circle. Each circle's fill comes
    // from getElementColor over the enum lookup rather than from getStemColor or getBranchColor,
    // so these cells follow the AIProphetColors element colors.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 标签
        Text(
            text = label,
            color = AIProphetColors.textTertiary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium
        )

        // This 4dp gap and the one before the branch circle keep the label, stem and branch evenly
        // spaced.
        Spacer(modifier = Modifier.height(4.dp))

        // 天干（圆形背景）
        Surface(
            modifier = Modifier.size(32.dp),
            shape = CircleShape,
            color = getElementColor(getStemElement(stemText))
        ) {
            // fillMaxSize makes the Box match the 32dp circle, so Alignment.Center puts the
            // character in the middle of the circle.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The text is white because it is drawn on the element-colored fill, not on the
                // white card.
                Text(
                    text = stemText,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // 地支（圆形背景）
        Surface(
            modifier = Modifier.size(32.dp),
            shape = CircleShape,
            color = getElementColor(getBranchElement(branchText))
        ) {
            // Centers the branch character in its circle the same way as the stem.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = branchText,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * 获取关系标签颜色
 */
private fun getRelationshipTagColor(relationshipType: String): Color {
    // Matches the relationship label exactly. Every known label uses a theme color except "伴侣",
    // which uses a literal color, and any unlisted label gets AIProphetColors.gray.
    return when (relationshipType) {
        "本人" -> AIProphetColors.primary
        "家人" -> AIProphetColors.orange
        "同学" -> AIProphetColors.blue
        "朋友" -> AIProphetColors.green
        "同事" -> AIProphetColors.purple
        "客户" -> AIProphetColors.teal
        "伴侣" -> Color(0xFFE91E63)
        "名人" -> AIProphetColors.amber
        else -> AIProphetColors.gray
    }
}

/**
 * 获取天干对应的五行
 */
private fun getStemElement(stemStr: String): BaziElement {
    // Scans HeavenlyStem constants for one whose chinese equals the input. If none matches, it
    // returns JIA's element, so an unknown stem is colored as whatever element JIA carries.
    return HeavenlyStem.values().find { it.chinese == stemStr }?.element ?: HeavenlyStem.JIA.element
}

/**
 * 获取地支对应的五行
 */
private fun getBranchElement(branchStr: String): BaziElement {
    // Works the same way as the stem lookup, but an unmatched branch falls back to ZI's element.
    return EarthlyBranch.values().find { it.chinese == branchStr }?.element ?: EarthlyBranch.ZI.element
}

/**
 * 获取五行颜色
 */
private fun getElementColor(element: BaziElement): Color {
    // The when has no else and is used as an expression, so it must cover every BaziElement
    // constant. Adding a constant stops this compiling until that constant gets a color.
    return when (element) {
        BaziElement.WOOD -> AIProphetColors.wood
        BaziElement.FIRE -> AIProphetColors.fire
        BaziElement.EARTH -> AIProphetColors.earth
        BaziElement.METAL -> AIProphetColors.metal
        BaziElement.WATER -> AIProphetColors.water
    }
}

/**
 * 可选择的命盘项组件
 */
@Composable
fun SelectableChartCard(
    chart: ChartEntity,
    isSelected: Boolean,
    isFirstSelected: Boolean,
    canSelect: Boolean,
    onToggleSelection: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the selection state changes the card background; isFirstSelected affects only the
    // avatar circle.
    val backgroundColor = if (isSelected) Color(0xFFFFF1ED) else Color.White
    // A selected card stays clickable even when canSelect is false, so it can always be
    // deselected. An unselected card with canSelect false ignores taps: with isSelected=false and
    // canSelect=false the card is disabled, and every other combination is enabled.
    val cardModifier = modifier
        .fillMaxWidth()
        .clickable(enabled = canSelect || isSelected) {
            // The callback receives no chart, so the caller's lambda must already know which chart
            // it toggles.
            onToggleSelection()
        }

    Surface(
        modifier = cardModifier,
        shape = RoundedCornerShape(12.dp),
        color = backgroundColor
    ) {
        // This row repeats ChartCard's layout: weighted text column, bazi column, then avatar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 左边：双排布局 - 姓名 + 性别 / 阳历日期（左对齐）
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 第一排：姓名 + 性别图标（左对齐）
                Row(
                    modifier = Modifier.padding(bottom = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = chart.name,
                        color = Color(0xFF333333),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Image(
                        painter = painterResource(
                            id = when (chart.genderStr) {
                                "MALE" -> R.drawable.male3x
                                "FEMALE" -> R.drawable.femle3x
                                else -> R.drawable.male3x
                            }
                        ),
                        contentDescription = "性别",
                        modifier = Modifier.size(16.dp)
                    )
                }

                // 第二排：阳历日期（左对齐）
                val birthDateTime = LocalDateTime.parse(chart.birthDateTimeStr)
                // The same ISO-format requirement and "阳历yyyy年M月d日" output as in ChartCard apply
                // here.
                val dateTimeString = "阳历" + birthDateTime.format(DateTimeFormatter.ofPattern("yyyy年M月d日"))
                Text(
                    text = dateTimeString,
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = Color(0xFF666666),
                    fontSize = 14.sp
                )
            }

            // 右边：八字信息 - 双排布局
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 第一排：年干、月干、日干、时干
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The selectable card draws its characters at 14sp, smaller than ChartCard's
                    // 16sp, but with the same per-character colors.
                    SelectableModernBaziText(
                        text = chart.yearStem,
                        color = getStemColor(chart.yearStem)
                    )
                    SelectableModernBaziText(
                        text = chart.monthStem,
                        color = getStemColor(chart.monthStem)
                    )
                    SelectableModernBaziText(
                        text = chart.dayStem,
                        color = getStemColor(chart.dayStem)
                    )
                    SelectableModernBaziText(
                        text = chart.hourStem,
                        color = getStemColor(chart.hourStem)
                    )
                }

                // Matches ChartCard's 4dp gap between the stem row and the branch row.
                Spacer(modifier = Modifier.height(4.dp))

                // 第二排：年支、月支、日支、时支
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    SelectableModernBaziText(
                        text = chart.yearBranch,
                        color = getBranchColor(chart.yearBranch)
                    )
                    SelectableModernBaziText(
                        text = chart.monthBranch,
                        color = getBranchColor(chart.monthBranch)
                    )
                    SelectableModernBaziText(
                        text = chart.dayBranch,
                        color = getBranchColor(chart.dayBranch)
                    )
                    SelectableModernBaziText(
                        text = chart.hourBranch,
                        color = getBranchColor(chart.hourBranch)
                    )
                }
            }

            // 头像容器（选中时显示淡色圆形背景）
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .background(
                        color = if (isSelected && isFirstSelected) {
                            // When the card is selected and first selected, the circle uses
                            // 0xFF2196F3 at 10% alpha, the same base value getStemColor uses for
                            // water.
                            Color(0xFF2196F3).copy(alpha = 0.1f)
                        } else if (isSelected && !isFirstSelected) {
                            // A selected card that is not the first selected gets 0xFF9C27B0 at
                            // 10% alpha, so two selected charts can be told apart.
                            Color(0xFF9C27B0).copy(alpha = 0.1f)
                        } else {
                            // An unselected card gets no circle whatever isFirstSelected says.
                            Color.Transparent
                        },
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The image is the same 56dp as the circle and is drawn over it, so the tint shows
                // only through the drawable's transparent areas.
                Image(
                    painter = painterResource(
                        id = when (chart.genderStr) {
                            "MALE" -> R.drawable.touxiangnan
                            "FEMALE" -> R.drawable.touxiangnv
                            else -> R.drawable.touxiangnan
                        }
                    ),
                    contentDescription = "头像",
                    modifier = Modifier.size(56.dp)
                )
            }
        }
    }
}

/**
 * 选择模式下的现代化八字文字样式
 */
@Composable
private fun SelectableModernBaziText(
    text: String,
    color: Color
) {
    // Matches ModernBaziText except for the 14sp size.
    Text(
        text = text,
        color = color,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}
