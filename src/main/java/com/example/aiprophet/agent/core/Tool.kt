package com.example.aiprophet.agent.core

import com.google.gson.JsonObject

/**
 * 工具基类，所有可被AI调用的工具都必须继承此类
 */
abstract class Tool {
    /**
     * 工具名称，唯一标识符
     */
    abstract val name: String

    /**
     * 工具描述，用于AI理解工具功能
     */
    abstract val description: String

    /**
     * 工具参数JSON Schema定义
     */
    abstract val parametersSchema: JsonObject

    /**
     * 执行工具功能
     * @param parameters 工具执行所需的参数
     * @return 执行结果，将被返回给AI
     */
    abstract suspend fun execute(parameters: JsonObject): String

    /**
     * 参数校验
     * @param parameters 待校验的参数
     * @return 是否校验通过
     */
    open fun validateParameters(parameters: JsonObject): Boolean {
        // 默认实现可以被子类覆盖以实现自定义校验
        return true
    }

    /**
     * 生成符合 Function Calling 要求的工具定义JSON
     */
    fun toFunctionDefinition(): JsonObject {
        // Wraps name, description and schema in the {"type":"function","function":{...}} shape
        // that Function Calling expects.
        val function = JsonObject()
        function.addProperty("name", name)
        function.addProperty("description", description)
        // The schema is read through the getter once per call, so a computed getter is rebuilt on
        // every definition.
        function.add("parameters", parametersSchema)

        val toolDef = JsonObject()
        toolDef.addProperty("type", "function")
        toolDef.add("function", function)
        return toolDef
    }
}
