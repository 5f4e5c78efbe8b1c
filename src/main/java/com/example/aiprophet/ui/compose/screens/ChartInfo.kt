package com.example.aiprophet.ui.compose.screens

/**
 * 命盘信息数据类
 * 用于展示命盘列表中的基本信息
 */
data class ChartInfo(
    val id: Long,
    val name: String,
    val birthInfo: String
)
