/*
 * Profile page: a lazy column holding a header, an optional daily luck card and a settings item on
 * bgMain, with two confirm dialogs drawn after the list. Two remembered Boolean flags drive the
 * dialogs. The settings item receives the flag objects themselves. Within this function the flags
 * are only ever set back to false. Logging out happens only from the logout dialog's confirm
 * button, through the view model.
 */
package com.example.aiprophet.ui.compose.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.aiprophet.ui.theme.AIProphetColors
import com.example.aiprophet.viewmodel.ProfileViewModel

// 我的页面：用户信息、今日运势、设置
@Composable
fun ProfileScreen(
    onNavigateToEditProfile: () -> Unit,
    onLogout: () -> Unit,
    viewModel: ProfileViewModel = viewModel()
) {
    // The list builder reads the state through .value, so each new uiState emission recomposes the
    // screen and rebuilds the items.
    val uiState = viewModel.uiState.collectAsState()
    val showAboutDialog = remember { mutableStateOf(false) }
    val showLogoutDialog = remember { mutableStateOf(false) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(AIProphetColors.bgMain)
    ) {
        item { ProfileHeaderItem(onNavigateToEditProfile, uiState) }
        // With no personal chart, the luck card item is left out of the list entirely rather than
        // shown empty.
        uiState.value.personalChart?.let { chart ->
            item { DailyLuckCard(chart) }
        }
        item { SettingsItem(showAboutDialog, showLogoutDialog) }
    }

    if (showAboutDialog.value) {
        AlertDialog(
            onDismissRequest = { showAboutDialog.value = false },
            confirmButton = {
                TextButton(onClick = { showAboutDialog.value = false }) { Text("知道了") }
            },
            title = { Text("关于 AI Prophet") },
            text = {
                Text("AI Prophet 根据出生时间排出八字命盘，提供八维人生分析、合盘、每日运势，并可与AI命理助手讨论你的命盘。")
            }
        )
    }

    if (showLogoutDialog.value) {
        // The confirm button clears the flag before calling viewModel.logout. onLogout is passed
        // to the view model rather than called here.
        AlertDialog(
            onDismissRequest = { showLogoutDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog.value = false
                    viewModel.logout(onLogout)
                }) { Text("退出") }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog.value = false }) { Text("取消") }
            },
            title = { Text("退出登录") },
            text = { Text("确定要退出当前账号吗？") }
        )
    }
}
