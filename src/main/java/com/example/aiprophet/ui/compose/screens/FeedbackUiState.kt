package com.example.aiprophet.ui.compose.screens

/**
 * 反馈表单状态：四个字段都为空时提交会被拦下
 */
data class FeedbackUiState(
    val errorType: String = "",
    val problemDescription: String = "",
    val birthTime: String = "",
    val birthPlace: String = "",
    val isSubmitting: Boolean = false
)
