/*
 * Parses a bundled three-level JSON asset into Province, City and District models once and keeps
 * the result in memory. The two lookup methods narrow that list by exact name. Each level is an
 * array of objects with a name field, and the province and city objects also need a children
 * array.
 */
package com.example.aiprophet.util

import android.content.Context

import com.example.aiprophet.model.City
import com.example.aiprophet.model.District
import com.example.aiprophet.model.Province

import org.json.JSONArray

object LocationDataParser {
    /**
     * Stays null until a parse succeeds, so after a failed read or parse the next call tries the
     * asset again.
     */
    private var provinces: List<Province>? = null

    fun getProvinces(context: Context): List<Province> {
        // 如果已经加载过数据，直接返回
        provinces?.let { return it }

        // 读取JSON文件
        val jsonString = try {
            context.assets.open("省-市-区.json").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            // This return leaves the whole function with an empty list and caches nothing.
            return emptyList()
        }

        // 解析JSON数据
        return try {
            val jsonArray = JSONArray(jsonString)
            val provinces = mutableListOf<Province>()

            for (i in 0 until jsonArray.length()) {
                val provinceJson = jsonArray.getJSONObject(i)
                val provinceName = provinceJson.getString("name")
                // getJSONArray throws when children is missing and getString throws when name is
                // missing. Either one abandons the entire parse through the catch below, not just
                // that entry.
                val citiesJson = provinceJson.getJSONArray("children")

                val cities = mutableListOf<City>()
                for (j in 0 until citiesJson.length()) {
                    val cityJson = citiesJson.getJSONObject(j)
                    val cityName = cityJson.getString("name")
                    val districtsJson = cityJson.getJSONArray("children")

                    val districts = mutableListOf<District>()
                    for (k in 0 until districtsJson.length()) {
                        val districtJson = districtsJson.getJSONObject(k)
                        val districtName = districtJson.getString("name")
                        districts.add(District(districtName))
                    }

                    cities.add(City(cityName, districts))
                }

                provinces.add(Province(provinceName, cities))
            }

            // 缓存解析结果
            this.provinces = provinces
            provinces
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun getCitiesByProvince(context: Context, provinceName: String): List<City> {
        // The first province whose name matches exactly wins; an unknown name gives an empty list.
        return getProvinces(context)
            .find { it.name == provinceName }
            ?.cities
            ?: emptyList()
    }

    fun getDistrictsByCity(context: Context, provinceName: String, cityName: String): List<District> {
        // The city is searched only inside the named province, so an unknown province yields no
        // cities and therefore no districts.
        return getCitiesByProvince(context, provinceName)
            .find { it.name == cityName }
            ?.districts
            ?: emptyList()
    }
}
