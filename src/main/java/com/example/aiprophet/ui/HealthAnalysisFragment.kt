/*
 * Shows a health reading of a BaziChart taken from the activity-scoped ChartViewModel. Each
 * non-null chart the observer receives redraws an eight-axis radar of dimension weights and runs
 * HealthAnalyzer, whose result is written as text into seven cards. If the analysis or display
 * throws, every card gets the same error text instead. Each card's header toggles its text view
 * between shown and hidden and swaps the arrow icon. onViewCreated must bind the views in
 * initViews before the radar setup and click listeners run, because both read the lateinit fields.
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
import com.example.aiprophet.model.DimensionProportionAnalyzer
import com.example.aiprophet.model.HealthAnalysis
import com.example.aiprophet.service.HealthAnalyzer
import com.example.aiprophet.viewmodel.ChartViewModel
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * 八字健康分析碎片
 * 负责显示八字命盘的健康分析，包括五行平衡、十神健康、特殊关系、日主生命力、大运流年影响、健康建议和十神的健康提醒
 */
class HealthAnalysisFragment : Fragment() {

    /**
     * Rebuilt in full by setupRadarChart on every call, so no radar state carries over between
     * charts.
     */
    private lateinit var radarChart: RadarChart

    // 健康分析相关UI元素
    private lateinit var elementBalanceText: TextView
    /**
     * These lateinit text views serve only as the collapse targets in setupCollapsibleCards;
     * displayHealthAnalysis and displayErrorMessage look the same ids up again on the current
     * view.
     */
    private lateinit var shiShenHealthText: TextView
    private lateinit var specialRelationshipsText: TextView
    private lateinit var dayMasterVitalityText: TextView
    private lateinit var luckImpactText: TextView
    private lateinit var healthAdviceText: TextView
    private lateinit var shiShenTipsText: TextView

    // 可折叠卡片的Header和箭头
    private lateinit var headerElementBalance: LinearLayout
    /**
     * Each header/arrow pair matches one text view above; toggleCard needs the arrow to reflect
     * that text view's visibility.
     */
    private lateinit var arrowElementBalance: ImageView
    private lateinit var headerShiShenHealth: LinearLayout
    private lateinit var arrowShiShenHealth: ImageView
    private lateinit var headerSpecialRelationships: LinearLayout
    private lateinit var arrowSpecialRelationships: ImageView
    private lateinit var headerDayMasterVitality: LinearLayout
    private lateinit var arrowDayMasterVitality: ImageView
    private lateinit var headerLuckImpact: LinearLayout
    private lateinit var arrowLuckImpact: ImageView
    private lateinit var headerHealthAdvice: LinearLayout
    private lateinit var arrowHealthAdvice: ImageView
    private lateinit var headerShiShenTips: LinearLayout
    private lateinit var arrowShiShenTips: ImageView

    /**
     * Shared with the host activity, so any screen of that activity that changes the current chart
     * also updates this fragment.
     */
    private val chartViewModel: ChartViewModel by activityViewModels()
    /**
     * A single analyzer instance is reused for every chart the observer delivers.
     */
    private val healthAnalyzer = HealthAnalyzer()

    /**
     * 创建碎片的视图
     * @param inflater 布局填充器
     * @param container 父容器
     * @param savedInstanceState 保存的实例状态
     * @return 创建的视图
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_health_analysis, container, false)
    }

    /**
     * 视图创建完成后的回调
     * 初始化视图并设置观察者
     * @param view 视图
     * @param savedInstanceState 保存的实例状态
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first: setupRadarChart and setupCollapsibleCards dereference the lateinit
        // views, and calling them before binding would throw UninitializedPropertyAccessException.
        initViews(view)
        // The radar is built from the chart value present at this moment; later emissions from the
        // observer redraw it along with the text cards.
        setupRadarChart()
        setupCollapsibleCards()
        // LiveData sends the current value to a new observer, so a chart already present triggers
        // a second radar build and the first analysis right away.
        observeBaziData()
    }

    /**
     * 初始化视图
     * @param view 视图
     */
    private fun initViews(view: View) {
        // 初始化雷达图
        radarChart = view.findViewById(R.id.radarChart)

        // 初始化健康分析相关UI元素
        elementBalanceText = view.findViewById(R.id.elementBalanceText)
        shiShenHealthText = view.findViewById(R.id.shiShenHealthText)
        specialRelationshipsText = view.findViewById(R.id.specialRelationshipsText)
        dayMasterVitalityText = view.findViewById(R.id.dayMasterVitalityText)
        luckImpactText = view.findViewById(R.id.luckImpactText)
        healthAdviceText = view.findViewById(R.id.healthAdviceText)
        shiShenTipsText = view.findViewById(R.id.shiShenTipsText)

        // 初始化可折叠卡片的Header和箭头
        headerElementBalance = view.findViewById(R.id.headerElementBalance)
        arrowElementBalance = view.findViewById(R.id.arrowElementBalance)
        headerShiShenHealth = view.findViewById(R.id.headerShiShenHealth)
        arrowShiShenHealth = view.findViewById(R.id.arrowShiShenHealth)
        headerSpecialRelationships = view.findViewById(R.id.headerSpecialRelationships)
        arrowSpecialRelationships = view.findViewById(R.id.arrowSpecialRelationships)
        headerDayMasterVitality = view.findViewById(R.id.headerDayMasterVitality)
        arrowDayMasterVitality = view.findViewById(R.id.arrowDayMasterVitality)
        headerLuckImpact = view.findViewById(R.id.headerLuckImpact)
        arrowLuckImpact = view.findViewById(R.id.arrowLuckImpact)
        headerHealthAdvice = view.findViewById(R.id.headerHealthAdvice)
        arrowHealthAdvice = view.findViewById(R.id.arrowHealthAdvice)
        headerShiShenTips = view.findViewById(R.id.headerShiShenTips)
        arrowShiShenTips = view.findViewById(R.id.arrowShiShenTips)
    }

    /**
     * 观察八字数据变化
     */
    private fun observeBaziData() {
        // Tied to viewLifecycleOwner so updates stop when the view is destroyed and no callback
        // touches a released view.
        chartViewModel.currentChart.observe(viewLifecycleOwner) { baziChart ->
            baziChart?.let {
                setupRadarChart()
                performHealthAnalysis(it)
            }
        }
    }

    /**
     * 执行健康分析
     * @param baziChart 八字命盘
     */
    private fun performHealthAnalysis(baziChart: BaziChart) {
        // Any exception from analyzeHealth or from building the card texts ends in the error
        // display rather than crashing the screen.
        try {
            val healthAnalysis = healthAnalyzer.analyzeHealth(baziChart)

            // 显示健康分析结果
            displayHealthAnalysis(healthAnalysis)

        } catch (e: Exception) {
            displayErrorMessage()
        }
    }

    /**
     * 显示健康分析结果
     * @param analysis 健康分析结果
     */
    private fun displayHealthAnalysis(analysis: HealthAnalysis) {
        // view is null once the view is destroyed, in which case nothing is written.
        view?.let { v ->
            // 显示五行平衡分析
            v.findViewById<TextView>(R.id.elementBalanceText)?.let { textView ->
                textView.text = buildString {
                    append("五行分布:\n")
                    append(analysis.elementBalance.distribution)
                    append("\n\n失衡分析:\n")
                    append(analysis.elementBalance.imbalanceAnalysis)
                    append("\n\n健康影响:\n")
                    append(analysis.elementBalance.healthImpact)
                }
            }

            // 显示十神健康分析
            v.findViewById<TextView>(R.id.shiShenHealthText)?.let { textView ->
                textView.text = buildString {
                    append("健康优势:\n")
                    // Each list becomes one item per line; an empty list leaves just the heading
                    // followed by a blank section.
                    append(analysis.shiShenHealth.strengths.joinToString("\n"))
                    append("\n\n注意事项:\n")
                    append(analysis.shiShenHealth.weaknesses.joinToString("\n"))
                }
            }

            // 显示特殊关系分析
            v.findViewById<TextView>(R.id.specialRelationshipsText)?.let { textView ->
                textView.text = buildString {
                    append("地支关系:\n")
                    append(analysis.specialRelationships.relationships.joinToString("\n"))
                    append("\n\n健康警告:\n")
                    append(analysis.specialRelationships.healthWarnings.joinToString("\n"))
                }
            }

            // 显示日主生命力分析
            v.findViewById<TextView>(R.id.dayMasterVitalityText)?.let { textView ->
                textView.text = buildString {
                    append("日主强弱分析:\n")
                    append(analysis.dayMasterVitality.strengthAnalysis)
                    append("\n\n整体活力分析:\n")
                    append(analysis.dayMasterVitality.vitalityAnalysis)
                }
            }

            // 显示大运流年影响
            v.findViewById<TextView>(R.id.luckImpactText)?.let { textView ->
                textView.text = buildString {
                    append("当前大运:\n")
                    append(analysis.luckImpact.currentLuck)
                    append("\n\n流年影响:\n")
                    append(analysis.luckImpact.yearlyImpact)
                    append("\n\n季节建议:\n")
                    append(analysis.luckImpact.warnings.joinToString("\n"))
                }
            }

            // 显示健康建议
            v.findViewById<TextView>(R.id.healthAdviceText)?.let { textView ->
                textView.text = buildString {
                    append("饮食建议:\n")
                    append(analysis.healthAdvice.diet)
                    append("\n\n运动建议:\n")
                    append(analysis.healthAdvice.exercise)
                    append("\n\n生活方式:\n")
                    append(analysis.healthAdvice.lifestyle)
                    append("\n\n预防措施:\n")
                    append(analysis.healthAdvice.prevention)
                }
            }

            // 显示十神健康提醒
            v.findViewById<TextView>(R.id.shiShenTipsText)?.let { textView ->
                textView.text = analysis.shiShenHealthTips.tips.entries.joinToString("\n") {
                    "${it.key}: ${it.value}"
                }
            }
        }
    }

    /**
     * 显示错误消息
     */
    private fun displayErrorMessage() {
        // All seven cards get the same message, so no partial result from the failed run stays on
        // screen.
        view?.let { v ->
            v.findViewById<TextView>(R.id.elementBalanceText)?.text = "分析出现错误，请重试"
            v.findViewById<TextView>(R.id.shiShenHealthText)?.text = "分析出现错误，请重试"
            v.findViewById<TextView>(R.id.specialRelationshipsText)?.text = "分析出现错误，请重试"
            v.findViewById<TextView>(R.id.dayMasterVitalityText)?.text = "分析出现错误，请重试"
            v.findViewById<TextView>(R.id.luckImpactText)?.text = "分析出现错误，请重试"
            v.findViewById<TextView>(R.id.healthAdviceText)?.text = "分析出现错误，请重试"
            v.findViewById<TextView>(R.id.shiShenTipsText)?.text = "分析出现错误，请重试"
        }
    }

    /**
     * 设置雷达图
     */
    private fun setupRadarChart() {
        // 获取八字数据
        val baziChart = chartViewModel.currentChart.value ?: return

        // 定义维度列表
        val dimensions = listOf("个人性格", "事业发展", "婚姻爱情", "朋友兄弟", "子女", "财运财富", "父母", "健康")

        // 获取各维度权重
        val weights = DimensionProportionAnalyzer.analyzeDimensionProportion(baziChart, null, emptyList())

        // 设置雷达图数据项
        val entries = dimensions.map { dimension ->
            RadarEntry((weights.dimensionWeights[dimension]?.times(100))?.toFloat() ?: 0f)
        }

        val dataSet = RadarDataSet(entries, "")
        dataSet.color = Color.parseColor("#F4CE98")  // 设置线条颜色
        dataSet.fillColor = Color.parseColor("#F4CE98")  // 设置填充颜色
        dataSet.setDrawFilled(true)  // 启用填充
        // Alpha on the 0–255 scale, so the fill is drawn mostly transparent over the web lines.
        dataSet.fillAlpha = 80
        dataSet.lineWidth = 3f
        dataSet.isDrawHighlightCircleEnabled = true
        dataSet.setDrawHighlightIndicators(false)

        val radarData = RadarData(dataSet)
        // Both calls together keep point values off the chart, leaving only the shape and axis
        // labels.
        radarData.setValueTextSize(0f)  // 隐藏数值文本
        radarData.setDrawValues(false)  // 不绘制数值

        radarChart.data = radarData

        // 配置雷达图外观
        radarChart.apply {
            description.isEnabled = false
            webLineWidth = 1f
            webColor = Color.LTGRAY
            webLineWidthInner = 0.5f
            webColorInner = Color.LTGRAY
            webAlpha = 100

            // 设置轴线
            xAxis.apply {
                textSize = 12f
                yOffset = 10f
                xOffset = 0f
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Maps an axis index to its label; an index of 8 or more gets an empty
                        // string instead of throwing.
                        return if (value.toInt() < dimensions.size) dimensions[value.toInt()] else ""
                    }
                }
                textColor = Color.BLACK
            }

            // 设置Y轴
            yAxis.apply {
                // Five web rings, not forced to even label values.
                setLabelCount(5, false)
                textSize = 10f
                axisMinimum = 0f
                // Leaves 20% headroom above the largest point with a floor of 20; for example a
                // maximum of 30 gives 36, while a maximum of 10 gives 12, which is raised to 20.
                // The 20f fallback never applies, since there are always eight entries.
                axisMaximum = maxOf(20f, (entries.maxOfOrNull { it.value } ?: 20f) * 1.2f)
                setDrawLabels(false) // 隐藏Y轴标签
            }

            // 设置图例
            legend.isEnabled = false

            // 设置动画
            animateXY(1000, 1000)
            // Forces a redraw with the new data; the animation also replays on every chart update.
            invalidate()
        }
    }

    /**
     * 设置可折叠卡片
     */
    private fun setupCollapsibleCards() {
        // 设置各个卡片的点击事件
        headerElementBalance.setOnClickListener {
            // Each header toggles only its own card, so cards open and close independently.
            toggleCard(elementBalanceText, arrowElementBalance)
        }
        headerShiShenHealth.setOnClickListener {
            toggleCard(shiShenHealthText, arrowShiShenHealth)
        }
        headerSpecialRelationships.setOnClickListener {
            toggleCard(specialRelationshipsText, arrowSpecialRelationships)
        }
        headerDayMasterVitality.setOnClickListener {
            toggleCard(dayMasterVitalityText, arrowDayMasterVitality)
        }
        headerLuckImpact.setOnClickListener {
            toggleCard(luckImpactText, arrowLuckImpact)
        }
        headerHealthAdvice.setOnClickListener {
            toggleCard(healthAdviceText, arrowHealthAdvice)
        }
        headerShiShenTips.setOnClickListener {
            toggleCard(shiShenTipsText, arrowShiShenTips)
        }
    }

    /**
     * 切换卡片展开/折叠状态
     * @param contentView 内容视图
     * @param arrowView 箭头视图
     */
    private fun toggleCard(contentView: View, arrowView: ImageView) {
        // Anything other than VISIBLE, including INVISIBLE, counts as collapsed and is expanded;
        // the first state comes from the layout.
        if (contentView.visibility == View.VISIBLE) {
            // 折叠
            contentView.visibility = View.GONE
            arrowView.setImageResource(R.drawable.arrow3x) // 向下箭头
        } else {
            // 展开
            contentView.visibility = View.VISIBLE
            arrowView.setImageResource(R.drawable.uparrow3x) // 向上箭头
        }
    }

    /**
     * Provides the factory used to create this fragment.
     */
    companion object {
        /**
         * 创建新的HealthAnalysisFragment实例
         * @param chart 八字命盘
         * @return 新的HealthAnalysisFragment实例
         */
        fun newInstance(chart: BaziChart) = HealthAnalysisFragment()
    }
}
