package com.example.aiprophet.model

/**
 * 子女宫（时柱）分析
 */
data class PalaceAnalysis(
    val timeStem: String,              // 时干特质
    val timeBranch: String,            // 时支特质
    val palaceCondition: String,       // 宫位状况
    val specialFeatures: List<String>  // 特殊特征
)
