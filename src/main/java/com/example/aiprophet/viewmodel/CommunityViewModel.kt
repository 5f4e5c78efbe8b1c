/*
 * Passes post queries and writes to PostRepository. Reads return the repository's LiveData as is,
 * so observers see its later updates. Writes launch in viewModelScope and return at once, give the
 * caller no result, and are cancelled once the ViewModel is cleared.
 */
package com.example.aiprophet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.aiprophet.data.PostEntity
import com.example.aiprophet.data.PostRepository

import kotlinx.coroutines.launch

class CommunityViewModel(private val repository: PostRepository) : ViewModel() {

    fun getAllPosts(): LiveData<List<PostEntity>> = repository.getAllPosts()

    fun getPostsByCategory(category: String): LiveData<List<PostEntity>> = repository.getPostsByCategory(category)

    /**
     * The value inside the LiveData may be null.
     */
    fun getFounderPostByCategory(category: String): LiveData<PostEntity?> = repository.getFounderPostByCategory(category)

    fun publishPost(post: PostEntity) {
        viewModelScope.launch {
            repository.insertPost(post)
        }
    }

    fun likePost(postId: Long) {
        viewModelScope.launch {
            repository.incrementLikeCount(postId)
        }
    }

    fun commentPost(postId: Long) {
        viewModelScope.launch {
            repository.incrementCommentCount(postId)
        }
    }
}
