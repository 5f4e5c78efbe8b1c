/*
 * Feeds a RecyclerView-based pager exactly two pages. Each page is an inflated page_container, and
 * at bind time it receives one of two card views created outside the adapter. Because those same
 * card views are reused on every bind, binding clears the container and detaches the card from any
 * previous parent before adding it.
 */
package com.example.aiprophet.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aiprophet.R

/**
 * 命盘卡片分页适配器
 * 管理基础命盘卡片和详细命盘卡片的滑动切换
 */
class ChartPagerAdapter(
    private val basicCardView: View,
    private val detailedCardView: View
) : RecyclerView.Adapter<ChartPagerAdapter.PageViewHolder>() {

    /**
     * Fixed at two to match the two branches in onBindViewHolder, so no position ever binds an
     * empty container.
     */
    private val pageCount = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.page_container, parent, false)
        return PageViewHolder(view)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // Assumes the root of page_container is a ViewGroup. Clearing it next matters because a
        // recycled holder may still hold a card from an earlier bind.
        val container = holder.itemView as ViewGroup
        
        // 清除之前的视图
        container.removeAllViews()
        
        // 添加对应位置的卡片视图
        when (position) {
            0 -> {
                // 基础命盘卡片
                if (basicCardView.parent != null) {
                    (basicCardView.parent as ViewGroup).removeView(basicCardView)
                }
                // Without the removeView above, addView would throw IllegalStateException whenever
                // the card is still attached to an earlier container.
                container.addView(basicCardView)
                // Visibility is forced to VISIBLE on every bind, whatever state the card was last
                // left in.
                basicCardView.visibility = View.VISIBLE
            }
            1 -> {
                // 详细命盘卡片
                if (detailedCardView.parent != null) {
                    (detailedCardView.parent as ViewGroup).removeView(detailedCardView)
                }
                container.addView(detailedCardView)
                detailedCardView.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int = pageCount

    /**
     * Each position gets its own view type, so RecyclerView never reuses the page-0 holder for
     * page 1 or the reverse.
     */
    override fun getItemViewType(position: Int): Int = position

    /**
     * 页面ViewHolder
     */
    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
