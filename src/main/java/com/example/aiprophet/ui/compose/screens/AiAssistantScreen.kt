/*
 * Draws the AI chat screen entirely from the view model's uiState and sends every user action back
 * to it as a method call; the screen keeps no state of its own. From top to bottom it shows a
 * header with import, retry and clear actions, then either the loaded chart text or a chart
 * picker. Below that come the message list with its loading and streaming rows, an optional error
 * row, quick-reply chips and the input row. When showChartSelector is true, an AlertDialog listing
 * availableCharts is drawn over everything, and choosing a chart calls selectChart.
 */
package com.example.aiprophet.ui.compose.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.aiprophet.model.ChatMessage
import com.example.aiprophet.ui.compose.components.ChartSelector
import com.example.aiprophet.ui.compose.components.MarkdownText

/**
 * AI助手聊天界面：消息列表、流式回复、快捷提问、输入框、命盘选择对话框
 */
@Composable
fun AiAssistantScreen(viewModel: AiAssistantViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val messages = uiState.messages

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFFF8F0))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the title take the leftover width, which pushes the three buttons to
            // the right edge.
            Text("AI命理助手", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = { viewModel.showChartSelector() }) { Text("导入命盘") }
            TextButton(onClick = { viewModel.retryLastMessage() }) { Text("重试") }
            TextButton(onClick = { viewModel.clearHistory() }) { Text("清空") }
        }

        // The value is read into a local so the null check and the Text below use the same value;
        // the chart line appears only when isChartLoaded is true and the text is present.
        val chartInfo = uiState.chartInfo
        if (uiState.isChartLoaded && chartInfo != null) {
            Text(
                chartInfo,
                fontSize = 12.sp,
                color = Color(0xFF8B5A2B),
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        } else {
            // Otherwise a picker with no selection is shown, and tapping it opens the same dialog
            // as the header's 导入命盘 button.
            ChartSelector(
                selectedChart = null,
                label = "未导入命盘",
                onClick = { viewModel.showChartSelector() },
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }

        // 倒序排列：下标0（最新的消息）始终在底部可见，无需滚动；不设key，位置按下标保持
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            reverseLayout = true,
            contentPadding = androidx.compose.foundation.layout.PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // With reverseLayout the first item emitted sits at the bottom, so from the bottom up
            // the order is: thinking row, partial reply, then messages newest first.
            if (uiState.isLoading) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                        Text("正在思考…", fontSize = 13.sp, color = Color(0xFF666666))
                    }
                }
            }
            // While streaming, the partial reply is shown as plain Text, unlike finished AI
            // messages, which MessageBubble renders through MarkdownText; an empty stream adds no
            // bubble.
            if (uiState.isStreaming && uiState.currentStreamContent.isNotEmpty()) {
                item {
                    Bubble(isUser = false) { Text(uiState.currentStreamContent, fontSize = 15.sp) }
                }
            }
            // asReversed gives a reversed view of the list, so for messages [A, B, C] with C
            // newest, the items run C, B, A and C lands just above the streaming bubble.
            items(messages.asReversed()) { message ->
                MessageBubble(message)
            }
        }

        // The error row appears only while error is non-null, and 关闭 hands the dismissal to
        // clearError.
        uiState.error?.let { error ->
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(error, color = Color(0xFFD32F2F), fontSize = 13.sp, modifier = Modifier.weight(1f))
                TextButton(onClick = { viewModel.clearError() }) { Text("关闭") }
            }
        }

        LazyRow(
            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each chip sends its own text directly and never touches the input field.
            items(viewModel.getQuickReplies()) { reply ->
                SuggestionChip(onClick = { viewModel.sendMessage(reply) }, label = { Text(reply) })
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedTextField(
                value = uiState.inputMessage,
                onValueChange = { viewModel.updateInputMessage(it) },
                label = { Text("输入你的问题") },
                modifier = Modifier.weight(1f),
                maxLines = 4
            )
            Spacer(Modifier.width(8.dp))
            // Sends the text exactly as held in inputMessage; the screen itself neither trims nor
            // checks it.
            Button(onClick = { viewModel.sendMessage(uiState.inputMessage) }) { Text("发送") }
        }
    }

    // Declared after the Column so the dialog draws above the screen; both dismissing it and
    // pressing 取消 call hideChartSelector.
    if (uiState.showChartSelector) {
        AlertDialog(
            onDismissRequest = { viewModel.hideChartSelector() },
            title = { Text("选择命盘") },
            text = {
                if (uiState.availableCharts.isEmpty()) {
                    Text("还没有保存的命盘")
                } else {
                    LazyColumn {
                        // Unlike the message list, chart rows are keyed by id, so ids must be
                        // unique within availableCharts because LazyColumn rejects duplicate keys.
                        items(uiState.availableCharts, key = { it.id }) { chart ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { viewModel.selectChart(chart) }
                                    .padding(vertical = 10.dp)
                            ) {
                                Text(chart.name, fontWeight = FontWeight.Bold)
                                Text(chart.birthInfo, fontSize = 12.sp, color = Color(0xFF666666))
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { viewModel.hideChartSelector() }) { Text("取消") }
            }
        )
    }
}

/** 一条消息：用户消息为纯文本，AI回复按Markdown显示 */
@Composable
private fun MessageBubble(message: ChatMessage) {
    // Passing isUser through lets Bubble pick the side and the colour, so white text sits on the
    // brown user bubble and Markdown sits on the white AI bubble.
    Bubble(isUser = message.isUser) {
        if (message.isUser) {
            Text(message.content, fontSize = 15.sp, color = Color.White)
        } else {
            MarkdownText(markdown = message.content)
        }
    }
}

/**
 * Shared bubble frame: a full-width Box aligns the bubble right for the user and left for the AI,
 * and the Surface inside is capped at 300dp wide so long text wraps.
 */
@Composable
private fun Bubble(isUser: Boolean, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = if (isUser) Color(0xFF8B5A2B) else Color.White,
            shadowElevation = 1.dp,
            modifier = Modifier.widthIn(max = 300.dp)
        ) {
            Box(modifier = Modifier.padding(10.dp)) { content() }
        }
    }
}
