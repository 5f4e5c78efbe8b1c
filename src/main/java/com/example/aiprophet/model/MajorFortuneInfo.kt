package com.example.aiprophet.model

/**
 * 大运信息：一步大运的干支及其起止年份、起止虚岁
 * @property pillar 大运干支
 * @property startYear 起始年份
 * @property endYear 结束年份（起始年份 + 9）
 * @property startAge 起始虚岁
 * @property endAge 结束虚岁
 */
data class MajorFortuneInfo(
    val pillar: BaziPillar,
    val startYear: Int,
    val endYear: Int,
    val startAge: Int,
    val endAge: Int
)
