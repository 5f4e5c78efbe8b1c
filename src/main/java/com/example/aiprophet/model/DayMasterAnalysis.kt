package com.example.aiprophet.model

// 日主分析
data class DayMasterAnalysis(
    val dayMaster: HeavenlyStem,
    val isStrong: Boolean,
    val coreTraits: List<String>,
    val advantages: List<String>,
    val weaknesses: List<String>,
    val strengthAnalysis: String
)
