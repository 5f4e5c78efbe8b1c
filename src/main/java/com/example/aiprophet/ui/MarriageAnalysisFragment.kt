/*
 * Turns one chart into a marriage reading, shown as a radar chart plus eight collapsible text
 * cards. The chart reaches the fragment through newInstance or updateChart. onViewCreated runs
 * four steps in a fixed order: initViews, setupRadarChart, setupCollapsibleCards and
 * loadAnalysisContent. The order matters because the later steps use the lateinit views that
 * initViews binds. loadAnalysisContent calls MarriageAnalyzer once and sends each part of the
 * result through its own format method, which builds an HTML string that formatHtmlText turns into
 * styled text. With no chart, every card shows the same error message and the radar chart gets no
 * data.
 */
package com.example.aiprophet.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.aiprophet.R
import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.BestMatchAnalysis
import com.example.aiprophet.model.CriticalAgeAnalysis
import com.example.aiprophet.model.DimensionProportionAnalyzer
import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.MarriageAnalysis
import com.example.aiprophet.model.MarriageAnalyzer
import com.example.aiprophet.model.MarriagePalaceAnalysis
import com.example.aiprophet.model.PeachBlossomAnalysis
import com.example.aiprophet.model.RelationshipAdvice
import com.example.aiprophet.model.SpouseCharacteristics
import com.example.aiprophet.model.SpouseStarAnalysis
import com.example.aiprophet.model.StabilityAnalysis
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.max

/**
 * 男命婚姻分析Fragment
 * 实现8个婚姻分析维度的折叠式展示
 */
class MarriageAnalysisFragment : Fragment() {
    
    // 雷达图
    private lateinit var radarChart: RadarChart
    
    // UI组件
    private lateinit var spouseCharacteristicsText: TextView
    /**
     * Each text view holds one rendered section. Like every lateinit view field here, it stays
     * unset until initViews runs, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var spouseStarAnalysisText: TextView
    private lateinit var peachBlossomAnalysisText: TextView
    private lateinit var marriagePalaceAnalysisText: TextView
    private lateinit var stabilityAnalysisText: TextView
    private lateinit var bestMatchAnalysisText: TextView
    private lateinit var criticalAgeAnalysisText: TextView
    private lateinit var relationshipAdviceText: TextView
    
    // 折叠式UI组件
    private lateinit var spouseCharacteristicsHeader: LinearLayout
    /**
     * Each header and arrow pair is wired to the text view of the same section in setupCardToggle.
     * The header takes the click and the arrow shows the current state.
     */
    private lateinit var spouseCharacteristicsArrow: ImageView
    private lateinit var spouseStarHeader: LinearLayout
    private lateinit var spouseStarArrow: ImageView
    private lateinit var peachBlossomHeader: LinearLayout
    private lateinit var peachBlossomArrow: ImageView
    private lateinit var marriagePalaceHeader: LinearLayout
    private lateinit var marriagePalaceArrow: ImageView
    private lateinit var stabilityHeader: LinearLayout
    private lateinit var stabilityArrow: ImageView
    private lateinit var bestMatchHeader: LinearLayout
    private lateinit var bestMatchArrow: ImageView
    private lateinit var criticalAgeHeader: LinearLayout
    private lateinit var criticalAgeArrow: ImageView
    private lateinit var relationshipAdviceHeader: LinearLayout
    private lateinit var relationshipAdviceArrow: ImageView
    
    // 数据
    protected var chart: BaziChart? = null

    companion object {
        /**
         * The same key is used to write the chart in newInstance and to read it back in
         * onViewCreated, so the two must stay identical.
         */
        private const val ARG_CHART = "chart"

        /**
         * Storing the chart with putParcelable requires BaziChart to be Parcelable, so anything
         * passed here must be able to survive that round trip.
         */
        fun newInstance(chart: BaziChart): MarriageAnalysisFragment {
            return MarriageAnalysisFragment().apply {
                // The chart is also put in the arguments Bundle, so a fragment that the system
                // rebuilds through the no-arg constructor reads it back in onViewCreated.
                updateChart(chart)
                arguments = Bundle().apply { putParcelable(ARG_CHART, chart) }
            }
        }
    }
    
    /**
     * 设置雷达图
     */
    private fun setupRadarChart() {
        // With no chart the method does nothing, and the radar chart keeps whatever data it
        // already had.
        chart?.let { baziChart ->
            val dimensionOrder = listOf("个人性格", "事业发展", "婚姻爱情", "朋友兄弟", "子女", "财运财富", "父母", "健康")
            
            // Weights are looked up by the Chinese dimension names in dimensionOrder, so a key
            // spelled differently in stats.dimensionWeights silently plots as zero.
            val stats = DimensionProportionAnalyzer.analyzeDimensionProportion(baziChart, null, emptyList())
            
            // Entries carry only a value, and the chart places them by list position. Position 0
            // therefore lines up with label 0 in the axis formatter below; the index parameter is
            // not used.
            val entries = dimensionOrder.mapIndexed { index, name ->
                val value = stats.dimensionWeights[name] ?: 0.0
                // The weight is scaled and not rounded, so a weight of 0.125 plots as 12.5f.
                val roundedPercent = (value * 100).toFloat() // 转为百分比
                RadarEntry(roundedPercent)
            }
            
            val dataSet = RadarDataSet(entries, "").apply {
                color = Color.parseColor("#F4CE98")
                fillColor = Color.parseColor("#F4CE98")
                setDrawFilled(true)
                fillAlpha = 80
                lineWidth = 3f
                setDrawHighlightCircleEnabled(true)
                setDrawHighlightIndicators(false)
            }
            
            val radarData = RadarData(dataSet).apply {
                setValueTextSize(8f)
                setDrawValues(false)
                setValueTextColor(Color.TRANSPARENT)
            }
            
            radarChart.data = radarData
            
            // 配置雷达图样式
            radarChart.apply {
                description.isEnabled = false
                webLineWidth = 1f
                webColor = Color.LTGRAY
                webLineWidthInner = 1f
                webColorInner = Color.LTGRAY
                webAlpha = 100
                
                xAxis.apply {
                    textSize = 12f
                    yOffset = 10f
                    xOffset = 0f
                    valueFormatter = object : ValueFormatter() {
                        override fun getFormattedValue(value: Float): String {
                            // The axis value is truncated to an Int before indexing, so 3.7 shows
                            // label 3. Any index of 8 or more shows an empty label instead of
                            // going out of bounds.
                            return if (value.toInt() < dimensionOrder.size) {
                                dimensionOrder[value.toInt()]
                            } else ""
                        }
                    }
                    textColor = Color.BLACK
                }
                
                yAxis.apply {
                    setLabelCount(5, false)
                    textSize = 10f
                    axisMinimum = 0f
                    // The axis top is 1.2 times the largest entry, but never below 20. A largest
                    // value of 30 gives 36; a largest value of 12 gives 14.4, which is raised to
                    // 20. The 20f fallback applies only if entries were empty.
                    axisMaximum = max(20f, (entries.maxOfOrNull { it.value } ?: 20f) * 1.2f)
                    setDrawLabels(false)
                }
                
                legend.isEnabled = false
                // The one-second animation runs again every time the view is created, because this
                // method is called from onViewCreated.
                animateXY(1000, 1000)
                invalidate()
            }
        }
    }
    
    /**
     * 设置折叠式卡片
     */
    private fun setupCollapsibleCards() {
        // 配偶性格卡片
        setupCardToggle(spouseCharacteristicsHeader, spouseCharacteristicsArrow, spouseCharacteristicsText)
        
        // 配偶星分析卡片
        setupCardToggle(spouseStarHeader, spouseStarArrow, spouseStarAnalysisText)
        
        // 桃花运分析卡片
        setupCardToggle(peachBlossomHeader, peachBlossomArrow, peachBlossomAnalysisText)
        
        // 婚姻宫分析卡片
        setupCardToggle(marriagePalaceHeader, marriagePalaceArrow, marriagePalaceAnalysisText)
        
        // 婚姻稳定性卡片
        setupCardToggle(stabilityHeader, stabilityArrow, stabilityAnalysisText)
        
        // 最佳婚配卡片
        setupCardToggle(bestMatchHeader, bestMatchArrow, bestMatchAnalysisText)
        
        // 关键年龄卡片
        setupCardToggle(criticalAgeHeader, criticalAgeArrow, criticalAgeAnalysisText)
        
        // 感情建议卡片
        setupCardToggle(relationshipAdviceHeader, relationshipAdviceArrow, relationshipAdviceText)
    }
    
    /**
     * 设置单个卡片的折叠/展开功能
     */
    private fun setupCardToggle(header: LinearLayout, arrow: ImageView, content: TextView) {
        // Each click reads the content's current visibility instead of a stored flag. Anything not
        // VISIBLE, including INVISIBLE, counts as collapsed and expands.
        header.setOnClickListener {
            if (content.visibility == View.VISIBLE) {
                // 收缩
                content.visibility = View.GONE
                arrow.setImageResource(R.drawable.arrow3x) // 下箭头
            } else {
                // 展开
                content.visibility = View.VISIBLE
                arrow.setImageResource(R.drawable.uparrow3x) // 上箭头
            }
        }
        
        // 初始状态为收缩
        content.visibility = View.GONE
        // The collapsed state is set after the listener, so every card starts closed each time the
        // view is built, whatever its state was before.
        arrow.setImageResource(R.drawable.arrow3x) // 下箭头
    }
    
    /**
     * Only the field is stored; nothing is redrawn and the arguments Bundle is not updated. A call
     * after onViewCreated shows up only when the view is built again, and a rebuilt fragment falls
     * back to the chart saved in newInstance.
     */
    fun updateChart(newChart: BaziChart) {
        chart = newChart
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_marriage_analysis, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A chart set through updateChart takes precedence over the saved argument, because the
        // argument is read only when the field is null. The steps below must keep this order,
        // since each later step uses views bound by initViews.
        super.onViewCreated(view, savedInstanceState)
        // 系统重建的Fragment只保留了arguments，从中取回命盘
        if (chart == null) chart = arguments?.getParcelable(ARG_CHART)
        
        // 初始化UI组件
        initViews(view)

        // 设置雷达图
        setupRadarChart()
        
        // 设置折叠式UI
        setupCollapsibleCards()
        
        // 加载分析内容
        loadAnalysisContent()
    }
    
    /**
     * 初始化视图组件
     */
    private fun initViews(view: View) {
        // 雷达图
        radarChart = view.findViewById(R.id.radarChart)
        
        // TextView组件
        spouseCharacteristicsText = view.findViewById(R.id.spouseCharacteristicsText)
        spouseStarAnalysisText = view.findViewById(R.id.spouseStarAnalysisText)
        peachBlossomAnalysisText = view.findViewById(R.id.peachBlossomAnalysisText)
        marriagePalaceAnalysisText = view.findViewById(R.id.marriagePalaceAnalysisText)
        // The field name and the layout ID differ here, so renaming either one means searching for
        // both spellings.
        stabilityAnalysisText = view.findViewById(R.id.marriageStabilityAnalysisText)
        bestMatchAnalysisText = view.findViewById(R.id.bestMatchAnalysisText)
        criticalAgeAnalysisText = view.findViewById(R.id.criticalAgeAnalysisText)
        relationshipAdviceText = view.findViewById(R.id.relationshipAdviceText)
        
        // 折叠式UI组件
        spouseCharacteristicsHeader = view.findViewById(R.id.spouseCharacteristicsHeader)
        // findViewById takes its type from the field. If the view with that ID has a different
        // class in the layout, the cast fails at runtime with ClassCastException.
        spouseCharacteristicsArrow = view.findViewById(R.id.spouseCharacteristicsArrow)
        spouseStarHeader = view.findViewById(R.id.spouseStarHeader)
        spouseStarArrow = view.findViewById(R.id.spouseStarArrow)
        peachBlossomHeader = view.findViewById(R.id.peachBlossomHeader)
        peachBlossomArrow = view.findViewById(R.id.peachBlossomArrow)
        marriagePalaceHeader = view.findViewById(R.id.marriagePalaceHeader)
        marriagePalaceArrow = view.findViewById(R.id.marriagePalaceArrow)
        stabilityHeader = view.findViewById(R.id.stabilityHeader)
        stabilityArrow = view.findViewById(R.id.stabilityArrow)
        bestMatchHeader = view.findViewById(R.id.bestMatchHeader)
        bestMatchArrow = view.findViewById(R.id.bestMatchArrow)
        criticalAgeHeader = view.findViewById(R.id.criticalAgeHeader)
        criticalAgeArrow = view.findViewById(R.id.criticalAgeArrow)
        relationshipAdviceHeader = view.findViewById(R.id.relationshipAdviceHeader)
        relationshipAdviceArrow = view.findViewById(R.id.relationshipAdviceArrow)
    }
    
    /**
     * 加载分析内容
     */
    private fun loadAnalysisContent() {
        // The mutable property is copied into a local so that Kotlin can smart-cast it to non-null
        // after the check.
        val currentChart = chart
        if (currentChart == null) {
            val errorMessage = "命盘数据不完整，无法分析"
            // The error message is assigned as plain text without HTML parsing. It goes into the
            // still-collapsed cards, so it shows only when a card is opened.
            setAllTextViews(errorMessage)
            return
        }
        
        // 按命盘性别分析
        val isMale = currentChart.gender == Gender.MALE
        
        // 生成婚姻分析结果
        val analysis = MarriageAnalyzer.generateMarriageAnalysis(currentChart, isMale)
        
        // 设置各个TextView内容
        spouseCharacteristicsText.text = formatHtmlText(formatSpouseCharacteristics(analysis.spouseCharacteristics))
        // Each section takes the same two steps: its format method builds an HTML string, then
        // formatHtmlText parses it into a Spanned.
        spouseStarAnalysisText.text = formatHtmlText(formatSpouseStarAnalysis(analysis.spouseStarAnalysis))
        peachBlossomAnalysisText.text = formatHtmlText(formatPeachBlossomAnalysis(analysis.peachBlossomAnalysis))
        marriagePalaceAnalysisText.text = formatHtmlText(formatMarriagePalaceAnalysis(analysis.marriagePalaceAnalysis))
        stabilityAnalysisText.text = formatHtmlText(formatStabilityAnalysis(analysis.stabilityAnalysis))
        bestMatchAnalysisText.text = formatHtmlText(formatBestMatchAnalysis(analysis.bestMatchAnalysis))
        criticalAgeAnalysisText.text = formatHtmlText(formatCriticalAgeAnalysis(analysis.criticalAgeAnalysis))
        relationshipAdviceText.text = formatHtmlText(formatRelationshipAdvice(analysis.relationshipAdvice))
    }
    
    /**
     * 设置所有TextView内容
     */
    private fun setAllTextViews(message: String) {
        spouseCharacteristicsText.text = message
        spouseStarAnalysisText.text = message
        peachBlossomAnalysisText.text = message
        marriagePalaceAnalysisText.text = message
        stabilityAnalysisText.text = message
        bestMatchAnalysisText.text = message
        criticalAgeAnalysisText.text = message
        relationshipAdviceText.text = message
    }
    
    /**
     * 格式化HTML文本
     */
    private fun formatHtmlText(text: String): Spanned {
        // Compact mode separates block elements with single line breaks. The two-argument fromHtml
        // overload exists only from API 24.
        return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
    }
    
    /**
     * 格式化配偶性格内容
     */
    private fun formatSpouseCharacteristics(characteristics: SpouseCharacteristics): String {
        val sb = StringBuilder()
        
        // The day branch and element are shown through their Chinese display properties. The other
        // fields are inserted through their string form as they are.
        sb.append("🏠 <b>婚姻宫(${characteristics.dayBranch.chinese})显示配偶特征</b><br>")
        sb.append("• <b>基本性格</b>：${characteristics.basicPersonality}<br>")
        sb.append("• <b>外貌气质</b>：${characteristics.appearanceStyle}<br>")
        sb.append("• <b>五行属性</b>：${characteristics.spouseElement.chineseName}<br>")
        sb.append("• <b>相处模式</b>：${characteristics.interactionStyle}")
        
        return sb.toString()
    }
    
    /**
     * 格式化配偶星分析内容
     */
    private fun formatSpouseStarAnalysis(analysis: SpouseStarAnalysis): String {
        val sb = StringBuilder()
        
        if (analysis.spouseStars.isNotEmpty()) {
            // joinToString with no arguments separates items with ", ", for example "甲, 乙".
            sb.append("⭐ <b>配偶星</b>：${analysis.spouseStars.joinToString { it.chinese }}<br>")
            sb.append("💕 <b>缘分类型</b>：${analysis.relationshipType}<br>")
            // The positions line ends with <br> in both branches below, so the following section
            // always starts on a new line.
            sb.append("📍 <b>出现位置</b>：${analysis.starPositions.joinToString()}")
            if (analysis.hiddenPositions.isNotEmpty()) {
                sb.append("，藏干位置：${analysis.hiddenPositions.joinToString()}<br>")
            } else {
                sb.append("<br>")
            }
        } else {
            sb.append("⭐ <b>配偶星</b>：命局中配偶星不明显，需通过大运流年引动<br>")
        }
        
        // The leading <br> after the previous line's <br> leaves a blank line before the special
        // pattern.
        if (analysis.specialPattern != null) {
            sb.append("<br>✨ <b>特殊格局</b>：${analysis.specialPattern}")
        }
        
        return sb.toString()
    }
    
    /**
     * 格式化桃花运内容
     */
    private fun formatPeachBlossomAnalysis(analysis: PeachBlossomAnalysis): String {
        val sb = StringBuilder()
        
        sb.append("🌸 <b>桃花类型</b>：${analysis.peachBlossomType.description}<br>")
        
        // Only 0, 1 and 2 have their own text. Every other value, whether 3, 10 or a negative
        // number such as -1, falls into the strongest description.
        val strengthDesc = when(analysis.peachBlossomStrength) {
            0 -> "弱（需主动创造机会）"
            1 -> "中等（自然吸引）"
            2 -> "强（易受异性关注）"
            else -> "极强（感情经历丰富）"
        }
        sb.append("💫 <b>桃花强度</b>：$strengthDesc<br>")
        
        // The years line appears only when the list is non-empty; otherwise the section moves
        // straight on to the warnings.
        if (analysis.peachBlossomYears.isNotEmpty()) {
            sb.append("📅 <b>易遇桃花年份</b>：${analysis.peachBlossomYears.joinToString()}<br>")
        }
        
        // Warnings come last and are preceded by a blank line, so this line needs no trailing
        // <br>.
        if (analysis.warnings.isNotEmpty()) {
            sb.append("<br>⚠️ <b>注意</b>：${analysis.warnings.joinToString()}")
        }
        
        return sb.toString()
    }
    
    /**
     * 格式化婚姻宫内容
     */
    private fun formatMarriagePalaceAnalysis(analysis: MarriagePalaceAnalysis): String {
        val sb = StringBuilder()
        
        // All three lines always appear, because none of the fields is checked for emptiness.
        sb.append("🏛️ <b>婚姻宫十神</b>：${analysis.godTypeInPalace.chineseName}<br>")
        sb.append("💑 <b>关系模式</b>：${analysis.relationshipPattern}<br>")
        sb.append("🔄 <b>宫位状态</b>：${analysis.palaceStatus}")
        
        return sb.toString()
    }
    
    /**
     * 格式化婚姻稳定性内容
     */
    private fun formatStabilityAnalysis(analysis: StabilityAnalysis): String {
        val sb = StringBuilder()
        
        // The overall rating always appears. The strengths and warnings lines are added only when
        // their lists are non-empty, so the card can shrink to a single line.
        sb.append("⚖️ <b>婚姻稳定性</b>：${analysis.overallStability}<br>")
        
        if (analysis.strengths.isNotEmpty()) {
            sb.append("✅ <b>有利因素</b>：${analysis.strengths.joinToString()}<br>")
        }
        if (analysis.warnings.isNotEmpty()) {
            sb.append("⚠️ <b>潜在挑战</b>：${analysis.warnings.joinToString()}")
        }
        
        return sb.toString()
    }
    
    /**
     * 格式化最佳婚配分析内容
     */
    private fun formatBestMatchAnalysis(analysis: BestMatchAnalysis): String {
        val sb = StringBuilder()
        
        // These four values are inserted through their string form as they are, so a list or enum
        // here shows in its default toString format.
        sb.append("💕 <b>五行互补</b>：${analysis.bestElements}<br>")
        sb.append("⚠️ <b>需避免</b>：${analysis.avoidElements}<br>")
        sb.append("🎯 <b>性格适配</b>：${analysis.characterMatch}<br>")
        sb.append("🐾 <b>最佳婚配属相</b>：${analysis.zodiacMatch}")
        
        return sb.toString()
    }
    
    /**
     * 格式化关键年龄分析内容
     */
    private fun formatCriticalAgeAnalysis(analysis: CriticalAgeAnalysis): String {
        val sb = StringBuilder()
        
        sb.append("📅 <b>婚恋关键年龄段</b><br>")
        
        // Each period gets its own bullet line. With no periods, one fixed default period is shown
        // so that the card is never left without content.
        if (analysis.periods.isNotEmpty()) {
            analysis.periods.forEach { period ->
                sb.append("• $period<br>")
            }
        } else {
            sb.append("• 成熟期(26-32岁)：感情趋于稳定，适合谈婚论嫁<br>")
        }
        
        return sb.toString()
    }
    
    /**
     * 格式化感情建议内容
     */
    private fun formatRelationshipAdvice(advice: RelationshipAdvice): String {
        val sb = StringBuilder()
        
        sb.append("💡 <b>情感发展建议</b><br>")
        
        // Each of the three advice lists adds its line only when it is non-empty, and the items
        // within a line are joined with ", ".
        if (advice.generalAdvice.isNotEmpty()) {
            sb.append("🌟 <b>通用建议</b>：${advice.generalAdvice.joinToString()}<br>")
        }
        
        if (advice.specificAdvice.isNotEmpty()) {
            sb.append("🎯 <b>针对性建议</b>：${advice.specificAdvice.joinToString()}<br>")
        }
        
        if (advice.longTermAdvice.isNotEmpty()) {
            sb.append("💕 <b>长期关系建议</b>：${advice.longTermAdvice.joinToString()}")
        }
        
        // The default advice is added only when all three lists are empty, so it never appears
        // alongside real advice.
        if (advice.generalAdvice.isEmpty() && advice.specificAdvice.isEmpty() && advice.longTermAdvice.isEmpty()) {
            sb.append("🌟 <b>通用建议</b>：保持真诚沟通，用心经营感情，培养共同兴趣")
        }
        
        return sb.toString()
    }
}
