/*
 * Renders the feedback form from FeedbackViewModel's uiState and forwards every edit to a matching
 * update call, so each field shows only what the view model stores. By default the view model
 * comes from viewModel(), scoped to the current ViewModelStoreOwner. Submitting passes the current
 * Context and onSubmitSuccess to submitFeedback, and while a submission runs, isSubmitting
 * disables the button and swaps its label.
 */
package com.example.aiprophet.ui.compose.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

/** 可选的错误类型，选中项作为邮件主题的后缀 */
val feedbackErrorTypes = listOf("排盘错误", "分析结果不准确", "功能建议", "其他")

/**
 * 反馈界面：错误类型、问题描述、出生时间、出生地点，提交后以邮件发给开发者
 */
@Composable
fun FeedbackScreen(
    onNavigateBack: () -> Unit,
    onSubmitSuccess: () -> Unit,
    viewModel: FeedbackViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    // Captured during composition so the click handler can hand a Context to submitFeedback.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF9F6F6))
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // 返回 only calls onNavigateBack; the form's values live in the view model, not in this
            // composable.
            TextButton(onClick = onNavigateBack) { Text("返回") }
            Text("问题反馈", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }

        Spacer(modifier = Modifier.height(12.dp))
        Text("错误类型", fontWeight = FontWeight.Medium)
        // There is one row per entry in feedbackErrorTypes, selected by string equality with
        // errorType; because FeedbackUiState starts errorType as an empty string, no option is
        // checked at first.
        feedbackErrorTypes.forEach { type ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = uiState.errorType == type,
                        onClick = { viewModel.updateErrorType(type) },
                        role = Role.RadioButton
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick is null, so the row's selectable handles taps and accessibility as a
                // single radio item and the button only displays the state.
                RadioButton(selected = uiState.errorType == type, onClick = null)
                Text(type)
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
        // minLines 3 keeps the box three lines tall even when it is empty, and with no maxLines it
        // keeps growing as text is added.
        OutlinedTextField(
            value = uiState.problemDescription,
            onValueChange = { viewModel.updateProblemDescription(it) },
            label = { Text("问题描述") },
            minLines = 3,
            modifier = Modifier.fillMaxWidth()
        )
        // Birth time and birth place are free text, and this screen enforces no format on them.
        OutlinedTextField(
            value = uiState.birthTime,
            onValueChange = { viewModel.updateBirthTime(it) },
            label = { Text("出生时间") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = uiState.birthPlace,
            onValueChange = { viewModel.updateBirthPlace(it) },
            label = { Text("出生地点") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(16.dp))
        // 发送期间按钮不可用，避免重复提交
        Button(
            onClick = { viewModel.submitFeedback(context, onSubmitSuccess) },
            enabled = !uiState.isSubmitting,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The label follows isSubmitting, so it returns to 提交反馈 once the view model clears the
            // flag.
            Text(if (uiState.isSubmitting) "提交中..." else "提交反馈")
        }
    }
}
