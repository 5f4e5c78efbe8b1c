package com.example.aiprophet.viewmodel

import com.example.aiprophet.model.UserSession

/** 保存会话并更新登录成功状态。 */
internal fun AuthViewModel.saveSessionAndFinish(userSession: UserSession) {
    sessionManager.saveSession(userSession)
    _isLoginSuccess.value = true
    _isLoggedIn.value = true
    _successMessage.value = "登录成功（内测模式）"
}
