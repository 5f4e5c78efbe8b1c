/*
 * Delegates straight to refreshTokenIfNeeded on the AuthViewModel.
 */
package com.example.aiprophet.viewmodel

/** 检查登录状态：按需刷新令牌。 */
internal suspend fun AuthViewModel.refreshTokenForLoginCheck() {
    refreshTokenIfNeeded()
}
