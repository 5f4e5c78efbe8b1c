package com.example.aiprophet.model

// 周期分析
data class CycleAnalysis(
    val period: String,
    val element: String,
    val effect: Double,
    val advice: String
)
