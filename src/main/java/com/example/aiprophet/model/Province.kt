package com.example.aiprophet.model

/**
 * 省份数据类
 */
data class Province(
    val name: String,
    val cities: List<City>
)
