/*
 * Publishes a countdown from 60 to 1, one step per second, then zero, and clears the code-sent
 * flag.
 */
package com.example.aiprophet.viewmodel

import kotlinx.coroutines.delay

suspend fun AuthViewModel.startCountdown() {
    // 倒计时60秒
    for (i in 60 downTo 1) {
        _codeCountdown.postValue(i)
        delay(1000)
    }
    _codeCountdown.postValue(0)
    _isCodeSent.postValue(false)
}
