package com.example.aiprophet.viewmodel

/**
 * 刷新 Token 时清除会话
 */
internal fun AuthViewModel.clearSessionAfterRefreshError() {
    // Same clearing as the other refresh cases; messages keep their values.
    sessionManager.clearSession()
}
