/*
 * Answers an agent tool call with the current date and time as readable Chinese text. execute
 * reads an optional "format" parameter. "simple" gets a one-line Gregorian timestamp. Anything
 * else gets a multi-line report that buildDetailedDateTime assembles on the Default dispatcher.
 * That report joins the Gregorian date, the weekday, the two-hour period and the element for the
 * current hour, a lunar date from LunarConverter, and a solar term name when today is one.
 * Failures are returned as message strings instead of being thrown. The lunar and solar-term
 * helpers catch their own errors, so the rest of the report still appears when one of them fails.
 */
package com.example.aiprophet.agent.tools

import com.example.aiprophet.agent.core.Tool
import com.example.aiprophet.util.CalendarConverter
import com.example.aiprophet.util.LunarConverter
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取当前时间的工具
 * 提供公历、农历和时辰信息
 */
class DateTimeTool : Tool() {
    
    override val name = "get_current_datetime"
    override val description = "获取当前的公历和农历日期时间信息，包括时辰"
    
    /**
     * The getter builds a new schema object on every access. It declares a single optional string
     * property, format, whose default is detailed.
     */
    override val parametersSchema: JsonObject
        get() = JsonObject().apply {
            addProperty("type", "object")
            add("properties", JsonObject().apply {
                add("format", JsonObject().apply {
                    addProperty("type", "string")
                    addProperty("description", "返回格式：'simple'(简单格式)、'detailed'(详细格式)，默认'detailed'")
                    addProperty("default", "detailed")
                })
            })
        }
    
    override suspend fun execute(parameters: JsonObject): String {
        return try {
            // A missing or JSON-null format means detailed. Gson's asString throws for objects and
            // arrays, and the inner return then exits execute with the parameter error. A number
            // such as 5 becomes "5" and falls through to detailed.
            val format = if (parameters.has("format") && !parameters.get("format").isJsonNull) {
                try {
                    parameters.get("format").asString
                } catch (e: Exception) {
                    return "参数错误：format必须是字符串类型"
                }
            } else {
                "detailed"
            }
            
            val now = LocalDateTime.now()
            val calendar = Calendar.getInstance()
            
            when (format) {
                "simple" -> {
                    val formatter = DateTimeFormatter.ofPattern("yyyy年MM月dd日 HH:mm")
                    "当前时间: ${now.format(formatter)}"
                }
                "detailed" -> {
                    withContext(Dispatchers.Default) {
                        buildDetailedDateTime(now, calendar)
                    }
                }
                else -> {
                    withContext(Dispatchers.Default) {
                        buildDetailedDateTime(now, calendar)
                    }
                }
            }
        } catch (e: Exception) {
            "获取当前时间信息时出错: ${e.message}"
        }
    }
    
    /**
     * 构建详细的时间信息字符串
     */
    private fun buildDetailedDateTime(now: LocalDateTime, calendar: Calendar): String {
        val result = StringBuilder()
        
        // 公历信息
        val gregorianFormatter = DateTimeFormatter.ofPattern("yyyy年MM月dd日 HH:mm:ss")
        result.append("📅 当前时间信息:\n\n")
        result.append("🌞 公历: ${now.format(gregorianFormatter)}\n")
        result.append("📆 星期: ${getWeekDay(now.dayOfWeek.value)}\n")
        
        // 时辰信息
        val hour = now.hour
        // LocalDateTime hours run from 0 to 23, so every hour maps to a named period here.
        val (shichen, timeRange) = getTimeSlot(hour)
        result.append("⏰ 时辰: $shichen ($timeRange)\n")
        
        // 农历信息
        result.append("🌙 农历: ${getLunarInfo(calendar)}\n")
        
        // 节气信息
        val jieqi = getSolarTerm(now.monthValue, now.dayOfMonth)
        if (jieqi.isNotEmpty()) {
            result.append("🌿 节气: $jieqi\n")
        }
        
        // 当前时辰的五行
        val element = getHourElement(hour)
        result.append("⚡ 当前时辰五行: $element\n")
        
        return result.toString()
    }
    
    /**
     * 获取星期几的中文表示
     */
    private fun getWeekDay(dayOfWeek: Int): String {
        return when (dayOfWeek) {
            1 -> "星期一"
            2 -> "星期二"
            3 -> "星期三"
            4 -> "星期四"
            5 -> "星期五"
            6 -> "星期六"
            7 -> "星期日"
            else -> "未知"
        }
    }
    
    /**
     * 获取时辰信息
     */
    private fun getTimeSlot(hour: Int): Pair<String, String> {
        // Each period covers two clock hours and starts at an odd hour. 子时 wraps past midnight, so
        // 23:30 and 00:30 both give 子时 with range 23:00-01:00. The else branch is reached only for
        // input outside 0–23.
        return when (hour) {
            0, 23 -> "子时" to "23:00-01:00"
            1, 2 -> "丑时" to "01:00-03:00"
            3, 4 -> "寅时" to "03:00-05:00"
            5, 6 -> "卯时" to "05:00-07:00"
            7, 8 -> "辰时" to "07:00-09:00"
            9, 10 -> "巳时" to "09:00-11:00"
            11, 12 -> "午时" to "11:00-13:00"
            13, 14 -> "未时" to "13:00-15:00"
            15, 16 -> "申时" to "15:00-17:00"
            17, 18 -> "酉时" to "17:00-19:00"
            19, 20 -> "戌时" to "19:00-21:00"
            21, 22 -> "亥时" to "21:00-23:00"
            else -> "未知" to ""
        }
    }
    
    /**
     * 获取农历信息
     */
    private fun getLunarInfo(calendar: Calendar): String {
        return try {
            val lunar = LunarConverter.solarToLunar(calendar)
            "${lunar.lunarDateString} (${lunar.cyclicalYear}${lunar.animalYear}年)"
        } catch (e: Exception) {
            "农历转换失败: ${e.message}"
        }
    }
    
    /**
     * 获取节气信息
     */
    private fun getSolarTerm(month: Int, day: Int): String {
        return try {
            val cal = Calendar.getInstance()
            // The year comes from a fresh system Calendar, while month and day come from the
            // caller.
            val year = cal.get(Calendar.YEAR)
            
            // 获取当年的节气日期
            val solarTerm = CalendarConverter.SolarTerm()
            val jieQiDates = solarTerm.getLunarJieQisDateOfTheYear(year)
            // Names are paired with the returned dates by index, so this order must match the
            // order of the dates, which start at 小寒 (index 0).
            val jieQiNames = arrayOf(
                "小寒", "大寒", "立春", "雨水", "惊蛰", "春分",
                "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
                "小暑", "大暑", "立秋", "处暑", "白露", "秋分",
                "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"
            )
            
            // 检查当前日期是否为节气
            val currentCal = Calendar.getInstance()
            // Both dates are set to midnight of their day, milliseconds included, so the one-day
            // window below matches only the same calendar day.
            currentCal.set(year, month - 1, day, 0, 0, 0)
            currentCal.set(Calendar.MILLISECOND, 0)
            val currentTime = currentCal.timeInMillis
            
            for (i in jieQiDates.indices) {
                // Empty entries are skipped, and the loop returns the name of the first date that
                // matches.
                if (jieQiDates[i].isNotEmpty()) {
                    // 按 "-" 或空格拆分节气日期字符串
                    val dateStr = jieQiDates[i].split("-", " ")
                    try {
                        if (dateStr.size >= 3) {
                            val jieQiYear = dateStr[0].toInt()
                            val jieQiMonth = dateStr[1].toInt()
                            val jieQiDay = dateStr[2].toInt()
                            
                            val jieQiCal = Calendar.getInstance()
                            jieQiCal.set(jieQiYear, jieQiMonth - 1, jieQiDay, 0, 0, 0)
                            jieQiCal.set(Calendar.MILLISECOND, 0)
                            val jieQiTime = jieQiCal.timeInMillis
                            
                            // 如果时间差小于1天，认为是当天
                            if (Math.abs(currentTime - jieQiTime) < 24 * 60 * 60 * 1000L) {
                                return jieQiNames[i]
                            }
                        }
                    } catch (e: Exception) {
                        // 忽略解析错误，继续检查下一个节气
                    }
                }
            }
            
            ""
        } catch (e: Exception) {
            // 如果计算出错，返回空字符串
            ""
        }
    }
    
    /**
     * 获取当前时辰的五行属性
     */
    private fun getHourElement(hour: Int): String {
        // Hours are grouped by clock hour rather than by period. For example, 2 gives 水, but 3
        // gives 木, and 19 through 23 all give 水.
        return when (hour) {
            0, 1, 2 -> "水"
            3, 4, 5, 6 -> "木"
            7, 8, 9, 10 -> "火"
            11, 12, 13, 14 -> "土"
            15, 16, 17, 18 -> "金"
            19, 20, 21, 22, 23 -> "水"
            else -> "未知"
        }
    }
    
    override fun validateParameters(parameters: JsonObject): Boolean {
        return try {
            // An absent or null format passes, because execute supplies detailed for it.
            if (!parameters.has("format") || parameters.get("format").isJsonNull) {
                return true // 可选参数
            }
            val format = parameters.get("format").asString
            // This check is stricter than execute: "other" fails here, but execute would still
            // answer it with the detailed report.
            format in listOf("simple", "detailed")
        } catch (e: Exception) {
            false // 如果无法解析为字符串，则验证失败
        }
    }
}
