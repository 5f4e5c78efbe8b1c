/*
 * Builds NavDirections objects for the three actions that leave the chart list. The private
 * constructor leaves the companion factories as the only way in. Two of the actions bundle a
 * chartId long, while the birth-input action carries no arguments.
 */
package com.example.aiprophet.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.example.aiprophet.R

class ChartListFragmentDirections private constructor() {
    /**
     * When no chart is given, the id defaults to -1L, and that value is still written into the
     * bundle, so the destination always receives a chartId key.
     */
    private data class ActionNavigationChartsToAiAssistantFragment(val chartId: Long = -1L) : NavDirections {
        override val actionId: Int = R.id.action_navigation_charts_to_aiAssistantFragment
        /**
         * The getter builds a fresh Bundle on every read, so callers never share or change one
         * instance.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("chartId", chartId)
            }
    }

    /**
     * Unlike the AI assistant action, chartId has no default here, so every caller must supply
     * one.
     */
    private data class ActionNavigationChartsToSavedChartFragment(val chartId: Long) : NavDirections {
        override val actionId: Int = R.id.action_navigation_charts_to_savedChartFragment
        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("chartId", chartId)
            }
    }

    companion object {
        fun actionNavigationChartsToBirthInputFragment(): NavDirections = 
            ActionOnlyNavDirections(R.id.action_navigation_charts_to_birthInputFragment)

        fun actionNavigationChartsToSavedChartFragment(chartId: Long): NavDirections = 
            ActionNavigationChartsToSavedChartFragment(chartId)

        fun actionNavigationChartsToAiAssistantFragment(chartId: Long = -1L): NavDirections = 
            ActionNavigationChartsToAiAssistantFragment(chartId)
    }
}
