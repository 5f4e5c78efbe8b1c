/*
 * Enumerates four spouse-star kinds, each pairing a Chinese label with a short description.
 */
package com.example.aiprophet.model

enum class SpouseStarType(val chinese: String, val description: String) {
    OFFICIAL("正官", "女命配偶星，稳定正缘"),
    SEVEN_KILLING("七杀", "女命偏夫，激情浪漫"),
    DIRECT_WEALTH("正财", "男命配偶星，稳定务实"),
    INDIRECT_WEALTH("偏财", "男命情人，多段缘分")
}
