package com.example.aiprophet.viewmodel

/**
 * 刷新 Token 时清除会话
 */
internal fun AuthViewModel.clearSessionAfterRefreshFailure() {
    // Like the error path, only the stored session is cleared.
    sessionManager.clearSession()
}
