/*
 * Shows the compatibility screen for two charts and sends its create-chart request to the
 * birth-input destination. The fragment itself holds no fields or state.
 */
package com.example.aiprophet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.example.aiprophet.R
import com.example.aiprophet.ui.compose.screens.CompatibilityScreen
import com.example.aiprophet.ui.theme.AIProphetTheme
import com.example.aiprophet.viewmodel.CompatibilityViewModel

/**
 * 合盘页面：选择两个命盘，进行合盘分析
 */
class CompatibilityFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This lookup runs on every onCreateView with the default factory, but it is scoped to the
        // fragment, so a recreated view gets the same ViewModel instance.
        val viewModel = ViewModelProvider(this)[CompatibilityViewModel::class.java]
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AIProphetTheme {
                    // The action id must be reachable from the current destination, otherwise
                    // navigate throws, so this callback is valid only while this fragment is
                    // current.
                    CompatibilityScreen(
                        viewModel = viewModel,
                        onNavigateToCreateChart = {
                            findNavController().navigate(R.id.action_navigation_compatibility_to_birthInputFragment)
                        }
                    )
                }
            }
        }
    }
}
