/*
 * Exposes the single navigation action from the feedback screen to its success screen as a
 * NavDirections value.
 */
package com.example.aiprophet.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.example.aiprophet.R

class FeedbackFragmentDirections private constructor() {
  companion object {
    fun actionFeedbackFragmentToFeedbackSuccessFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_feedbackFragment_to_feedbackSuccessFragment)
  }
}
