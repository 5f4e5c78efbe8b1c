/*
 * Keeps the signed-in user's session in private SharedPreferences and mirrors it in a StateFlow
 * that observers can collect. One process-wide instance is built on the first getInstance call,
 * and its init block reads the stored fields back, so the flow already holds the last saved
 * session when construction finishes. Each update method (tokens, expiry, user info) copies the
 * current UserSession and passes it to saveSession, which writes every field and then publishes
 * the new value, while clearSession empties the preference file and publishes null. isLoggedIn and
 * getAccessToken treat an expired session as absent, but getCurrentUser and getRefreshToken still
 * return its data.
 */
package com.example.aiprophet.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.User
import com.example.aiprophet.model.UserSession
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The private constructor leaves getInstance as the only way to create an instance, so all callers
 * share one preference file and one flow.
 */
class SessionManager private constructor(context: Context) {
    
    /**
     * Every key below lives in this one file, so clearSession's clear() removes all of them at
     * once.
     */
    private val sharedPrefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    
    /**
     * Starts as null and stays null unless restoreSession finds complete stored data or a save
     * happens.
     */
    private val _userSession = MutableStateFlow<UserSession?>(null)
    val userSession: StateFlow<UserSession?> = _userSession.asStateFlow()
    
    companion object {
        // Volatile makes an instance assigned inside the lock visible to threads taking the
        // unlocked fast path in getInstance.
        @Volatile
        private var INSTANCE: SessionManager? = null
        
        fun getInstance(context: Context): SessionManager {
            // Double-checked locking: the second null check inside synchronized stops two racing
            // first callers from each building an instance, and only the application context is
            // kept, so a passed Activity is not retained.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SessionManager(context.applicationContext).also { instance ->
                    INSTANCE = instance
                }
            }
        }

        private const val PREF_NAME = "user_session"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_PHONE_NUMBER = "phone_number"
        private const val KEY_NICKNAME = "nickname"
        private const val KEY_AVATAR = "avatar"
        private const val KEY_BACKGROUND = "background"
        private const val KEY_GENDER = "gender"
        private const val KEY_BIRTH_DATE = "birth_date"
        private const val KEY_IS_VERIFIED = "is_verified"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_EXPIRES_AT = "expires_at"
        private const val KEY_CREATE_TIME = "create_time"
        private const val KEY_LAST_LOGIN_TIME = "last_login_time"
        private const val KEY_IS_ACTIVE = "is_active"
        
        private const val TAG = "SessionManager"
    }
    
    init {
        Log.d(TAG, "SessionManager初始化")
        restoreSession()
    }
    
    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, and
     * the flow is set only after the edit is queued, so anything reading preferences after a flow
     * emission sees the new values.
     */
    fun saveSession(userSession: UserSession) {
        Log.d(TAG, "保存用户会话: userId=${userSession.user.id}, expiresAt=${userSession.expiresAt}")
        
        sharedPrefs.edit().apply {
            putLong(KEY_USER_ID, userSession.user.id)
            putString(KEY_PHONE_NUMBER, userSession.user.phoneNumber)
            putString(KEY_NICKNAME, userSession.user.nickname)
            putString(KEY_AVATAR, userSession.user.avatar)
            putString(KEY_BACKGROUND, userSession.user.background)
            // Storing the enum name lets restoreSession rebuild it with Gender.valueOf. A null
            // value here removes the key, so the restored field reads back as null.
            putString(KEY_GENDER, userSession.user.gender?.name)
            putString(KEY_BIRTH_DATE, userSession.user.birthDate?.toString())
            putBoolean(KEY_IS_VERIFIED, userSession.user.isVerified)
            putString(KEY_ACCESS_TOKEN, userSession.accessToken)
            putString(KEY_REFRESH_TOKEN, userSession.refreshToken)
            putLong(KEY_EXPIRES_AT, userSession.expiresAt)
            // Times are stored as epoch milliseconds built from whole seconds. For example,
            // 1,700,000,000 s is stored as 1,700,000,000,000 and divided by 1000 on restore, so
            // any fraction of a second is lost.
            putLong(KEY_CREATE_TIME, userSession.user.createTime.toEpochSecond(ZoneOffset.UTC) * 1000)
            putLong(KEY_LAST_LOGIN_TIME, userSession.user.lastLoginTime.toEpochSecond(ZoneOffset.UTC) * 1000)
            putBoolean(KEY_IS_ACTIVE, userSession.user.isActive)
            apply()
        }
        
        _userSession.value = userSession
        Log.d(TAG, "用户会话保存完成")
    }
    
    private fun restoreSession() {
        Log.d(TAG, "尝试恢复用户会话")
        
        // A missing key reads as 0, and any id of 0 or less is treated as no saved session.
        val userId = sharedPrefs.getLong(KEY_USER_ID, 0L)
        Log.d(TAG, "从SharedPreferences读取userId: $userId")
        
        if (userId > 0) {
            val phoneNumber = sharedPrefs.getString(KEY_PHONE_NUMBER, null)
            val accessToken = sharedPrefs.getString(KEY_ACCESS_TOKEN, null)
            val refreshToken = sharedPrefs.getString(KEY_REFRESH_TOKEN, null)
            val expiresAt = sharedPrefs.getLong(KEY_EXPIRES_AT, 0L)
            
            Log.d(TAG, "会话数据: phoneNumber=$phoneNumber, hasAccessToken=${accessToken != null}, expiresAt=$expiresAt")
            
            // All three strings are required, and a session missing any of them is not restored,
            // leaving the flow null.
            if (phoneNumber != null && accessToken != null && refreshToken != null) {
                // Missing create or last-login times fall back to the current time, and a missing
                // active flag falls back to true.
                val user = User(
                    id = userId,
                    phoneNumber = phoneNumber,
                    nickname = sharedPrefs.getString(KEY_NICKNAME, null),
                    avatar = sharedPrefs.getString(KEY_AVATAR, null),
                    background = sharedPrefs.getString(KEY_BACKGROUND, null),
                    gender = sharedPrefs.getString(KEY_GENDER, null)?.let { 
                        // A stored name that matches no Gender constant becomes null rather than
                        // failing the whole restore.
                        try { Gender.valueOf(it) } catch (e: Exception) { null }
                    },
                    birthDate = sharedPrefs.getString(KEY_BIRTH_DATE, null)?.let {
                        // A birth date text that cannot be parsed as LocalDateTime becomes null
                        // instead of throwing.
                        try { LocalDateTime.parse(it) } catch (e: Exception) { null }
                    },
                    isVerified = sharedPrefs.getBoolean(KEY_IS_VERIFIED, false),
                    createTime = LocalDateTime.ofEpochSecond(
                        sharedPrefs.getLong(KEY_CREATE_TIME, System.currentTimeMillis()) / 1000,
                        0,
                        ZoneOffset.UTC
                    ),
                    lastLoginTime = LocalDateTime.ofEpochSecond(
                        sharedPrefs.getLong(KEY_LAST_LOGIN_TIME, System.currentTimeMillis()) / 1000,
                        0,
                        ZoneOffset.UTC
                    ),
                    isActive = sharedPrefs.getBoolean(KEY_IS_ACTIVE, true)
                )
                
                val session = UserSession(
                    user = user,
                    accessToken = accessToken,
                    refreshToken = refreshToken,
                    expiresAt = expiresAt
                )
                
                val isExpired = session.isExpired()
                Log.d(TAG, "恢复的会话是否过期: $isExpired, 当前时间: ${System.currentTimeMillis()}")
                
                // The session is restored even when it has expired
                _userSession.value = session
                Log.d(TAG, "用户会话恢复成功")
            } else {
                Log.d(TAG, "会话数据不完整，无法恢复")
            }
        } else {
            Log.d(TAG, "没有找到保存的用户会话")
        }
    }
    
    /**
     * expiresIn is a duration in milliseconds counted from now, so 3,600,000 gives an expiry one
     * hour ahead. The call does nothing when no session exists.
     */
    fun updateTokens(accessToken: String, refreshToken: String, expiresIn: Long) {
        Log.d(TAG, "更新访问令牌，过期时间: ${expiresIn}ms")
        val currentSession = _userSession.value
        if (currentSession != null) {
            val newExpiresAt = System.currentTimeMillis() + expiresIn
            val updatedSession = currentSession.copy(
                accessToken = accessToken,
                refreshToken = refreshToken,
                expiresAt = newExpiresAt
            )
            saveSession(updatedSession)
            Log.d(TAG, "Token更新完成，新的过期时间: $newExpiresAt")
        }
    }
    
    fun clearSession() {
        Log.d(TAG, "清除用户会话")
        sharedPrefs.edit().clear().apply()
        _userSession.value = null
        Log.d(TAG, "用户会话清除完成")
    }
    
    fun isLoggedIn(): Boolean {
        val session = _userSession.value
        // This is false for an expired session even though restoreSession still put that session
        // in the flow.
        val isLoggedIn = session != null && !session.isExpired()
        Log.d(TAG, "isLoggedIn: $isLoggedIn, userId=${session?.user?.id}")
        return isLoggedIn
    }
    
    fun getCurrentUser(): User? {
        return _userSession.value?.user
    }
    
    fun getAccessToken(): String? {
        // The access token is withheld once the session has expired, while getRefreshToken below
        // returns its token regardless.
        return _userSession.value?.takeIf { !it.isExpired() }?.accessToken
    }
    
    fun getRefreshToken(): String? {
        return _userSession.value?.refreshToken
    }
    
    fun isTokenNearExpiry(): Boolean {
        // Returns false when no session exists.
        return _userSession.value?.isNearExpiry() ?: false
    }
    
    /**
     * The default 7,200,000 ms is two hours counted from now, not from the old expiry, so a
     * session whose old expiry was later than that is shortened.
     */
    fun extendSession(additionalTime: Long = 2 * 60 * 60 * 1000) {
        val currentSession = _userSession.value
        if (currentSession != null) {
            val newExpiresAt = System.currentTimeMillis() + additionalTime
            val updatedSession = currentSession.copy(expiresAt = newExpiresAt)
            saveSession(updatedSession)
            Log.d(TAG, "会话有效期已延长，新的过期时间: $newExpiresAt")
        }
    }
    
    /**
     * Replaces only the user and keeps the tokens and expiry. The call does nothing when no
     * session exists.
     */
    fun updateUserInfo(user: User) {
        Log.d(TAG, "更新用户信息")
        val currentSession = _userSession.value
        if (currentSession != null) {
            val updatedSession = currentSession.copy(user = user)
            saveSession(updatedSession)
        }
    }
    
    /**
     * Same effect as updateUserInfo but without the log line: it replaces the user and is a no-op
     * when no session exists.
     */
    fun updateUserInSession(user: User) {
        _userSession.value?.let { session ->
            val updatedSession = session.copy(user = user)
            saveSession(updatedSession)
        }
    }
    
    fun getDeviceId(context: Context): String? {
        return try {
            // Reads the device's ANDROID_ID. The nullable return type allows getString to yield
            // null, and any exception maps to "unknown_device".
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            "unknown_device"
        }
    }
    
    fun getDeviceInfo(): String {
        // Joins manufacturer, model and OS release into one readable string separated by spaces.
        return "${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE}"
    }
}
