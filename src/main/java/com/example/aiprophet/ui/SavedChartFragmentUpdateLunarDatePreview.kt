/*
 * Shows the lunar date for a previewed date-time in a TextView, asking the fragment to compute it
 * on a background dispatcher.
 */
package com.example.aiprophet.ui

import android.util.Log
import android.view.View
import android.widget.TextView
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 更新农历日期预览
 */
internal suspend fun updateLunarDatePreview(
    textView: TextView, 
    fragment: SavedChartFragment, 
    previewDateTime: LocalDateTime
) {
    try {
        // 在后台线程计算农历日期
        val lunarDate = withContext(Dispatchers.Default) {
            // 调用fragment的方法计算农历日期
            fragment.calculateLunarDate(previewDateTime)
        }
        
        // This runs after withContext resumes in the caller's context, so the caller must be on a
        // thread that may touch views.
        textView.text = "农历：$lunarDate"
        textView.visibility = View.VISIBLE
    } catch (e: Exception) {
        Log.e("SavedChartFragment", "计算农历日期预览失败", e)
        textView.text = "农历：计算中..."
        textView.visibility = View.VISIBLE
    }
}
