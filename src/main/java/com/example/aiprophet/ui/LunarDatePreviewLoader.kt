/*
 * Builds a temporary chart for a candidate birth time only to read back its lunar date text, using
 * the gender and birth place of the fragment's current chart.
 */
package com.example.aiprophet.ui

import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.LocationSelection
import com.example.aiprophet.util.CalendarConverter
import java.time.LocalDateTime

class LunarDatePreviewLoader(
    private val fragment: SavedChartFragment,
    private val previewDateTime: LocalDateTime
) {
    /**
     * Works synchronously on the calling thread. Any gender other than MALE, including when there
     * is no current chart, becomes FEMALE. A missing birth place falls back to a default
     * LocationSelection.
     */
    fun load(): String {
        // 使用当前性别
        val previewGender = if (fragment.currentChart?.gender == Gender.MALE) Gender.MALE else Gender.FEMALE

        // 创建一个临时的BaziChart对象用于预览
        val previewChart = CalendarConverter.calculateBaziChart(
            previewDateTime,
            previewGender,
            birthPlace = fragment.currentChart?.birthPlace ?: LocationSelection()
        )

        return previewChart.lunarDate
    }
}
