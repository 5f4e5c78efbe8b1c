/*
 * Lists the two steps of the compatibility flow, in order.
 */
package com.example.aiprophet.ui.compose.screens

/**
 * 合婚页面状态
 */
enum class CompatibilityScreenState {
    CHART_SELECTION,     // 选择两个人的命盘
    ANALYSIS_SETUP       // 配置分析问题并开始分析
}
