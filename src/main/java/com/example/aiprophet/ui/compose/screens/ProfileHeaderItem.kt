package com.example.aiprophet.ui.compose.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.example.aiprophet.viewmodel.ProfileViewModel

// Header item of the profile list: user info, location and personal chart
@Composable
internal fun LazyItemScope.ProfileHeaderItem(
    onNavigateToEditProfile: () -> Unit,
    uiState: State<ProfileViewModel.ProfileUiState>
) {
    // Reading uiState.value here makes this item recompose whenever any field of the profile state
    // changes.
    val state = uiState.value
    ProfileHeaderSection(
        state.currentUser,
        state.location,
        state.personalChart,
        { onNavigateToEditProfile() }
    )
}
