package com.zentania.picktime

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.zentania.picktime.utils.PickTimeFocusIndicator
import com.zentania.picktime.utils.PickTimeTextStyle
import com.zentania.picktime.utils.TimeFormat

/**
 * A time picker composable that allows the user to select hours and minutes using a scrollable wheel interface.
 *
 * This function provides a highly customizable time picker with support for 12-hour and 24-hour formats,
 * customizable text styles, focus indicators, and more.
 *
 * @param initialHour The initially selected hour in 24-hour form (0-23).
 * @param onHourChange Callback invoked when the hour value changes. Receives the new hour as an integer.
 * @param initialMinute The initially selected minute (0-59).
 * @param onMinuteChange Callback invoked when the minute value changes. Receives the new minute as an integer.
 * @param selectedTextStyle The [PickTimeTextStyle] instance which define the text style for the selected item in the wheel.
 * @param unselectedTextStyle The [PickTimeTextStyle] instance which define the text style for non-selected items in the wheel.
 * @param timeFormat The time format to use: ```TimeFormat.HOUR_24``` or ```TimeFormat.HOUR_12```. Defaults to ```HOUR_24```.
 * @param verticalSpace The vertical space between items in the wheel.
 * @param horizontalSpace The horizontal space between elements (hours, minutes, and AM/PM selectors).
 * @param containerColor The background color of the picker container.
 * @param isLooping Whether the wheels should loop (continue when reaching the end) or not.
 * @param extraRow The number of additional rows to display above and below the selected item.
 * @param focusIndicator Configuration for the "focus indicator," which highlights the selected item.
 *
 * ## Example
 * ```kotlin
 * PickHourMinute(
 *     initialHour = 10,
 *     onHourChange = { selectedHour -> /* Handle hour change */ },
 *     initialMinute = 30,
 *     onMinuteChange = { selectedMinute -> /* Handle minute change */ },
 *     timeFormat = TimeFormat.HOUR_12,
 *     selectedTextStyle = PickTimeTextStyle(color = Color.Blue, fontSize = 22.sp),
 *     unselectedTextStyle = PickTimeTextStyle(color = Color.Gray, fontSize = 18.sp),
 *     verticalSpace = 16.dp,
 *     horizontalSpace = 12.dp,
 * )
 * ```
 */
@Composable
fun PickHourMinute(
    initialHour: Int,
    onHourChange: (Int) -> Unit,

    initialMinute: Int,
    onMinuteChange: (Int) -> Unit,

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
    timeFormat: TimeFormat = TimeFormat.HOUR_24,
    verticalSpace: Dp = 10.dp,
    horizontalSpace: Dp = 10.dp,
    containerColor: Color = Color.White,

    isLooping: Boolean = false,
    extraRow: Int = 2,
    focusIndicator: PickTimeFocusIndicator = PickTimeFocusIndicator(
        true,
        false,
        Color.White,
        RoundedCornerShape(20.dp),
        BorderStroke(4.dp, Color(0xFFEE4720))
    )
) {
    // Determine hour range (0..23 or 1..12) based on TimeFormat
    val hourRange = when (timeFormat) {
        // In 12-hour mode the wheel lists 1..12 and has no 0, so midnight and noon both appear as
        // 12.
        TimeFormat.HOUR_24 -> 0..23
        TimeFormat.HOUR_12 -> 1..12
    }

    // Our minute range is 0..59
    val minuteRange = (0..59)

    // The 'displayedHour' is what we show in the hour wheel.
    val displayedHour = when (timeFormat) {
        // Out-of-range input is clamped to the nearest end, so 25 shows as 23 and -1 shows as 0.
        TimeFormat.HOUR_24 -> {
            // Coerce the given hour into 0..23
            initialHour.coerceIn(hourRange.start, hourRange.endInclusive)
        }
        TimeFormat.HOUR_12 -> {
            // 0 and 12 are shown as 12, other hours as (hour % 12)
            val bare = initialHour % 12
            // Both midnight (0) and noon (12) show as 12, and 15 shows as 3. Unlike the 24-hour
            // branch, no coercion is done here, so 25 shows as 1.
            if (bare == 0) 12 else bare
        }
    }

    // The minute displayed
    val displayedMinute = initialMinute.coerceIn(minuteRange.start, minuteRange.endInclusive)

    // AM/PM - If the original is 0..11 => AM (1), otherwise PM (2)
    val initialAmPm = if (initialHour in 0..11) 1 else 2

    // The hour and AM/PM wheels' current items, so each wheel reports the hour with the other's value
    var amPm by remember { mutableIntStateOf(initialAmPm) }
    var shownHour by remember { mutableIntStateOf(displayedHour) }

    // Ensure extraRow stays 1..5
    val safeExtraRow = extraRow.coerceIn(1, 5)

    // The selected text is never smaller than the unselected text
    val newStyle = if ( selectedTextStyle.fontSize < unselectedTextStyle.fontSize) {
        // Raising the selected size to the unselected size keeps the focused row and the colon
        // from rendering smaller than the rows around them. For example, 16.sp selected with 18.sp
        // unselected becomes 18.sp.
        selectedTextStyle.copy(fontSize = unselectedTextStyle.fontSize)
    } else {
        selectedTextStyle
    }

    // Build GenericPickTime
    GenericPickTime(
        selectedTextStyle = newStyle,
        verticalSpace = verticalSpace,
        containerColor = containerColor,
        focusIndicator = focusIndicator
    ) {
        // Hour wheel
        NumberWheel(
            items = hourRange.toList(),
            selected = displayedHour,
            onSelectedChange = { newDisplay ->
                shownHour = newDisplay
                // Convert chosen item to 24-h style if format=HOUR_12
                val newHour = when (timeFormat) {
                    // In 24-hour mode the wheel value is already the hour, so it is passed through
                    // unchanged.
                    TimeFormat.HOUR_24 -> newDisplay  // 0..23
                    TimeFormat.HOUR_12 -> {
                        // The half of the day comes from the AM/PM wheel's current item. AM maps
                        // 12 to 0 and PM maps 12 to 12, so PM 3 reports 15 and AM 12 reports 0.
                        if (amPm == 1) {
                            // AM => newDisplay=12 => 0, else newDisplay
                            if (newDisplay == 12) 0 else newDisplay
                        } else {
                            // PM => newDisplay=12 => remain 12, else newDisplay + 12
                            if (newDisplay == 12) 12 else newDisplay + 12
                        }
                    }
                }
                onHourChange(newHour)
            },
            verticalSpace = verticalSpace,
            selectedTextStyle = newStyle,
            unselectedTextStyle = unselectedTextStyle,
            extraRow = safeExtraRow,
            isLooping = isLooping,
            containerColor = containerColor,
        )

        // One spacer sits on each side of the colon, so horizontalSpace is applied twice between
        // the hour and minute wheels.
        Spacer(modifier = Modifier.width(horizontalSpace))

        // Colon
        Text(
            text = ":",
            style = newStyle.toTextStyle()
        )

        Spacer(modifier = Modifier.width(horizontalSpace))

        // Minute wheel
        NumberWheel(
            items = minuteRange.toList(),
            selected = displayedMinute,
            onSelectedChange = onMinuteChange,
            verticalSpace = verticalSpace,
            selectedTextStyle = newStyle,
            unselectedTextStyle = unselectedTextStyle,
            extraRow = safeExtraRow,
            isLooping = isLooping,
            containerColor = containerColor,
        )

        // AM/PM if needed
        if (timeFormat == TimeFormat.HOUR_12) {
            // This spacer exists only in 12-hour mode, so 24-hour layouts end directly after the
            // minute wheel.
            Spacer(modifier = Modifier.width(horizontalSpace))

            val amPmList = listOf("AM", "PM")
            // Item values 1 and 2 stand for AM and PM, matching initialAmPm. This wheel never
            // loops, whatever isLooping says.
            StringWheel(
                items = amPmList,
                // if we are in AM => 1, if PM => 2
                initialSelectedItem = initialAmPm,
                onItemChange = { newAmPm ->
                    amPm = newAmPm
                    // Report the hour wheel's current item moved into the chosen half of the day, in 24-h form
                    val actualHour = when (newAmPm) {
                        1 -> {
                            // AM shows 12 as 0 and 1..11 as they are, so AM 12 becomes 0 and AM 3
                            // stays 3.
                            if (shownHour == 12) 0 else shownHour
                        }
                        // PM keeps 12 and adds 12 to 1..11, so PM 12 stays 12 and PM 9 becomes 21.
                        else -> {
                            if (shownHour == 12) 12 else shownHour + 12
                        }
                    }
                    onHourChange(actualHour)
                },
                verticalSpace = verticalSpace,
                selectedTextStyle = newStyle,
                unselectedTextStyle = unselectedTextStyle,
                extraRow = safeExtraRow,
                isLooping = false,
                containerColor = containerColor
            )
        }
    }
}
