package com.example.aiprophet.viewmodel

/** 每次登录尝试后清除加载状态的辅助函数。 */
internal fun AuthViewModel.stopLoading() {
    _isLoading.value = false
}
