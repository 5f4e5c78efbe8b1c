/*
 * Ends a session: outside local test mode it sends the stored access token to the backend logout
 * call, then resets local state on the main thread.
 */
package com.example.aiprophet.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 执行登出逻辑
 *
 * - 本地测试模式: 直接清除
 * - 正式模式: 调用后端 logout API，然后清除本地
 */
internal suspend fun AuthViewModel.performLogout(onLogoutComplete: () -> Unit) {
    try {
        if (useLocalTestAuth) {
            // 本地测试模式：直接清除
        } else {
            // 正式模式：调用后端 logout API
            val token = sessionManager.getAccessToken()
            if (token != null) {
                authApiService.logout(token)
            }
        }
    } catch (e: Exception) {
        // 即使 API 调用失败，也要清除本地会话
    } finally {
        // Sits in finally, so the reset and callback run even when logout throws.
        withContext(Dispatchers.Main) {
            AuthViewModelLogout(this@performLogout, null).run()
            clearErrorMessage()
            clearSuccessMessage()
            onLogoutComplete()
        }
    }
}
