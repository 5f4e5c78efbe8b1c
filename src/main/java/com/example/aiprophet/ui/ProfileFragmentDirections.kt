/*
 * Builds the navigation action from the profile destination to the edit-profile screen, passing no
 * arguments.
 */
package com.example.aiprophet.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.example.aiprophet.R

/**
 * The private constructor leaves the companion factory as the only way in.
 */
class ProfileFragmentDirections private constructor() {
    companion object {
        fun actionNavigationProfileToEditProfileScreen(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_profile_to_editProfileScreen)
    }
}
