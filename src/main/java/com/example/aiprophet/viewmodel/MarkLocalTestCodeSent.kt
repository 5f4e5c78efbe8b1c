package com.example.aiprophet.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * 本地测试模式发送验证码
 */
internal fun AuthViewModel.markLocalTestCodeSent() {
    // A fixed code id marks the local test flow; no request goes out.
    this.currentCodeId = "LOCAL_TEST"
    _isCodeSent.value = true
    _successMessage.value = "验证码已发送（内测模式），请输入：123456"

    // A countdown still running from an earlier send is stopped first
    countdownJob?.cancel()
    countdownJob = viewModelScope.launch { startCountdown() }
}
