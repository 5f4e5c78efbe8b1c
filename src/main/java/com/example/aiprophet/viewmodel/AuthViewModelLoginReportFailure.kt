package com.example.aiprophet.viewmodel

/** 显示登录异常的错误信息。 */
internal fun AuthViewModel.reportLoginFailure(e: Exception) {
    _errorMessage.value = "登录失败：${e.message}"
}
