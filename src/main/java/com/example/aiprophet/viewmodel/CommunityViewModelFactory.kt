/*
 * Lets ViewModelProvider build CommunityViewModel with its PostRepository constructor argument;
 * any other requested class throws IllegalArgumentException.
 */
package com.example.aiprophet.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.aiprophet.data.PostRepository

class CommunityViewModelFactory(private val repository: PostRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes when modelClass is CommunityViewModel or a supertype of it, e.g. ViewModel
        // itself, so the cast is unchecked.
        if (modelClass.isAssignableFrom(CommunityViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CommunityViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
