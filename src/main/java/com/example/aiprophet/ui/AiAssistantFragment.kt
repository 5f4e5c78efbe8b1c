/*
 * Hosts the AI assistant Compose screen. When it is opened with a chart id, it seeds its ViewModel
 * with that chart's saved chat and starts the chart analysis. onCreate must build the ViewModel
 * before onCreateView reads the lateinit field. Both repositories are built over DAOs from one
 * database instance.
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
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.ChartRepository
import com.example.aiprophet.data.ChatRepository
import com.example.aiprophet.ui.compose.screens.AiAssistantScreen
import com.example.aiprophet.ui.compose.screens.AiAssistantViewModel
import com.example.aiprophet.ui.compose.screens.AiAssistantViewModelFactory
import com.example.aiprophet.ui.theme.AIProphetTheme

/**
 * AI助手页面：带命盘ID进入时加载该命盘的聊天记录并自动分析命盘
 */
class AiAssistantFragment : Fragment() {

    private lateinit var viewModel: AiAssistantViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val database = AppDatabase.getDatabase(requireContext())
        val factory = AiAssistantViewModelFactory(
            ChartRepository(database.chartDao()),
            ChatRepository(database.chatMessageDao())
        )
        // The ViewModel is scoped to this fragment, so the same instance survives configuration
        // changes and is handed to the screen each time a view is created.
        viewModel = ViewModelProvider(this, factory)[AiAssistantViewModel::class.java]

        // Only on first creation: a recreated fragment keeps its ViewModel and messages.
        val chartId = AiAssistantFragmentArgs.fromBundle(arguments ?: Bundle()).chartId
        // A chart id of -1L skips both loads.
        if (savedInstanceState == null && chartId != -1L) {
            // Messages are keyed by the id's decimal text, so chart 42 loads the history stored
            // under "42".
            viewModel.loadMessages(chartId.toString())
            viewModel.initializeWithChart(chartId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // The composition is disposed with the view's lifecycle, not the fragment's, so it is
            // rebuilt whenever the view is recreated.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AIProphetTheme {
                    AiAssistantScreen(viewModel = viewModel)
                }
            }
        }
    }
}
