/*
 * Answers a location request with an emoji-labelled text report built from fixed in-code location
 * records, not from a live position source. execute reads includeAddress and precision from the
 * JSON parameters and picks one record by precision. It then appends coordinates and accuracy.
 * When addresses are wanted, it also appends the address fields and two lookup-table readings, one
 * based on latitude and one on the city name. validateParameters checks the same two parameters,
 * but execute never calls it and applies its own defaults; nothing is shared between calls apart
 * from the local-time stamp taken on each run.
 */
package com.example.aiprophet.agent.tools

import com.example.aiprophet.agent.core.Tool
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * 位置信息工具 - 获取设备当前位置信息
 * 包括经纬度、地址信息以及风水方位判断
 */
class LocationTool : Tool() {
    
    override val name = "get_current_location"
    override val description = "获取当前设备的位置信息，包括经纬度和地址"
    
    /**
     * Built fresh on every read. Neither property is listed as required, and the declared defaults
     * match the fallbacks execute applies (true and "medium").
     */
    override val parametersSchema: JsonObject
        get() {
        return JsonObject().apply {
            addProperty("type", "object")
            
            // 定义属性
            val properties = JsonObject().apply {
                // includeAddress - 是否包含地址信息
                val includeAddressProp = JsonObject().apply {
                    addProperty("type", "boolean")
                    addProperty("description", "是否包含详细地址信息，默认true")
                    addProperty("default", true)
                }
                add("includeAddress", includeAddressProp)
                
                // precision - 精度要求
                val precisionProp = JsonObject().apply {
                    addProperty("type", "string")
                    // The three levels are described only in text, with no enum, so the schema
                    // itself admits any string.
                    addProperty("description", "精度级别：'high'(高精度)、'medium'(中等精度)、'low'(低精度)，默认'medium'")
                    addProperty("default", "medium")
                }
                add("precision", precisionProp)
            }
            
            add("properties", properties)
        }
    }
    
    override suspend fun execute(parameters: JsonObject): String {
        // Any exception raised while building the report is returned as an error string instead of
        // propagating to the caller.
        return try {
            // 安全地解析参数
            val includeAddress = try {
                // A missing key and an explicit JSON null both fall back to true. A value the
                // getter cannot read makes execute return the parameter error at once through the
                // non-local return.
                if (parameters.has("includeAddress") && !parameters.get("includeAddress").isJsonNull) {
                    parameters.get("includeAddress").asBoolean
                } else {
                    true
                }
            } catch (e: Exception) {
                return "参数错误：includeAddress必须是布尔类型"
            }
            
            val precision = try {
                // Absent or null gives "medium". Nothing here checks the value against the three
                // levels; "ultra" reaches getSimulatedLocation and gets the medium record from its
                // else branch.
                if (parameters.has("precision") && !parameters.get("precision").isJsonNull) {
                    parameters.get("precision").asString
                } else {
                    "medium"
                }
            } catch (e: Exception) {
                return "参数错误：precision必须是字符串类型"
            }
        
        // 模拟不同精度下的位置数据
        val locationData = getSimulatedLocation(precision)
        
        val result = StringBuilder()
        result.append("📍 当前位置信息:\n\n")
        result.append("🌐 经纬度: ${locationData.latitude}, ${locationData.longitude}\n")
        // accuracy is a Double, so it prints with a decimal, e.g. "20.0米" for medium.
        result.append("📏 精度: ${locationData.accuracy}米\n")
        
        // When this is false, the address block and both feng-shui lines are left out, and only
        // coordinates, accuracy and time remain.
        if (includeAddress) {
            result.append("🏠 详细地址:\n")
            result.append("   - 国家: ${locationData.country}\n")
            result.append("   - 省份: ${locationData.province}\n")
            result.append("   - 城市: ${locationData.city}\n")
            result.append("   - 区县: ${locationData.district}\n")
            result.append("   - 街道: ${locationData.street}\n")
            
            // 添加风水方位分析
            result.append("\n🧭 风水方位信息:\n")
            // Longitude is passed, but the result depends only on latitude.
            result.append("   - 所在方位: ${getFengShuiDirection(locationData.latitude, locationData.longitude)}\n")
            result.append("   - 地理环境: ${getGeographicEnvironment(locationData.city)}\n")
        }
        
        result.append("\n⏰ 获取时间: ${getCurrentTimeString()}\n")
        
            result.toString()
        } catch (e: Exception) {
            "获取位置信息时出错: ${e.message}"
        }
    }
    
    /**
     * 位置数据类
     */
    private data class LocationData(
        val latitude: Double,
        val longitude: Double,
        val accuracy: Double,
        val country: String,
        val province: String,
        val city: String,
        val district: String,
        val street: String
    )
    
    /**
     * 模拟位置数据
     */
    private fun getSimulatedLocation(precision: String): LocationData {
        /**
         * The three records differ in coordinate rounding, accuracy (5, 20 or 100 metres) and
         * street wording. Matching is exact and case-sensitive, so "HIGH" gets the medium record.
         */
        return when (precision) {
            "high" -> LocationData(
                latitude = 39.9042,
                longitude = 116.4074,
                accuracy = 5.0,
                country = "中国",
                province = "北京市",
                city = "北京市",
                district = "朝阳区",
                street = "建国门外大街"
            )
            "low" -> LocationData(
                latitude = 39.9,
                longitude = 116.4,
                accuracy = 100.0,
                country = "中国",
                province = "北京市",
                city = "北京市",
                district = "朝阳区",
                street = "建国门外大街区域"
            )
            else -> { // medium
                LocationData(
                    latitude = 39.9,
                    longitude = 116.41,
                    accuracy = 20.0,
                    country = "中国",
                    province = "北京市",
                    city = "北京市",
                    district = "朝阳区",
                    street = "建国门外大街附近"
                )
            }
        }
    }
    
    /**
     * 获取风水方位
     */
    private fun getFengShuiDirection(lat: Double, lng: Double): String {
        // 简化的风水方位计算，仅按纬度划分
        return when {
            // Bands are tested top-down with strict greater-than, so a boundary value drops to the
            // lower band: exactly 40.0 gives the middle text, as does 39.9 from every fixed
            // record.
            lat > 40.0 -> "北方，属水，利于事业发展"
            lat > 35.0 -> "中原，属土，利于稳定发展"
            lat > 30.0 -> "南方，属火，利于名声运势"
            else -> "南方，属火，利于财运发展"
        }
    }
    
    /**
     * 获取地理环境信息
     */
    private fun getGeographicEnvironment(city: String): String {
        // The first substring match wins, in the listed order. Every fixed record's city contains
        // 北京, so that branch is taken.
        return when {
            city.contains("北京") -> "帝都之地，龙脉汇聚，利于权势和事业"
            city.contains("上海") -> "江海交汇，财气旺盛，利于商业发展"
            city.contains("深圳") -> "南海之滨，创新之地，利于科技和创业"
            city.contains("广州") -> "珠江三角洲，商贸繁荣，利于财运"
            city.contains("杭州") -> "西湖之畔，文气浓郁，利于文化事业"
            city.contains("成都") -> "天府之国，安逸富足，利于生活品质"
            city.contains("西安") -> "古都长安，文化底蕴深厚，利于学术发展"
            else -> "地理位置优越，环境宜人，利于身心健康"
        }
    }
    
    /**
     * 获取当前时间字符串
     */
    private fun getCurrentTimeString(): String {
        // Uses the JVM default time zone and zero-padded 24-hour fields.
        return LocalDateTime.now()
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    }
    
    /**
     * Stricter than execute: precision must be exactly "high", "medium" or "low".
     */
    override fun validateParameters(parameters: JsonObject): Boolean {
        return try {
            // 验证precision参数
            if (parameters.has("precision") && !parameters.get("precision").isJsonNull) {
                val precision = parameters.get("precision").asString
                if (precision !in listOf("high", "medium", "low")) {
                    return false
                }
            }
            
            // 验证布尔参数
            if (parameters.has("includeAddress") && !parameters.get("includeAddress").isJsonNull) {
                // The result is discarded; the read only serves to throw on an unreadable value,
                // which the catch turns into false.
                parameters.get("includeAddress").asBoolean
            }
            
            // An empty object passes, since both parameters are optional.
            true
        } catch (e: Exception) {
            false
        }
    }
}
