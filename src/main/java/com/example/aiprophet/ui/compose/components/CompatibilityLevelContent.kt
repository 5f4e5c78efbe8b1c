/*
 * Wraps a compatibility result in a composable that shows its level as one line of white 14sp
 * text, using the string getCompatibilityLevelText returns for result.compatibilityLevel.
 */
package com.example.aiprophet.ui.compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.aiprophet.model.CompatibilityAnalysis

/**
 * Returns a lambda instead of drawing directly, so the caller decides where it is placed; the text
 * lookup reruns on every composition of that lambda.
 */
internal fun CompatibilityLevelContent(result: CompatibilityAnalysis): @Composable () -> Unit {
    return {
        val text = getCompatibilityLevelText(result.compatibilityLevel)
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 3.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal
        )
    }
}
