package com.zentania.picktime.utils

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * The band drawn behind the selected row of the wheels.
 *
 * @param enabled Whether the band is drawn at all.
 * @param widthFull true: the band spans the whole width the picker is given; false: only the wheels' width.
 * @param background The band's fill color.
 * @param shape The band's shape.
 * @param border The band's outline.
 */
data class PickTimeFocusIndicator(
    val enabled: Boolean,
    val widthFull: Boolean,
    val background: Color,
    val shape: Shape,
    val border: BorderStroke,
)
