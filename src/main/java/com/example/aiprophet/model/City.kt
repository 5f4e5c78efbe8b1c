package com.example.aiprophet.model

/**
 * 城市数据类
 */
data class City(
    val name: String,
    val districts: List<District>
)
