/*
 * Holds the state of a phone-number and SMS-code login screen as LiveData and keeps it in step
 * with SessionManager. The validators set the validity flags. sendVerificationCode and login check
 * their input and the isLoading guard, set isLoading, then launch coroutines that receive this
 * view model, which lets them write its internal fields. Login status is always the rule "session
 * exists and is not expired". It is pushed into _isLoggedIn by the init collector and by
 * updateLoginStatus after checks, token refreshes and logout. checkLoginStatus may start a
 * background token refresh when the session is near expiry.
 */
package com.example.aiprophet.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.UserDao
import com.example.aiprophet.model.UserSession
import com.example.aiprophet.service.AuthApiService
import com.example.aiprophet.util.SessionManager
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AuthViewModel(application: Application) : AndroidViewModel(application) {
    
    internal val authApiService = AuthApiService()
    internal val sessionManager = SessionManager.getInstance(application)
    internal val userDao = AppDatabase.getDatabase(application).userDao()
    
    // 如果服务器不可用，使用本地测试模式
    internal val useLocalTestAuth = true // 启用本地测试模式
    
    // 加载状态
    internal val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading
    
    // 错误消息
    internal val _errorMessage = MutableLiveData<String?>(null)
    val errorMessage: LiveData<String?> = _errorMessage
    
    // 成功消息
    internal val _successMessage = MutableLiveData<String?>(null)
    val successMessage: LiveData<String?> = _successMessage
    
    // 验证码发送状态
    internal val _isCodeSent = MutableLiveData(false)
    val isCodeSent: LiveData<Boolean> = _isCodeSent
    
    // 验证码发送倒计时（秒）
    internal val _codeCountdown = MutableLiveData(0)
    val codeCountdown: LiveData<Int> = _codeCountdown
    
    // 登录成功状态 - 用于触发跳转
    internal val _isLoginSuccess = MutableLiveData(false)
    val isLoginSuccess: LiveData<Boolean> = _isLoginSuccess
    
    // 登录状态 - 使用私有字段而不是直接引用SessionManager
    internal val _isLoggedIn = MutableLiveData(false)
    val isLoggedIn: LiveData<Boolean> = _isLoggedIn
    
    // 手机号输入状态
    private val _phoneNumberValid = MutableLiveData(false)
    val phoneNumberValid: LiveData<Boolean> = _phoneNumberValid
    
    // 验证码输入状态
    private val _verificationCodeValid = MutableLiveData(false)
    val verificationCodeValid: LiveData<Boolean> = _verificationCodeValid
    
    // 当前验证码ID
    internal var currentCodeId: String? = null
    
    // 正在运行的验证码倒计时
    internal var countdownJob: Job? = null
    
    init {
        // 初始化时从SessionManager同步状态
        updateLoginStatus()
        
        // 监听SessionManager状态变化
        viewModelScope.launch {
            // This collection lasts as long as viewModelScope and ends when the view model is
            // cleared.
            sessionManager.userSession.collect { userSession ->
                val isLoggedIn = userSession != null && !userSession.isExpired()
                // LiveData.value may only be set on the main thread, so the write is switched
                // there.
                withContext(Dispatchers.Main) {
                    _isLoggedIn.value = isLoggedIn
                    Log.d("AuthViewModel", "SessionManager状态变化: userSession=$userSession, isLoggedIn=$isLoggedIn")
                }
            }
        }
    }
    
    /**
     * 验证手机号格式
     */
    fun validatePhoneNumber(phoneNumber: String): Boolean {
        // Requires exactly 11 digits starting with 1: "12345678901" matches, while "1234567890"
        // (10 digits) and "22345678901" do not.
        val isValid = Pattern.compile("^1\\d{10}$").matcher(phoneNumber).matches()
        Log.d("AuthViewModel", "Validating phone number: $phoneNumber, isValid: $isValid")
        _phoneNumberValid.value = isValid
        return isValid
    }
    
    /**
     * 验证验证码格式
     */
    fun validateVerificationCode(code: String): Boolean {
        // "123456" is valid; "12345" (too short) and "12345a" (non-digit) are not.
        val isValid = code.length == 6 && code.all { it.isDigit() }
        _verificationCodeValid.value = isValid
        return isValid
    }
    
    /**
     * 发送验证码
     */
    fun sendVerificationCode(phoneNumber: String) {
        // Validation also updates _phoneNumberValid as a side effect, so the UI flag follows every
        // send attempt.
        if (!validatePhoneNumber(phoneNumber)) {
            _errorMessage.value = "请输入正确的手机号码"
            return
        }
        
        // 如果正在加载中，避免重复点击
        if (_isLoading.value == true) {
            // While isLoading stays true, repeated taps end here without sending another request.
            return
        }
        
        _isLoading.value = true
        _errorMessage.value = null
        
        viewModelScope.launch {
            sendVerificationCodeAndNotify(phoneNumber)
        }
    }
    
    /**
     * 登录/注册
     */
    fun login(phoneNumber: String, verificationCode: String) {
        Log.d("AuthViewModel", "Login attempt - phone: $phoneNumber")
        
        if (!validatePhoneNumber(phoneNumber)) {
            Log.d("AuthViewModel", "Phone number validation failed")
            _errorMessage.value = "请输入正确的手机号码"
            return
        }
        
        if (!validateVerificationCode(verificationCode)) {
            Log.d("AuthViewModel", "Verification code validation failed")
            _errorMessage.value = "请输入6位数字验证码"
            return
        }
        
        // 如果正在加载中，避免重复点击
        if (_isLoading.value == true) {
            Log.d("AuthViewModel", "Already loading, ignoring login request")
            return
        }
        
        Log.d("AuthViewModel", "Starting login process...")
        _isLoading.value = true
        _errorMessage.value = null
        
        viewModelScope.launch {
            // The login routine gets this view model rather than values, so it can update the
            // loading, message and success LiveData itself.
            AuthViewModelLogin(this@AuthViewModel, verificationCode, phoneNumber).run()
        }
    }
    
    /**
     * 清除错误消息
     */
    fun clearErrorMessage() {
        _errorMessage.value = null
    }
    
    /**
     * 清除成功消息
     */
    fun clearSuccessMessage() {
        _successMessage.value = null
    }
    
    /**
     * 重置登录状态（用于重新登录）
     */
    fun resetLoginState() {
        _isLoginSuccess.value = false
        _isCodeSent.value = false
        // Cancelling the job stops further ticks, and the next line sets the visible countdown
        // back to zero.
        countdownJob?.cancel()
        _codeCountdown.value = 0
        _errorMessage.value = null
        _successMessage.value = null
        // Forgets the ID of the last sent code, so the next flow starts without it.
        currentCodeId = null
    }
    
    /**
     * 检查登录状态
     */
    fun checkLoginStatus(): Boolean {
        // Reads the StateFlow's current value directly; no suspension or collection is involved.
        val userSession = sessionManager.userSession.value
        Log.d("AuthViewModel", "checkLoginStatus: session=$userSession")
        
        if (userSession == null) {
            Log.d("AuthViewModel", "checkLoginStatus: 没有会话，返回false")
            updateLoginStatus()
            return false
        }
        
        if (userSession.isExpired()) {
            Log.d("AuthViewModel", "checkLoginStatus: 会话已过期")
            updateLoginStatus()
            return false
        }
        
        // 检查token是否需要刷新
        if (userSession.isNearExpiry()) {
            Log.d("AuthViewModel", "checkLoginStatus: 令牌即将过期，后台刷新")
            // 在后台异步刷新，不阻塞主流程
            viewModelScope.launch {
                refreshTokenIfNeeded()
            }
        }
        
        updateLoginStatus()
        Log.d("AuthViewModel", "checkLoginStatus: 返回true")
        return true
    }
    
    /**
     * 检查登录状态（同步版本，仅用于快速检查）
     */
    fun checkLoginStatusSync(): Boolean {
        // Unlike checkLoginStatus, this neither updates _isLoggedIn nor starts a refresh.
        val userSession = sessionManager.userSession.value
        val isLoggedIn = userSession != null && !userSession.isExpired()
        Log.d("AuthViewModel", "checkLoginStatusSync: $isLoggedIn")
        return isLoggedIn
    }
    
    internal suspend fun refreshTokenIfNeeded() {
        // With local test auth enabled the method returns at once and no token request is made.
        if (useLocalTestAuth) {
            return // 本地测试模式不需要刷新
        }
        
        // Each failure path calls its own clear helper: no refresh token, an unsuccessful
        // response, or a thrown exception. Each one then recomputes login status on the main
        // thread.
        val refreshToken = sessionManager.getRefreshToken()
        if (refreshToken == null) {
            // 没有refresh token，在后台标记需要重新登录
            withContext(Dispatchers.Main) {
                clearSessionAfterRefresh()
                updateLoginStatus()
            }
            return
        }
        
        try {
            val response = authApiService.refreshToken(refreshToken)
            
            if (response.success && response.user != null) {
                // expiresIn is added to epoch milliseconds, so it is treated as milliseconds. When
                // it is null, the session lasts 7,200,000 ms, which is two hours from now.
                val expiresAt = System.currentTimeMillis() + (response.expiresIn ?: 7200000L)
                // A null access or refresh token throws NullPointerException here, and the catch
                // below handles it like any other refresh error.
                val newSession = UserSession(response.user, response.accessToken!!, response.refreshToken!!, expiresAt)
                
                withContext(Dispatchers.Main) {
                    saveRefreshedSession(newSession)
                    updateLoginStatus()
                }
            } else {
                // 刷新失败，在后台标记需要重新登录
                withContext(Dispatchers.Main) {
                    clearSessionAfterRefreshFailure()
                    updateLoginStatus()
                }
            }
        } catch (e: Exception) {
            // 刷新失败，在后台标记需要重新登录
            withContext(Dispatchers.Main) {
                clearSessionAfterRefreshError()
                updateLoginStatus()
            }
        }
    }
    
    /**
     * 登出
     */
    fun logout(onLogoutComplete: (() -> Unit)? = null) {
        viewModelScope.launch {
            // The block runs only after performLogout has done its work. It sets the message and
            // resyncs _isLoggedIn before the caller's callback, so the callback sees the updated
            // state.
            performLogout {
                _successMessage.value = "已登出"
                updateLoginStatus() // 确保状态同步
                onLogoutComplete?.invoke()
            }
        }
    }
    
    /**
     * 更新登录状态（同步方法）
     */
    private fun updateLoginStatus() {
        // 通过检查SessionManager的StateFlow来更新状态
        val userSession = sessionManager.userSession.value
        val isLoggedIn = userSession != null && !userSession.isExpired()
        _isLoggedIn.value = isLoggedIn
        Log.d("AuthViewModel", "更新登录状态: userSession=$userSession, isLoggedIn=$isLoggedIn")
    }
}
