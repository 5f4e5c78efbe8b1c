/*
 * Writes a send-code failure, with the exception's message, into the error state.
 */
package com.example.aiprophet.viewmodel

/**
 * 发送验证码异常处理
 */
internal fun AuthViewModel.reportSendCodeFailure(e: Exception) {
    _errorMessage.value = "发送验证码失败：${e.message}"
}
