package com.example.aiprophet.ui.compose.screens

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.example.aiprophet.model.ChatMessage

/**
 * 天机助手页面UI状态
 */
data class AiAssistantUiState(
    val messages: SnapshotStateList<ChatMessage> = mutableStateListOf(),
    val inputMessage: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val chartInfo: String? = null,
    val isChartLoaded: Boolean = false,
    val currentStreamContent: String = "",  // 当前流式输出内容
    val isStreaming: Boolean = false,        // 是否正在流式输出
    // 命盘选择相关状态
    val showChartSelector: Boolean = false,  // 是否显示命盘选择对话框
    val availableCharts: List<ChartInfo> = emptyList()
)
