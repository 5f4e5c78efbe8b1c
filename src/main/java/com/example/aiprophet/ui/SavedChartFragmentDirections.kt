/*
 * Builds the navigation actions that leave the saved-chart screen. One goes to the AI assistant
 * and carries a chartId. The other two go to the life-analysis and feedback screens and carry no
 * arguments.
 */
package com.example.aiprophet.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.example.aiprophet.R

public class SavedChartFragmentDirections private constructor() {
  private data class ActionSavedChartFragmentToNavigationAiAssistant(
    public val chartId: Long = -1L
  ) : NavDirections {
    public override val actionId: Int = R.id.action_savedChartFragment_to_navigation_ai_assistant

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("chartId", this.chartId)
        return result
      }
  }

  public companion object {
    /**
     * chartId is -1L when the caller passes none, and that value is still written into the
     * arguments Bundle under "chartId".
     */
    public fun actionSavedChartFragmentToNavigationAiAssistant(chartId: Long = -1L):
        NavDirections = ActionSavedChartFragmentToNavigationAiAssistant(chartId)

    public fun actionSavedChartFragmentToBaziLifeAnalysisFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_savedChartFragment_to_baziLifeAnalysisFragment)

    public fun actionSavedChartFragmentToFeedbackFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_savedChartFragment_to_feedbackFragment)
  }
}
