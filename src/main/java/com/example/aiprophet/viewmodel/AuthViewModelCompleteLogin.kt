package com.example.aiprophet.viewmodel

import android.util.Log

import com.example.aiprophet.model.LoginResponse
import com.example.aiprophet.model.UserSession

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AuthViewModel.completeLogin(response: LoginResponse) {
    if (response.success && response.user != null) {
        Log.d("AuthViewModel", "Login successful, saving user to database")

        // 保存失败时退回使用服务端返回的用户 ID
        val userId = withContext(Dispatchers.IO) {
            try {
                val id = userDao.insertUser(response.user.toEntity())
                Log.d("AuthViewModel", "User saved to database with ID: $id")
                id
            } catch (e: Exception) {
                Log.e("AuthViewModel", "Error saving user to database", e)
                response.user.id
            }
        }

        val userWithId = response.user.copy(id = userId)

        val userSession = UserSession(
            user = userWithId,
            accessToken = response.accessToken!!,
            refreshToken = response.refreshToken!!,
            expiresAt = System.currentTimeMillis() + (response.expiresIn ?: 7200000L)
        )

        Log.d("AuthViewModel", "Saving user session")
        sessionManager.saveSession(userSession)

        _isLoginSuccess.value = true
        _isLoggedIn.value = true
        _successMessage.value = response.message
        Log.d("AuthViewModel", "Login process completed successfully")
    } else {
        Log.d("AuthViewModel", "Login failed: ${response.message}")
        _errorMessage.value = response.message
    }
}
