/*
 * Computes ten major fortune periods for a chart on a background dispatcher, then has the fragment
 * render them on the main thread. If either step throws, the target layout is cleared and shows a
 * red, centred error message, and the exception is logged.
 */
package com.example.aiprophet.ui

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.HeavenlyStem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MajorFortuneDataLoader(
    private val chart: BaziChart,
    private val fragment: SavedChartFragment,
    private val view: View,
    private val dayMaster: HeavenlyStem,
    private val layout: LinearLayout
) {
    suspend fun run() {
        try {
            // 在后台线程计算大运数据（不阻塞UI线程）
            val majorFortuneInfoList = withContext(Dispatchers.Default) {
                // The argument is the number of periods produced.
                chart.generateMajorFortuneWithYears(10)  // 计算10步大运
            }
            
            // 切换回主线程更新UI
            withContext(Dispatchers.Main) {
                // View updates must run on the main thread, hence the explicit switch back.
                fragment.displayMajorFortuneUI(view, majorFortuneInfoList, dayMaster, chart)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // 显示错误信息
                layout.removeAllViews()
                // Removing the views first lets the error replace any stale entries.
                // requireContext throws if the fragment is detached.
                val errorText = TextView(fragment.requireContext())
                errorText.text = "大运计算失败，请重试"
                errorText.textAlignment = View.TEXT_ALIGNMENT_CENTER
                // setPadding takes raw pixels, so 16 is not scaled for screen density.
                errorText.setPadding(16, 16, 16, 16)
                errorText.setTextColor(Color.RED)
                layout.addView(errorText)
            }
            // The exception is logged only after the error view is shown.
            android.util.Log.e("SavedChartFragment", "大运计算失败", e)
        }
    }

}
