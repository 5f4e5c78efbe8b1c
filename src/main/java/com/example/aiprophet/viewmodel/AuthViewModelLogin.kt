/*
 * Logs a user in by phone number and verification code, either against the local database in a
 * test mode or through the remote auth API. AuthViewModelLogin.run chooses the path from
 * useLocalTestAuth and runs database work on the IO dispatcher. It then hands each outcome to
 * AuthViewModel extension functions on the main thread, which update the view model's observable
 * state. The flow ends either with a UserSession saved through sessionManager and the login flags
 * set, or with an error message, and loading is cleared in every case.
 */
package com.example.aiprophet.viewmodel

import android.app.Application
import android.util.Log
import com.example.aiprophet.data.UserEntity
import com.example.aiprophet.model.LoginRequest
import com.example.aiprophet.model.LoginResponse
import com.example.aiprophet.model.User
import com.example.aiprophet.model.UserSession
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Created for one login attempt with the entered code and phone number; run suspends and switches
 * dispatchers, so it must be called from a coroutine.
 */
@Suppress("LongMethod")
internal class AuthViewModelLogin(
    private val viewModel: AuthViewModel,
    private val verificationCode: String,
    private val phoneNumber: String
) {

    suspend fun run() {
        try {
            if (viewModel.useLocalTestAuth) {
                // In test mode only this fixed code is accepted; any other value shows an error
                // and returns, and the finally block still stops loading.
                if (verificationCode != "123456") {
                    withContext(Dispatchers.Main) {
                        viewModel.showInvalidCodeError()
                    }
                    return
                }

                val now = LocalDateTime.now()
                val existingUser = withContext(Dispatchers.IO) {
                    viewModel.findUserByPhone(phoneNumber)
                }

                // An unknown phone number gets a new local user with placeholder ID 0 and a
                // display name built from the last four digits, so a number ending in 5678 becomes
                // 内测用户5678.
                val userSession = if (existingUser == null) {
                    val newUser = User(
                        0L,
                        phoneNumber,
                        "内测用户${phoneNumber.takeLast(4)}",
                        null,
                        null,
                        null,
                        null,
                        true,
                        true,
                        now,
                        now
                    )
                    val userId = withContext(Dispatchers.IO) {
                        viewModel.insertNewUser(newUser)
                    }
                    // The generated row ID replaces the placeholder 0, so the session carries the
                    // stored ID.
                    val createdUser = newUser.copy(id = userId)
                    UserSession(
                        user = createdUser,
                        accessToken = "local_test_access_token",
                        refreshToken = "local_test_refresh_token",
                        expiresAt = System.currentTimeMillis() + 7L * 24 * 60L * 60L * 1000L
                    )
                } else {
                    // A returning user keeps the stored record; only its last login time is
                    // written, and the session's user gets the same timestamp.
                    withContext(Dispatchers.IO) {
                        viewModel.persistLastLogin(existingUser, now)
                    }
                    val updatedUser = User.fromEntity(existingUser).copy(lastLoginTime = now)
                    UserSession(
                        user = updatedUser,
                        accessToken = "local_test_access_token",
                        refreshToken = "local_test_refresh_token",
                        expiresAt = System.currentTimeMillis() + 7L * 24 * 60L * 60L * 1000L
                    )
                }

                withContext(Dispatchers.Main) {
                    viewModel.saveSessionAndFinish(userSession)
                }
                return
            }

            // On the server path, the request carries the device ID and device info from
            // sessionManager along with the phone number and code.
            val deviceId = viewModel.sessionManager.getDeviceId(viewModel.getApplication<Application>())
            val deviceInfo = viewModel.sessionManager.getDeviceInfo()

            val loginRequest = LoginRequest(
                phoneNumber = phoneNumber,
                verificationCode = verificationCode,
                deviceId = deviceId,
                deviceInfo = deviceInfo
            )

            Log.d("AuthViewModel", "Sending login request")
            val response = viewModel.authApiService.login(loginRequest)
            Log.d("AuthViewModel", "Login response: success=${response.success}, message=${response.message}")

            // completeLogin handles the server's reply whether it reports success or failure; an
            // exception thrown by the call goes to the catch block instead.
            withContext(Dispatchers.Main) {
                viewModel.completeLogin(response)
            }

        } catch (e: Exception) {
            // Any failure, local or network, ends here and is reported through reportLoginFailure
            // on the main thread.
            Log.e("AuthViewModel", "Exception during login", e)
            withContext(Dispatchers.Main) {
                viewModel.reportLoginFailure(e)
            }
        } finally {
            // This runs after success, after the early return and after an exception, so loading
            // never stays on once run finishes.
            withContext(Dispatchers.Main) {
                viewModel.stopLoading()
            }
        }
    }
}

/** 验证码不正确时显示错误信息。 */
internal fun AuthViewModel.showInvalidCodeError() {
    _errorMessage.value = "验证码错误（内测模式，固定为123456）"
}

/** 按手机号查找本地保存的用户。 */
internal suspend fun AuthViewModel.findUserByPhone(phoneNumber: String): UserEntity? {
    return userDao.getUserByPhoneNumber(phoneNumber)
}

/** 插入新建的用户记录，返回其 ID。 */
internal suspend fun AuthViewModel.insertNewUser(newUser: User): Long {
    return userDao.insertUser(newUser.toEntity())
}

/** 更新本地已有用户记录的最近登录时间。 */
internal suspend fun AuthViewModel.persistLastLogin(existingEntity: UserEntity, now: LocalDateTime) {
    // The timestamp is stored as the ISO-8601 text produced by LocalDateTime.toString.
    userDao.updateLastLoginTime(existingEntity.id, now.toString())
}

/** 保存会话并更新登录成功状态。 */
internal fun AuthViewModel.saveSessionAndFinish(userSession: UserSession) {
    sessionManager.saveSession(userSession)
    _isLoginSuccess.value = true
    _isLoggedIn.value = true
    _successMessage.value = "登录成功（内测模式）"
}

/**
 * On success with a user, this stores the user locally, builds and saves a session, and raises the
 * success flags; otherwise it shows the server's message as the error.
 */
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

        // The session uses the local insert ID when saving succeeded, and the server's user ID
        // otherwise.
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
        // On this path no session is saved and the login flags are left unchanged.
        _errorMessage.value = response.message
    }
}

/** 显示登录异常的错误信息。 */
internal fun AuthViewModel.reportLoginFailure(e: Exception) {
    _errorMessage.value = "登录失败：${e.message}"
}
