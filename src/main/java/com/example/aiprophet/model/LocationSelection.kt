/*
 * Holds a user-chosen province, city and district, where an empty string means not yet chosen, and
 * renders the selection for display.
 */
package com.example.aiprophet.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 地点选择数据类
 */
@Parcelize
data class LocationSelection(
    val province: String = "",
    val city: String = "",
    val district: String = ""
) : Parcelable {

    fun toDisplayString(): String {
        // The branches are checked in order, so an empty province shows the prompt even when the
        // city and district are filled.
        return when {
            province.isEmpty() -> "请选择"
            province == "未知" && city == "未知" && district == "未知" -> "未知"
            city.isEmpty() -> province
            district.isEmpty() -> "$province $city"
            else -> "$province $city $district"
        }
    }

    fun isComplete(): Boolean {
        return province.isNotEmpty() && city.isNotEmpty() && district.isNotEmpty()
    }
}
