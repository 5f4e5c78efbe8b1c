package com.example.aiprophet.viewmodel

/** 验证码不正确时显示错误信息。 */
internal fun AuthViewModel.showInvalidCodeError() {
    _errorMessage.value = "验证码错误（内测模式，固定为123456）"
}
