/*
 * Recomputes a saved chart from edited birth data on a background dispatcher, then passes it with
 * the new name and relationship type to the fragment and closes the edit dialog. If anything
 * fails, the dialog stays open and a short toast asks the user to retry.
 */
package com.example.aiprophet.ui

import android.app.AlertDialog
import android.widget.Toast
import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.LocationSelection
import com.example.aiprophet.util.CalendarConverter
import java.time.LocalDateTime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditChartTask(
    private val fragment: SavedChartFragment,
    private val newName: String,
    private val relationshipType: String,
    private val editDialog: AlertDialog,
    private val newBirthDateTime: LocalDateTime?,
    private val gender: Gender,
    private val selectedLocation: LocationSelection
) {
    suspend fun run() {
        try {
            // 重新计算八字（后台执行，不阻塞UI）
            val updatedChart = withContext(Dispatchers.Default) {
                // A null birth time throws here, so it ends in the failure toast.
                CalendarConverter.calculateBaziChart(
                    newBirthDateTime!!,
                    gender,
                    birthPlace = selectedLocation
                )
            }

            // This runs in the caller's context, so run must be called on the main thread, because
            // this line and the dialog and toast calls touch the UI.
            fragment.updateChart(fragment.chartId, updatedChart, newName, relationshipType)

            // 关闭对话框
            editDialog.dismiss()
        } catch (e: Exception) {
            // 离开页面时协程被取消，不再提示
            if (e is CancellationException) throw e
            // The log uses the fragment's tag, so failures appear alongside that screen's other
            // messages.
            android.util.Log.e("SavedChartFragment", "重新计算八字失败", e)
            Toast.makeText(
                fragment.requireContext(),
                "更新命盘失败，请重试",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

}
