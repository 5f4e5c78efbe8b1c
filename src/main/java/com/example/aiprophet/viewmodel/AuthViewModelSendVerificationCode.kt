/*
 * Sends a login verification code, or only marks it sent when local test auth is on, then applies
 * the response or reports the failure on the main thread.
 */
package com.example.aiprophet.viewmodel

import com.example.aiprophet.model.SendCodeRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AuthViewModel.sendVerificationCodeAndNotify(phoneNumber: String) {
    try {
        if (useLocalTestAuth) {
            withContext(Dispatchers.Main) {
                markLocalTestCodeSent()
            }
            // The finally block still runs on this early return, so loading stops in test mode
            // too.
            return
        }

        val request = SendCodeRequest(phoneNumber, "login")
        val response = authApiService.sendVerificationCode(request)
        withContext(Dispatchers.Main) {
            applySendCodeResponse(response)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            reportSendCodeFailure(e)
        }
    } finally {
        withContext(Dispatchers.Main) {
            stopLoading()
        }
    }
}
