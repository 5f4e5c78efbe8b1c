/*
 * Shows a tabbed life-analysis screen for the chart held by the activity-scoped ChartViewModel.
 * onViewCreated reads that chart once and, if there is none, shows a toast and navigates back.
 * Otherwise it stores the chart and calls initViewPager, which builds a ViewPager2 whose adapter
 * makes one page fragment per tab. TabLayoutMediator labels those tabs from the same tabTitles
 * array. The chart field must be set before initViewPager runs, because the adapter receives it
 * non-null.
 */
package com.example.aiprophet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.example.aiprophet.R
import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.viewmodel.ChartViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * 人生解析界面 - 包含"八维占比"、"个人性格"、"婚姻爱情"、"职业发展"、"财富状况"、"人际关系"、"健康状况"、"父母情况"、"子女情况"等选项卡
 */
class BaziLifeAnalysisFragment : Fragment() {

    /**
     * Scoped to requireActivity(), so the chart is shared with other fragments of the same
     * activity rather than owned by this screen.
     */
    private lateinit var viewModel: ChartViewModel
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    /**
     * Stays null until onViewCreated copies currentChart into it, and initViewPager reads it from
     * here.
     */
    private var chart: BaziChart? = null

    // 选项卡标题
    private val tabTitles = arrayOf(
        "八维占比", "个人性格", "婚姻爱情", "职业发展",
        "财富状况", "人际关系", "健康状况", "父母情况", "子女情况"
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bazi_life_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化ViewModel
        viewModel = ViewModelProvider(requireActivity()).get(ChartViewModel::class.java)

        // 获取传递的命盘数据
        val currentChart = viewModel.currentChart.value
        // The value is read once and not observed, so a later change to currentChart does not
        // rebuild the pages.
        if (currentChart == null) {
            Toast.makeText(requireContext(), "命盘数据不存在或已失效", Toast.LENGTH_SHORT).show()
            findNavController().navigateUp()
            // Returning here skips binding the back button and the pager when there is no chart.
            return
        }

        chart = currentChart

        // 设置返回按钮点击事件
        view.findViewById<android.widget.ImageButton>(R.id.backButton).setOnClickListener {
            findNavController().navigateUp()
        }

        // 初始化ViewPager2
        initViewPager(view)
    }

    private fun initViewPager(view: View) {
        // Repeats the null check so that the chart!! below cannot throw if this is called with
        // chart unset.
        if (chart == null) {
            Toast.makeText(requireContext(), "命盘数据不完整", Toast.LENGTH_SHORT).show()
            findNavController().navigateUp()
            return
        }

        viewPager = view.findViewById(R.id.viewPager)
        tabLayout = view.findViewById(R.id.tabLayout)

        // 设置适配器
        val pagerAdapter = LifeAnalysisPagerAdapter(this, chart!!)
        // Pages live in this fragment's child FragmentManager and follow its view's lifecycle, so
        // they go with this screen and the pager restores them from it.
        viewPager.adapter = pagerAdapter

        // 绑定TabLayout和ViewPager2
        TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.text = tabTitles[position]
        }).attach()
    }

    /**
     * 人生解析页面适配器
     */
    private inner class LifeAnalysisPagerAdapter(
        fragment: Fragment,
        private val chart: BaziChart
    ) : FragmentStateAdapter(fragment.childFragmentManager, fragment.viewLifecycleOwner.lifecycle) {

        /**
         * Tied to tabTitles so the tab count and page count stay equal; createFragment must handle
         * every index from 0 to 8.
         */
        override fun getItemCount(): Int = tabTitles.size

        override fun createFragment(position: Int): Fragment {
            // Positions follow the order of tabTitles, for example position 3, "职业发展", creates
            // CareerAnalysisFragment. Each page receives the same chart through newInstance.
            return when (position) {
                0 -> DimensionProportionFragment.newInstance(chart)
                1 -> PersonalityAnalysisFragment.newInstance(chart)
                2 -> MarriageAnalysisFragment.newInstance(chart)
                3 -> CareerAnalysisFragment.newInstance(chart)
                4 -> WealthAnalysisFragment.newInstance(chart)
                5 -> RelationshipAnalysisFragment.newInstance(chart)
                6 -> HealthAnalysisFragment.newInstance(chart)
                7 -> ParentAnalysisFragment.newInstance(chart)
                8 -> ChildrenAnalysisFragment.newInstance(chart)
                else -> throw IllegalArgumentException("Invalid position: $position")
            }
        }
    }
}
