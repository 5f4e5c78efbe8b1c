package com.example.aiprophet.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import com.example.aiprophet.model.SendCodeResponse

/**
 * 发送验证码 API 结果处理
 */
internal fun AuthViewModel.applySendCodeResponse(response: SendCodeResponse) {
    if (response.success) {
        this.currentCodeId = response.codeId
        _isCodeSent.value = true
        _successMessage.value = response.message

        // A countdown still running from an earlier send is stopped first
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch { startCountdown() }
    } else {
        // Failure leaves the code id, sent flag and countdown as they were.
        _errorMessage.value = response.message
    }
}
