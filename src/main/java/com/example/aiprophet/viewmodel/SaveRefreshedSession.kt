/*
 * Stores a session obtained from a token refresh through the session manager.
 */
package com.example.aiprophet.viewmodel

import com.example.aiprophet.model.UserSession

/**
 * 保存 Token 刷新后的新会话
 */
internal fun AuthViewModel.saveRefreshedSession(userSession: UserSession) {
    sessionManager.saveSession(userSession)
}
