/*
 * Exposes saved birth charts to the AI as a function-calling tool. parametersSchema advertises
 * three optional arguments, and execute parses them, loads charts from ChartRepository, filters
 * them by relationship and formats them as numbered plain text. Every outcome, including bad
 * arguments and repository errors, comes back as a string rather than an exception.
 * validateParameters repeats execute's type checks but returns false instead of an error message.
 */
package com.example.aiprophet.agent.tools

import com.example.aiprophet.agent.core.Tool
import com.example.aiprophet.data.ChartEntity
import com.example.aiprophet.data.ChartRepository
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.first

/**
 * 用于查询用户的八字命盘数据的工具
 */
class ChartTool(private val chartRepository: ChartRepository) : Tool() {
    
    override val name: String = "get_chart_data"
    
    override val description: String = "获取用户的八字命盘数据，可以按ID或关系类型筛选"
    
    /**
     * The getter builds a fresh schema on every access. It has no "required" list, so the model
     * may omit any argument.
     */
    override val parametersSchema: JsonObject
        get() {
            val schema = JsonObject().apply {
                addProperty("type", "object")
            }
            
            val properties = JsonObject().apply {
                add("chartId", JsonObject().apply {
                    addProperty("type", "integer")
                    addProperty("description", "命盘ID，可选")
                })
                add("relationshipType", JsonObject().apply {
                    addProperty("type", "string")
                    addProperty("description", "关系类型筛选，如'本人'、'配偶'、'子女'等，可选")
                })
                add("includeDetails", JsonObject().apply {
                    addProperty("type", "boolean")
                    addProperty("description", "是否包含详细八字信息，默认true")
                    // This default is only advertised to the model; execute applies true itself
                    // when the argument is absent or JSON null.
                    addProperty("default", true)
                })
            }
            
            schema.add("properties", properties)
            return schema
        }
    
    /**
     * The `return` inside each inner catch leaves execute directly with a specific message, so the
     * outer catch only sees repository or formatting failures.
     */
    override suspend fun execute(parameters: JsonObject): String {
        return try {
            // 提取参数
            val chartId = if (parameters.has("chartId") && !parameters["chartId"].isJsonNull) {
                try {
                    // Gson parses numeric strings here, so "12" gives 12, while "abc", an object
                    // or an array throws and produces the error message.
                    parameters["chartId"].asLong
                } catch (e: Exception) {
                    return "参数错误：chartId必须是数字类型"
                }
            } else null
            
            val relationshipType = if (parameters.has("relationshipType") && !parameters["relationshipType"].isJsonNull) {
                try {
                    parameters["relationshipType"].asString
                } catch (e: Exception) {
                    return "参数错误：relationshipType必须是字符串类型"
                }
            } else null
            
            val includeDetails = if (parameters.has("includeDetails") && !parameters["includeDetails"].isJsonNull) {
                try {
                    // For a string primitive Gson uses Boolean.parseBoolean, so "yes" becomes
                    // false rather than an error.
                    parameters["includeDetails"].asBoolean
                } catch (e: Exception) {
                    return "参数错误：includeDetails必须是布尔类型"
                }
            } else true
            
            // 获取命盘数据
            val charts = if (chartId != null) {
                // A missing ID yields null, which becomes an empty list and ends in the not-found
                // message below.
                val chart = chartRepository.getChartById(chartId)
                chart?.let { listOf(it) } ?: emptyList()
            } else {
                // 未指定ID时返回全部命盘
                chartRepository.allCharts.first()
            }
            
            // 根据关系类型筛选
            val filteredCharts = if (relationshipType != null) {
                // Matching is exact string equality, and it also applies to a chart fetched by ID.
                // For example, chartId 5 with relationshipType "配偶" on a chart stored as "本人"
                // returns not found.
                charts.filter { it.relationshipType == relationshipType }
            } else {
                charts
            }
            
            // Covers an unknown chartId, no saved charts and charts removed by the relationship
            // filter.
            if (filteredCharts.isEmpty()) {
                return "未找到符合条件的命盘数据"
            }
            
            // 构建返回结果
            buildString {
                // The count header uses the filtered size, so it always equals the number of
                // numbered entries that follow.
                append("找到 ${filteredCharts.size} 个命盘:\n\n")
                
                filteredCharts.forEachIndexed { index, chart ->
                    append("${index + 1}. 命盘信息:\n")
                    append("   - ID: ${chart.id}\n")
                    append("   - 姓名: ${chart.name}\n")
                    append("   - 性别: ${chart.genderStr}\n")
                    append("   - 关系: ${chart.relationshipType}\n")
                    append("   - 出生时间: ${chart.birthDateTimeStr}\n")
                    append("   - 农历: ${chart.lunarDate}\n")
                    append("   - 出生地点: ${chart.birthPlace.toDisplayString()}\n")
                    
                    // When false, the four pillars are left out, but identity, birth time and
                    // place are still listed.
                    if (includeDetails) {
                        append("   - 八字四柱:\n")
                        append("     年柱: ${chart.yearStem}${chart.yearBranch}\n")
                        append("     月柱: ${chart.monthStem}${chart.monthBranch}\n")
                        append("     日柱: ${chart.dayStem}${chart.dayBranch}\n")
                        append("     时柱: ${chart.hourStem}${chart.hourBranch}\n")
                    }
                    
                    append("\n")
                }
            }
        } catch (e: Exception) {
            "获取命盘数据时出错: ${e.message}"
        }
    }
    
    /**
     * This mirrors execute's parsing rules without touching the repository. For example,
     * {"chartId":"x"} fails here, while absent or JSON-null values pass.
     */
    override fun validateParameters(parameters: JsonObject): Boolean {
        // 验证参数格式
        return try {
            if (parameters.has("chartId") && !parameters["chartId"].isJsonNull) {
                try {
                    parameters["chartId"].asLong
                } catch (e: Exception) {
                    return false
                }
            }
            if (parameters.has("relationshipType") && !parameters["relationshipType"].isJsonNull) {
                try {
                    parameters["relationshipType"].asString
                } catch (e: Exception) {
                    return false
                }
            }
            if (parameters.has("includeDetails") && !parameters["includeDetails"].isJsonNull) {
                try {
                    parameters["includeDetails"].asBoolean
                } catch (e: Exception) {
                    return false
                }
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
