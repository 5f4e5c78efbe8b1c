/*
 * Draws an hour:minute:second picker as three number wheels with colon labels between them, all
 * inside one GenericPickTime container. Inputs from the caller are clamped before use: start
 * values into 0–23 and 0–59, extraRow into 1–5, and the selected font size raised to at least the
 * unselected one. Each wheel reports changes through its own callback. All wheels get the same
 * clamped styles, spacing, looping flag, extra-row count and colour.
 */
package com.zentania.picktime

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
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
import com.zentania.picktime.utils.PickTimeFocusIndicator
import com.zentania.picktime.utils.PickTimeTextStyle

@Composable
fun PickHourMinuteSecond(
    initialHour: Int,
    onHourChange: (Int) -> Unit,
    initialMinute: Int,
    onMinuteChange: (Int) -> Unit,
    initialSecond: Int,
    onSecondChange: (Int) -> Unit,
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
        BorderStroke(
            width = 4.dp,
            color = Color(0xFFEE4720)
        ),
    )
) {

    // coerceIn keeps each start value inside its wheel's range, so 25 becomes 23 and -3 becomes 0,
    // and the selected value always matches one of the wheel's items.
    val safeHour = initialHour.coerceIn(0, 23)
    val safeMinute = initialMinute.coerceIn(0, 59)
    val safeSecond = initialSecond.coerceIn(0, 59)

    // Values outside 1–5 are pulled to the nearest bound, for example 0 becomes 1 and 8 becomes 5,
    // and that one value goes to all three wheels.
    val safeExtraRow = extraRow.coerceIn(1, 5)

    // The selected text is never rendered smaller than the unselected text
    val safeSelectedTextStyle = if (selectedTextStyle.fontSize < unselectedTextStyle.fontSize) {
        // Example: a selected size of 16.sp with an unselected size of 18.sp becomes 18.sp, while
        // colour, family and weight stay as given.
        selectedTextStyle.copy(fontSize = unselectedTextStyle.fontSize)
    } else selectedTextStyle

    // The container gets the adjusted selected style rather than the raw parameter, matching what
    // the wheels and colons use.
    GenericPickTime(
        selectedTextStyle = safeSelectedTextStyle,
        verticalSpace = verticalSpace,
        containerColor = containerColor,
        focusIndicator = focusIndicator
    ) {
        // The hour wheel offers the 24 values 0 through 23, and its changes go straight to
        // onHourChange with no further clamping here.
        NumberWheel(
            items = (0..23).toList(),
            selected = safeHour,
            onSelectedChange = onHourChange,
            verticalSpace = verticalSpace,
            selectedTextStyle = safeSelectedTextStyle,
            unselectedTextStyle = unselectedTextStyle,
            extraRow = safeExtraRow,
            isLooping = isLooping,
            containerColor = containerColor
        )
        // The spacers sit on both sides of each colon, so horizontalSpace appears four times
        // across the row.
        Spacer(modifier = Modifier.width(horizontalSpace))
        // The colon uses the adjusted selected style, the same style the wheels receive for their
        // selected number.
        Text(
            text = ":",
            style = safeSelectedTextStyle.toTextStyle()
        )
        Spacer(modifier = Modifier.width(horizontalSpace))
        // The minute and second wheels each build their own list of the 60 values 0 through 59.
        NumberWheel(
            items = (0..59).toList(),
            selected = safeMinute,
            onSelectedChange = onMinuteChange,
            verticalSpace = verticalSpace,
            selectedTextStyle = safeSelectedTextStyle,
            unselectedTextStyle = unselectedTextStyle,
            extraRow = safeExtraRow,
            isLooping = isLooping,
            containerColor = containerColor
        )
        Spacer(modifier = Modifier.width(horizontalSpace))
        Text(
            text = ":",
            style = safeSelectedTextStyle.toTextStyle()
        )
        Spacer(modifier = Modifier.width(horizontalSpace))
        NumberWheel(
            items = (0..59).toList(),
            selected = safeSecond,
            onSelectedChange = onSecondChange,
            verticalSpace = verticalSpace,
            selectedTextStyle = safeSelectedTextStyle,
            unselectedTextStyle = unselectedTextStyle,
            extraRow = safeExtraRow,
            isLooping = isLooping,
            containerColor = containerColor
        )
    }
}
