/*
 * Hosts the chart list Compose screen inside a fragment and turns the screen's callbacks into
 * navigation actions or a delete confirmation. The view model comes from the activity scope, so
 * other fragments of the same activity share it. It must be assigned in onCreateView before the
 * composable reads it. Opening a chart passes its id under the "chartId" key, and a deletion
 * reaches the view model only after the user confirms it in a dialog.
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
import com.example.aiprophet.data.ChartEntity
import com.example.aiprophet.ui.compose.screens.ChartListScreen
import com.example.aiprophet.ui.theme.AIProphetTheme
import com.example.aiprophet.viewmodel.ChartViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ChartListFragment : Fragment() {

    /**
     * Stays uninitialized until onCreateView runs, and every callback handed to the screen reads
     * it, so it must be set before setContent.
     */
    private lateinit var viewModel: ChartViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 获取共享ViewModel
        viewModel = ViewModelProvider(requireActivity())[ChartViewModel::class.java]
        
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed rather than
            // when the ComposeView detaches, so the screen outlives a brief detach but not the
            // fragment's view.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AIProphetTheme {
                    // Each callback is a bound reference to a private method of this fragment, so
                    // every screen event ends in this fragment's NavController or dialog.
                    ChartListScreen(
                        viewModel = viewModel,
                        onNavigateToCreateChart = ::navigateToCreateChart,
                        onNavigateToChartDetail = ::navigateToChartDetail,
                        onDeleteChart = ::showDeleteConfirmDialog,
                        onNavigateToAiAssistant = ::navigateToAiAssistant
                    )
                }
            }
        }
    }

    /**
     * 导航到创建新命盘页面
     */
    private fun navigateToCreateChart() {
        findNavController().navigate(R.id.action_navigation_charts_to_birthInputFragment)
    }

    /**
     * 导航到命盘详情页面
     */
    private fun navigateToChartDetail(chartId: Long) {
        val args = Bundle().apply {
            // Uses the same key as ChartListFragmentDirections does for this action, so both
            // routes build identical arguments.
            putLong("chartId", chartId)
        }
        findNavController().navigate(R.id.action_navigation_charts_to_savedChartFragment, args)
    }

    /**
     * 导航到AI助理页面
     */
    private fun navigateToAiAssistant() {
        findNavController().navigate(R.id.action_navigation_charts_to_aiAssistantFragment)
    }

    /**
     * 显示删除确认对话框
     */
    private fun showDeleteConfirmDialog(chart: ChartEntity) {
        // Cancel only dismisses the dialog, and only the positive button calls deleteChart, so
        // backing out leaves the chart untouched.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("删除命盘")
            .setMessage("确定要删除「${chart.name}」的命盘吗？")
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton("删除") { _, _ ->
                viewModel.deleteChart(chart)
            }
            .show()
    }
}
