/*
 * Shows a wealth reading for one BaziChart as a radar chart of eight dimension weights and three
 * collapsible text cards. onViewCreated binds the views first, then builds the radar chart, wires
 * the card headers and fills the card texts. The chart field is the state that both the radar and
 * the text builders read. updateChart swaps the chart and rebuilds both once views exist. One
 * WealthAnalysis result from BaziWealthAnalyzer feeds three string builders, one for each card.
 */
package com.example.aiprophet.ui

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.aiprophet.R
import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.BaziWealthAnalyzer
import com.example.aiprophet.model.DimensionProportionAnalyzer
import com.example.aiprophet.model.WealthAnalysis
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

class WealthAnalysisFragment : Fragment() {

    /**
     * Null until newInstance sets it or onViewCreated restores it from arguments. While it is
     * null, setupRadarChart returns at once and loadAnalysisContent writes the error text.
     */
    private var chart: BaziChart? = null
    
    /**
     * All lateinit view fields are assigned only in initViews, so reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var radarChart: RadarChart
    private lateinit var wealthAccumulationText: TextView
    private lateinit var financialManagementText: TextView
    private lateinit var wealthAdviceText: TextView
    private lateinit var headerWealthAccumulation: LinearLayout
    private lateinit var arrowWealthAccumulation: ImageView
    private lateinit var headerFinancialManagement: LinearLayout
    private lateinit var arrowFinancialManagement: ImageView
    private lateinit var headerWealthAdvice: LinearLayout
    private lateinit var arrowWealthAdvice: ImageView

    companion object {
        /**
         * The same key is used to write the chart in newInstance and to read it in onViewCreated,
         * so both must agree.
         */
        private const val ARG_CHART = "chart"

        fun newInstance(chart: BaziChart): WealthAnalysisFragment {
            return WealthAnalysisFragment().apply {
                // The chart is also put in the arguments Bundle, so a fragment the system
                // re-creates through the no-argument constructor reads it back in onViewCreated.
                // While it is null, loadAnalysisContent shows the error message in all three cards.
                this.chart = chart
                arguments = Bundle().apply { putParcelable(ARG_CHART, chart) }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_wealth_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 系统重建的Fragment只保留了arguments，从中取回命盘
        if (chart == null) chart = arguments?.getParcelable(ARG_CHART)
        
        // This must run before the other three calls, because each of them reads the lateinit view
        // fields.
        initViews(view)
        setupRadarChart()
        setupCollapsibleCards()
        loadAnalysisContent()
    }

    private fun initViews(view: View) {
        radarChart = view.findViewById(R.id.radarChart)
        
        wealthAccumulationText = view.findViewById(R.id.wealthAccumulationText)
        financialManagementText = view.findViewById(R.id.financialManagementText)
        wealthAdviceText = view.findViewById(R.id.wealthAdviceText)
        
        headerWealthAccumulation = view.findViewById(R.id.headerWealthAccumulation)
        arrowWealthAccumulation = view.findViewById(R.id.arrowWealthAccumulation)
        
        headerFinancialManagement = view.findViewById(R.id.headerFinancialManagement)
        arrowFinancialManagement = view.findViewById(R.id.arrowFinancialManagement)
        
        headerWealthAdvice = view.findViewById(R.id.headerWealthAdvice)
        arrowWealthAdvice = view.findViewById(R.id.arrowWealthAdvice)
    }

    private fun loadAnalysisContent() {
        // The analyzer runs once per load, and its single result is passed to all three text
        // builders.
        chart?.let { baziChart ->
            val wealthAnalysis = BaziWealthAnalyzer.analyze(baziChart)
            
            // 财富积累分析
            val wealthAccumulation = analyzeWealthAccumulation(wealthAnalysis)
            wealthAccumulationText.text = wealthAccumulation
            
            // 财运管理分析  
            val financialManagement = analyzeFinancialManagement(wealthAnalysis)
            financialManagementText.text = financialManagement
            
            // 个性化理财建议
            val wealthAdvice = generateWealthAdvice(wealthAnalysis)
            wealthAdviceText.text = wealthAdvice
            
        } ?: run {
            val errorMsg = "命盘数据不完整，无法分析"
            wealthAccumulationText.text = errorMsg
            financialManagementText.text = errorMsg
            wealthAdviceText.text = errorMsg
        }
    }
    
    /**
     * Builds the first card: pattern and balance, the direct and indirect wealth counts, the
     * treasuries, optional strong positions, then every key combo. joinToString uses its default
     * ", " separator, so treasuries [A, B] print as "• 财库：A, B".
     */
    private fun analyzeWealthAccumulation(wealthAnalysis: WealthAnalysis): String {
        val builder = StringBuilder()
        
        builder.append("💰 财富格局：${wealthAnalysis.primaryPattern}\n")
        builder.append("⚖️ 身财平衡：${wealthAnalysis.balance}\n\n")
        
        builder.append("📊 财星分布分析：\n")
        builder.append("• 正财：${wealthAnalysis.wealthType.directWealth}处显性财源\n")
        builder.append("• 偏财：${wealthAnalysis.wealthType.indirectWealth}处投资机遇\n")
        // An empty treasury list still prints a line with 无. An empty strongPositions list omits
        // its line entirely.
        if (wealthAnalysis.treasuries.isNotEmpty()) {
            builder.append("• 财库：${wealthAnalysis.treasuries.joinToString()}\n")
        } else {
            builder.append("• 财库：无\n")
        }
        
        if (wealthAnalysis.wealthType.strongPositions.isNotEmpty()) {
            builder.append("• 关键位置：${wealthAnalysis.wealthType.strongPositions.joinToString()}\n")
        }
        
        builder.append("\n🔗 财富格局特征：\n")
        // Each combo gets its own bullet line. With none, a single fallback bullet is printed so
        // the section is never blank.
        if (wealthAnalysis.keyCombos.isNotEmpty()) {
            wealthAnalysis.keyCombos.forEach { combo ->
                builder.append("• $combo\n")
            }
        } else {
            builder.append("• 无特殊组合\n")
        }
        
        return builder.toString()
    }
    
    /**
     * Builds the second card: one three-line block per fortune cycle, or a fixed placeholder block
     * when there are none. The fixed cycle notes after it are always appended.
     */
    private fun analyzeFinancialManagement(wealthAnalysis: WealthAnalysis): String {
        val builder = StringBuilder()
        
        // 大运流年分析
        if (wealthAnalysis.fortuneCycles.isNotEmpty()) {
            wealthAnalysis.fortuneCycles.forEach { cycle ->
                builder.append("📅 ${cycle.period} (${cycle.element}运):\n")
                // String.format rounds to one decimal using the default locale, so an effect of
                // 7.46 prints "7.5", and some locales print a comma instead of the point.
                builder.append("• 影响评分：${String.format("%.1f", cycle.effect)}分\n")
                builder.append("• 建议：${cycle.advice}\n\n")
            }
        } else {
            builder.append("📅 大运分析：\n")
            builder.append("• 当前无详细大运数据\n")
            builder.append("• 建议根据流年变化调整财务策略\n")
            builder.append("• 重点关注五行平衡对财运的影响\n\n")
        }
        
        builder.append("🎯 财运周期特点：\n")
        builder.append("• 财运起伏与大运五行密切相关\n")
        builder.append("• 身强财旺时期适合主动投资\n")
        builder.append("• 身弱财多时期宜保守理财\n")
        builder.append("• 注意财库开启的时机把握\n")
        
        return builder.toString()
    }
    
    /**
     * Core strategy and asset allocation are always printed, even when empty. The recommend,
     * warning and treasury sections appear only for non-empty strings. The fixed checklist always
     * ends the text.
     */
    private fun generateWealthAdvice(wealthAnalysis: WealthAnalysis): String {
        val builder = StringBuilder()
        val strategy = wealthAnalysis.strategy
        
        builder.append("🎯 核心策略：\n")
        builder.append("• ${strategy.core}\n\n")
        
        builder.append("📊 资产配置建议：\n")
        builder.append("• ${strategy.assetAllocation}\n\n")
        
        if (strategy.recommend.isNotEmpty()) {
            builder.append("💡 特别建议：\n")
            builder.append("• ${strategy.recommend}\n\n")
        }
        
        if (strategy.warning.isNotEmpty()) {
            builder.append("⚠️ 风险警示：\n")
            builder.append("• ${strategy.warning}\n\n")
        }
        
        if (strategy.treasuryAdvice.isNotEmpty()) {
            builder.append("🏦 财库建议：\n")
            builder.append("• ${strategy.treasuryAdvice}\n\n")
        }
        
        builder.append("📋 实施要点：\n")
        builder.append("• 根据身财平衡调整投资比例\n")
        builder.append("• 结合大运周期优化资产配置\n")
        builder.append("• 重视财库开启的时机选择\n")
        builder.append("• 避免格局相冲的投资方向\n")
        
        return builder.toString()
    }

    fun updateChart(newChart: BaziChart) {
        // The stored chart is replaced first, so a later onViewCreated or the redraw below reads
        // the new one.
        this.chart = newChart
        // The views are lateinit and only assigned in onViewCreated. Before that, only the stored
        // chart changes, and it is read when the view is later created. Afterwards the radar
        // chart and the texts are both redrawn from the new chart.
        if (::wealthAccumulationText.isInitialized) {
            // 重新加载雷达图和分析内容
            setupRadarChart()
            loadAnalysisContent()
        }
    }

    private fun setupRadarChart() {
        // With no chart, the radar keeps whatever data it already had, or stays empty on first
        // setup.
        val baziChart = chart ?: return
        
        // 8个维度的标签
        val labels = listOf("个人性格", "事业发展", "婚姻爱情", "朋友兄弟", "子女", "财运财富", "父母", "健康")
        
        // 获取8个维度的命盘占比分析结果
        val dimensionProportion = DimensionProportionAnalyzer.analyzeDimensionProportion(baziChart, null, emptyList())
        
        // 计算各维度的资源占比（转换为百分比）
        val entries = labels.map { label ->
            val percentage = dimensionProportion.dimensionWeights[label] ?: 0.0
            // A weight of 0.25 becomes 25f. Entries keep the label order, so entry i sits on the
            // axis that the formatter names labels[i].
            RadarEntry((percentage * 100).toFloat())
        }

        // 创建简洁数据集
        val dataSet = RadarDataSet(entries, "").apply {
            // 使用指定的填充颜色 #F4CE98
            color = Color.parseColor("#F4CE98")
            fillColor = Color.parseColor("#F4CE98")
            setDrawFilled(true)
            fillAlpha = 80
            lineWidth = 3f
            setDrawHighlightCircleEnabled(true)
            setDrawHighlightIndicators(false)
        }

        // 创建雷达数据，不显示数值
        val data = RadarData(dataSet).apply {
            // The data set is built without per-point value text, and both calls keep the numbers
            // off the chart.
            setValueTextSize(0f)
            setDrawValues(false)
        }

        // 设置图表数据
        radarChart.data = data
        radarChart.description.isEnabled = false
        
        // 设置雷达网线的样式（淡灰色线条）
        radarChart.webLineWidth = 1f
        radarChart.webColor = Color.LTGRAY
        radarChart.webLineWidthInner = 0.5f
        radarChart.webColorInner = Color.LTGRAY
        radarChart.webAlpha = 100

        // 设置X轴（维度标签）- 黑色文字
        val xAxis = radarChart.xAxis
        xAxis.apply {
            textSize = 12f
            yOffset = 0f
            xOffset = 0f
            // The x axis value is the entry index. toInt truncates it, and any index at or beyond
            // the eight labels yields a blank label.
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return if (value.toInt() < labels.size) labels[value.toInt()] else ""
                }
            }
            textColor = Color.BLACK
        }

        // 设置Y轴 - 不显示刻度值，不显示标签
        val yAxis = radarChart.yAxis
        yAxis.apply {
            setLabelCount(5, false)
            textSize = 10f
            axisMinimum = 0f
            // 最大值至少为20，并留出20%的余量
            axisMaximum = kotlin.math.max(20f, 1.2f * (entries.maxOfOrNull { it.value } ?: 20f))
            setDrawLabels(false)  // 禁用Y轴标签显示
        }

        // 隐藏图例
        radarChart.legend.isEnabled = false

        // 添加动画
        radarChart.animateXY(1000, 1000)
        
        // 刷新图表
        radarChart.invalidate()
    }
    
    /**
     * Each header toggles only its own text and arrow, so the three cards open and close
     * independently.
     */
    private fun setupCollapsibleCards() {
        // 设置财富积累卡片点击事件
        headerWealthAccumulation.setOnClickListener {
            toggleCard(wealthAccumulationText, arrowWealthAccumulation)
        }
        
        // 设置财运管理卡片点击事件
        headerFinancialManagement.setOnClickListener {
            toggleCard(financialManagementText, arrowFinancialManagement)
        }
        
        // 设置理财建议卡片点击事件
        headerWealthAdvice.setOnClickListener {
            toggleCard(wealthAdviceText, arrowWealthAdvice)
        }
    }
    
    /**
     * Decides from the current visibility alone. VISIBLE becomes GONE, and any other state,
     * including INVISIBLE, becomes VISIBLE. The arrow animates between 0 and 180 degrees.
     */
    private fun toggleCard(contentView: TextView, arrowView: ImageView) {
        if (contentView.visibility == View.VISIBLE) {
            // 收起卡片
            contentView.visibility = View.GONE
            // The animation starts from a fixed angle, not the arrow's current rotation, so a
            // rotation out of step with the visibility jumps before it animates.
            ObjectAnimator.ofFloat(arrowView, "rotation", 180f, 0f).apply {
                duration = 200
                start()
            }
        } else {
            // 展开卡片
            contentView.visibility = View.VISIBLE
            // A 200 ms rotation to 180 degrees marks the expanded state. It mirrors the collapse
            // branch, so repeated taps alternate between the two angles.
            ObjectAnimator.ofFloat(arrowView, "rotation", 0f, 180f).apply {
                duration = 200
                start()
            }
        }
    }
}
