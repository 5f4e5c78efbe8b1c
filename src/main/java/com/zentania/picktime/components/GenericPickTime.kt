package com.zentania.picktime.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zentania.picktime.utils.PickTimeFocusIndicator
import com.zentania.picktime.utils.PickTimeTextStyle

/**
 * The frame of a picker: a row of wheels (and separators) on [containerColor], with the
 * [focusIndicator] band drawn behind the selected row.
 *
 * @param selectedTextStyle The style of the selected rows; with [verticalSpace] it sets the row height.
 * @param verticalSpace The vertical space between rows.
 * @param containerColor The background color.
 * @param focusIndicator The band behind the selected row.
 * @param content The wheels, laid out left to right and centered vertically.
 */
@Composable
fun GenericPickTime(
    selectedTextStyle: PickTimeTextStyle,
    verticalSpace: Dp,
    containerColor: Color,
    focusIndicator: PickTimeFocusIndicator,
    content: @Composable RowScope.() -> Unit,
) {
    val rowHeight = rememberRowHeight(selectedTextStyle, verticalSpace)
    Box(
        modifier = (if (focusIndicator.widthFull) Modifier.fillMaxWidth() else Modifier.wrapContentWidth())
            .wrapContentHeight()
            .background(containerColor),
        contentAlignment = Alignment.Center,
    ) {
        if (focusIndicator.enabled) {
            // The band takes the frame's width and one row's height, centered like the wheels' selected rows.
            Box(Modifier.matchParentSize(), contentAlignment = Alignment.Center) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(rowHeight)
                        .background(focusIndicator.background, focusIndicator.shape)
                        .border(focusIndicator.border, focusIndicator.shape)
                )
            }
        }
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

/** Height of one wheel row: a line of [selectedTextStyle] (never smaller than the unselected one) plus [verticalSpace]. */
@Composable
internal fun rememberRowHeight(selectedTextStyle: PickTimeTextStyle, verticalSpace: Dp): Dp {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    return remember(selectedTextStyle, verticalSpace, density) {
        with(density) { measurer.measure("0", selectedTextStyle.toTextStyle()).size.height.toDp() } + verticalSpace
    }
}
