/*
 * Shows a relationship analysis for one BaziChart as an eight-axis radar chart of dimension
 * weights plus three collapsible text cards. The chart arrives through newInstance, from the
 * fragment arguments after the system re-creates the fragment, or later through updateChart.
 * onViewCreated binds the views, draws the radar, wires the card toggles and fills the cards.
 * Radar values come from DimensionProportionAnalyzer, and card text comes from one
 * BaziSocialAnalyzer.analyze result that three display methods format separately. The lateinit
 * view fields are shared state, and initViews must bind them before any drawing or text method
 * runs.
 */
package com.example.aiprophet.ui

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.aiprophet.R
import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.BaziSocialAnalyzer
import com.example.aiprophet.model.DimensionProportionAnalyzer
import com.example.aiprophet.model.SocialAnalysis
import com.example.aiprophet.model.SocialCycle
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * 人际关系分析Fragment
 * 展示社交能力、人际网络和人际关系建议
 */
class RelationshipAnalysisFragment : Fragment() {
    
    /**
     * Null until newInstance sets it, onViewCreated restores it from arguments, or updateChart
     * sets it. While it is null the radar is not drawn and every card shows an error message.
     */
    private var chart: BaziChart? = null
    
    // 雷达图（8个维度）
    private lateinit var radarChart: RadarChart
    
    // 可折叠卡片
    private lateinit var interpersonalHeader: LinearLayout
    /**
     * Each card has a header that takes the click, a text body that is shown or hidden, and an
     * arrow whose image marks the current state.
     */
    private lateinit var interpersonalPatternText: TextView
    private lateinit var interpersonalArrow: ImageView
    
    private lateinit var friendHeader: LinearLayout
    private lateinit var friendCompetitorText: TextView
    private lateinit var friendArrow: ImageView
    
    private lateinit var adviceHeader: LinearLayout
    private lateinit var relationshipAdviceText: TextView
    private lateinit var adviceArrow: ImageView
    
    companion object {
        private const val TAG = "RelationshipAnalysisFragment"
        /**
         * The same key is written in newInstance and read back in onViewCreated.
         */
        private const val ARG_CHART = "chart"
        
        /**
         * The chart is held in a field and also put in arguments, so a fragment the system
         * re-creates through the no-argument constructor reads it back in onViewCreated. A
         * fragment built any other way starts with a null chart until updateChart is called.
         */
        fun newInstance(chart: BaziChart): RelationshipAnalysisFragment {
            return RelationshipAnalysisFragment().apply {
                this.chart = chart
                arguments = Bundle().apply { putParcelable(ARG_CHART, chart) }
            }
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_relationship_analysis, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 系统重建的Fragment只保留了arguments，从中取回命盘
        if (chart == null) chart = arguments?.getParcelable(ARG_CHART)
        
        // Order matters: the lateinit views must be bound before the radar, the toggles and the
        // text code use them.
        initViews(view)
        setupRadarChart()
        setupCollapsibleCards()
        loadAnalysisContent()
    }
    
    /**
     * Binds every lateinit view field at once. updateChart relies on this, so checking a single
     * field tells it whether all of them are ready.
     */
    private fun initViews(view: View) {
        // 雷达图
        radarChart = view.findViewById(R.id.radarChart)
        
        // 可折叠卡片
        interpersonalHeader = view.findViewById(R.id.interpersonalHeader)
        interpersonalPatternText = view.findViewById(R.id.interpersonalPatternText)
        interpersonalArrow = view.findViewById(R.id.interpersonalArrow)
        
        friendHeader = view.findViewById(R.id.friendHeader)
        friendCompetitorText = view.findViewById(R.id.friendCompetitorText)
        friendArrow = view.findViewById(R.id.friendArrow)
        
        adviceHeader = view.findViewById(R.id.adviceHeader)
        relationshipAdviceText = view.findViewById(R.id.relationshipAdviceText)
        adviceArrow = view.findViewById(R.id.adviceArrow)
    }
    
    /**
     * 设置雷达图
     */
    private fun setupRadarChart() {
        // Without a chart the radar is left untouched and nothing is reported here, because
        // loadAnalysisContent reports the missing chart in the cards.
        val currentChart = chart ?: return
        
        // 定义8个维度标签
        val dimensionLabels = listOf("个人性格", "事业发展", "婚姻爱情", "朋友兄弟", "子女", "财运财富", "父母", "健康")
        
        // 计算各维度比例（0-100）
        val dimensionAnalysis = DimensionProportionAnalyzer.analyzeDimensionProportion(
            currentChart, null, emptyList()
        )
        
        // 准备雷达图数据点
        val mainEntries = ArrayList<RadarEntry>()
        // Entries are added in label order, so entry index i on the x axis maps back to
        // dimensionLabels[i] in the formatter below.
        for (dimension in dimensionLabels) {
            // A dimension missing from the map plots as 0. Weights are scaled by 100, so a weight
            // of 0.25 becomes a vertex value of 25.
            val percentage = (dimensionAnalysis.dimensionWeights[dimension] ?: 0.0)
            mainEntries.add(RadarEntry((percentage * 100).toFloat()))
        }
        
        // 创建数据集
        val mainDataSet = RadarDataSet(mainEntries, "")
        mainDataSet.color = Color.parseColor("#F4CE98")
        mainDataSet.setFillColor(Color.parseColor("#F4CE98"))
        mainDataSet.setDrawFilled(true)
        mainDataSet.fillAlpha = 80
        mainDataSet.lineWidth = 3f
        mainDataSet.isDrawHighlightCircleEnabled = true
        mainDataSet.setDrawHighlightIndicators(false)
        
        val radarData = RadarData(mainDataSet)
        // Values are hidden both by a zero text size and by turning them off. The y labels are
        // hidden too, so only the shape and the dimension names show.
        radarData.setValueTextSize(0f)
        radarData.setDrawValues(false)
        
        radarChart.data = radarData
        radarChart.description.isEnabled = false
        radarChart.webLineWidth = 1f
        radarChart.webColor = Color.LTGRAY
        radarChart.webLineWidthInner = 1f * 0.5f
        radarChart.webColorInner = Color.LTGRAY
        radarChart.webAlpha = 100
        
        // X轴（各维度标签）
        val xAxis = radarChart.xAxis
        xAxis.textSize = 12f
        xAxis.yOffset = 10f
        xAxis.xOffset = 0f
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // The axis passes entry indices as floats, so 3.0 maps to the fourth label. Any
                // index past the end of the list gets an empty label instead of throwing.
                return if (value.toInt() < dimensionLabels.size) {
                    dimensionLabels[value.toInt()]
                } else {
                    ""
                }
            }
        }
        xAxis.textColor = Color.BLACK
        
        // Y轴（百分比）
        val yAxis = radarChart.yAxis
        // The y labels are hidden below, but this step count still sets the axis entries that the
        // radar web draws as its inner rings.
        yAxis.setLabelCount(5, false)
        yAxis.textSize = 10f
        yAxis.axisMinimum = 0f
        
        // 动态计算Y轴最大值
        val allValues = mainEntries.map { it.value }
        val maxDataValue = allValues.maxOrNull() ?: 20f
        // This leaves 20% headroom above the largest vertex, with a floor of 20. A peak of 40
        // gives a maximum of 48. A peak of 10 gives 12, which is raised to 20, so small values
        // don't stretch to fill the whole web.
        val calculatedMax = maxDataValue * 1.2f
        yAxis.axisMaximum = kotlin.math.max(20f, calculatedMax)
        yAxis.setDrawLabels(false)
        
        // 隐藏图例
        val legend = radarChart.legend
        legend.isEnabled = false
        
        // 动画效果
        radarChart.animateXY(1000, 1000)
        // Forces a redraw so the new data and axis settings take effect.
        radarChart.invalidate()
    }
    
    /**
     * 设置三个可折叠卡片的点击事件
     */
    private fun setupCollapsibleCards() {
        // 人际交往模式卡片
        interpersonalHeader.setOnClickListener {
            // Each header toggles only its own body and arrow. The cards are independent, so
            // several can be open at once.
            toggleCard(interpersonalPatternText, interpersonalArrow)
        }
        
        // 朋友和竞争者卡片
        friendHeader.setOnClickListener {
            toggleCard(friendCompetitorText, friendArrow)
        }
        
        // 大运社交机会卡片
        adviceHeader.setOnClickListener {
            toggleCard(relationshipAdviceText, adviceArrow)
        }
    }
    
    /**
     * 切换卡片展开/收起状态
     */
    private fun toggleCard(contentView: TextView, arrowView: ImageView) {
        // Any state other than VISIBLE, including INVISIBLE, counts as collapsed, so a click opens
        // the card. The arrow image is swapped to match.
        if (contentView.visibility == View.VISIBLE) {
            // 收起
            contentView.visibility = View.GONE
            arrowView.setImageResource(R.drawable.arrow3x)
        } else {
            // 展开
            contentView.visibility = View.VISIBLE
            arrowView.setImageResource(R.drawable.uparrow3x)
        }
    }
    
    /**
     * 加载分析内容
     */
    private fun loadAnalysisContent() {
        // A null chart puts the same message in all three cards and skips the analyzer entirely.
        val currentChart = chart
        if (currentChart == null) {
            val errorMessage = "命盘数据不完整，无法分析"
            interpersonalPatternText.text = errorMessage
            friendCompetitorText.text = errorMessage
            relationshipAdviceText.text = errorMessage
            return
        }
        
        // Only a failure inside analyze itself reaches this catch, because each display method
        // catches its own errors. In that case all three cards show the retry message.
        try {
            // 获取人际关系分析结果
            val socialAnalysis: SocialAnalysis = BaziSocialAnalyzer.analyze(currentChart)
            
            // 一、人际交往模式（含社交能力、关系模式、贵人机遇）
            displaySocialAbility(socialAnalysis)
            
            // 二、朋友和竞争者（含社交圈层、风险预警、社交策略）
            displaySocialCircleAndStrategy(socialAnalysis)
            
            // 三、大运社交机会
            displaySocialGuidance(socialAnalysis)
            
        } catch (e: Exception) {
            Log.e(TAG, "人际关系分析时发生错误", e)
            val errorMessage = "分析过程中发生错误，请稍后重试"
            interpersonalPatternText.text = errorMessage
            friendCompetitorText.text = errorMessage
            relationshipAdviceText.text = errorMessage
        }
    }
    
    /**
     * 显示社交能力分析（合并所有内容到人际交往模式）
     */
    private fun displaySocialAbility(socialAnalysis: SocialAnalysis) {
        // A failure while building this text replaces only this card's content with its own
        // fallback. The other two cards keep whatever was written to them.
        try {
            val text = StringBuilder()
            
            // 1. 社交能力评估
            val ability = socialAnalysis.socialAbility
            text.append("🌟 社交能力剖析：\n")
            text.append("表达能力：${ability.expression}\n")
            text.append("个人魅力：${ability.charisma}\n")
            text.append("社交规模：${ability.networkSize}\n")
            text.append("关系深度：${ability.depth}\n\n")
            
            // 2. 人际关系模式
            text.append("🔍 关系模式识别：\n")
            // Each pattern and each noble-people entry becomes one indented line. An empty list
            // leaves just the heading.
            for (pattern in socialAnalysis.relationshipPatterns) {
                text.append("  - $pattern\n")
            }
            text.append("\n")
            
            // 3. 贵人机遇
            text.append("✨ 贵人机遇：\n")
            for (people in socialAnalysis.noblePeople) {
                text.append("  - $people\n")
            }
            
            interpersonalPatternText.text = text.toString()
            
        } catch (e: Exception) {
            Log.e(TAG, "显示人际交往模式时发生错误", e)
            interpersonalPatternText.text = "人际交往模式分析暂时无法显示"
        }
    }
    
    /**
     * 显示社交圈层和策略分析
     */
    private fun displaySocialCircleAndStrategy(socialAnalysis: SocialAnalysis) {
        // Same isolation as the first card: an error here only replaces the friends and
        // competitors card text.
        try {
            val text = StringBuilder()
            
            // 1. 社交圈层分析
            val circle = socialAnalysis.socialCircle
            text.append("🎯 社交圈层分析：\n")
            text.append("主要领域：${circle.primaryField}\n")
            text.append("次要领域：${circle.secondaryField}\n")
            // Characteristics follow the two field lines as indented bullets. An empty list adds
            // nothing between the fields and the blank line.
            for (characteristic in circle.circleCharacteristics) {
                text.append("  - $characteristic\n")
            }
            text.append("\n")
            
            // 2. 风险预警
            text.append("⚠️ 风险预警：\n")
            for (warning in socialAnalysis.riskWarnings) {
                text.append("  - $warning\n")
            }
            text.append("\n")
            
            // 3. 社交策略
            val strategy = socialAnalysis.strategy
            text.append("🎯 社交策略：\n")
            text.append("核心理念：${strategy.core}\n")
            text.append("人脉建设：${strategy.networkBuilding}\n")
            text.append("冲突管理：${strategy.conflictResolution}\n")
            text.append("机遇聚焦：${strategy.opportunityFocus}\n")
            
            friendCompetitorText.text = text.toString()
            
        } catch (e: Exception) {
            Log.e(TAG, "显示社交圈层和策略分析时发生错误", e)
            friendCompetitorText.text = "社交圈层和策略分析暂时无法显示"
        }
    }
    
    /**
     * 显示大运社交机会
     */
    private fun displaySocialGuidance(socialAnalysis: SocialAnalysis) {
        // Same isolation again: an error here only replaces the advice card text.
        try {
            val text = StringBuilder()
            
            // With cycle data, each SocialCycle gets a four-line block. With none, the card is
            // built from strategy, ability and warnings instead, so it always gets some content.
            if (socialAnalysis.fortuneGuidance.isNotEmpty()) {
                for (guidance: SocialCycle in socialAnalysis.fortuneGuidance) {
                    text.append("📅 ${guidance.period} (${guidance.element}运)：\n")
                    text.append("趋势：${guidance.socialTrend}\n")
                    text.append("机遇：${guidance.keyOpportunities}\n")
                    text.append("注意：${guidance.warnings}\n\n")
                }
            } else {
                // 如果没有大运数据，提供综合社交建议
                text.append("💡 社交发展总体建议：\n\n")
                
                val strategy = socialAnalysis.strategy
                text.append("🎯 核心策略：\n")
                text.append("• ${strategy.core}\n")
                text.append("• ${strategy.networkBuilding}\n")
                text.append("• ${strategy.conflictResolution}\n")
                text.append("• ${strategy.opportunityFocus}\n\n")
                
                val ability = socialAnalysis.socialAbility
                text.append("💪 能力提升建议：\n")
                // substringAfter keeps the text after the first full-width colon, so "A：B" gives
                // "B". A value without that colon is kept whole.
                text.append("• 表达能力：继续发挥您的${ability.expression.substringAfter("：")}\n")
                text.append("• 个人魅力：保持您的${ability.charisma.substringAfter("：")}\n")
                text.append("• 社交规模：适合您的${ability.networkSize.substringAfter("：")}\n")
                text.append("• 关系深度：发展您的${ability.depth.substringAfter("：")}\n\n")
                
                // The risk heading appears only when there is at least one warning. Each warning
                // is cut after its first full-width colon, the same way as the ability lines.
                if (socialAnalysis.riskWarnings.isNotEmpty()) {
                    text.append("⚠️ 风险防范：\n")
                    for (warning in socialAnalysis.riskWarnings) {
                        text.append("• ${warning.substringAfter("：")}\n")
                    }
                }
            }
            
            relationshipAdviceText.text = text.toString()
            
        } catch (e: Exception) {
            Log.e(TAG, "显示大运社交指引时发生错误", e)
            relationshipAdviceText.text = "大运社交指引暂时无法显示"
        }
    }
    
    /**
     * 更新命盘数据，视图已创建时重新绘制雷达图并加载分析内容
     */
    fun updateChart(newChart: BaziChart) {
        // The chart is stored even before the view exists, so onViewCreated finds it and does not
        // fall back to the arguments.
        this.chart = newChart
        // The lateinit views exist only after onViewCreated. Redrawing before then would throw,
        // so an early update only stores the chart, and onViewCreated loads it later.
        if (this::interpersonalPatternText.isInitialized) {
            // Redrawing replaces the radar data and rewrites all three cards. Whether each card is
            // open or closed is unchanged, because that state lives only in the views' visibility.
            setupRadarChart()
            loadAnalysisContent()
        }
    }
}
