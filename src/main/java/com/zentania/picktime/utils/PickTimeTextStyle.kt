package com.zentania.picktime.utils

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/**
 * Text style of one kind of wheel row (selected or unselected).
 *
 * @param color The text color.
 * @param fontSize The text size.
 * @param fontFamily The font family.
 * @param fontWeight The font weight.
 */
data class PickTimeTextStyle(
    val color: Color,
    val fontSize: TextUnit,
    val fontFamily: FontFamily = FontFamily.Default,
    val fontWeight: FontWeight = FontWeight.Normal,
) {
    /** The Compose [TextStyle] drawing text in this style. */
    fun toTextStyle(): TextStyle = TextStyle(
        color = color,
        fontSize = fontSize,
        fontFamily = fontFamily,
        fontWeight = fontWeight,
    )
}
