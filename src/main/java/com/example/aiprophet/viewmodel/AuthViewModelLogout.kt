/*
 * Ends the session by clearing sessionManager's stored session and resetting both login flags,
 * then invokes the optional callback.
 */
package com.example.aiprophet.viewmodel

internal class AuthViewModelLogout(
    private val viewModel: AuthViewModel,
    private val onLogoutComplete: (() -> Unit)?
) {
    fun run() {
        viewModel.sessionManager.clearSession()
        viewModel._isLoginSuccess.value = false
        viewModel._isLoggedIn.value = false
        onLogoutComplete?.invoke()
    }
}
