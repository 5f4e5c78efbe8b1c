/*
 * Holds the app's fixed colors and installs a light Material color scheme built from them. The
 * MaterialTheme extension property returns this same palette object.
 */
package com.example.aiprophet.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * 应用配色：品牌色、文字色、标签色与五行色
 */
object AIProphetColors {
    /**
     * Each value is ARGB with alpha 0xFF, so every color in the palette is fully opaque.
     */
    val primary = Color(0xFF8B5A2B)
    val textPrimary = Color(0xFF333333)
    val textSecondary = Color(0xFF666666)
    val textTertiary = Color(0xFF999999)
    val bgMain = Color(0xFFFFF8F0)

    val orange = Color(0xFFFF9800)
    val blue = Color(0xFF2196F3)
    val green = Color(0xFF4CAF50)
    val purple = Color(0xFF9C27B0)
    val teal = Color(0xFF009688)
    val amber = Color(0xFFFFA000)
    val gray = Color(0xFF9E9E9E)

    // 五行
    val wood = Color(0xFF2E7D32)
    val fire = Color(0xFFC62828)
    val earth = Color(0xFF8D6E63)
    val metal = Color(0xFFB8860B)
    val water = Color(0xFF1565C0)
}

/**
 * The same palette, reached from MaterialTheme inside a composition.
 */
val MaterialTheme.aiprophetColors: AIProphetColors
    /**
     * Returns the singleton whatever theme is active, so it never reflects a locally overridden
     * MaterialTheme.
     */
    @Composable
    @ReadOnlyComposable
    get() = AIProphetColors

@Composable
fun AIProphetTheme(content: @Composable () -> Unit) {
    // Only the listed roles come from the palette; every other role keeps the defaults of
    // lightColorScheme.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = AIProphetColors.primary,
            onPrimary = Color.White,
            secondary = AIProphetColors.amber,
            background = AIProphetColors.bgMain,
            surface = Color.White,
            onBackground = AIProphetColors.textPrimary,
            onSurface = AIProphetColors.textPrimary
        ),
        content = content
    )
}
