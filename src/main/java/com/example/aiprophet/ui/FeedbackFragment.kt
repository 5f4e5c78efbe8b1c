/*
 * Hosts the feedback form in Compose and turns its two callbacks into navigation. Going back pops
 * this screen, and a successful submit moves to the thank-you screen through the generated
 * directions class.
 */
package com.example.aiprophet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.example.aiprophet.ui.compose.screens.FeedbackScreen
import com.example.aiprophet.ui.theme.AIProphetTheme

/**
 * 反馈页面：表单提交成功后进入感谢页
 */
class FeedbackFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AIProphetTheme {
                    // The screen receives plain lambdas, and each one calls findNavController only
                    // when it is invoked, not when the content is set.
                    FeedbackScreen(
                        onNavigateBack = { findNavController().navigateUp() },
                        onSubmitSuccess = {
                            findNavController().navigate(
                                FeedbackFragmentDirections.actionFeedbackFragmentToFeedbackSuccessFragment()
                            )
                        }
                    )
                }
            }
        }
    }
}
