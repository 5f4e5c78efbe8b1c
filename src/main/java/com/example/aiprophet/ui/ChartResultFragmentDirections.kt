/*
 * Builds the NavDirections for each navigation action that leaves the chart result screen. Callers
 * get them only through the companion's factory functions, because the constructor is private.
 * Four actions carry no arguments and use ActionOnlyNavDirections. The AI assistant action wraps
 * its chartId in a small class that writes it into a Bundle under the "chartId" key.
 */
package com.example.aiprophet.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.example.aiprophet.R

class ChartResultFragmentDirections private constructor() {
    /**
     * As a data class, two instances with the same chartId are equal. -1L is the value used when
     * the caller omits chartId.
     */
    private data class ActionChartResultFragmentToNavigationAiAssistant(
        val chartId: Long = -1L
    ) : NavDirections {
        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("chartId", this@ActionChartResultFragmentToNavigationAiAssistant.chartId)
            }

        override val actionId: Int
            get() = R.id.action_chartResultFragment_to_navigation_ai_assistant
    }

    
    companion object {
        fun actionChartResultFragmentToNavigationCharts(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_chartResultFragment_to_navigation_charts)
        }

        fun actionChartResultFragmentToNavigationAiAssistant(chartId: Long = -1L):
                NavDirections = ActionChartResultFragmentToNavigationAiAssistant(chartId)

        fun actionChartResultFragmentToBirthInputFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_chartResultFragment_to_birthInputFragment)
        }

        fun actionChartResultFragmentToNavigationLifeAnalysis(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_chartResultFragment_to_navigation_life_analysis)
        }

        fun actionChartResultFragmentToFeedbackFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_chartResultFragment_to_feedbackFragment)
        }
    }
}
