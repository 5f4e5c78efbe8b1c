package com.zentania.picktime.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.zentania.picktime.utils.PickTimeTextStyle

/**
 * A wheel of texts; positions are 1-based (1 is the first entry of [items]).
 *
 * @param items The texts, top to bottom.
 * @param initialSelectedItem The 1-based position selected at start.
 * @param onItemChange Receives the 1-based position the wheel comes to rest on.
 * @param verticalSpace The vertical space between rows.
 * @param selectedTextStyle The style of the selected row.
 * @param unselectedTextStyle The style of the other rows.
 * @param extraRow How many rows show above and below the selected one.
 * @param isLooping Whether the wheel goes on from the last entry to the first.
 * @param containerColor The background the outer rows fade into.
 */
@Composable
fun StringWheel(
    items: List<String>,
    initialSelectedItem: Int,
    onItemChange: (Int) -> Unit,
    verticalSpace: Dp,
    selectedTextStyle: PickTimeTextStyle,
    unselectedTextStyle: PickTimeTextStyle,
    extraRow: Int,
    isLooping: Boolean,
    containerColor: Color,
) {
    Wheel(
        labels = items,
        initialIndex = initialSelectedItem - 1,
        onSelectedIndex = { onItemChange(it + 1) },
        verticalSpace = verticalSpace,
        selectedTextStyle = selectedTextStyle,
        unselectedTextStyle = unselectedTextStyle,
        extraRow = extraRow,
        isLooping = isLooping,
        containerColor = containerColor,
    )
}
