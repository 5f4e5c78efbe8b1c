package com.example.aiprophet.viewmodel

/**
 * 刷新 Token 时清除会话
 */
internal fun AuthViewModel.clearSessionAfterRefresh() {
    // Clears only the stored session; messages and other view state stay unchanged.
    sessionManager.clearSession()
}
