/*
 * Backs a profile-editing screen by holding one immutable UI state in a StateFlow that the screen
 * reads and edits field by field. On creation two coroutines start collecting the session user and
 * the chart list, and they keep running for the life of the view model, so later emissions flow
 * into the state. saveProfile copies any newly picked images into internal storage, writes the
 * user to the database and the session, may rewrite the personal chart's day stem, and then clears
 * the picked images.
 */
package com.example.aiprophet.viewmodel

import android.app.Application
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.model.Gender
import com.example.aiprophet.util.ImageStorageManager
import com.example.aiprophet.util.SessionManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class EditProfileViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionManager = SessionManager.getInstance(application)
    private val database = AppDatabase.getDatabase(application)
    private val imageStorageManager = ImageStorageManager(application)
    
    /**
     * avatarUri holds either the stored avatar file or a newly picked image, while backgroundUri
     * holds only a new pick; the stored background path is kept apart in currentBackgroundPath.
     */
    data class EditProfileUiState(
        val nickname: String = "",
        val gender: Gender? = null,
        val elementName: String = "",
        val avatarUri: Uri? = null,
        val backgroundUri: Uri? = null,
        val currentBackgroundPath: String? = null,
        val isLoading: Boolean = false,
        val errorMessage: String? = null
    )
    
    private val _uiState = MutableStateFlow(EditProfileUiState())
    val uiState: StateFlow<EditProfileUiState> = _uiState.asStateFlow()
    
    init {
        loadCurrentUserInfo()
        loadPersonalChartInfo()
    }
    
    private fun loadCurrentUserInfo() {
        viewModelScope.launch {
            // Emissions with a null session or a null user are skipped and leave the state
            // unchanged.
            sessionManager.userSession.collect { session ->
                if (session != null) {
                    val user = session.user
                    if (user != null) {
                        _uiState.update { state ->
                            state.copy(
                                nickname = user.nickname ?: "",
                                gender = user.gender,
                                avatarUri = if (state.avatarUri == null) {
                                    user.avatar?.let { Uri.fromFile(File(it)) }
                                } else {
                                    state.avatarUri
                                },
                                currentBackgroundPath = user.background
                            )
                        }
                    }
                }
            }
        }
    }
    
    private fun loadPersonalChartInfo() {
        viewModelScope.launch {
            // 监听排盘列表，找到本人
            database.chartDao().getAllCharts().collect { charts ->
                val personalChart = charts.find { it.relationshipType == "本人" }
                if (personalChart != null) {
                    _uiState.update { state ->
                        state.copy(elementName = personalChart.dayStem + getElementNameFromDayStem(personalChart.dayStem))
                    }
                }
            }
        }
    }
    
    /**
     * Each pair of heavenly stems maps to one of the five elements; any other input, including an
     * empty string, gives an empty string.
     */
    private fun getElementNameFromDayStem(dayStem: String): String {
        // 根据日干获取五行元素名称
        return when (dayStem) {
            "甲", "乙" -> "木"
            "丙", "丁" -> "火"
            "戊", "己" -> "土"
            "庚", "辛" -> "金"
            "壬", "癸" -> "水"
            else -> ""
        }
    }
    
    fun updateNickname(nickname: String) {
        _uiState.update { it.copy(nickname = nickname) }
    }
    
    fun updateGender(gender: Gender) {
        _uiState.update { it.copy(gender = gender) }
    }
    
    fun updateElementName(elementName: String) {
        _uiState.update { it.copy(elementName = elementName) }
    }
    
    fun updateAvatarUri(uri: Uri) {
        _uiState.update { it.copy(avatarUri = uri) }
    }
    
    fun updateBackgroundUri(uri: Uri) {
        _uiState.update { it.copy(backgroundUri = uri) }
    }
    
    fun saveProfile(onSuccess: () -> Unit) {
        // isLoading is set synchronously before the coroutine launches, so a second tap during a
        // save returns here instead of starting a second write.
        if (_uiState.value.isLoading) return
        
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        
        // The work runs on IO, and each user-visible update switches back to Main, where the Toast
        // is shown.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // This reads the session's current value once instead of collecting the flow.
                val user = sessionManager.userSession.value?.user
                if (user == null) {
                    withContext(Dispatchers.Main) {
                        _uiState.update { it.copy(isLoading = false, errorMessage = "未找到当前用户信息") }
                        showToast("未找到当前用户信息")
                    }
                    return@launch
                }
                
                // 保存头像和背景图片
                val avatarPath = _uiState.value.avatarUri?.let {
                    try {
                        imageStorageManager.saveImageToInternalStorage(it, "avatar_${user.id}.jpg").absolutePath
                    } catch (e: Exception) {
                        e.printStackTrace()
                        user.avatar
                    }
                } ?: user.avatar
                
                val backgroundPath = _uiState.value.backgroundUri?.let {
                    try {
                        imageStorageManager.saveImageToInternalStorage(it, "background_${user.id}.jpg").absolutePath
                    } catch (e: Exception) {
                        e.printStackTrace()
                        user.background
                    }
                } ?: user.background
                
                // 更新用户信息
                val updatedUser = user.copy(
                    nickname = _uiState.value.nickname,
                    avatar = avatarPath,
                    background = backgroundPath,
                    gender = _uiState.value.gender
                )
                
                // 保存到数据库
                database.userDao().updateUser(updatedUser.toEntity())
                
                // 更新会话
                sessionManager.updateUserInSession(updatedUser)
                
                // 更新排盘信息（如果需要）
                updateChartElement()
                
                withContext(Dispatchers.Main) {
                    _uiState.update { 
                        // The picked URIs are cleared so that a later save does not copy the same
                        // images again, and the shown background follows the path that was just
                        // saved.
                        it.copy(
                            isLoading = false, 
                            avatarUri = null, 
                            backgroundUri = null,
                            currentBackgroundPath = backgroundPath
                        ) 
                    }
                    showToast("个人资料已更新")
                    onSuccess()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    _uiState.update { 
                        it.copy(isLoading = false, errorMessage = "保存失败：${e.message}") 
                    }
                    showToast("保存失败：${e.message}")
                }
            }
        }
    }
    
    /**
     * For example, an elementName of "庚金" gives "庚"; if the personal chart has "甲", it is updated
     * to "庚". An empty elementName or a missing personal chart leaves every chart unchanged.
     */
    private suspend fun updateChartElement() {
        val charts = database.chartDao().getAllChartsSync()
        val personalChart = charts.find { it.relationshipType == "本人" } ?: return
        
        // 如果日干改变，更新排盘
        val newElementName = _uiState.value.elementName
        if (newElementName.isNotEmpty()) {
            // 从元素名称中提取日干
            val newDayStem = newElementName.first().toString()
            if (newDayStem != personalChart.dayStem) {
                val updatedChart = personalChart.copy(dayStem = newDayStem)
                database.chartDao().update(updatedChart)
            }
        }
    }
    
    /**
     * The application context is used, so the Toast does not depend on any screen's lifetime.
     */
    private fun showToast(message: String) {
        Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show()
    }
}
