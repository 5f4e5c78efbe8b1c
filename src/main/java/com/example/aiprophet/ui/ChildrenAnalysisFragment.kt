/*
 * Shows a children-focused fortune reading for the chart held in the activity's shared
 * ChartViewModel. It draws an eight-spoke radar chart of dimension weights from
 * DimensionProportionAnalyzer and fills four collapsible text cards from ChildrenAnalyzer's
 * result. onViewCreated binds the lateinit views, draws the radar, wires the card headers and then
 * observes the chart. Each non-null chart the observer receives redraws the radar and re-runs the
 * analysis. If the analysis or its rendering throws, all four cards show an error message instead.
 */
package com.example.aiprophet.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.example.aiprophet.R
import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.ChildrenAnalysis
import com.example.aiprophet.model.DimensionProportionAnalyzer
import com.example.aiprophet.service.ChildrenAnalyzer
import com.example.aiprophet.viewmodel.ChartViewModel
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * 子女分析Fragment - 显示子女运势详细信息
 */
class ChildrenAnalysisFragment : Fragment() {
    
    /**
     * activityViewModels scopes the view model to the host activity, so this fragment reads
     * whatever chart the activity's view model holds, and any new value set there reaches
     * observeBaziData's observer.
     */
    private val chartViewModel: ChartViewModel by activityViewModels()
    /**
     * One analyzer per fragment instance, called again for every chart the observer delivers.
     */
    private val childrenAnalyzer = ChildrenAnalyzer()
    
    /**
     * Assigned in initViews; setupRadarChart and toggleCard read these, so initViews must run
     * before them or a lateinit access throws UninitializedPropertyAccessException.
     */
    private lateinit var radarChart: RadarChart
    private lateinit var arrowHourPillar: ImageView
    private lateinit var arrowTenGod: ImageView
    private lateinit var arrowDevelopment: ImageView
    private lateinit var arrowEducation: ImageView
    /**
     * Collapsible card bodies whose visibility toggleCard flips; displayChildrenAnalysis writes
     * into the same views by looking their IDs up again.
     */
    private lateinit var contentHourPillar: TextView
    private lateinit var contentTenGod: TextView
    private lateinit var contentDevelopment: TextView
    private lateinit var contentEducation: TextView
    
    companion object {
        /**
         * 创建 ChildrenAnalysisFragment 实例
         */
        fun newInstance(chart: BaziChart): ChildrenAnalysisFragment {
            return ChildrenAnalysisFragment()
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_children_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order of calls below matters: views are bound first, then the radar and click
        // handlers use them, and observing last lets an already loaded chart render onto ready
        // views.
        super.onViewCreated(view, savedInstanceState)
        
        // 初始化视图
        initViews()

        // 设置雷达图
        setupRadarChart()
        
        // 设置可折叠卡片
        setupCollapsibleCards()
        
        // 观察八字数据变化
        observeBaziData()
    }
    
    private fun initViews() {
        // Runs inside onViewCreated, after onCreateView returned a layout, so view is set here.
        view?.let { view ->
            radarChart = view.findViewById(R.id.radarChart)
            arrowHourPillar = view.findViewById(R.id.arrowHourPillar)
            arrowTenGod = view.findViewById(R.id.arrowTenGod)
            arrowDevelopment = view.findViewById(R.id.arrowDevelopment)
            arrowEducation = view.findViewById(R.id.arrowEducation)
            contentHourPillar = view.findViewById(R.id.hourPillarChildrenText)
            contentTenGod = view.findViewById(R.id.tenGodChildrenText)
            contentDevelopment = view.findViewById(R.id.childrenDevelopmentText)
            contentEducation = view.findViewById(R.id.parentChildEducationText)
        }
    }
    
    private fun observeBaziData() {
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and a
        // recreated view registers a fresh one without duplicates.
        chartViewModel.currentChart.observe(viewLifecycleOwner) { baziChart ->
            baziChart?.let { chart ->
                setupRadarChart()
                // Null charts are skipped entirely, leaving the previous radar and card text in
                // place.
                performChildrenAnalysis(chart)
            }
        }
    }
    
    /**
     * 执行子女分析
     */
    private fun performChildrenAnalysis(baziChart: BaziChart) {
        // Any exception from analyzing or from building the card text replaces all four cards with
        // the error text; the radar keeps what setupRadarChart already drew.
        try {
            val childrenAnalysis = childrenAnalyzer.analyzeChildren(baziChart)
            displayChildrenAnalysis(childrenAnalysis)
        } catch (e: Exception) {
            displayErrorMessage()
        }
    }
    
    /**
     * 显示子女分析结果
     */
    private fun displayChildrenAnalysis(analysis: ChildrenAnalysis) {
        // 更新各个卡片内容
        view?.let { view ->
            // 时柱分析
            view.findViewById<TextView>(R.id.hourPillarChildrenText)?.let {
                // appendLine ends each line with a newline, while the final append adds none, so
                // the text has no trailing blank line.
                val content = buildString {
                    appendLine("子女星象分析：")
                    appendLine("儿子星：${analysis.childrenStars.sonStar}")
                    appendLine("儿子星强弱：${analysis.childrenStars.sonStrength}")
                    appendLine()
                    appendLine("子女宫分析：")
                    appendLine("时干特质：${analysis.palaceAnalysis.timeStem}")
                    appendLine("时支特质：${analysis.palaceAnalysis.timeBranch}")
                    appendLine("宫位状况：${analysis.palaceAnalysis.palaceCondition}")
                    // An empty feature list leaves nothing after the colon.
                    append("特殊特征：${analysis.palaceAnalysis.specialFeatures.joinToString(", ")}")
                }
                it.text = content
            }
            
            // 十神分析
            view.findViewById<TextView>(R.id.tenGodChildrenText)?.let {
                val content = buildString {
                    appendLine("子女数量与性别：")
                    appendLine("基本数量：${analysis.quantityEstimate.baseCount}")
                    appendLine("潜在变动：${analysis.quantityEstimate.potentialAddition}")
                    appendLine("性别倾向：${analysis.quantityEstimate.genderTendency}")
                    appendLine()
                    appendLine("子女特质：")
                    // The characteristics block is shown exactly as its toString renders it.
                    append(analysis.childrenCharacteristics.toString())
                }
                it.text = content
            }
            
            // 子女发展
            view.findViewById<TextView>(R.id.childrenDevelopmentText)?.let {
                val content = buildString {
                    appendLine("健康分析：")
                    appendLine("儿子健康：${analysis.healthAnalysis.sonHealth}")
                    appendLine("女儿健康：${analysis.healthAnalysis.daughterHealth}")
                    appendLine("健康警告：${analysis.healthAnalysis.healthWarnings.joinToString(", ")}")
                    appendLine()
                    appendLine("天赋与发展：")
                    appendLine("先天天赋：${analysis.talentDevelopment.innateTalents}")
                    appendLine("教育适性：${analysis.talentDevelopment.educationSuitability}")
                    appendLine("职业倾向：${analysis.talentDevelopment.careerTendency}")
                    appendLine("关键发展期：${analysis.talentDevelopment.keyDevelopmentPeriods.joinToString(", ")}")
                    appendLine()
                    appendLine("教育建议：")
                    append(analysis.educationGuidance)
                }
                it.text = content
            }
            
            // 亲子教育
            view.findViewById<TextView>(R.id.parentChildEducationText)?.let {
                val content = buildString {
                    appendLine("亲子关系：")
                    appendLine("情感纽带：${analysis.parentChildRelationship.emotionalBond}")
                    appendLine("沟通模式：${analysis.parentChildRelationship.communicationStyle}")
                    // The challenge line is written only when there is at least one challenge
                    // area.
                    if (analysis.parentChildRelationship.challengeAreas.isNotEmpty()) {
                        appendLine("挑战领域：${analysis.parentChildRelationship.challengeAreas}")
                    }
                    appendLine()
                    
                    // With no potential challenges the heading is skipped, but the blank line
                    // after it is still added.
                    if (analysis.potentialChallenges.isNotEmpty()) {
                        appendLine("潜在挑战：")
                        appendLine(analysis.potentialChallenges.joinToString("\n"))
                    }
                    appendLine()
                    
                    appendLine("未来发展趋势：")
                    // Each trend adds three lines; an empty list puts the heading directly before
                    // a blank line.
                    analysis.futureTrends.forEach { trend ->
                        appendLine("时期：${trend.period}")
                        appendLine("趋势：${trend.trend}")
                        appendLine("建议：${trend.suggestions}")
                    }
                    appendLine()
                    
                    appendLine("特殊格局：")
                    // An empty pattern list leaves the heading with nothing under it.
                    append(analysis.specialPatterns.joinToString(", "))
                }
                it.text = content
            }
        }
    }
    
    /**
     * 设置雷达图
     */
    private fun setupRadarChart() {
        // This runs from onViewCreated and again for each chart the observer receives. If no chart
        // is loaded yet, it returns before setting data.
        val chart = chartViewModel.currentChart.value ?: return
        
        // 获取8个维度的标签
        val dimensionLabels = listOf(
            "个人性格",
            "事业发展",
            "婚姻爱情",
            "朋友兄弟",
            "子女",
            "财运财富",
            "父母",
            "健康"
        )
        
        // 计算维度比例
        val dimensionAnalysis = DimensionProportionAnalyzer.analyzeDimensionProportion(
            chart = chart,
            currentAge = null,
            luckCycles = emptyList()
        )
        
        // 准备雷达图数据 - 按标签顺序提取各维度权重
        val entries = dimensionLabels.map { label ->
            val weight = dimensionAnalysis.dimensionWeights[label] ?: 0.0
            // Weights are scaled by 100, so 0.25 becomes 25f. A label missing from the weights map
            // gets 0 and sits at the centre. The position in dimensionLabels fixes the spoke
            // index.
            RadarEntry((weight * 100).toFloat())
        }
        
        val dataSet = RadarDataSet(entries, "").apply {
            // 设置颜色为 #F4CE98
            color = Color.parseColor("#F4CE98")
            fillColor = Color.parseColor("#F4CE98")
            setDrawFilled(true)
            // Fill opacity is 80 on the 0–255 scale, so the line stays solid over a translucent
            // fill.
            fillAlpha = 80
            lineWidth = 3f
            setDrawHighlightCircleEnabled(true)
            setDrawHighlightIndicators(false)
        }
        
        val radarData = RadarData(dataSet)
        // Zero text size and disabled value drawing together keep numbers off the spokes.
        radarData.setValueTextSize(0f)  // 不显示数值文字
        radarData.setDrawValues(false)  // 不绘制数值
        
        radarChart.apply {
            data = radarData
            
            description.isEnabled = false
            webLineWidth = 1f
            webColor = Color.LTGRAY
            webLineWidthInner = 0.5f
            webColorInner = Color.LTGRAY
            webAlpha = 100
            
            // 设置X轴（维度标签）
            xAxis.apply {
                textSize = 12f
                yOffset = 10f
                xOffset = 0f
                // The x value is the entry index: 0 gives "个人性格" and 4 gives "子女". An index of 8
                // or more returns an empty label instead of going out of bounds.
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        return if (value.toInt() < dimensionLabels.size) dimensionLabels[value.toInt()] else ""
                    }
                }
                // 设置文字颜色为黑色
                textColor = Color.BLACK
            }
            
            // 设置Y轴
            yAxis.apply {
                setLabelCount(5, false)
                textSize = 10f
                axisMinimum = 0f
                // 动态计算最大值
                val maxValue = entries.maxOfOrNull { it.value } ?: 20f
                // Leaves 20% headroom above the largest point with a floor of 20. A top value of
                // 30 gives an axis maximum of 36, while a top value of 10 gives 20, so small
                // weights do not fill the whole web.
                axisMaximum = maxOf(20f, maxValue * 1.2f)
                // 不显示Y轴标签
                setDrawLabels(false)
            }
            
            // 不显示图例
            legend.isEnabled = false
            
            // The one-second animation replays each time setupRadarChart runs, which includes
            // every chart update.
            animateXY(1000, 1000)
            // Forces a redraw with the newly assigned data and axis settings.
            invalidate()
        }
    }
    
    /**
     * 设置可折叠卡片
     */
    private fun setupCollapsibleCards() {
        // 时柱卡片
        view?.findViewById<LinearLayout>(R.id.headerHourPillar)?.setOnClickListener {
            // Each header toggles only its own body and arrow. The starting visibility comes from
            // the layout.
            toggleCard(contentHourPillar, arrowHourPillar)
        }
        
        // 十神卡片
        view?.findViewById<LinearLayout>(R.id.headerTenGod)?.setOnClickListener {
            toggleCard(contentTenGod, arrowTenGod)
        }
        
        // 子女发展卡片
        view?.findViewById<LinearLayout>(R.id.headerDevelopment)?.setOnClickListener {
            toggleCard(contentDevelopment, arrowDevelopment)
        }
        
        // 亲子教育卡片
        view?.findViewById<LinearLayout>(R.id.headerEducation)?.setOnClickListener {
            toggleCard(contentEducation, arrowEducation)
        }
    }
    
    private fun toggleCard(content: TextView, arrow: ImageView) {
        // Anything other than VISIBLE, including INVISIBLE, counts as collapsed, so a click
        // expands it and shows the up arrow.
        if (content.visibility == View.VISIBLE) {
            content.visibility = View.GONE
            arrow.setImageResource(R.drawable.arrow3x)
        } else {
            content.visibility = View.VISIBLE
            arrow.setImageResource(R.drawable.uparrow3x)
        }
    }
    
    /**
     * 显示错误信息
     */
    private fun displayErrorMessage() {
        // If the view is already gone, nothing is written. Otherwise all four cards get the same
        // message, replacing any earlier analysis text.
        view?.let { view ->
            // 设置默认错误信息
            view.findViewById<TextView>(R.id.hourPillarChildrenText)?.text = "分析出现错误，请重试"
            view.findViewById<TextView>(R.id.tenGodChildrenText)?.text = "分析出现错误，请重试"
            view.findViewById<TextView>(R.id.childrenDevelopmentText)?.text = "分析出现错误，请重试"
            view.findViewById<TextView>(R.id.parentChildEducationText)?.text = "分析出现错误，请重试"
        }
    }
}
