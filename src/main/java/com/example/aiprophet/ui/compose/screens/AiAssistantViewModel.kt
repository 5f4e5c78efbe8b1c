/*
 * Holds the chat screen state for an AI assistant that discusses one stored chart at a time, kept
 * in a single StateFlow of AiAssistantUiState that every method changes through update. Loading a
 * chart through initializeWithChart, reached via importChart or selectChart, fills the chart info
 * and asks the agent for an opening analysis. sendMessage appends the user message, streams the
 * reply into currentStreamContent and then commits it as a message. currentChartId is shared state
 * read by sendMessage, clearHistory and getQuickReplies, so it should be set before they run.
 * Messages are mirrored to ChatRepository as they are added, and removed from it on clear and
 * retry.
 */
package com.example.aiprophet.ui.compose.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.aiprophet.agent.AiAssistantAgent
import com.example.aiprophet.data.ChartEntity
import com.example.aiprophet.data.ChartRepository
import com.example.aiprophet.data.ChatRepository
import com.example.aiprophet.model.ChatMessage
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * AI助手对话ViewModel
 * 遵循MVVM模式，管理AI界面的UI状态
 */
class AiAssistantViewModel(
    private val chartRepository: ChartRepository,
    private val chatRepository: ChatRepository
) : ViewModel() {
    
    /**
     * 当前命盘ID
     */
    private var currentChartId: Long? = null
    
    /**
     * AI助手Agent
     */
    private val aiAgent = AiAssistantAgent(chartRepository)
    
    /**
     * UI状态：AI助手界面状态
     */
    private val _uiState = MutableStateFlow(AiAssistantUiState())
    /**
     * Read-only view of _uiState for the UI; only this class writes the state.
     */
    val uiState: StateFlow<AiAssistantUiState> = _uiState.asStateFlow()
    
    /**
     * 设置当前命盘ID
     */
    fun setCurrentChart(chartId: Long?) {
        // Only records the id: unlike initializeWithChart it loads nothing and leaves the UI state
        // untouched, yet later sends and quick replies use it.
        this.currentChartId = chartId
    }
    
    /**
     * 初始化AI助手对话
     */
    fun initializeWithChart(chartId: Long) {
        // The id is set before the coroutine starts, so a message sent while the chart is still
        // loading already carries it.
        currentChartId = chartId
        
        viewModelScope.launch {
            try {
                val chart = chartRepository.getChartById(chartId)
                // A missing chart ends the load silently, with no chart info, no opening reply and
                // no error.
                if (chart != null) {
                    // 记录已加载的命盘信息
                    val loadedChartInfo = "已加载命盘：${chart.name}（${chart.birthDateTimeStr}）- 八字：${chart.yearStem}${chart.yearBranch} ${chart.monthStem}${chart.monthBranch} ${chart.dayStem}${chart.dayBranch} ${chart.hourStem}${chart.hourBranch}"
                    
                    // The summary puts the chart name and birth time first, then the four stem and
                    // branch pairs joined by spaces.
                    _uiState.update { currentState ->
                        currentState.copy(
                            chartInfo = loadedChartInfo,
                            isChartLoaded = true
                        )
                    }
                    
                    // 添加AI欢迎消息
                    val initMessage = "请帮我分析这个八字命盘的特点和运势。"
                    // The opening analysis is requested with a fixed prompt and no history; the
                    // prompt itself is not added as a user message, so only the reply shows.
                    val aiResponse = aiAgent.chat(initMessage, chartId)
                    val aiMessage = ChatMessage(
                        id = java.util.UUID.randomUUID().toString(),
                        content = aiResponse,
                        timestamp = System.currentTimeMillis(),
                        isUser = false,
                        chartId = chartId
                    )
                    // The list is changed in place and the same state object is returned, so no
                    // other field changes.
                    _uiState.update { currentState ->
                        currentState.messages.add(aiMessage)
                        currentState
                    }
                    // The message is saved only after it is in the UI list; a failure here lands
                    // in the catch below and sets error, while the message stays shown.
                    chatRepository.saveMessage(aiMessage)
                }
            } catch (e: Exception) {
                // isChartLoaded is left as it was when loading fails.
                _uiState.update { currentState ->
                    currentState.copy(
                        error = "加载命盘失败: ${e.message}"
                    )
                }
            }
        }
    }
    
    /**
     * 更新输入消息
     */
    fun updateInputMessage(message: String) {
        _uiState.update { currentState ->
            currentState.copy(
                inputMessage = message
            )
        }
    }
    
    /**
     * 发送消息（流式对话）
     */
    fun sendMessage(content: String) {
        // Blank text, or a reply that is still loading or streaming, drops the call, so a new send
        // cannot start over an unfinished reply.
        if (content.isBlank() || _uiState.value.isLoading || _uiState.value.isStreaming) return
        
        viewModelScope.launch {
            try {
                // chartId may be null when no chart was chosen, and the message is then kept
                // without one.
                val userMessage = ChatMessage(
                    id = java.util.UUID.randomUUID().toString(),
                    content = content,
                    timestamp = System.currentTimeMillis(),
                    isUser = true,
                    chartId = currentChartId
                )
                
                // 添加用户消息并更新状态为发送中
                _uiState.update { currentState ->
                    currentState.messages.add(userMessage)
                    // The input field is cleared and isLoading stays true until the first chunk
                    // arrives, when onChunk switches the state to streaming.
                    currentState.copy(
                        inputMessage = "",
                        isLoading = true,
                        error = null,
                        currentStreamContent = "",
                        isStreaming = false
                    )
                }
                // After saving, the history is built from the list without this new message:
                // adjacent pairs in which a user message is directly followed by an assistant
                // reply, keeping the last five. For [U1, A1, U2, A2, U3], dropping U3 gives pairs
                // (U1,A1), (A1,U2), (U2,A2), and the filter keeps (U1,A1) and (U2,A2); a user
                // message with no reply is skipped.
                chatRepository.saveMessage(userMessage)
                
                // 获取对话历史（最近5轮：每条用户消息与紧随其后的AI回复）
                val conversationHistory = _uiState.value.messages
                    .dropLast(1)
                    .zipWithNext()
                    .filter { (question, answer) -> question.isUser && !answer.isUser }
                    .takeLast(5)
                    .map { (question, answer) -> question.content to answer.content }
                
                // 流式调用AI助手Agent
                val fullResponse = aiAgent.chatStream(
                    userMessage = content,
                    chartId = currentChartId,
                    conversationHistory = conversationHistory,
                    onChunk = { chunk ->
                        // 实时更新流式内容
                        _uiState.update { currentState ->
                            currentState.copy(
                                isLoading = false,
                                currentStreamContent = currentState.currentStreamContent + chunk,
                                isStreaming = true
                            )
                        }
                    }
                )
                
                // If the agent returns a blank result, the text gathered from chunks is used
                // instead; it must be read here, before the next update empties
                // currentStreamContent.
                val aiResponse = if (fullResponse.isBlank()) {
                    _uiState.value.currentStreamContent
                } else {
                    fullResponse
                }
                
                // Streaming state is cleared before the reply is appended, so the streamed text
                // and the final message are not shown at the same time.
                _uiState.update { currentState ->
                    currentState.copy(
                        isLoading = false,
                        currentStreamContent = "",
                        isStreaming = false
                    )
                }
                
                // 添加AI回复消息
                if (aiResponse.isNotBlank()) {
                    // A reply that is still blank after the fallback adds and saves nothing.
                    val assistantMessage = ChatMessage(
                        id = java.util.UUID.randomUUID().toString(),
                        content = aiResponse,
                        timestamp = System.currentTimeMillis(),
                        isUser = false,
                        chartId = currentChartId
                    )
                    _uiState.update { currentState ->
                        currentState.messages.add(assistantMessage)
                        currentState
                    }
                    chatRepository.saveMessage(assistantMessage)
                }
                
            } catch (e: Exception) {
                // Any failure, whether from saving, the agent or the stream, resets the loading
                // and streaming flags so the guard at the top lets the next send through; the user
                // message already added stays in the list.
                _uiState.update { currentState ->
                    currentState.copy(
                        isLoading = false,
                        error = "发送消息失败: ${e.message}",
                        currentStreamContent = "",
                        isStreaming = false
                    )
                }
            }
        }
    }
    
    /**
     * 清空历史记录
     */
    fun clearHistory() {
        // The list is emptied in place and only error is reset; the loading and streaming flags
        // are kept.
        _uiState.update { currentState ->
            currentState.messages.clear()
            currentState.copy(
                error = null
            )
        }
        // The agent's own conversation state is reset as well.
        aiAgent.resetConversation()
        // With a chart loaded, its saved messages go too, so reopening it brings none of them back.
        currentChartId?.let { chartId ->
            viewModelScope.launch { chatRepository.deleteMessagesByChartId(chartId) }
        }
    }
    
    /**
     * 清除错误消息
     */
    fun clearError() {
        _uiState.update { currentState ->
            currentState.copy(
                error = null
            )
        }
    }
    
    /**
     * 获取快速回复建议
     */
    fun getQuickReplies(): List<String> {
        // Suggestions come from the agent for the current chart id, which may be null.
        return aiAgent.getQuickReplies(currentChartId)
    }
    
    /**
     * 获取所有命盘列表
     */
    suspend fun getAllCharts(): List<ChartEntity> {
        // Takes only the first emission of the charts flow, so the caller gets a snapshot and
        // later changes to the charts do not reach it.
        return chartRepository.allCharts.first()
    }
    
    /**
     * 显示命盘选择器
     */
    fun showChartSelector() {
        viewModelScope.launch {
            try {
                val charts = getAllCharts()
                // Each entry's birthInfo shows the birth time followed by only the year stem and
                // branch.
                val chartInfos = charts.map { chart ->
                    ChartInfo(
                        id = chart.id,
                        name = chart.name,
                        birthInfo = "${chart.birthDateTimeStr} - ${chart.yearStem}${chart.yearBranch}年"
                    )
                }
                _uiState.update { currentState ->
                    currentState.copy(
                        showChartSelector = true,
                        availableCharts = chartInfos
                    )
                }
            } catch (e: Exception) {
                // On failure the selector keeps whatever state it had and only error is set.
                _uiState.update { currentState ->
                    currentState.copy(
                        error = "加载命盘列表失败: ${e.message}"
                    )
                }
            }
        }
    }
    
    /**
     * 隐藏命盘选择器
     */
    fun hideChartSelector() {
        _uiState.update { currentState ->
            currentState.copy(
                showChartSelector = false
            )
        }
    }
    
    /**
     * 选择指定的命盘
     */
    fun selectChart(chartInfo: ChartInfo) {
        // Same as importChart with the entry's id.
        importChart(chartInfo.id)
    }
    
    /**
     * 导入命盘
     */
    fun importChart(chartId: Long) {
        // The selector is closed before loading starts; messages already in the list are not
        // cleared, so the opening analysis is appended after them.
        _uiState.update { currentState ->
            currentState.copy(
                showChartSelector = false
            )
        }
        initializeWithChart(chartId)
    }
    
    /**
     * 加载消息记录
     */
    fun loadMessages(chartId: String) {
        viewModelScope.launch {
            try {
                // A non-numeric id ends the coroutine without touching state, so isChartLoaded is
                // not set in that case.
                val chartIdLong = chartId.toLongOrNull() ?: return@launch
                // One snapshot of the saved messages goes before the messages added while it
                // loaded (e.g. the chart analysis); later sends append to the list and save
                // themselves.
                val messages = chatRepository.getMessagesByChartId(chartIdLong).first()
                // Example: saved [M1, M2] with a current list of [A0, M2] gives savedIds {M1, M2}
                // and newer [A0], so the list becomes [M1, M2, A0]; an id present in both appears
                // once, in its saved position.
                _uiState.update { currentState ->
                    val savedIds = messages.map { it.id }.toSet()
                    val newer = currentState.messages.filter { it.id !in savedIds }
                    currentState.messages.clear()
                    currentState.messages.addAll(messages + newer)
                    currentState.copy(
                        isChartLoaded = true
                    )
                }
            } catch (e: Exception) {
                // isChartLoaded is set even on failure, so the screen does not wait for a load
                // that has ended.
                _uiState.update { currentState ->
                    currentState.copy(
                        error = "加载聊天记录失败: ${e.message}",
                        isChartLoaded = true
                    )
                }
            }
        }
    }
    
    /**
     * 重试最后一条消息
     */
    fun retryLastMessage() {
        // While a reply is loading or streaming nothing is removed, as sendMessage would not resend.
        if (_uiState.value.isLoading || _uiState.value.isStreaming) return
        // The last user message is found before anything is removed, and its content is what gets
        // resent.
        val lastUserMessage = _uiState.value.messages
            .filter { it.isUser }
            .lastOrNull()
        
        // With no user message in the list, retry does nothing.
        if (lastUserMessage != null) {
            // 移除最后的AI回复（如果有）和最后的用户消息，由sendMessage重新添加
            val removed = mutableListOf<ChatMessage>()
            _uiState.update { currentState ->
                val list = currentState.messages
                // Every trailing assistant message is removed, not just one, and then the last user
                // message, which sendMessage appends again as a new message.
                while (list.isNotEmpty() && !list.last().isUser) {
                    removed += list.removeAt(list.lastIndex)
                }
                // This removal cannot hit an empty list, because a user message exists and the
                // loop stops at it. Example: [U1, A1, U2, A2, A3] loses A3, A2 and then U2,
                // leaving [U1, A1].
                removed += list.removeAt(list.lastIndex)
                currentState.copy(
                    error = null
                )
            }
            // The removed messages are deleted from the repository in the background, while
            // sendMessage below adds and saves the same content again under a new id.
            viewModelScope.launch {
                removed.forEach { chatRepository.deleteMessage(it) }
            }
            
            // 重新发送用户消息
            sendMessage(lastUserMessage.content)
        }
    }
}
