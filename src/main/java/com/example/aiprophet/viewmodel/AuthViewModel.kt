package com.example.aiprophet.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.UserDao
import com.example.aiprophet.model.LoginRequest
import com.example.aiprophet.model.RefreshTokenRequest
import com.example.aiprophet.model.SendSmsCodeRequest
import com.example.aiprophet.model.User
import com.example.aiprophet.model.UserSession
import com.example.aiprophet.service.AuthApiService
import com.example.aiprophet.util.SessionManager
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AuthViewModel(application: Application) : AndroidViewModel(application) {
    
    private val authApiService = AuthApiService()
    private val sessionManager = SessionManager.getInstance(application)
    private val userDao = AppDatabase.getDatabase(application).userDao()
    
    // 如果服务器不可用，使用本地测试模式
    private val useLocalTestAuth = true // 启用本地测试模式
    
    // 加载状态
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading
    
    // 错误消息
    private val _errorMessage = MutableLiveData<String?>(null)
    val errorMessage: LiveData<String?> = _errorMessage
    
    // 成功消息
    private val _successMessage = MutableLiveData<String?>(null)
    val successMessage: LiveData<String?> = _successMessage
    
    // 验证码发送状态
    private val _isCodeSent = MutableLiveData(false)
    val isCodeSent: LiveData<Boolean> = _isCodeSent
    
    // 验证码发送倒计时（秒）
    private val _codeCountdown = MutableLiveData(0)
    val codeCountdown: LiveData<Int> = _codeCountdown
    
    // 登录成功状态 - 用于触发跳转
    private val _isLoginSuccess = MutableLiveData(false)
    val isLoginSuccess: LiveData<Boolean> = _isLoginSuccess
    
    // 登录状态 - 使用私有字段而不是直接引用SessionManager
    private val _isLoggedIn = MutableLiveData(false)
    val isLoggedIn: LiveData<Boolean> = _isLoggedIn
    
    // 手机号输入状态
    private val _phoneNumberValid = MutableLiveData(false)
    val phoneNumberValid: LiveData<Boolean> = _phoneNumberValid
    
    // 验证码输入状态
    private val _verificationCodeValid = MutableLiveData(false)
    val verificationCodeValid: LiveData<Boolean> = _verificationCodeValid
    
    // 当前验证码ID
    private var currentCodeId: String? = null
    
    init {
        // 初始化时从SessionManager同步状态
        updateLoginStatus()
        
        // 监听SessionManager状态变化
        viewModelScope.launch {
            sessionManager.userSession.collect { userSession ->
                val isLoggedIn = userSession != null && !userSession.isExpired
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
        val isValid = Pattern.compile("^1\\d{10}$").matcher(phoneNumber).matches()
        Log.d("AuthViewModel", "Validating phone number: $phoneNumber, isValid: $isValid")
        _phoneNumberValid.value = isValid
        return isValid
    }
    
    /**
     * 验证验证码格式
     */
    fun validateVerificationCode(code: String): Boolean {
        val isValid = code.length == 6 && code.all { it.isDigit() }
        _verificationCodeValid.value = isValid
        return isValid
    }
    
    /**
     * 发送验证码
     */
    fun sendVerificationCode(phoneNumber: String) {
        if (!validatePhoneNumber(phoneNumber)) {
            _errorMessage.value = "请输入正确的手机号码"
            return
        }
        
        // 如果正在加载中，避免重复点击
        if (_isLoading.value == true) {
            return
        }
        
        _isLoading.value = true
        _errorMessage.value = null
        
        viewModelScope.launch {
            try {
                if (useLocalTestAuth) {
                    // 本地测试模式 - 直接显示成功
                    withContext(Dispatchers.Main) {
                        _successMessage.value = "验证码已发送：123456"
                        _isCodeSent.value = true
                        currentCodeId = "test-code-id"
                        startCountdown()
                        _isLoading.value = false
                    }
                    return@launch
                }
                
                val request = SendSmsCodeRequest(phoneNumber = phoneNumber)
                val response = authApiService.sendSmsCode(request)
                
                withContext(Dispatchers.Main) {
                    if (response.success) {
                        _successMessage.value = "验证码已发送"
                        _isCodeSent.value = true
                        currentCodeId = response.codeId
                        // 开始倒计时
                        startCountdown()
                    } else {
                        _errorMessage.value = response.error ?: "发送验证码失败"
                    }
                    _isLoading.value = false
                }
                
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _errorMessage.value = "网络错误，请检查网络连接"
                    _isLoading.value = false
                }
            }
        }
    }
    
    /**
     * 开始验证码倒计时
     */
    private fun startCountdown() {
        viewModelScope.launch {
            var countdown = 60
            while (countdown > 0) {
                withContext(Dispatchers.Main) {
                    _codeCountdown.value = countdown
                }
                delay(1000)
                countdown--
            }
            withContext(Dispatchers.Main) {
                _codeCountdown.value = 0
            }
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
            try {
                if (useLocalTestAuth) {
                    // 本地测试模式 - 模拟登录成功
                    if (verificationCode == "123456") {
                        val mockUser = User(
                            uid = "test-user-id",
                            phoneNumber = phoneNumber,
                            displayName = "测试用户",
                            preferredProvider = "anthropic"
                        )
                        
                        // 使用mock的token
                        val accessToken = "mock-access-token-${System.currentTimeMillis()}"
                        val refreshToken = "mock-refresh-token-${System.currentTimeMillis()}"
                        val expiresAt = System.currentTimeMillis() + 2 * 60 * 60 * 1000 // 2小时
                        
                        sessionManager.saveUserSession(mockUser, accessToken, refreshToken, expiresAt)
                        Log.d("AuthViewModel", "Session saved to SessionManager")
                        
                        // 设置状态并立即更新LiveData
                        withContext(Dispatchers.Main) {
                            _successMessage.value = "登录成功"
                            _isLoginSuccess.value = true
                            _isLoggedIn.value = true
                            _isLoading.value = false
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            _errorMessage.value = "验证码错误，请输入123456"
                            _isLoading.value = false
                        }
                    }
                    return@launch
                }
                
                val request = LoginRequest(
                    phoneNumber = phoneNumber,
                    codeId = currentCodeId ?: "",
                    verificationCode = verificationCode
                )
                
                val response = authApiService.login(request)
                
                if (response.success && response.user != null) {
                    val user = requireNotNull(response.user) { "User data is null" }
                    val accessToken = requireNotNull(response.accessToken) { "Access token is null" }
                    val refreshTokenValue = requireNotNull(response.refreshToken) { "Refresh token is null" }
                    val expiresAt = System.currentTimeMillis() + (response.expiresIn ?: 7200000) // 默认2小时
                    
                    sessionManager.saveUserSession(user, accessToken, refreshTokenValue, expiresAt)
                    
                    withContext(Dispatchers.Main) {
                        _successMessage.value = "登录成功"
                        _isLoginSuccess.value = true
                        _isLoggedIn.value = true
                        _isLoading.value = false
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        _errorMessage.value = response.error ?: "登录失败"
                        _isLoading.value = false
                    }
                }
                
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _errorMessage.value = "网络错误，请检查网络连接"
                    _isLoading.value = false
                }
            }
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
        _codeCountdown.value = 0
        _errorMessage.value = null
        _successMessage.value = null
        currentCodeId = null
    }
    
    /**
     * 检查登录状态
     */
    fun checkLoginStatus(): Boolean {
        val userSession = sessionManager.userSession.value
        Log.d("AuthViewModel", "checkLoginStatus: session=$userSession")
        
        if (userSession == null) {
            Log.d("AuthViewModel", "checkLoginStatus: 没有会话，返回false")
            updateLoginStatus()
            return false
        }
        
        if (userSession.isExpired) {
            Log.d("AuthViewModel", "checkLoginStatus: 会话已过期")
            updateLoginStatus()
            return false
        }
        
        // 检查token是否需要刷新
        if (userSession.isNearExpiry) {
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
        val userSession = sessionManager.userSession.value
        val isLoggedIn = userSession != null && !userSession.isExpired
        Log.d("AuthViewModel", "checkLoginStatusSync: $isLoggedIn")
        return isLoggedIn
    }
    
    private suspend fun refreshTokenIfNeeded() {
        if (useLocalTestAuth) {
            return // 本地测试模式不需要刷新
        }
        
        val refreshToken = sessionManager.getRefreshToken()
        if (refreshToken == null) {
            // 没有refresh token，在后台标记需要重新登录
            withContext(Dispatchers.Main) {
                _isLoggedIn.value = false
                updateLoginStatus()
            }
            return
        }
        
        try {
            val request = RefreshTokenRequest(refreshToken)
            val response = authApiService.refreshToken(request)
            
            if (response.success && response.user != null) {
                val user = response.user
                val accessToken = response.accessToken!!
                val newRefreshToken = response.refreshToken!!
                val expiresAt = System.currentTimeMillis() + (response.expiresIn ?: 7200000L)
                val newSession = UserSession(user, accessToken, newRefreshToken, expiresAt)
                
                withContext(Dispatchers.Main) {
                    sessionManager.saveUserSession(
                        newSession.user,
                        newSession.accessToken,
                        newSession.refreshToken,
                        newSession.expiresAt
                    )
                    updateLoginStatus()
                }
            } else {
                // 刷新失败，在后台标记需要重新登录
                withContext(Dispatchers.Main) {
                    _isLoggedIn.value = false
                    updateLoginStatus()
                }
            }
        } catch (e: Exception) {
            // 刷新失败，在后台标记需要重新登录
            withContext(Dispatchers.Main) {
                _isLoggedIn.value = false
                updateLoginStatus()
            }
        }
    }
    
    /**
     * 登出
     */
    fun logout(onLogoutComplete: (() -> Unit)? = null) {
        viewModelScope.launch {
            try {
                if (!useLocalTestAuth) {
                    // 服务器模式下调用登出接口
                    val accessToken = sessionManager.getAccessToken()
                    if (accessToken != null) {
                        authApiService.logout(accessToken)
                    }
                }
                
                sessionManager.clearUserSession()
                
                withContext(Dispatchers.Main) {
                    _successMessage.value = "已登出"
                    _isLoggedIn.value = false // 清除登录状态
                    updateLoginStatus() // 确保状态同步
                    // 由于直接使用SessionManager的StateFlow，状态变化会自动传播
                    onLogoutComplete?.invoke()
                }
                
            } catch (e: Exception) {
                // 即使登出失败也要清除本地会话
                sessionManager.clearUserSession()
                withContext(Dispatchers.Main) {
                    _isLoggedIn.value = false // 清除登录状态
                    updateLoginStatus() // 确保状态同步
                    onLogoutComplete?.invoke()
                }
            }
        }
    }
    
    /**
     * 更新登录状态（同步方法）
     */
    private fun updateLoginStatus() {
        // 通过检查SessionManager的StateFlow来更新状态
        val userSession = sessionManager.userSession.value
        val isLoggedIn = userSession != null && !userSession.isExpired
        _isLoggedIn.value = isLoggedIn
        Log.d("AuthViewModel", "更新登录状态: userSession=$userSession, isLoggedIn=$isLoggedIn")
    }
}
