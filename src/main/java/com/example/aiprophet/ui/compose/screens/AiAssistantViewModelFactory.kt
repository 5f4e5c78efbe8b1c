/*
 * Builds AiAssistantViewModel from the two repositories it was given, creating a new instance on
 * each create call. It returns that instance when the requested class is AiAssistantViewModel or
 * one of its supertypes, and throws IllegalArgumentException for any other class.
 */
package com.example.aiprophet.ui.compose.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.aiprophet.data.ChartRepository
import com.example.aiprophet.data.ChatRepository

class AiAssistantViewModelFactory(
    private val chartRepository: ChartRepository,
    private val chatRepository: ChatRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AiAssistantViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AiAssistantViewModel(chartRepository, chatRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
