package com.example.aiprophet.model

/**
 * 十神类型详细信息
 * 包含分析后的结果
 */
data class GodTypeDetail(
    /** 十神类型 */
    val godType: GodType,
    /** 数量 */
    val count: Int,
    /** 是否为喜用神 */
    val isFavorable: Boolean,
    /** 是否为身强 */
    val isPowerful: Boolean,
    /** 是否为身弱 */
    val isWeak: Boolean,
    /** 正面特征 */
    val positiveTraits: List<String>,
    /** 负面特征 */
    val negativeTraits: List<String>,
    /** 健康影响 */
    val healthEffects: List<String>,
    /** 总能量 */
    val totalEnergy: Double = count.toDouble()
)
