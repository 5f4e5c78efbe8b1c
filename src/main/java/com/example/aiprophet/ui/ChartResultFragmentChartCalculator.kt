package com.example.aiprophet.ui

import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.LocationSelection
import com.example.aiprophet.util.CalendarConverter
import java.time.LocalDateTime

/**
 * Calculates the BaziChart for the given birth data.
 */
internal class ChartResultFragmentChartCalculator(
    private val birthDateTime: LocalDateTime?,
    private val gender: Gender,
    private val birthPlace: LocationSelection?
) {
    /**
     * birthDateTime must be set before calling, or the !! assertion throws NullPointerException.
     * birthPlace may stay null.
     */
    fun invoke(): BaziChart {
        // third parameter keeps its default value
        return CalendarConverter.calculateBaziChart(birthDateTime!!, gender, birthPlace = birthPlace)
    }
}
