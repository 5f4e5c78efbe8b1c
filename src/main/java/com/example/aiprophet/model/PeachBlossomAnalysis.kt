package com.example.aiprophet.model

// 桃花分析
data class PeachBlossomAnalysis(
    val peachBlossomType: PeachBlossomType,
    val peachBlossomStrength: Int,
    val peachBlossomYears: List<String>,
    val attractivenessDescription: String,
    val warnings: List<String>
)
