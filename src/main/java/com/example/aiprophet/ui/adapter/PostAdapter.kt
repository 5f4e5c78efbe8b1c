/*
 * Binds a list of PostEntity items to item_post rows in a RecyclerView. ListAdapter holds the
 * current list and, when a new one is submitted, uses PostDiffCallback to work out which rows
 * moved, changed or stayed. onCreateViewHolder inflates a row and wraps it in a PostViewHolder,
 * which looks up its views once. onBindViewHolder then hands the item at that position to bind,
 * which rewrites the row from that post.
 */
package com.example.aiprophet.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.example.aiprophet.R
import com.example.aiprophet.data.PostEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 社区帖子列表：作者、时间、内容、配图（没有配图时隐藏）、点赞数和评论数
 */
class PostAdapter : ListAdapter<PostEntity, PostAdapter.PostViewHolder>(PostDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post, parent, false)
        return PostViewHolder(view)
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarImageView: ImageView = itemView.findViewById(R.id.avatarImageView)
        private val usernameTextView: TextView = itemView.findViewById(R.id.usernameTextView)
        private val timeTextView: TextView = itemView.findViewById(R.id.timeTextView)
        private val contentTextView: TextView = itemView.findViewById(R.id.contentTextView)
        private val postImageCard: View = itemView.findViewById(R.id.postImageCard)
        private val postImageView: ImageView = itemView.findViewById(R.id.postImageView)
        private val likeCountTextView: TextView = itemView.findViewById(R.id.likeCountTextView)
        private val commentCountTextView: TextView = itemView.findViewById(R.id.commentCountTextView)

        /**
         * Every view is rewritten from the post, including the fixed placeholder avatar, because
         * holders are reused and would otherwise keep the previous post's values.
         */
        fun bind(post: PostEntity) {
            // 头像用默认占位图
            avatarImageView.setImageResource(R.drawable.default_avatar)
            usernameTextView.text = post.userName
            // createdAt is read as epoch milliseconds and formatted in the device's default time
            // zone, with a new formatter built on each bind; for example 0 shows as 1970-01-01
            // 00:00 on a UTC device.
            timeTextView.text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(post.createdAt))
            contentTextView.text = post.content

            // 没有配图时隐藏图片卡片
            if (post.imageUrl.isNullOrEmpty()) {
                postImageCard.visibility = View.GONE
            } else {
                // Visibility is set in both branches, because a recycled holder that last showed a
                // post without an image would otherwise stay hidden.
                postImageCard.visibility = View.VISIBLE
                postImageView.load(post.imageUrl)
            }

            likeCountTextView.text = post.likes.toString()
            commentCountTextView.text = post.comments.toString()
        }
    }

    class PostDiffCallback : DiffUtil.ItemCallback<PostEntity>() {
        /**
         * Rows are matched by id, so an edited post keeps its row; areContentsTheSame then uses
         * PostEntity's equals to decide whether the row is rebound.
         */
        override fun areItemsTheSame(oldItem: PostEntity, newItem: PostEntity): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: PostEntity, newItem: PostEntity): Boolean = oldItem == newItem
    }
}
