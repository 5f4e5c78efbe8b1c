/*
 * Looks up the device's location through configurable IP-geolocation endpoints and reduces the
 * JSON reply to a province or country name. Both suspend lookups run blocking HTTP on the IO
 * dispatcher. The primary lookup maps English region names in China to Chinese short names through
 * parseLocationFromResponse. The backup lookup reads Chinese names and strips administrative
 * suffixes with shortRegionName. Both yield null on a non-200 status, an empty country or any
 * exception, and the object holds no state between calls.
 */
package com.example.aiprophet.service

import java.net.HttpURLConnection
import java.net.URL
import com.example.aiprophet.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * IP 定位服务，通过公共 IP 定位接口获取省份信息
 */
object IpLocationService {

    /**
     * 获取当前设备所在省份；不在中国时返回国家名
     * @return 省份名称（如"广东"、"北京"），若获取失败返回 null
     */
    suspend fun getLocationProvince(): String? = withContext(Dispatchers.IO) {
        // A malformed URL, a timeout or an I/O failure is caught below and becomes null rather
        // than propagating to the caller.
        try {
            val url = URL(BuildConfig.IP_LOCATION_URL)
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                // Both values are milliseconds: connecting, and each read, give up after five
                // seconds.
                connectTimeout = 5_000
                readTimeout = 5_000
                setRequestProperty("User-Agent", "AIprophet/1.0")
            }

            // Reading responseCode sends the request; any status but 200 returns null without
            // touching the body.
            if (connection.responseCode != 200) {
                return@withContext null
            }
            // use closes the reader even when readText throws.
            val response = connection.inputStream.bufferedReader(Charsets.UTF_8).use {
                it.readText()
            }

            return@withContext parseLocationFromResponse(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 解析 IP 定位响应，提取省份
     * 如果不是中国，返回国家名；如果是国内已知的省/市，则返回其中文简名，否则返回原名。
     */
    internal fun parseLocationFromResponse(response: String): String? {
        return try {
            val json = JSONObject(response)
            // With the empty default, a reply lacking "country_name" takes the else branch and
            // yields null.
            val country = json.optString("country_name", "")

            if (country == "China") {
                val province = json.optString("region", "")
                // The when is the value of the if and so of the function. For example, region
                // "Guangdong" gives "广东", an unlisted non-empty region is returned unchanged, and
                // an empty region gives null.
                when (province) {
                    "Beijing" -> "北京"
                    "Tianjin" -> "天津"
                    "Shanghai" -> "上海"
                    "Chongqing" -> "重庆"
                    "Hebei" -> "河北"
                    "Henan" -> "河南"
                    "Yunnan" -> "云南"
                    "Liaoning" -> "辽宁"
                    "Heilongjiang" -> "黑龙江"
                    "Hunan" -> "湖南"
                    "Anhui" -> "安徽"
                    "Shandong" -> "山东"
                    "Xinjiang" -> "新疆"
                    "Jiangsu" -> "江苏"
                    "Zhejiang" -> "浙江"
                    "Jiangxi" -> "江西"
                    "Hubei" -> "湖北"
                    "Guangxi" -> "广西"
                    "Gansu" -> "甘肃"
                    "Shaanxi" -> "陕西"
                    "Tibet" -> "西藏"
                    "Ningxia" -> "宁夏"
                    "Qinghai" -> "青海"
                    "Fujian" -> "福建"
                    "Guangdong" -> "广东"
                    "Sichuan" -> "四川"
                    "Taiwan" -> "台湾"
                    "Inner Mongolia" -> "内蒙古"
                    "Hainan" -> "海南"
                    "Jilin" -> "吉林"
                    "Hong Kong" -> "香港"
                    "Macau" -> "澳门"
                    "Shanxi" -> "山西"
                    else -> province.takeIf { it.isNotEmpty() }
                }
            } else {
                // A non-China country such as "Japan" is returned in its reply's own wording.
                if (country.isNotEmpty()) country else null
            }
        } catch (e: Exception) {
            // Text that is not a JSON object makes JSONObject throw, which lands here as null.
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取当前设备所在地点（备用接口，走 ip-api.com）
     */
    suspend fun getLocationProvinceBackup(): String? = withContext(Dispatchers.IO) {
        try {
            // Because the address asks lang=zh-CN, which returns Chinese names, the country is
            // compared with "中国" below. Its fields parameter limits the reply to three keys.
            val url = URL(BuildConfig.IP_LOCATION_BACKUP_URL)
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 5_000
                readTimeout = 5_000
            }

            if (connection.responseCode != 200) {
                return@withContext null
            }

            val response = connection.inputStream.bufferedReader(Charsets.UTF_8).use {
                it.readText()
            }

            val json = JSONObject(response)
            // optString defaults to empty, so a reply without "status" counts as failure.
            if (json.optString("status") == "success") {
                val country = json.optString("country", "")
                val region = json.optString("regionName", "")
                
                // A Chinese reply with an empty region falls to the else branch and returns the
                // country name itself.
                if (country == "中国" && region.isNotEmpty()) {
                    // For example, "广东省" becomes "广东", matching the primary lookup's output.
                    shortRegionName(region)
                } else {
                    if (country.isEmpty()) null else country
                }
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 省级行政区全称转简称，与主接口一致
     */
    internal fun shortRegionName(region: String): String {
        // Every occurrence of each suffix is removed, e.g. "广东省" becomes "广东", "北京市" becomes
        // "北京", and the autonomous regions drop their people's name too, so "广西壮族自治区"
        // becomes "广西" as the primary service names it.
        return region.replace("省", "").replace("市", "").replace("自治区", "").replace("特别行政区", "")
            .replace("壮族", "").replace("回族", "").replace("维吾尔", "")
    }
}
