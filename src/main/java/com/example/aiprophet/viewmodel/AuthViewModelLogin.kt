package com.example.aiprophet.viewmodel

import android.app.Application
import android.util.Log
import com.example.aiprophet.model.LoginRequest
import com.example.aiprophet.model.User
import com.example.aiprophet.model.UserSession
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("LongMethod")
internal class AuthViewModelLogin(
    private val viewModel: AuthViewModel,
    private val verificationCode: String,
    private val phoneNumber: String
) {

    suspend fun run() {
        try {
            if (viewModel.useLocalTestAuth) {
                // In local test mode only this fixed code passes; any other code shows the error
                // and returns without touching storage.
                if (verificationCode != "123456") {
                    withContext(Dispatchers.Main) {
                        viewModel.showInvalidCodeError()
                    }
                    return
                }

                val now = LocalDateTime.now()
                // Storage lookup and insert run on IO; UI state changes only on Main.
                val existingUser = withContext(Dispatchers.IO) {
                    viewModel.findUserByPhone(phoneNumber)
                }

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
                    // The session user carries the id returned by the insert instead of 0.
                    val createdUser = newUser.copy(id = userId)
                    // Expiry is seven days ahead: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
                    UserSession(
                        user = createdUser,
                        accessToken = "local_test_access_token",
                        refreshToken = "local_test_refresh_token",
                        expiresAt = System.currentTimeMillis() + 7L * 24 * 60L * 60L * 1000L
                    )
                } else {
                    // Only the timestamp changes; the session uses the same now value passed to
                    // the update.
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
            // Runs after every path, including both early returns and caught exceptions, so the
            // loading flag is always cleared.
            withContext(Dispatchers.Main) {
                viewModel.stopLoading()
            }
        }
    }
}
