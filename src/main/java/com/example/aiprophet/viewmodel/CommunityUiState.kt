/*
 * Bundles loading flag, posts, tab index, search text and error; every field has a default.
 */
package com.example.aiprophet.viewmodel

data class CommunityUiState(
    val isLoading: Boolean = false,
    val posts: List<CommunityPost> = emptyList(),
    val selectedTab: Int = 0,
    val searchQuery: String = "",
    val error: String? = null
)
