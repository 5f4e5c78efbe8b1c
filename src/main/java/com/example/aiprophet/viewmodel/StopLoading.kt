/*
 * Ends the loading state by setting the loading flag to false.
 */
package com.example.aiprophet.viewmodel

/**
 * 停止加载状态
 */
internal fun AuthViewModel.stopLoading() {
    _isLoading.value = false
}
