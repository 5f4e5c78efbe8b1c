/*
 * Builds the profile screen's state from three independent sources started in init: the user
 * session flow, the chart table in the database and a one-shot location lookup. Every write goes
 * through _uiState.update with copy, so each source changes only its own fields and never
 * overwrites the others. The screen reads the single uiState StateFlow. logout clears the session
 * and the user-facing fields, guarded by the isLoading flag.
 */
package com.example.aiprophet.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.ChartEntity
import com.example.aiprophet.model.User
import com.example.aiprophet.service.IpLocationService
import com.example.aiprophet.util.LocationCache
import com.example.aiprophet.util.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 我的页面 ViewModel
 * 负责管理用户信息、位置获取和退出登录逻辑
 */
class ProfileViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val sessionManager = SessionManager.getInstance(application)
    private val database = AppDatabase.getDatabase(application)

    /**
     * One immutable snapshot of the screen. Fields start as null or false until their sources
     * emit.
     */
    data class ProfileUiState(
        val currentUser: User? = null,
        val location: String? = null,
        val personalChart: ChartEntity? = null,
        val isLoading: Boolean = false
    )

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    init {
        observeUserSession()
        observePersonalChart()
        loadLocationInfo()
    }

    /**
     * 监听用户会话状态
     */
    private fun observeUserSession() {
        viewModelScope.launch {
            sessionManager.userSession.collect { userSession ->
                _uiState.update { it.copy(currentUser = userSession?.user) }
            }
        }
    }

    /**
     * 监听本人命盘 (从数据库)
     */
    private fun observePersonalChart() {
        viewModelScope.launch {
            // Collects for the ViewModel's whole life, and each emission rescans the full list.
            // When no chart has relationshipType "本人", personalChart is set back to null.
            database.chartDao().getAllCharts().collect { charts ->
                // 寻找关系为"本人"的命盘
                val personal = charts.find { it.relationshipType == "本人" }
                _uiState.update { it.copy(personalChart = personal) }
            }
        }
    }

    /**
     * 加载位置信息
     */
    private fun loadLocationInfo() {
        viewModelScope.launch {
            try {
                // 先检查缓存
                val cachedLocation = LocationCache.getCachedLocation(getApplication())
                // A cached value is shown and the network lookup is skipped entirely.
                if (cachedLocation != null) {
                    _uiState.update { it.copy(location = cachedLocation) }
                    return@launch
                }
                
                // 获取位置
                val provinceFromApi = IpLocationService.getLocationProvince()
                // The backup lookup runs only when the primary one returns null.
                val location = provinceFromApi ?: IpLocationService.getLocationProvinceBackup()
                if (location != null) {
                    _uiState.update { it.copy(location = location) }
                    LocationCache.saveLocation(getApplication(), location)
                } else {
                    // "未知" is not written to the cache, so the next ViewModel created tries the
                    // lookup again.
                    _uiState.update { it.copy(location = "未知") }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _uiState.update { it.copy(location = "获取失败") }
            }
        }
    }

    /**
     * 退出登录
     */
    fun logout(onComplete: () -> Unit) {
        // Ignores repeated taps while a logout is still running.
        if (_uiState.value.isLoading) return
        
        _uiState.update { it.copy(isLoading = true) }
        showToast("正在退出...")
        
        viewModelScope.launch {
            try {
                sessionManager.clearSession()
                _uiState.update { it.copy(currentUser = null, personalChart = null, isLoading = false) }
                // onComplete runs only after clearSession succeeds. On failure it never runs, and
                // isLoading is reset so the user can retry.
                onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                _uiState.update { it.copy(isLoading = false) }
                showToast("退出失败，请重试")
            }
        }
    }

    fun showToast(message: String) {
        // Uses the application context, so no Activity reference is held.
        Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show()
    }
}
