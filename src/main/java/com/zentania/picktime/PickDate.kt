/*
 * Draws a date picker as a row of scrolling wheels for day, month and year inside a
 * GenericPickTime container, in the sequence that dateOrder lists them. It first clamps the
 * initial values and extraRow, and raises the selected font size if needed. It then builds each
 * wheel from the same styles, spacing, looping flag and container color. Each wheel reports
 * changes only through its own callback, and spacers of horizontalSpace width separate
 * neighbouring wheels.
 */
package com.zentania.picktime

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zentania.picktime.components.GenericPickTime
import com.zentania.picktime.components.NumberWheel
import com.zentania.picktime.components.StringWheel
import com.zentania.picktime.utils.PickDateField
import com.zentania.picktime.utils.PickDateOrder
import com.zentania.picktime.utils.PickTimeFocusIndicator
import com.zentania.picktime.utils.PickTimeTextStyle

/**
 * The month is handled as a 1-based position in monthList, not as a name. The day and year are
 * handled as values taken from their ranges.
 */
@Composable
fun PickDate(
    initialDay: Int,
    dayRange: IntRange = 1..31,
    onDayChange: (Int) -> Unit,
    initialMonth: Int,
    monthList: List<String> = listOf(
        "January", "February", "March",
        "April", "May", "June", "July", "August",
        "September", "October", "November", "December"
    ),
    dateOrder: PickDateOrder = PickDateOrder.DMY,
    onMonthChange: (Int) -> Unit,
    initialYear: Int,
    yearRange: IntRange = 1990..2060,
    onYearChange: (Int) -> Unit,
    selectedTextStyle: PickTimeTextStyle = PickTimeTextStyle(
        color = Color(0xFF404040),
        fontSize = 24.sp,
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Bold
    ),
    unselectedTextStyle: PickTimeTextStyle = PickTimeTextStyle(
        color = Color(0xFF9F9F9F),
        fontSize = 18.sp,
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal
    ),
    verticalSpace: Dp = 12.dp,
    horizontalSpace: Dp = 10.dp,
    containerColor: Color = Color(0xFFFFFFFF),
    isLooping: Boolean = false,
    extraRow: Int = 2,
    focusIndicator: PickTimeFocusIndicator = PickTimeFocusIndicator(
        true,
        false,
        Color(0xFFFFFFFF),
        RoundedCornerShape(20.dp),
        BorderStroke(4.dp, Color(0xFFEE4720)),
    ),
) {
    // Out-of-range starting values snap to the nearest bound. With the default 1..31, an
    // initialDay of 0 becomes 1 and 40 becomes 31. coerceIn throws IllegalArgumentException when
    // the minimum exceeds the maximum, so an empty dayRange or yearRange fails here.
    val finalInitialDay = initialDay.coerceIn(dayRange.first, dayRange.last)
    // With the twelve default names, 13 becomes 12 and 0 becomes 1. An empty monthList gives
    // coerceIn(1, 0), which throws.
    val finalInitialMonth = initialMonth.coerceIn(1, monthList.size)
    val finalInitialYear = initialYear.coerceIn(yearRange.first, yearRange.last)
    // The default 2 passes unchanged, 0 becomes 1 and 9 becomes 5.
    val finalExtraRow = extraRow.coerceIn(1, 5)

    // The selected text is never rendered smaller than the unselected text.
    val finalSelectedTextStyle = if (selectedTextStyle.fontSize < unselectedTextStyle.fontSize) {
        // With selected at 14.sp and unselected at 18.sp, the selected style is copied with 18.sp.
        // It keeps its own color, family and weight.
        selectedTextStyle.copy(fontSize = unselectedTextStyle.fontSize)
    } else {
        selectedTextStyle
    }

    // The adjusted selected style goes to both the container and every wheel, so they use the same
    // size.
    GenericPickTime(
        selectedTextStyle = finalSelectedTextStyle,
        verticalSpace = verticalSpace,
        containerColor = containerColor,
        focusIndicator = focusIndicator
    ) {
        // The index is kept only to decide where spacers go.
        dateOrder.order.forEachIndexed { index, field ->
            when (field) {
                PickDateField.DAY -> {
                    // The wheel's items come from dayRange.toList(), and the selected value is the
                    // clamped day itself.
                    NumberWheel(
                        items = dayRange.toList(),
                        selected = finalInitialDay,
                        onSelectedChange = onDayChange,
                        verticalSpace = verticalSpace,
                        selectedTextStyle = finalSelectedTextStyle,
                        unselectedTextStyle = unselectedTextStyle,
                        extraRow = finalExtraRow,
                        isLooping = isLooping,
                        containerColor = containerColor,
                    )
                }

                PickDateField.MONTH -> {
                    // The month wheel receives the clamped position, not a string from monthList.
                    StringWheel(
                        items = monthList,
                        initialSelectedItem = finalInitialMonth,
                        onItemChange = onMonthChange,
                        verticalSpace = verticalSpace,
                        selectedTextStyle = finalSelectedTextStyle,
                        unselectedTextStyle = unselectedTextStyle,
                        extraRow = finalExtraRow,
                        isLooping = isLooping,
                        containerColor = containerColor,
                    )
                }

                PickDateField.YEAR -> {
                    NumberWheel(
                        items = yearRange.toList(),
                        selected = finalInitialYear,
                        onSelectedChange = onYearChange,
                        verticalSpace = verticalSpace,
                        selectedTextStyle = finalSelectedTextStyle,
                        unselectedTextStyle = unselectedTextStyle,
                        extraRow = finalExtraRow,
                        isLooping = isLooping,
                        containerColor = containerColor,
                    )
                }
            }
            // A spacer follows every field except the last, so an order of n fields gets n - 1
            // spacers.
            if (index < dateOrder.order.lastIndex) {
                Spacer(Modifier.width(horizontalSpace))
            }
        }
    }
}
