package com.example.aiprophet.model

/**
 * 十神健康建议
 */
data class ShiShenHealthTips(
    val tips: Map<String, String>
)
