package com.example.aiprophet.model

/**
 * 五行太过分析结果
 * 当某个五行能量过强时，分析其负面影响
 */
data class ElementOverPowerAnalysis(
    val element: BaziElement,
    val isFavorable: Boolean, // true=喜用五行(有利), false=忌用五行(不利)
    val negativeEffects: List<String>
)
