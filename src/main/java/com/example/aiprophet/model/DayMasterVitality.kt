package com.example.aiprophet.model

// 日主旺衰分析
data class DayMasterVitality(
    val strengthAnalysis: String,
    val vitalityAnalysis: String
)
