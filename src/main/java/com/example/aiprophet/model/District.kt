package com.example.aiprophet.model

/**
 * 区县数据类
 */
data class District(
    val name: String
)
