package com.zentania.picktime.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.zentania.picktime.utils.PickTimeTextStyle

/**
 * A wheel of numbers, shown with at least two digits (8 as "08").
 *
 * @param items The numbers, top to bottom.
 * @param selected The number selected at start (the first one if it is not in [items]).
 * @param onSelectedChange Receives the number the wheel comes to rest on.
 * @param verticalSpace The vertical space between rows.
 * @param selectedTextStyle The style of the selected row.
 * @param unselectedTextStyle The style of the other rows.
 * @param extraRow How many rows show above and below the selected one.
 * @param isLooping Whether the wheel goes on from the last number to the first.
 * @param containerColor The background the outer rows fade into.
 */
@Composable
fun NumberWheel(
    items: List<Int>,
    selected: Int,
    onSelectedChange: (Int) -> Unit,
    verticalSpace: Dp,
    selectedTextStyle: PickTimeTextStyle,
    unselectedTextStyle: PickTimeTextStyle,
    extraRow: Int,
    isLooping: Boolean,
    containerColor: Color,
) {
    val labels = remember(items) { items.map { it.toString().padStart(2, '0') } }
    Wheel(
        labels = labels,
        initialIndex = items.indexOf(selected).coerceAtLeast(0),
        onSelectedIndex = { onSelectedChange(items[it]) },
        verticalSpace = verticalSpace,
        selectedTextStyle = selectedTextStyle,
        unselectedTextStyle = unselectedTextStyle,
        extraRow = extraRow,
        isLooping = isLooping,
        containerColor = containerColor,
    )
}
