/*
 * Renders Markdown strings through the Material 3 Markdown composable. MarkdownText forwards every
 * argument unchanged to SmartMarkdownRenderer. That renderer maps a single color and text style
 * onto the renderer's color and typography settings, and a preview shows sample content.
 */
package com.example.aiprophet.ui.compose.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.mikepenz.markdown.m3.Markdown
import com.mikepenz.markdown.m3.markdownColor
import com.mikepenz.markdown.m3.markdownTypography

/**
 * Markdown 文本组件
 */
@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurface,
    style: TextStyle = MaterialTheme.typography.bodyMedium
) = SmartMarkdownRenderer(markdown, modifier, color, style)


/**
 * Only the text color and the text and paragraph typography are overridden; other Markdown
 * elements keep the renderer's defaults.
 */
@Composable
fun SmartMarkdownRenderer(
    content: String,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurface,
    style: TextStyle = MaterialTheme.typography.bodyMedium
) {
    // Full width and a 24dp minimum height are chained after the caller's modifier, so they apply
    // on top of it.
    Markdown(
        content = content,
        colors = markdownColor(text = color),
        typography = markdownTypography(text = style, paragraph = style),
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 24.dp)
    )
}

@Preview(showBackground = true)
@Composable
fun MarkdownTextPreview() {
    MaterialTheme {
        // Sample covers a heading, inline emphasis and a fenced code block; trimIndent strips the
        // shared indentation so lines start at column zero.
        MarkdownText(
            markdown = """
                # Chapter 1
                This is **bold** and this is *italic*.
                
                ```kotlin
                println("Hello Markdown!")
                ```
            """.trimIndent()
        )
    }
}
