package com.example.aiprophet.ui.compose.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Settings item of the profile list: opens the about and logout dialogs
@Composable
internal fun LazyItemScope.SettingsItem(
    showAboutDialog: MutableState<Boolean>,
    showLogoutDialog: MutableState<Boolean>
) {
    // Each callback only sets its dialog flag to true. Nothing here resets it.
    SettingsSection(
        { showAboutDialog.value = true },
        { showLogoutDialog.value = true }
    )
}
