/*
 * Hosts the profile screen in Compose and supplies its two actions. One opens profile editing
 * within the nav graph; logout replaces the whole task with the login activity.
 */
package com.example.aiprophet.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.example.aiprophet.R
import com.example.aiprophet.ui.compose.screens.ProfileScreen
import com.example.aiprophet.ui.theme.AIProphetTheme

/**
 * 我的页面：ComposeView 承载 ProfileScreen
 */
class ProfileFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AIProphetTheme {
                    // The bound method references call findNavController and activity only when
                    // the user acts, not during composition.
                    ProfileScreen(
                        onNavigateToEditProfile = ::navigateToEditProfile,
                        onLogout = ::navigateToLogin
                    )
                }
            }
        }
    }

    /**
     * 导航到编辑资料页面
     */
    private fun navigateToEditProfile() {
        findNavController().navigate(R.id.action_navigation_profile_to_editProfileScreen)
    }

    /**
     * 退出登录后回到登录页，清空任务栈
     */
    private fun navigateToLogin() {
        // A detached fragment has no activity, so the logout navigation is skipped without notice.
        val activity = activity ?: return
        val intent = Intent(activity, LoginActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes every activity in the task before login
        // starts, so Back cannot return to the logged-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        activity.finish()
    }
}
