package com.example.aiprophet.model

/**
 * 十神健康分析
 */
data class ShiShenHealth(
    val analysis: String,            // 分析
    val strengths: List<String>,     // 优势
    val weaknesses: List<String>     // 弱点
)
