package com.example.aiprophet.ui

import com.example.aiprophet.model.MajorFortuneInfo

internal class ChartResultFragmentMajorFortuneLoader(
    private val fragment: ChartResultFragment
) {
    /**
     * Generates the major fortunes of the fragment's chart.
     *
     * @return major fortune list
     */
    fun invoke(): List<MajorFortuneInfo> {
        // Each call regenerates the list from the chart, and nothing is cached here.
        return fragment.chart.generateMajorFortuneWithYears(10)
    }
}
