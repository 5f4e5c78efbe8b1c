package com.zentania.picktime.components

import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import com.zentania.picktime.utils.PickTimeTextStyle
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull

/** A looping wheel repeats its labels this many times and starts in the middle turn. */
private const val LOOP_TURNS = 1000

/**
 * A scrolling wheel of [labels] that snaps to a row and shows [extraRow] rows above and below the
 * selected one. It starts on [initialIndex] and reports the index of the row it comes to rest on.
 */
@Composable
internal fun Wheel(
    labels: List<String>,
    initialIndex: Int,
    onSelectedIndex: (Int) -> Unit,
    verticalSpace: Dp,
    selectedTextStyle: PickTimeTextStyle,
    unselectedTextStyle: PickTimeTextStyle,
    extraRow: Int,
    isLooping: Boolean,
    containerColor: Color,
) {
    val size = labels.size
    val rowHeight = rememberRowHeight(selectedTextStyle, verticalSpace)
    val density = LocalDensity.current
    val rowHeightPx = with(density) { rowHeight.roundToPx() }
    // A looping wheel lists its labels LOOP_TURNS times; otherwise extraRow blank rows pad each end,
    // so the first and last labels can reach the middle row.
    val count = if (isLooping) size * LOOP_TURNS else size + 2 * extraRow
    fun labelAt(position: Int): Int? =
        if (isLooping) position % size else (position - extraRow).takeIf { it in 0 until size }

    // The first visible row sits extraRow rows above the selected one.
    val start = if (isLooping) size * (LOOP_TURNS / 2) + initialIndex - extraRow else initialIndex
    val state = rememberLazyListState(initialFirstVisibleItemIndex = start)
    val centered by remember(state, extraRow, rowHeightPx) {
        derivedStateOf {
            state.firstVisibleItemIndex + extraRow +
                if (state.firstVisibleItemScrollOffset * 2 > rowHeightPx) 1 else 0
        }
    }

    // Report the row the wheel rests on, each time it differs from the last one.
    val onSelected by rememberUpdatedState(onSelectedIndex)
    LaunchedEffect(state) {
        snapshotFlow { if (state.isScrollInProgress) null else labelAt(centered) }
            .filterNotNull()
            .distinctUntilChanged()
            .drop(1)
            .collect { onSelected(it) }
    }

    val measurer = rememberTextMeasurer()
    val width = with(density) {
        remember(labels, selectedTextStyle, unselectedTextStyle) {
            labels.maxOfOrNull { label ->
                maxOf(
                    measurer.measure(label, selectedTextStyle.toTextStyle()).size.width,
                    measurer.measure(label, unselectedTextStyle.toTextStyle()).size.width,
                )
            } ?: 0
        }.toDp()
    }

    LazyColumn(
        state = state,
        flingBehavior = rememberSnapFlingBehavior(state, SnapPosition.Start),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .width(width)
            .height(with(density) { (rowHeightPx * (2 * extraRow + 1)).toDp() })
            .drawWithContent {
                drawContent()
                // The outer rows fade towards the container color; the selected row stays clear.
                val edge = extraRow.toFloat() / (2 * extraRow + 1)
                val faded = containerColor.copy(alpha = containerColor.alpha * 0.6f)
                drawRect(
                    Brush.verticalGradient(
                        0f to faded, edge to Color.Transparent, 1f - edge to Color.Transparent, 1f to faded
                    )
                )
            },
    ) {
        items(count) { position ->
            Box(Modifier.height(with(density) { rowHeightPx.toDp() }), contentAlignment = Alignment.Center) {
                val index = labelAt(position)
                if (index != null) {
                    Text(
                        text = labels[index],
                        style = (if (position == centered) selectedTextStyle else unselectedTextStyle).toTextStyle(),
                        maxLines = 1,
                        softWrap = false,
                    )
                }
            }
        }
    }
}
