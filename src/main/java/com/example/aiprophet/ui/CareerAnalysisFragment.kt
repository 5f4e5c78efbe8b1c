/*
 * Shows a career reading for one BaziChart as an eight-axis radar chart and four collapsible text
 * cards. The chart comes in through newInstance or, after the system re-creates the fragment, from
 * its arguments Bundle. onViewCreated binds the views, draws the radar from
 * DimensionProportionAnalyzer weights, collapses the cards and then fills them from
 * CareerAnalyzer. If the chart is missing or the analysis throws, the first card gets an error
 * text. If drawing the radar throws, the radar is left as it was.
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
import com.example.aiprophet.R
import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.BaziElement
import com.example.aiprophet.model.CareerAnalysis
import com.example.aiprophet.model.CareerAnalyzer
import com.example.aiprophet.model.DayMasterCareer
import com.example.aiprophet.model.DimensionProportionAnalyzer
import com.example.aiprophet.model.ElementBalance
import com.example.aiprophet.model.GodTypeCareer
import com.example.aiprophet.model.YouthCareer
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

class CareerAnalysisFragment : Fragment() {

    /**
     * Null until newInstance sets it or onViewCreated restores it from arguments. The radar and
     * the cards both stop early while it is null.
     */
    private var chart: BaziChart? = null

    companion object {
        /**
         * Bundle key under which newInstance stores the parcelable chart and onViewCreated reads
         * it back.
         */
        private const val ARG_CHART = "chart"

        fun newInstance(chart: BaziChart): CareerAnalysisFragment {
            val fragment = CareerAnalysisFragment()
            // The chart is also put in the arguments Bundle, so a fragment the system re-creates
            // through the no-argument constructor reads it back in onViewCreated.
            fragment.chart = chart
            fragment.arguments = Bundle().apply { putParcelable(ARG_CHART, chart) }
            return fragment
        }
    }

    // UI组件
    private lateinit var radarChart: RadarChart

    // 可点击的LinearLayout
    private lateinit var headerDayMaster: LinearLayout
    /**
     * Each header toggles the TextView and arrow with the matching name. All of these lateinit
     * views throw if they are read before initViews assigns them.
     */
    private lateinit var headerGodType: LinearLayout
    private lateinit var headerElementBalance: LinearLayout
    private lateinit var headerYouthCareer: LinearLayout

    // TextView显示内容
    private lateinit var dayMasterCareerText: TextView
    private lateinit var godTypeCareerText: TextView
    private lateinit var elementBalanceText: TextView
    private lateinit var youthCareerText: TextView

    // 箭头图标
    private lateinit var arrowDayMaster: ImageView
    private lateinit var arrowGodType: ImageView
    private lateinit var arrowElementBalance: ImageView
    private lateinit var arrowYouthCareer: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_career_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 系统重建的Fragment只保留了arguments，从中取回命盘
        if (chart == null) chart = arguments?.getParcelable(ARG_CHART)

        // initViews must run first, because the three later steps read the lateinit views.
        // Collapsing the cards before they are filled means they always open closed, whatever text
        // they end up holding.
        initViews(view)
        setupRadarChart()
        setupCollapsibleCards()
        loadAnalysisContent()
    }

    /**
     * Only stores the chart. It is read the next time onViewCreated runs, and the radar and cards
     * already on screen are not redrawn here.
     */
    fun updateChart(newChart: BaziChart) {
        chart = newChart
    }

    private fun initViews(view: View) {
        // 初始化雷达图
        radarChart = view.findViewById(R.id.radarChart)

        // 初始化TextView
        dayMasterCareerText = view.findViewById(R.id.dayMasterCareerText)
        godTypeCareerText = view.findViewById(R.id.godTypeCareerText)
        elementBalanceText = view.findViewById(R.id.elementBalanceText)
        youthCareerText = view.findViewById(R.id.youthCareerText)

        // 初始化可点击的Header
        headerDayMaster = view.findViewById(R.id.headerDayMaster)
        headerGodType = view.findViewById(R.id.headerGodType)
        headerElementBalance = view.findViewById(R.id.headerElementBalance)
        headerYouthCareer = view.findViewById(R.id.headerYouthCareer)

        // 初始化箭头图标
        arrowDayMaster = view.findViewById(R.id.arrowDayMaster)
        arrowGodType = view.findViewById(R.id.arrowGodType)
        arrowElementBalance = view.findViewById(R.id.arrowElementBalance)
        arrowYouthCareer = view.findViewById(R.id.arrowYouthCareer)
    }

    /**
     * A null chart and any exception thrown while analysing or formatting both end in the same
     * error text, so a bad chart cannot crash the fragment here.
     */
    private fun loadAnalysisContent() {
        val currentChart = chart ?: run {
            showErrorMessage()
            return
        }

        try {
            // 调用职业分析逻辑
            val analysis = CareerAnalyzer.analyzeCareer(currentChart)

            // 显示各个分析结果
            displayAnalysis(analysis)

        } catch (e: Exception) {
            showErrorMessage()
        }
    }

    /**
     * Each of the four CareerAnalysis parts fills its own card, and each card's text is replaced
     * as a whole.
     */
    private fun displayAnalysis(analysis: CareerAnalysis) {
        // 日主与职业倾向 - 显示在TextView中
        dayMasterCareerText.text = formatDayMasterCareer(analysis.dayMasterCareer)

        // 十神与职业潜力 - 显示在TextView中
        godTypeCareerText.text = formatGodTypeCareer(analysis.godTypeCareer)

        // 五行平衡与职业稳定性 - 显示在TextView中
        elementBalanceText.text = formatElementBalance(analysis.elementBalance)

        // 月支与青年职业倾向 - 显示在TextView中
        youthCareerText.text = formatYouthCareer(analysis.youthCareer)
    }

    /**
     * Sections are separated by blank lines, and the day master is labelled through
     * getDayMasterName rather than by its raw element.
     */
    private fun formatDayMasterCareer(dayMasterCareer: DayMasterCareer): String {
        return buildString {
            append("📊 日主五行与职业倾向\n\n")
            append("🌟 日主：${getDayMasterName(dayMasterCareer.dayMaster)}\n\n")
            append("💼 职业倾向：\n${dayMasterCareer.careerTendency}\n\n")
            append("🎯 工作风格：\n${dayMasterCareer.workStyle}\n\n")
            append("✨ 优势特质：\n${dayMasterCareer.advantages}\n\n")
            append("⚠️ 挑战与注意：\n${dayMasterCareer.challenges}\n\n")
            append("💡 发展建议：\n${dayMasterCareer.suggestions}\n")
        }
    }

    /**
     * With no primary god types the card holds only its title line. Each entry is tagged 喜用 when
     * isFavorable is true and 忌神 otherwise.
     */
    private fun formatGodTypeCareer(godTypeCareer: GodTypeCareer): String {
        val builder = StringBuilder()
        builder.append("🎭 十神与职业潜力\n\n")

        if (godTypeCareer.primaryGodTypes.isNotEmpty()) {
            godTypeCareer.primaryGodTypes.forEach { detail ->
                builder.append("🔸 ${detail.godType.chineseName}（${if (detail.isFavorable) "喜用" else "忌神"}）\n")
                builder.append("职业潜力：${detail.careerPotential}\n\n")
                builder.append("工作风格：${detail.workStyle}\n\n")
                builder.append("挑战：${detail.challenges}\n\n")
                builder.append("建议：${detail.suggestions}\n\n")
            }
        }

        return builder.toString()
    }

    /**
     * The strong and weak sections appear only when their lists are non-empty. Each entry is
     * labelled with the element character plus 旺 or 弱; a strong FIRE, for example, shows as "•
     * 火旺".
     */
    private fun formatElementBalance(elementBalance: ElementBalance): String {
        return buildString {
            append("⚖️ 五行平衡与职业稳定性\n\n")
            append("📊 平衡状态：${elementBalance.balanceStatus}\n\n")

            if (elementBalance.strongElements.isNotEmpty()) {
                append("🔥 五行偏旺：\n")
                elementBalance.strongElements.forEach { impact ->
                    append("• ${getElementName(impact.element)}旺\n")
                    append("  影响：${impact.careerImpact}\n")
                    append("  建议：${impact.suggestions}\n\n")
                }
            }

            if (elementBalance.weakElements.isNotEmpty()) {
                append("💧 五行偏弱：\n")
                elementBalance.weakElements.forEach { impact ->
                    append("• ${getElementName(impact.element)}弱\n")
                    append("  影响：${impact.careerImpact}\n")
                    append("  建议：${impact.suggestions}\n\n")
                }
            }
        }
    }

    /**
     * Shows the month branch's chinese name followed by the youthTendency text unchanged.
     */
    private fun formatYouthCareer(youthCareer: YouthCareer): String {
        return buildString {
            append("🌱 月支与青年职业倾向\n\n")
            append("📅 月支：${youthCareer.monthBranch.chinese}\n\n")
            append("${youthCareer.youthTendency}\n\n")
        }
    }

    /**
     * Falls back to the yang stem of the element when the chart is null or its day master's
     * element differs. With no chart, WATER gives 壬水; with a chart whose day master is water, that
     * stem's own character is followed by 水.
     */
    private fun getDayMasterName(element: BaziElement): String {
        // 日主取命盘自身的天干（阴干不显示成同五行的阳干）
        chart?.dayMaster?.takeIf { it.element == element }?.let { return it.chinese + getElementName(element) }
        return when (element) {
            BaziElement.WOOD -> "甲木"
            BaziElement.FIRE -> "丙火"
            BaziElement.EARTH -> "戊土"
            BaziElement.METAL -> "庚金"
            BaziElement.WATER -> "壬水"
        }
    }

    /**
     * Maps each element to one character, used both in the day master label and in the strong and
     * weak element lists.
     */
    private fun getElementName(element: BaziElement): String {
        return when (element) {
            BaziElement.WOOD -> "木"
            BaziElement.FIRE -> "火"
            BaziElement.EARTH -> "土"
            BaziElement.METAL -> "金"
            BaziElement.WATER -> "水"
        }
    }

    /**
     * Returns without touching the view when there is no chart. The order of dimensionLabels sets
     * the order of the radar axes, and the X axis formatter reads the same list by index.
     */
    private fun setupRadarChart() {
        if (chart == null) return
        val dimensionLabels = listOf("个人性格", "事业发展", "婚姻爱情", "朋友兄弟", "子女", "财运财富", "父母", "健康")
        // Weights are looked up by the Chinese label, so a label missing from dimensionWeights
        // plots as 0. Each weight is scaled by 100, so 0.18 becomes 18f. Any exception leaves the
        // chart unconfigured.
        try {
            // 获取各维度占比分析
            val dimensionAnalysis = DimensionProportionAnalyzer.analyzeDimensionProportion(
                chart!!,
                null,
                emptyList()
            )
            // 提取各维度的百分比数值
            val dimensionValues = dimensionLabels.map { label ->
                (100 * (dimensionAnalysis.dimensionWeights[label] ?: 0.0)).toFloat()
            }
            // 创建雷达图数据条目
            val entries = dimensionValues.map { RadarEntry(it) }
            // 创建数据集，使用指定颜色
            val dataSet = RadarDataSet(entries, "").apply {
                // Line and fill share one colour. A fillAlpha of 80 out of 255 keeps the filled
                // area translucent so the web lines show through.
                color = Color.parseColor("#F4CE98") // 线条颜色
                fillColor = Color.parseColor("#F4CE98") // 填充颜色
                setDrawFilled(true) // 启用填充
                fillAlpha = 80 // 填充透明度
                lineWidth = 3f // 线条宽度
                setDrawHighlightCircleEnabled(true)
                setDrawHighlightIndicators(false)
            }
            // 创建雷达图数据
            val data = RadarData(dataSet).apply {
                // 关键：完全隐藏雷达图上的数值显示
                setValueTextSize(0f)
                // Values are hidden twice: by a zero text size and by turning value drawing off.
                setDrawValues(false)
            }
            // 设置雷达图数据
            radarChart.data = data
            // 配置雷达图样式
            radarChart.apply {
                // Only the outer and inner web lines are styled here; data colours come from the
                // data set above.
                description.isEnabled = false // 关闭描述
                webLineWidth = 1f // 网格线宽度
                webColor = Color.LTGRAY // 网格线颜色
                webLineWidthInner = 0.5f // 内网格线宽度
                webColorInner = Color.LTGRAY // 内网格线颜色
                webAlpha = 100 // 网格线透明度
            }
            // 配置X轴（显示维度标签）
            radarChart.xAxis.apply {
                textSize = 12f
                yOffset = 10f
                xOffset = 0f
                // 按索引显示维度标签
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Indexes past the eight labels get an empty string, so any extra axis
                        // position stays unlabelled.
                        return if (value.toInt() < dimensionLabels.size) dimensionLabels[value.toInt()] else ""
                    }
                }
                textColor = Color.BLACK
            }
            // 配置Y轴（刻度）
            radarChart.yAxis.apply {
                // Asks for five tick positions without forcing them, and these ticks shape the web
                // rings.
                setLabelCount(5, false) // 显示5个刻度
                textSize = 10f
                // The maximum set next is 1.2 times the largest value but never below 20. A peak
                // of 30 gives 36, while any peak under about 16.7 keeps the scale at 20, so small
                // values do not fill the chart.
                axisMinimum = 0f
                // 根据数据动态设置最大值，确保能完全显示
                axisMaximum = maxOf(20f, (entries.maxOfOrNull { it.value } ?: 20f) * 1.2f)
                setDrawLabels(false) // 隐藏Y轴标签，避免干扰
            }
            // 图例设置
            radarChart.legend.isEnabled = false // 隐藏图例
            // 动画效果
            radarChart.animateXY(1000, 1000)
            // 刷新图表
            radarChart.invalidate()
        } catch (e: Exception) {
            // 图表配置失败时保持原样
        }
    }

    // 可折叠卡片逻辑
    private fun setupCollapsibleCards() {
        // 设置卡片点击事件
        headerDayMaster.setOnClickListener {
            // Each header only flips its own card, so any number of cards can be open at once.
            toggleCard(dayMasterCareerText, arrowDayMaster)
        }
        headerGodType.setOnClickListener {
            toggleCard(godTypeCareerText, arrowGodType)
        }
        headerElementBalance.setOnClickListener {
            toggleCard(elementBalanceText, arrowElementBalance)
        }
        headerYouthCareer.setOnClickListener {
            toggleCard(youthCareerText, arrowYouthCareer)
        }
        // 初始状态：所有卡片都是收缩的
        dayMasterCareerText.visibility = View.GONE
        // All cards start collapsed with the down arrow, matching the branch toggleCard treats as
        // closed.
        godTypeCareerText.visibility = View.GONE
        elementBalanceText.visibility = View.GONE
        youthCareerText.visibility = View.GONE
        // 初始化箭头图标为向下状态
        arrowDayMaster.setImageResource(R.drawable.arrow3x)
        arrowGodType.setImageResource(R.drawable.arrow3x)
        arrowElementBalance.setImageResource(R.drawable.arrow3x)
        arrowYouthCareer.setImageResource(R.drawable.arrow3x)
    }

    // 卡片展开/收起切换方法
    private fun toggleCard(contentView: TextView, arrowView: ImageView) {
        // Any state other than VISIBLE, GONE included, counts as collapsed and expands on the next
        // tap.
        if (contentView.visibility == View.VISIBLE) {
            // 当前是展开状态，切换为收缩
            contentView.visibility = View.GONE
            arrowView.setImageResource(R.drawable.arrow3x)
        } else {
            // 当前是收缩状态，切换为展开
            contentView.visibility = View.VISIBLE
            arrowView.setImageResource(R.drawable.uparrow3x)
        }
    }

    /**
     * Only the first card carries the message and the other three are blanked. Because cards start
     * collapsed, the message shows once the first card is opened.
     */
    private fun showErrorMessage() {
        dayMasterCareerText.text = "数据加载失败，请重试"
        godTypeCareerText.text = ""
        elementBalanceText.text = ""
        youthCareerText.text = ""
    }
}
