/*
 * Holds the feedback form's state and sends it as an email. The four update methods each replace
 * the StateFlow value with a copy that changes one field, so collectors of uiState see every edit.
 * submitFeedback checks the fields in a fixed order, then checks the email configuration, sets
 * isSubmitting and sends from viewModelScope. The flag is cleared whether the send succeeds, fails
 * or throws, and onSuccess runs only when the send returns true.
 */
package com.example.aiprophet.ui.compose.screens

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.aiprophet.util.EmailConfig
import com.example.aiprophet.util.EmailService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 反馈界面ViewModel
 */
class FeedbackViewModel : ViewModel() {

    /**
     * Only this class writes the state; uiState exposes it read-only.
     */
    private val _uiState = MutableStateFlow(FeedbackUiState())
    val uiState: StateFlow<FeedbackUiState> = _uiState.asStateFlow()

    /**
     * 更新错误类型
     */
    fun updateErrorType(errorType: String) {
        // copy keeps the other fields, so edits to different fields never erase each other.
        _uiState.value = _uiState.value.copy(errorType = errorType)
    }

    /**
     * 更新问题描述
     */
    fun updateProblemDescription(description: String) {
        _uiState.value = _uiState.value.copy(problemDescription = description)
    }

    /**
     * 更新出生时间
     */
    fun updateBirthTime(birthTime: String) {
        _uiState.value = _uiState.value.copy(birthTime = birthTime)
    }

    /**
     * 更新出生地点
     */
    fun updateBirthPlace(birthPlace: String) {
        _uiState.value = _uiState.value.copy(birthPlace = birthPlace)
    }

    /**
     * 提交反馈
     */
    fun submitFeedback(context: Context, onSuccess: () -> Unit) {
        // The values are captured once, so the email uses them even if the user edits fields while
        // the send is running.
        val currentState = _uiState.value
        
        // 输入验证
        if (currentState.errorType.isEmpty()) {
            Toast.makeText(context, "请选择错误类型", Toast.LENGTH_SHORT).show()
            return
        }
        if (currentState.problemDescription.isEmpty()) {
            Toast.makeText(context, "请描述具体问题", Toast.LENGTH_SHORT).show()
            return
        }
        if (currentState.birthTime.isEmpty()) {
            Toast.makeText(context, "请填写出生时间", Toast.LENGTH_SHORT).show()
            return
        }
        if (currentState.birthPlace.isEmpty()) {
            Toast.makeText(context, "请填写出生地点", Toast.LENGTH_SHORT).show()
            return
        }
        
        // 检查邮件配置
        if (!EmailService.isEmailConfigValid()) {
            Log.w("FeedbackViewModel", "邮件配置无效")
            Log.d("FeedbackViewModel", "发送邮箱: ${EmailConfig.SENDER_EMAIL}")
            Log.d("FeedbackViewModel", "接收邮箱: ${EmailConfig.RECEIVER_EMAIL}")
            Log.d("FeedbackViewModel", "SMTP主机: ${EmailConfig.SMTP_HOST}")
            Log.d("FeedbackViewModel", "SMTP端口: ${EmailConfig.SMTP_PORT}")
            Log.d("FeedbackViewModel", "密码长度: ${EmailConfig.senderPassword.length}")
            Toast.makeText(context, "邮件服务未配置，请联系开发者", Toast.LENGTH_SHORT).show()
            return
        }
        
        // 显示加载状态
        _uiState.value = _uiState.value.copy(isSubmitting = true)
        
        // 在协程中发送邮件
        viewModelScope.launch {
            try {
                Log.d("FeedbackViewModel", "开始发送反馈邮件")
                Log.d("FeedbackViewModel", "错误类型: ${currentState.errorType}")
                Log.d("FeedbackViewModel", "问题描述长度: ${currentState.problemDescription.length}")
                
                val success = EmailService.sendFeedbackEmail(
                    currentState.errorType,
                    currentState.problemDescription,
                    currentState.birthTime,
                    currentState.birthPlace
                )
                
                // 隐藏加载状态
                _uiState.value = _uiState.value.copy(isSubmitting = false)
                
                if (success) {
                    Log.i("FeedbackViewModel", "邮件发送成功")
                    onSuccess()
                } else {
                    Log.e("FeedbackViewModel", "邮件发送失败")
                    Toast.makeText(context, "提交失败，请检查网络连接和邮箱配置后重试", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Log.e("FeedbackViewModel", "发送反馈时发生异常", e)
                // An exception from the send skips the reset above, so the flag is cleared again
                // here.
                _uiState.value = _uiState.value.copy(isSubmitting = false)
                Toast.makeText(context, "提交失败：${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
