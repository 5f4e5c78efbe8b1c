/*
 * Hosts the Compose edit-profile screen inside a fragment and routes its back callback to the
 * navigation controller. The ComposeView disposes its composition when the fragment's view
 * lifecycle is destroyed.
 */
package com.example.aiprophet.ui

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.fragment.findNavController
import com.example.aiprophet.ui.compose.screens.EditProfileScreen
import com.example.aiprophet.ui.theme.AIProphetTheme

class EditProfileFragment : androidx.fragment.app.Fragment() {

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AIProphetTheme {
                    EditProfileScreen(
                        onNavigateBack = {
                            navigateBack()
                        }
                    )
                }
            }
        }
    }

    fun navigateBack() {
        // 检查Fragment是否仍然附加到Activity且Activity未finishing
        if (!isAdded || isDetached || requireActivity().isFinishing) {
            return
        }
        
        try {
            // Any exception from navigateUp, such as no NavController being found, is printed and
            // swallowed, so the back action then does nothing.
            findNavController().navigateUp()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
