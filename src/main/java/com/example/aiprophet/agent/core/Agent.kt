/*
 * Runs a tool-calling chat loop against a chat completions HTTP endpoint through OkHttp, in a
 * streaming and a non-streaming form. Tools registered by name are sent as function definitions
 * with every request. chat and chatStream build one message array (system prompt, history pairs,
 * then the user message) and call callLLM or callLLMStream for at most five rounds. When a reply
 * carries tool_calls, the loop appends one assistant message echoing those calls, runs each tool,
 * and adds one tool message per call through addToolMessage. It then resends the whole grown
 * array. A reply without tool_calls ends the loop with its content.
 */
package com.example.aiprophet.agent.core

import com.example.aiprophet.BuildConfig
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Agent核心类
 * 实现与大模型的交互，支持Function Call功能
 */
class Agent {
    /**
     * One client serves every request. The 60-second read timeout limits each wait for bytes, not
     * the total length of a stream, so a long reply that keeps sending data is not cut off by it.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Shared by the tool-argument parsing in both chat loops and by the response parsing in both
     * LLM calls.
     */
    private val gson = Gson()
    /**
     * Keyed by tool name, so registering a second tool with an existing name replaces the first.
     * mutableMapOf keeps insertion order, and that order sets the order of the definitions sent in
     * each request.
     */
    private val tools = mutableMapOf<String, Tool>()
    
    // DeepSeek API配置（构建设置 LLM_API_URL / LLM_API_KEY）
    private val apiUrl = BuildConfig.LLM_API_URL
    /**
     * Sent as a bearer token in the Authorization header of every request built below.
     */
    private val apiKey = BuildConfig.LLM_API_KEY

    /**
     * 注册工具
     */
    fun registerTool(tool: Tool) {
        tools[tool.name] = tool
    }

    /**
     * 获取所有工具的Function Definition
     */
    private fun getToolDefinitions(): JsonArray {
        // Rebuilt on each request rather than cached, so a tool registered between rounds is
        // offered from the next model call on.
        val toolsArray = JsonArray()
        tools.values.forEach { tool ->
            toolsArray.add(tool.toFunctionDefinition())
        }
        return toolsArray
    }

    /**
     * 与大模型进行对话（支持流式传输）
     * @param userMessage 用户消息
     * @param systemPrompt 系统提示词
     * @param conversationHistory 对话历史
     * @param onProgress 进度回调
     * @param onChunk 流式输出回调，逐块接收内容
     * @return 最终回复内容
     */
    suspend fun chatStream(
        userMessage: String,
        systemPrompt: String = "你是一位专业的AI助手，可以使用各种工具来帮助用户。",
        conversationHistory: List<Pair<String, String>> = emptyList(),
        onProgress: (String) -> Unit = {},
        onChunk: (String) -> Unit = {}
    ): String = withContext(Dispatchers.IO) {
        // Created once per call and mutated across every round of the loop. Each later request
        // sends the whole array, including earlier tool calls and results.
        val messages = JsonArray()
        
        // 添加系统消息
        messages.add(JsonObject().apply {
            addProperty("role", "system")
            addProperty("content", systemPrompt)
        })
        
        // 添加对话历史
        conversationHistory.forEach { (question, answer) ->
            messages.add(JsonObject().apply {
                // Each history pair expands to a user message followed by an assistant message, so
                // n pairs add 2n entries before the new question.
                addProperty("role", "user")
                addProperty("content", question)
            })
            messages.add(JsonObject().apply {
                addProperty("role", "assistant")
                addProperty("content", answer)
            })
        }
        
        // 添加当前用户消息
        messages.add(JsonObject().apply {
            addProperty("role", "user")
            addProperty("content", userMessage)
        })

        // Counts model requests, not tool calls, so at most five requests are made. If the fifth
        // reply still asks for tools, the loop exits and returns finalResponse, which nothing in
        // this method changes from the empty string.
        var iterations = 0
        val maxIterations = 5 // 防止无限循环
        var finalResponse = ""

        while (iterations < maxIterations) {
            iterations++
            
            // 调用大模型（流式）
            val response = callLLMStream(messages) { chunk ->
                onChunk(chunk)
            }
            
            // 检查是否需要调用工具
            if (response.has("tool_calls")) {
                // This array comes from callLLMStream already merged from stream fragments and
                // sorted by index.
                val toolCalls = response.getAsJsonArray("tool_calls")
                val toolResults = mutableListOf<String>()

                // 将工具调用添加到消息列表：每轮一条assistant消息，之后每个调用各跟一条tool消息
                messages.add(JsonObject().apply {
                    // The assistant message must come before its tool messages and carry the same
                    // tool_calls array, so each tool_call_id below matches an id the model issued.
                    // Its content is an empty string, not the streamed text.
                    addProperty("role", "assistant")
                    addProperty("content", "")
                    add("tool_calls", toolCalls)
                })
                
                // Every branch below ends with exactly one addToolMessage for this call, including
                // the error branches, so the number of tool replies equals the number of calls.
                for (i in 0 until toolCalls.size()) {
                    val toolCall = toolCalls[i].asJsonObject
                    val function = toolCall.getAsJsonObject("function")
                    
                    // 安全地获取工具名称
                    val toolNameElement = function.get("name")
                    // A call without a name cannot be looked up in tools, so the error text is
                    // sent back as the tool reply and the next call is handled.
                    if (toolNameElement == null || toolNameElement.isJsonNull) {
                        toolResults.add("工具调用格式错误：缺少工具名称")
                        addToolMessage(messages, toolCall, toolResults.last())
                        continue
                    }
                    val toolName = toolNameElement.asString
                    
                    // 安全地解析参数
                    val argumentsElement = function.get("arguments")
                    // Arguments arrive as a JSON string. The text {"city":"Paris"} parses to a
                    // one-field object, while a blank string or the text null (fromJson returns
                    // null) yields an empty object. asString throws for an object or array element
                    // and fromJson throws on malformed text; both end in the catch below.
                    val arguments = if (argumentsElement != null && !argumentsElement.isJsonNull) {
                        try {
                            // 如果是字符串，需要解析成JSON
                            val argsStr = argumentsElement.asString
                            when {
                                argsStr.isBlank() -> JsonObject()
                                else -> gson.fromJson(argsStr, JsonObject::class.java) ?: JsonObject()
                            }
                        } catch (e: Exception) {
                            // continue skips only this tool call; the parse error text goes back
                            // to the model as its tool message.
                            toolResults.add("工具 $toolName 参数解析失败: ${e.message}")
                            addToolMessage(messages, toolCall, toolResults.last())
                            continue
                        }
                    } else {
                        // Absent or JSON-null arguments become an empty object, and
                        // validateParameters decides whether the tool accepts that.
                        JsonObject()
                    }
                    
                    // 显示工具调用信息
                    onProgress("🔧 正在调用工具: $toolName")
                    
                    // 执行工具
                    val tool = tools[toolName]
                    // An unknown name and failed validation produce the same reply text. Only a
                    // successful execute sends the raw result to the model, without the prefix
                    // stored in toolResults.
                    if (tool != null && tool.validateParameters(arguments)) {
                        try {
                            // Runs on the IO dispatcher inside this coroutine. A thrown exception
                            // is caught and its message becomes the tool reply, so one failing
                            // tool does not end the loop.
                            val result = tool.execute(arguments)
                            toolResults.add("工具 $toolName 执行结果: $result")
                            
                            // 将工具结果添加到消息列表
                            addToolMessage(messages, toolCall, result)
                        } catch (e: Exception) {
                            toolResults.add("工具 $toolName 执行失败: ${e.message}")
                            addToolMessage(messages, toolCall, toolResults.last())
                        }
                    } else {
                        toolResults.add("工具 $toolName 不存在或参数无效")
                        addToolMessage(messages, toolCall, toolResults.last())
                    }
                }
                
                // Reported once per round after all calls are answered. Control then returns to
                // the loop head for the next request.
                onProgress("✅ 工具调用完成，正在生成回复...")
            } else {
                // 没有工具调用，返回最终回复
                return@withContext response.get("content").asString
            }
        }
        
        return@withContext finalResponse
    }

    /**
     * 与大模型进行对话（支持自动调用工具）
     * @param userMessage 用户消息
     * @param systemPrompt 系统提示词
     * @param conversationHistory 对话历史
     * @param onProgress 进度回调
     * @return 最终回复内容
     */
    suspend fun chat(
        userMessage: String,
        systemPrompt: String = "你是一位专业的AI助手，可以使用各种工具来帮助用户。",
        conversationHistory: List<Pair<String, String>> = emptyList(),
        onProgress: (String) -> Unit = {}
    ): String = withContext(Dispatchers.IO) {
        // Same message layout and tool loop as chatStream, but each round uses callLLM, which
        // returns the whole message object at once and calls no chunk callback.
        val messages = JsonArray()
        
        // 添加系统消息
        messages.add(JsonObject().apply {
            addProperty("role", "system")
            addProperty("content", systemPrompt)
        })
        
        // 添加对话历史
        conversationHistory.forEach { (question, answer) ->
            messages.add(JsonObject().apply {
                addProperty("role", "user")
                addProperty("content", question)
            })
            messages.add(JsonObject().apply {
                addProperty("role", "assistant")
                addProperty("content", answer)
            })
        }
        
        // 添加当前用户消息
        messages.add(JsonObject().apply {
            addProperty("role", "user")
            addProperty("content", userMessage)
        })

        var iterations = 0
        val maxIterations = 5 // 防止无限循环
        var finalResponse = ""

        while (iterations < maxIterations) {
            iterations++
            
            // 调用大模型
            val response = callLLM(messages)
            
            // 检查是否需要调用工具
            if (response.has("tool_calls")) {
                // The model's tool_calls array is taken straight from the API message object and
                // echoed back unchanged in the assistant message below.
                val toolCalls = response.getAsJsonArray("tool_calls")
                val toolResults = mutableListOf<String>()

                // 将工具调用添加到消息列表：每轮一条assistant消息，之后每个调用各跟一条tool消息
                messages.add(JsonObject().apply {
                    addProperty("role", "assistant")
                    addProperty("content", "")
                    add("tool_calls", toolCalls)
                })
                
                for (i in 0 until toolCalls.size()) {
                    val toolCall = toolCalls[i].asJsonObject
                    val function = toolCall.getAsJsonObject("function")
                    
                    // 安全地获取工具名称
                    val toolNameElement = function.get("name")
                    if (toolNameElement == null || toolNameElement.isJsonNull) {
                        toolResults.add("工具调用格式错误：缺少工具名称")
                        addToolMessage(messages, toolCall, toolResults.last())
                        continue
                    }
                    val toolName = toolNameElement.asString
                    
                    // 安全地解析参数
                    val argumentsElement = function.get("arguments")
                    // Same argument rules as the streaming loop: blank or null text gives an empty
                    // object, and a non-string or malformed value becomes a parse-failure reply.
                    val arguments = if (argumentsElement != null && !argumentsElement.isJsonNull) {
                        try {
                            // 如果是字符串，需要解析成JSON
                            val argsStr = argumentsElement.asString
                            when {
                                argsStr.isBlank() -> JsonObject()
                                else -> gson.fromJson(argsStr, JsonObject::class.java) ?: JsonObject()
                            }
                        } catch (e: Exception) {
                            toolResults.add("工具 $toolName 参数解析失败: ${e.message}")
                            addToolMessage(messages, toolCall, toolResults.last())
                            continue
                        }
                    } else {
                        JsonObject()
                    }
                    
                    // 显示工具调用信息
                    onProgress("🔧 正在调用工具: $toolName")
                    
                    // 执行工具
                    val tool = tools[toolName]
                    // Unknown tool and rejected arguments share one reply text, and only a
                    // successful result is passed without a prefix.
                    if (tool != null && tool.validateParameters(arguments)) {
                        try {
                            val result = tool.execute(arguments)
                            toolResults.add("工具 $toolName 执行结果: $result")
                            
                            // 将工具结果添加到消息列表
                            addToolMessage(messages, toolCall, result)
                        } catch (e: Exception) {
                            toolResults.add("工具 $toolName 执行失败: ${e.message}")
                            addToolMessage(messages, toolCall, toolResults.last())
                        }
                    } else {
                        toolResults.add("工具 $toolName 不存在或参数无效")
                        addToolMessage(messages, toolCall, toolResults.last())
                    }
                }
                
                onProgress("✅ 工具调用完成，正在生成回复...")
            } else {
                // 没有工具调用，返回最终回复
                return@withContext response.get("content").asString
            }
        }
        
        // Reached only after five rounds that all asked for tools. finalResponse is still the
        // empty string at that point.
        return@withContext finalResponse
    }

    /**
     * 添加工具消息：每个工具调用都要有一条回应它的tool消息，失败时内容为错误信息
     */
    private fun addToolMessage(messages: JsonArray, toolCall: JsonObject, content: String) {
        // 安全地获取tool_call_id
        val toolCallIdElement = toolCall.get("id")
        val toolCallId = if (toolCallIdElement != null && !toolCallIdElement.isJsonNull) {
            toolCallIdElement.asString
        } else {
            "unknown_id_${System.currentTimeMillis()}"
        }
        // Role tool plus tool_call_id ties this reply to one entry of the preceding assistant
        // message's tool_calls.
        messages.add(JsonObject().apply {
            addProperty("role", "tool")
            addProperty("tool_call_id", toolCallId)
            addProperty("content", content)
        })
    }

    /**
     * 流式调用大模型API（SSE格式）
     */
    private suspend fun callLLMStream(messages: JsonArray, onChunk: (String) -> Unit): JsonObject {
        // The model name is fixed, temperature 0.7 is used, and max_tokens caps each reply at 2000
        // tokens, for every round.
        val requestBody = JsonObject().apply {
            addProperty("model", "deepseek-chat")
            add("messages", messages)
            addProperty("stream", true) // 启用流式传输
            addProperty("temperature", 0.7)
            addProperty("max_tokens", 2000)
            
            // 添加工具定义
            if (tools.isNotEmpty()) {
                // tools and tool_choice are added only when at least one tool is registered.
                add("tools", getToolDefinitions())
                addProperty("tool_choice", "auto")
            }
        }

        val request = Request.Builder()
            .url(apiUrl)
            .addHeader("Content-Type", "application/json")
            .addHeader("Authorization", "Bearer $apiKey")
            .post(requestBody.toString().toRequestBody("application/json".toMediaType()))
            .build()

        // execute blocks the IO thread until the response headers arrive. use closes the response
        // on every exit path, including the exception thrown for a non-2xx status.
        return client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw Exception("API请求失败: ${response.code} ${response.message}")
            }

            val responseBody = response.body
            // With no body, the else branch returns content "" and no tool_calls, which chatStream
            // treats as a final empty reply.
            val reader = responseBody?.source()
            
            if (reader != null) {
                reader.use { source ->
                    var accumulatedContent = ""
                    // Stream fragments of one tool call share an index. Keying by it merges pieces
                    // spread over many chunks into a single object.
                    val toolCallsMap = mutableMapOf<Int, JsonObject>()
                    
                    // Reads one line at a time until the source ends or a [DONE] payload arrives.
                    // Lines not starting with "data: ", such as blank event separators, are
                    // skipped.
                    while (!source.exhausted()) {
                        val line = source.readUtf8Line()
                        if (line == null) break
                        
                        // SSE格式：每行以 "data: " 开头
                        if (line.startsWith("data: ")) {
                            // 6 is the length of the "data: " prefix, so "data: {...}" leaves just
                            // the JSON text.
                            val data = line.substring(6) // 去掉 "data: " 前缀
                            
                            // 检查是否结束
                            if (data == "[DONE]") break
                            
                            // A chunk that fails to parse is printed and dropped, and reading
                            // continues with the next line.
                            try {
                                val json = gson.fromJson(data, JsonObject::class.java)
                                val choices = json.getAsJsonArray("choices")
                                
                                if (choices != null && choices.size() > 0) {
                                    // Only the first choice is read, and its incremental delta
                                    // rather than a full message.
                                    val choice = choices[0].asJsonObject
                                    val delta = choice.getAsJsonObject("delta")
                                    
                                    if (delta != null) {
                                        // 处理文本内容
                                        if (delta.has("content")) {
                                            val content = delta.get("content")
                                            if (content != null && !content.isJsonNull) {
                                                val contentText = content.asString
                                                // Text is kept for the return value and also handed
                                                // to onChunk at once, so the caller sees text as it
                                                // streams, even in a round that ends with tool
                                                // calls.
                                                accumulatedContent += contentText
                                                onChunk(contentText) // 回调输出内容块
                                            }
                                        }
                                        
                                        // 处理工具调用（流式返回）
                                        if (delta.has("tool_calls")) {
                                            val toolCalls = delta.get("tool_calls")
                                            if (toolCalls != null && !toolCalls.isJsonNull) {
                                                val toolCallsArray = toolCalls.asJsonArray
                                                toolCallsArray.forEach { toolCallElement ->
                                                    val toolCall = toolCallElement.asJsonObject
                                                    // A fragment without index makes get return null and
                                                    // asInt throw. The catch above then drops the whole
                                                    // chunk.
                                                    val index = toolCall.get("index").asInt
                                                    
                                                    // 更新工具调用列表
                                                    val existingToolCall = toolCallsMap.getOrPut(index) {
                                                        // New entries start with type function and an empty
                                                        // function object, so the later name and argument
                                                        // updates always have an object to write into.
                                                        JsonObject().apply {
                                                            addProperty("index", index)
                                                            addProperty("type", "function")
                                                            add("function", JsonObject())
                                                        }
                                                    }
                                                    // An id is usually present only on a call's first
                                                    // fragment; later fragments without one leave the
                                                    // stored id unchanged.
                                                    val id = if (toolCall.has("id")) toolCall.get("id").asString else null
                                                    
                                                    // 更新ID
                                                    if (id != null) {
                                                        existingToolCall.addProperty("id", id)
                                                    }
                                                    
                                                    // 更新函数信息
                                                    if (toolCall.has("function")) {
                                                        val function = toolCall.getAsJsonObject("function")
                                                        val existingFunction = existingToolCall.getAsJsonObject("function")
                                                        
                                                        if (function.has("name")) {
                                                            // A name is overwritten each time one appears, so
                                                            // the last name seen for an index wins.
                                                            existingFunction.addProperty("name", function.get("name").asString)
                                                        }
                                                        
                                                        if (function.has("arguments")) {
                                                            val args = function.get("arguments").asString
                                                            // Argument text is appended. Fragments {"ci and
                                                            // ty":"Paris"} for index 0 join into
                                                            // {"city":"Paris"}. The first fragment finds no
                                                            // arguments field and starts from the empty string.
                                                            val existingArgs = existingFunction.get("arguments")?.asString ?: ""
                                                            existingFunction.addProperty("arguments", existingArgs + args)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // 忽略解析错误，继续处理下一个chunk
                                println("解析流式响应chunk时出错: ${e.message}")
                            }
                        }
                    }
                    
                    // Mirrors the shape of a non-streaming message: content always, and tool_calls
                    // only when at least one call was seen. Entries are sorted by index so their
                    // order follows the model's numbering, not arrival order.
                    JsonObject().apply {
                        addProperty("content", accumulatedContent)
                        if (toolCallsMap.isNotEmpty()) {
                            val toolCallsArray = JsonArray()
                            toolCallsMap.values.sortedBy { it.get("index").asInt }.forEach { 
                                toolCallsArray.add(it) 
                            }
                            add("tool_calls", toolCallsArray)
                        }
                    }
                }
            } else {
                // Reached only when the response has no body to read.
                JsonObject().apply {
                    addProperty("content", "")
                }
            }
        }
    }

    /**
     * 调用大模型API（非流式）
     */
    private suspend fun callLLM(messages: JsonArray): JsonObject {
        val requestBody = JsonObject().apply {
            addProperty("model", "deepseek-chat")
            add("messages", messages)
            addProperty("temperature", 0.7)
            addProperty("max_tokens", 2000)
            
            // 添加工具定义
            if (tools.isNotEmpty()) {
                add("tools", getToolDefinitions())
                addProperty("tool_choice", "auto")
            }
        }

        val request = Request.Builder()
            .url(apiUrl)
            .addHeader("Content-Type", "application/json")
            .addHeader("Authorization", "Bearer $apiKey")
            .post(requestBody.toString().toRequestBody("application/json".toMediaType()))
            .build()

        // Same request as the streaming version without the stream flag, so the whole reply
        // arrives in one body.
        return client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw Exception("API请求失败: ${response.code} ${response.message}")
            }

            // The body is read fully into a string before parsing. A null body is turned into an
            // exception rather than an empty reply.
            val responseBody = response.body?.string() ?: throw Exception("响应内容为空")
            val jsonResponse = gson.fromJson(responseBody, JsonObject::class.java)
            
            // A missing or empty choices array throws, and the exception leaves chat uncaught.
            val choices = jsonResponse.getAsJsonArray("choices")
            if (choices == null || choices.size() <= 0) {
                throw Exception("API响应格式错误：缺少choices字段")
            }
            
            // The first choice's message holds content and, when the model wants tools, the
            // tool_calls array that chat checks.
            val message = choices[0].asJsonObject.getAsJsonObject("message")
            if (message == null) {
                throw Exception("API响应中缺少message字段")
            }
            
            message
        }
    }
}
