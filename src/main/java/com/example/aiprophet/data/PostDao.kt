/*
 * Declares Room queries on the posts table. Reads return LiveData that refreshes when posts
 * change; inserts, counter bumps and the founder count are suspend calls.
 */
package com.example.aiprophet.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PostDao {

    /**
     * Founder posts sort ahead of all others, then the newest come first.
     */
    @Query("SELECT * FROM posts ORDER BY isFounderPost DESC, createdAt DESC")
    fun getAllPosts(): LiveData<List<PostEntity>>

    /**
     * The founder post comes first, then the newest.
     */
    @Query("SELECT * FROM posts WHERE category = :category ORDER BY isFounderPost DESC, createdAt DESC, id DESC")
    fun getPostsByCategory(category: String): LiveData<List<PostEntity>>

    @Query("SELECT * FROM posts WHERE category = :category AND isFounderPost = 1 LIMIT 1")
    fun getFounderPostByCategory(category: String): LiveData<PostEntity?>

    @Insert
    suspend fun insertPost(post: PostEntity): Long

    /**
     * Adds one in SQL; an id matching no row changes nothing.
     */
    @Query("UPDATE posts SET likes = likes + 1 WHERE id = :postId")
    suspend fun incrementLikeCount(postId: Long)

    @Query("UPDATE posts SET comments = comments + 1 WHERE id = :postId")
    suspend fun incrementCommentCount(postId: Long)

    /**
     * Returns the number of founder posts in the category, where zero means there are none.
     */
    @Query("SELECT COUNT(*) FROM posts WHERE category = :category AND isFounderPost = 1")
    suspend fun checkFounderPostExistsByCategory(category: String): Int
}
