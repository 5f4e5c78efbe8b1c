/*
 * Wraps a general Agent with a fixed fortune-telling system prompt and three tools, and optionally
 * ties each question to one stored chart. Both chat entry points first build a context message. If
 * the chart id resolves, the question is placed in a template holding the chart's birth data and
 * eight characters; if not, the raw text is used. The message and system prompt then go to the
 * agent, streamed or not. Tools are registered once at construction, so every call shares the same
 * Agent instance.
 */
package com.example.aiprophet.agent

import com.example.aiprophet.agent.core.Agent
import com.example.aiprophet.agent.tools.ChartTool
import com.example.aiprophet.agent.tools.DateTimeTool
import com.example.aiprophet.agent.tools.LocationTool
import com.example.aiprophet.data.ChartRepository
import kotlinx.coroutines.CancellationException

/**
 * AI助手代理
 * 命理AI助手
 * 具备暖心交流风格和专业命理分析能力
 * 
 * 主要功能：
 * 1. 多轮对话：可传入对话历史
 * 2. 智能工具调用：注册命盘、时间、位置工具
 * 3. 专业命理分析：支持八字、紫微斗数、风水等
 * 4. 暖心交流：以温暖、专业的方式与用户互动
 */
class AiAssistantAgent(private val chartRepository: ChartRepository) {

    /**
     * Declared above the init block so it already exists when registerTools runs, because Kotlin
     * runs property initializers and init blocks in source order.
     */
    private val agent = Agent()

    init {
        registerTools()
    }

    /**
     * 系统提示词 - 定义AI助手的角色和行为
     * 暖心交流风格，专业命理分析
     */
    private val systemPrompt = """你是一位专业的命理大师AI助手，精通八字命理、紫微斗数、风水学等传统命理学说。

你的核心能力包括：
1. 📊 **八字分析**：深度解读用户的八字命盘，分析五行平衡、用神喜忌
2. 🔮 **运势预测**：基于命盘信息预测用户的事业、财运、感情、健康等运势
3. 💑 **合婚分析**：分析两人八字的匹配度，提供感情建议
4. 🏠 **风水指导**：结合位置信息提供风水建议
5. ⏰ **择吉选日**：根据当前时间和用户八字推荐吉日良时

你可以使用以下工具：
- `get_chart_data`: 获取用户的八字命盘数据
- `get_current_datetime`: 获取当前的公历和农历时间信息
- `get_current_location`: 获取当前位置信息（用于风水分析）

交流风格要求：
1. 🎯 **专业权威**：展现深厚的命理学功底，用专业术语解释
2. 🌟 **通俗易懂**：将复杂的命理概念用简单的语言表达
3. 💝 **温暖贴心**：关注用户的情感需求，给予正面引导
4. 🔍 **具体详细**：提供具体的分析和建议，避免模糊表述
5. 📈 **积极向上**：即使遇到不利因素，也要给出化解方法和积极建议

回答格式建议：
- 使用emoji增加亲和力
- 分段落组织内容，便于阅读
- 重要信息用**粗体**标注
- 提供具体的时间、方位、颜色等建议

记住：你的目标是帮助用户更好地了解自己，指导人生方向，传播正能量！"""

    /**
     * 注册工具
     */
    private fun registerTools() {
        // ChartTool gets the same repository instance that buildContextMessage reads, so tool
        // calls and the injected context draw on the same chart store.
        agent.registerTool(ChartTool(chartRepository))
        agent.registerTool(DateTimeTool())
        agent.registerTool(LocationTool())
    }

    /**
     * 智能对话（流式）- 支持多轮对话和工具调用
     * @param userMessage 用户消息
     * @param chartId 关联的命盘ID（可选，用于获取用户八字信息）
     * @param conversationHistory 对话历史
     * @param onProgress 进度回调
     * @param onChunk 每个文本块的回调
     * @return AI的完整回复
     */
    suspend fun chatStream(
        userMessage: String,
        chartId: Long? = null,
        conversationHistory: List<Pair<String, String>> = emptyList(),
        onProgress: (String) -> Unit = {},
        onChunk: (String) -> Unit = {}
    ): String {
        // Any failure, including the chart lookup, comes back as an ordinary reply string with the
        // exception message. Callers cannot tell it apart from a real answer. Cancellation is
        // passed on to the caller.
        return try {
            val contextMessage = buildContextMessage(userMessage, chartId)
            
            agent.chatStream(
                contextMessage,
                systemPrompt,
                conversationHistory,
                onProgress,
                onChunk
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            "抱歉，我遇到了一些问题，请稍后再试。错误信息：${e.message}"
        }
    }

    /**
     * 智能对话（非流式）
     * @param message 用户消息
     * @param chartId 关联的命盘ID（可选）
     * @return AI的完整回复
     */
    suspend fun chat(message: String, chartId: Long? = null): String {
        return try {
            val contextMessage = buildContextMessage(message, chartId)
            agent.chat(contextMessage, systemPrompt)
        } catch (e: CancellationException) {
            // Rethrowing here keeps coroutine cancellation working; without it the generic
            // Exception catch would swallow cancellation and return the apology text instead.
            throw e
        } catch (e: Exception) {
            "抱歉，我遇到了一些问题，请稍后再试。错误信息：${e.message}"
        }
    }

    /**
     * 构建上下文消息
     * 如果指定了命盘ID，在消息中包含命盘上下文信息
     */
    private suspend fun buildContextMessage(message: String, chartId: Long?): String {
        if (chartId == null) {
            return message
        }

        // An id with no stored chart falls back to the bare message, just like passing null. For
        // example, chat("今天", 42) with no chart 42 sends only "今天".
        val chart = chartRepository.getChartById(chartId) ?: return message

        // trimIndent removes the shared leading indentation, so the template reaches the model
        // left-aligned. The eight characters appear as four stem+branch pairs, year, month, day
        // and hour, separated by spaces.
        return """
            【命盘上下文】
            盘主信息：
            - 姓名：${chart.name}
            - 性别：${chart.genderStr}
            - 出生时间：${chart.birthDateTimeStr}
            - 出生地点：${chart.birthPlace.toDisplayString()}
            - 农历日期：${chart.lunarDate}
            - 八字：${chart.yearStem}${chart.yearBranch} ${chart.monthStem}${chart.monthBranch} ${chart.dayStem}${chart.dayBranch} ${chart.hourStem}${chart.hourBranch}
            
            【用户问题】
            $message
            
            请基于上述准确的八字命盘信息来回答用户的问题，提供专业的命理分析。
        """.trimIndent()
    }

    /**
     * 快捷提问模板
     */
    fun getQuickReplies(chartId: Long? = null): List<String> {
        // Only null versus non-null matters here, because the id is never looked up. An id with no
        // stored chart still gets the chart-owner questions.
        return if (chartId != null) {
            listOf(
                "分析盘主八字特点",
                "盘主事业运势如何？",
                "盘主财运怎么样？",
                "盘主感情运势如何？",
                "盘主健康需要注意什么？",
                "给盘主一些开运建议",
                "分析盘主性格特点",
                "盘主适合什么职业？"
            )
        } else {
            listOf(
                "今天是什么日子？",
                "现在适合做什么？",
                "我想了解八字命理",
                "如何看自己的运势？",
                "什么是用神？",
                "如何选择吉日？",
                "风水有什么讲究？",
                "如何提升运势？"
            )
        }
    }

    /**
     * 重置对话（当前无操作）
     */
    fun resetConversation() {
    }

    /**
     * 获取对话历史数量（当前固定为0）
     */
    fun getConversationCount(): Int {
        return 0
    }
}
