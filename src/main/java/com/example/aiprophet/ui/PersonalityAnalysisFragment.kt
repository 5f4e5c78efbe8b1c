/*
 * Shows a personality reading for one BaziChart: a radar chart over eight life dimensions and five
 * collapsible text cards. The chart comes from newInstance, or from updateChart before the view
 * exists, or from the arguments after the system re-creates the fragment. onViewCreated binds
 * every view first, then builds the radar from DimensionProportionAnalyzer weights, wires the card
 * headers, and fills the cards from one PersonalityAnalyzer result. The rest of the methods turn
 * parts of that result into display text. The chart is read only during onViewCreated, so the
 * views show the chart held at that moment.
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
import com.example.aiprophet.model.DayMasterAnalysis
import com.example.aiprophet.model.DimensionProportionAnalyzer
import com.example.aiprophet.model.ElementBalanceAnalysis
import com.example.aiprophet.model.GodType
import com.example.aiprophet.model.GodTypeAnalysis
import com.example.aiprophet.model.GodTypeDetail
import com.example.aiprophet.model.HeavenlyStem
import com.example.aiprophet.model.PersonalityAnalysis
import com.example.aiprophet.model.PersonalityAnalyzer
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

class PersonalityAnalysisFragment : Fragment() {

    /**
     * The chart is kept in this field; newInstance also puts it in the arguments, from which
     * onViewCreated takes it when the system has re-created the fragment. It must be set before
     * onViewCreated runs, because both the radar chart and the text cards read it once there.
     */
    protected var chart: BaziChart? = null

    /**
     * Only assigns the field and redraws nothing. A call made after onViewCreated shows up only
     * when the view is created again, which reads the non-null field instead of the arguments.
     */
    fun updateChart(newChart: BaziChart) {
        this.chart = newChart
    }

    /**
     * All lateinit views are assigned in onViewCreated, and the setup methods run only after that.
     * Reading one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var radarChart: RadarChart
    private lateinit var dayMasterAnalysisText: TextView
    private lateinit var elementBalanceAnalysisText: TextView
    private lateinit var godTypeAnalysisText: TextView
    private lateinit var comprehensiveAnalysisText: TextView
    private lateinit var developmentAdviceText: TextView
    
    // 折叠控制相关视图
    private lateinit var dayMasterHeader: LinearLayout
    /**
     * Each header and arrow pair belongs to one of the five text views above.
     * setupCollapsibleCards passes each pair to toggleCard.
     */
    private lateinit var dayMasterArrow: ImageView
    private lateinit var elementBalanceHeader: LinearLayout
    private lateinit var elementBalanceArrow: ImageView
    private lateinit var godTypeHeader: LinearLayout
    private lateinit var godTypeArrow: ImageView
    private lateinit var comprehensiveHeader: LinearLayout
    private lateinit var comprehensiveArrow: ImageView
    private lateinit var developmentHeader: LinearLayout
    private lateinit var developmentArrow: ImageView

    companion object {
        /**
         * putParcelable and getParcelable use this key, so BaziChart has to be Parcelable for the
         * arguments to carry it.
         */
        private const val ARG_CHART = "chart"

        /**
         * The chart is stored before the fragment is attached, so it is already in place when
         * onViewCreated reads it, and in the arguments, which outlive a re-creation.
         */
        fun newInstance(chart: BaziChart): PersonalityAnalysisFragment {
            val fragment = PersonalityAnalysisFragment()
            fragment.updateChart(chart)
            fragment.arguments = Bundle().apply { putParcelable(ARG_CHART, chart) }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_personality_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 系统重建的Fragment只保留了arguments，从中取回命盘
        if (chart == null) chart = arguments?.getParcelable(ARG_CHART)

        // 初始化视图
        radarChart = view.findViewById(R.id.radarChart)
        // Each id must exist in the layout. findViewById returns a platform type, and Kotlin
        // checks for null when it is assigned to these non-null properties.
        dayMasterAnalysisText = view.findViewById(R.id.dayMasterAnalysisText)
        elementBalanceAnalysisText = view.findViewById(R.id.elementBalanceAnalysisText)
        godTypeAnalysisText = view.findViewById(R.id.godTypeAnalysisText)
        comprehensiveAnalysisText = view.findViewById(R.id.comprehensiveAnalysisText)
        developmentAdviceText = view.findViewById(R.id.developmentAdviceText)
        
        // 初始化折叠控制视图
        dayMasterHeader = view.findViewById(R.id.dayMasterHeader)
        dayMasterArrow = view.findViewById(R.id.dayMasterArrow)
        elementBalanceHeader = view.findViewById(R.id.elementBalanceHeader)
        elementBalanceArrow = view.findViewById(R.id.elementBalanceArrow)
        godTypeHeader = view.findViewById(R.id.godTypeHeader)
        godTypeArrow = view.findViewById(R.id.godTypeArrow)
        comprehensiveHeader = view.findViewById(R.id.comprehensiveHeader)
        comprehensiveArrow = view.findViewById(R.id.comprehensiveArrow)
        developmentHeader = view.findViewById(R.id.developmentHeader)
        developmentArrow = view.findViewById(R.id.developmentArrow)

        // All three calls need the bindings above. With a null chart, setupRadarChart returns
        // early and leaves the radar empty, while loadAnalysisContent writes an error text into
        // every card.
        setupRadarChart()
        setupCollapsibleCards()
        loadAnalysisContent()
    }
    
    /**
     * The listeners only flip visibility, so each card starts in whatever state the layout gives
     * it. The arrow drawable changes only after the first click.
     */
    private fun setupCollapsibleCards() {
        // 日主分析卡片点击事件
        dayMasterHeader.setOnClickListener {
            toggleCard(dayMasterAnalysisText, dayMasterArrow)
        }
        
        // 五行平衡分析卡片点击事件
        elementBalanceHeader.setOnClickListener {
            toggleCard(elementBalanceAnalysisText, elementBalanceArrow)
        }
        
        // 十神分析卡片点击事件
        godTypeHeader.setOnClickListener {
            toggleCard(godTypeAnalysisText, godTypeArrow)
        }
        
        // 综合分析卡片点击事件
        comprehensiveHeader.setOnClickListener {
            toggleCard(comprehensiveAnalysisText, comprehensiveArrow)
        }
        
        // 发展建议卡片点击事件
        developmentHeader.setOnClickListener {
            toggleCard(developmentAdviceText, developmentArrow)
        }
    }

    private fun setupRadarChart() {
        // Shadows the field with a non-null local, so the rest of the method needs no null checks.
        val chart = this.chart ?: return

        // 定义8个维度名称
        val labels = listOf("个人性格", "事业发展", "婚姻爱情", "朋友兄弟", "子女", "财运财富", "父母", "健康")

        // 分析维度权重
        val dimensionAnalysis = DimensionProportionAnalyzer.analyzeDimensionProportion(chart, null, emptyList())
        
        // 将权重转换为雷达图数据
        val entries = labels.map { dimension ->
            val weight = dimensionAnalysis.dimensionWeights[dimension] ?: 0.0
            // Scales each weight by 100, so a weight of 0.15 becomes a point at 15f.
            RadarEntry((weight * 100).toFloat())
        }
        
        // The data set label stays empty because the legend that would show it is turned off
        // below.
        val dataSet = RadarDataSet(entries, "").apply {
            // 设置填充区域颜色为淡橙色
            color = Color.parseColor("#F4CE98")
            fillColor = Color.parseColor("#F4CE98") 
            setDrawFilled(true)
            // fillAlpha runs from 0 to 255, so 80 gives a mostly see-through fill under a fully
            // opaque outline in the same colour.
            fillAlpha = 80 // 设置透明度
            lineWidth = 3f // 设置线条宽度
            setDrawHighlightCircleEnabled(true)
            setDrawHighlightIndicators(false)

        }
        
        val radarData = RadarData(dataSet).apply {
            // Value text is suppressed both by a zero text size and by turning value drawing off.
            setValueTextSize(0f) // 隐藏数值显示
            setDrawValues(false) // 不绘制数值
        }

        radarChart.data = radarData

        // Configure radar chart
        radarChart.description.isEnabled = false
        radarChart.webLineWidth = 1f
        radarChart.webColor = Color.LTGRAY
        radarChart.webLineWidthInner = 0.5f
        radarChart.webColorInner = Color.LTGRAY
        radarChart.webAlpha = 100
        
        // X轴配置，显示维度名称
        val xAxis = radarChart.xAxis
        xAxis.textSize = 12f
        xAxis.yOffset = 10f
        xAxis.xOffset = 0f
        // The radar x axis gives each point's index as the value. Because entries were built in
        // label order, index i maps to labels[i], and any index past the list prints nothing.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return if (value.toInt() < labels.size) labels[value.toInt()] else ""
            }
        }
        xAxis.textColor = Color.BLACK
        
        // Y轴配置，隐藏数值显示
        val yAxis = radarChart.yAxis
        // false lets the library choose the tick spacing near five labels instead of forcing
        // exactly five.
        yAxis.setLabelCount(5, false)
        yAxis.textSize = 10f
        yAxis.axisMinimum = 0f
        // 动态计算最大值，确保有足够空间
        val maxValue = entries.maxOfOrNull { it.value } ?: 20f
        yAxis.axisMaximum = maxOf(20f, maxValue * 1.2f) // 最大值之上留出20%的空间，且不小于20
        yAxis.setDrawLabels(false) // 不显示刻度标签
        
        // Configure legend - hide legend
        val legend = radarChart.legend
        legend.isEnabled = false
        
        // 添加简单动画效果
        radarChart.animateXY(1000, 1000)
        
        // Triggers a redraw so the new data and axis settings take effect.
        radarChart.invalidate()
    }

    // 折叠/展开卡片
    private fun toggleCard(contentView: TextView, arrowView: ImageView) {
        if (contentView.visibility == View.GONE) {
            contentView.visibility = View.VISIBLE
            arrowView.setImageResource(R.drawable.uparrow3x)
        } else {
            contentView.visibility = View.GONE
            arrowView.setImageResource(R.drawable.arrow3x)
        }
    }

    /**
     * With no chart, the same message goes into all five cards, so none is left with the layout's
     * placeholder text.
     */
    private fun loadAnalysisContent() {
        val chart = this.chart
        if (chart == null) {
            val errorMessage = "命盘数据不完整，无法分析"
            dayMasterAnalysisText.text = errorMessage
            elementBalanceAnalysisText.text = errorMessage
            godTypeAnalysisText.text = errorMessage
            comprehensiveAnalysisText.text = errorMessage
            developmentAdviceText.text = errorMessage
            return
        }

        // 进行完整的性格分析
        val analysis = PersonalityAnalyzer.analyzePersonality(chart)
        
        // 更新各个分析区域的内容
        dayMasterAnalysisText.text = analyzeDayMaster(analysis.dayMasterAnalysis)
        elementBalanceAnalysisText.text = analyzeElementBalance(analysis.elementBalanceAnalysis)
        godTypeAnalysisText.text = analyzeGodTypes(analysis.godTypeAnalysis)
        comprehensiveAnalysisText.text = analysis.comprehensiveAnalysis
        developmentAdviceText.text = generateDevelopmentAdvice(analysis)
    }

    /**
     * Each list is numbered from 1. An empty list leaves only its heading. The strength analysis
     * and the detailed reading are appended after the lists.
     */
    private fun analyzeDayMaster(dayMasterAnalysis: DayMasterAnalysis): String {
        return buildString {
            append("【日主】${dayMasterAnalysis.dayMaster.chinese}${dayMasterAnalysis.dayMaster.element.chineseName}\n")
            append("【身强身弱】${if (dayMasterAnalysis.isStrong) "身强" else "身弱"}\n\n")
            
            append("🌟 核心性格特质：\n")
            dayMasterAnalysis.coreTraits.forEachIndexed { index, trait ->
                append("${index + 1}. $trait\n")
            }
            
            append("\n💪 固有优势：\n")
            dayMasterAnalysis.advantages.forEachIndexed { index, advantage ->
                append("${index + 1}. $advantage\n")
            }
            
            append("\n⚠️ 潜在弱点：\n")
            dayMasterAnalysis.weaknesses.forEachIndexed { index, weakness ->
                append("${index + 1}. $weakness\n")
            }
            
            append("\n📊 身强身弱详细分析：\n")
            append(dayMasterAnalysis.strengthAnalysis)
            
            append("\n\n🔍 日主性格深度解读：\n")
            append(getDayMasterDetailedAnalysis(dayMasterAnalysis))
        }
    }
    
    /**
     * 根据日主天干和身强身弱状态提供详细的性格分析
     */
    private fun getDayMasterDetailedAnalysis(dayMasterAnalysis: DayMasterAnalysis): String {
        val dayMaster = dayMasterAnalysis.dayMaster
        val isStrong = dayMasterAnalysis.isStrong
        
        // The when is used as an expression over HeavenlyStem with no else branch, so it has to
        // cover every stem. A new enum value would stop compilation until it gets a branch.
        return when (dayMaster) {
            HeavenlyStem.JIA -> {
                if (isStrong) {
                    "甲木日主身强：您如参天大树般挺拔，具有强烈的领导欲望和开拓精神，直率坦诚。但可能过于直接，缺乏变通。建议学会灵活处事，考虑他人感受。"
                } else {
                    "甲木日主身弱：您具有成长的潜力和适应能力，善于学习和接受新事物，但可能缺乏主见，容易摇摆。建议坚定自己的立场，培养决断力。"
                }
            }
            HeavenlyStem.YI -> {
                if (isStrong) {
                    "乙木日主身强：您如藤蔓般柔韧，具有很强的适应性和协调能力，善于艺术创作。但可能过于依赖他人，缺乏独立性。建议培养自主能力，勇于承担责任。"
                } else {
                    "乙木日主身弱：您温和柔软，具有很好的亲和力和艺术天赋，但可能过于柔弱，容易被人欺负。建议增强自我保护意识，学会适当坚持。"
                }
            }
            HeavenlyStem.BING -> {
                if (isStrong) {
                    "丙火日主身强：您如太阳般热情奔放，具有强烈的表现欲和创造力，富有感染力。但可能情绪波动大，缺乏持久力。建议学会控制情绪，保持稳定性。"
                } else {
                    "丙火日主身弱：您温暖亲和，具有创意和表达能力，但可能缺乏自信，容易受挫。建议多培养内在力量，坚持自己的创意想法。"
                }
            }
            HeavenlyStem.DING -> {
                if (isStrong) {
                    "丁火日主身强：您如烛光般温暖细腻，具有很强的洞察力和同情心，善于思考。但可能过于敏感，容易焦虑。建议学会放松心情，不要过度思虑。"
                } else {
                    "丁火日主身弱：您内心细腻，具有很好的直觉和理解力，但可能过于内向，缺乏表达。建议多与人交流，勇敢表达内心想法。"
                }
            }
            HeavenlyStem.WU -> {
                if (isStrong) {
                    "戊土日主身强：您如高山般稳重，具有很强的包容心和调和能力，忠诚可靠。但可能过于保守，变化缓慢。建议适当接受新事物，保持开放心态。"
                } else {
                    "戊土日主身弱：您温和包容，具有很好的协调能力和服务精神，但可能缺乏自信，过于依赖他人。建议培养独立性，相信自己的能力。"
                }
            }
            HeavenlyStem.JI -> {
                if (isStrong) {
                    "己土日主身强：您如田园般温润，具有很强的耐心和细心，善于服务他人。但可能过于谦让，缺乏进取心。建议适当表现自己，争取应得的机会。"
                } else {
                    "己土日主身弱：您温和谦逊，具有很好的服务精神和细致观察力，但可能过于消极，缺乏自信。建议多肯定自己，积极表达想法。"
                }
            }
            HeavenlyStem.GENG -> {
                if (isStrong) {
                    "庚金日主身强：您如钢铁般坚韧果断，具有强烈的责任感和抱负。在面对困难时表现出超强的韧性，但可能过于严苛和固执。建议适当柔化处事方式，多倾听他人意见。"
                } else {
                    "庚金日主身弱：您具备精准的分析能力和细致的观察力，但可能缺乏自信，需要他人的支持和鼓励。建议多培养自信心，勇敢表达自己的想法。"
                }
            }
            HeavenlyStem.XIN -> {
                if (isStrong) {
                    "辛金日主身强：您如珠宝般精致，具有很高的品味和表达能力，注重细节和完美。但可能过于挑剔和虚荣。建议放宽标准，接受不完美的美好。"
                } else {
                    "辛金日主身弱：您温润如玉，具有很好的审美能力和沟通技巧，但可能过于敏感，容易受外界影响。建议增强内心力量，保持独立思考。"
                }
            }
            HeavenlyStem.REN -> {
                if (isStrong) {
                    "壬水日主身强：您如江河般奔腾，具有很强的智慧和沟通能力，富有想象力。但可能过于善变，缺乏坚持。建议学会专注，坚持到底。"
                } else {
                    "壬水日主身弱：您灵活智慧，具有很好的适应能力和创新思维，但可能缺乏方向感，容易迷茫。建议明确目标，制定计划。"
                }
            }
            HeavenlyStem.GUI -> {
                if (isStrong) {
                    "癸水日主身强：您如甘露般滋润，具有很强的直觉力和观察力，富有同情心。但可能过于内向，缺乏表达。建议多与人交流，分享内心感受。"
                } else {
                    "癸水日主身弱：您内敛深沉，具有很好的直觉和理解力，但可能过于消极，容易悲观。建议保持乐观心态，积极面对生活。"
                }
            }
        }
    }

    /**
     * Counts are ranked from the top down, so the first matching bound wins. A count of 3 is above
     * 2 but not above 3, so it reads 偏旺; 2 reads 适中; 1 reads 偏弱; 0 falls through to 缺失. Elements
     * print in the map's own iteration order.
     */
    private fun analyzeElementBalance(elementBalanceAnalysis: ElementBalanceAnalysis): String {
        return buildString {
            append("📊 五行分布统计：\n")
            elementBalanceAnalysis.elementCounts.forEach { (element, count) ->
                val strength = when {
                    count > 3 -> "过旺"
                    count > 2 -> "偏旺"
                    count > 1 -> "适中"
                    count == 1 -> "偏弱"
                    else -> "缺失"
                }
                append("${element.chineseName}：${count} 个（${strength}）\n")
            }
            
            append("\n🌟 喜用神五行：\n")
            elementBalanceAnalysis.favorableElements.forEach { element ->
                append("• ${element.chineseName}：有利于性格发展的五行\n")
            }
            
            append("\n⚠️ 忌神五行：\n")
            elementBalanceAnalysis.unfavorableElements.forEach { element ->
                append("• ${element.chineseName}：需要控制的五行\n")
            }
            
            // 五行过旺影响分析
            if (elementBalanceAnalysis.overPoweredElements.isNotEmpty()) {
                append("\n🔥 五行过旺影响：\n")
                elementBalanceAnalysis.overPoweredElements.forEach { overPoweredAnalysis ->
                    append("【${overPoweredAnalysis.element.chineseName}过旺】")
                    append(if (overPoweredAnalysis.isFavorable) "（喜用神过旺）" else "（忌神过旺）")
                    append("\n")
                    append("负面影响：\n")
                    overPoweredAnalysis.negativeEffects.forEachIndexed { index, effect ->
                        append("${index + 1}. $effect\n")
                    }
                    append("\n")
                }
            }
            
            // 五行不足影响分析
            if (elementBalanceAnalysis.weakElements.isNotEmpty()) {
                append("❄️ 五行不足影响：\n")
                elementBalanceAnalysis.weakElements.forEach { weaknessAnalysis ->
                    append("【${weaknessAnalysis.element.chineseName}不足】")
                    append(if (weaknessAnalysis.isFavorable) "（喜用神不足）" else "（忌神不足）")
                    append("\n")
                    append("缺失特质：\n")
                    weaknessAnalysis.missingTraits.forEachIndexed { index, trait ->
                        append("${index + 1}. $trait\n")
                    }
                    append("\n")
                }
            }
        }
    }

    private fun analyzeGodTypes(godTypeAnalysis: GodTypeAnalysis): String {
        return buildString {
            append("十神是八字分析中的重要概念，代表不同的人生态度和行为模式：\n\n")
            
            // 按十神类型分组显示详细分析
            val godTypeGroups = mapOf(
                "官杀星" to listOf(GodType.OFFICIAL, GodType.SEVEN_KILLING),
                "食伤星" to listOf(GodType.FOOD_GOD, GodType.HURTING_OFFICER),
                "印星" to listOf(GodType.DIRECT_PRINT, GodType.INDIRECT_PRINT),
                "财星" to listOf(GodType.DIRECT_WEALTH, GodType.INDIRECT_WEALTH),
                "比劫星" to listOf(GodType.DIRECT_OFFICER, GodType.INDIRECT_OFFICER)
            )
            
            godTypeGroups.forEach { (groupName, godTypes) ->
                val groupDetails = godTypes.mapNotNull { godTypeAnalysis.godTypeDetails[it] }
                if (groupDetails.isNotEmpty()) {
                    append("【$groupName】\n")
                    groupDetails.forEach { detail ->
                        append(analyzeGodTypeDetail(detail))
                        append("\n")
                    }
                    append("\n")
                }
            }
        }
    }
    
    /**
     * 分析单个十神的详细信息
     */
    private fun analyzeGodTypeDetail(detail: GodTypeDetail): String {
        // Each section of the block appears only when its list is not empty. The name line and the
        // energy line are always present.
        return buildString {
            append("◆ ${detail.godType.chineseName}")
            append(if (detail.isFavorable) "（喜用神）" else "（忌神）")
            append("\n")
            
            // 能量强度
            val strengthLevel = when {
                // Bounds are checked from the highest down. For example, 2.4 fails the 3.0 check
                // and passes 2.0, so it prints as 强, and 0.3 falls through to 极弱.
                detail.totalEnergy >= 3.0 -> "过强"
                detail.totalEnergy >= 2.0 -> "强"
                detail.totalEnergy >= 1.0 -> "适中"
                detail.totalEnergy >= 0.5 -> "弱"
                else -> "极弱"
            }
            // String.format here uses the default locale, so the decimal separator follows the
            // device settings. A value of 2.45 is rounded to one decimal place.
            append("能量强度：${String.format("%.1f", detail.totalEnergy)} (${strengthLevel})\n")
            
            // 正面特质
            if (detail.positiveTraits.isNotEmpty()) {
                append("✅ 正面特质：")
                // A separator goes before every trait except the first, giving a single line such
                // as A、B、C with no trailing mark. The two loops below follow the same rule.
                detail.positiveTraits.forEachIndexed { index, trait ->
                    if (index > 0) append("、")
                    append(trait)
                }
                append("\n")
            }
            
            // 负面特质
            if (detail.negativeTraits.isNotEmpty()) {
                append("⚠️ 需要注意：")
                detail.negativeTraits.forEachIndexed { index, trait ->
                    if (index > 0) append("、")
                    append(trait)
                }
                append("\n")
            }
            
            // 健康影响
            if (detail.healthEffects.isNotEmpty()) {
                append("🏥 健康提醒：")
                detail.healthEffects.forEachIndexed { index, effect ->
                    if (index > 0) append("、")
                    append(effect)
                }
                append("\n")
            }
        }
    }

    /**
     * Only the first section depends on the chart, through isStrong. The element section writes
     * one line per favorable element and is empty when there are none. The lifestyle lines are
     * fixed.
     */
    private fun generateDevelopmentAdvice(personalityAnalysis: PersonalityAnalysis): String {
        return buildString {
            append("基于您的八字分析，以下是个人发展建议：\n\n")
            
            append("🌱 性格优化建议：\n")
            if (personalityAnalysis.dayMasterAnalysis.isStrong) {
                append("• 身强者宜多学习包容和变通，避免过于固执\n")
                append("• 适当听取他人意见，培养团队合作精神\n")
                append("• 学会控制情绪，保持内心平和\n")
            } else {
                append("• 身弱者宜培养自信心，勇敢表达自己的想法\n")
                append("• 增强独立性，减少对他人的过度依赖\n")
                append("• 坚持自己的原则，不要轻易妥协\n")
            }
            
            append("\n🔄 五行调和建议：\n")
            personalityAnalysis.elementBalanceAnalysis.favorableElements.forEach { element ->
                append("• 多接触${element.chineseName}相关的事物，如${getElementAdvice(element)}\n")
            }
            
            append("\n🏠 生活方式建议：\n")
            append("• 保持规律的作息时间，有助于身心健康\n")
            append("• 培养适合自己性格的兴趣爱好\n")
            append("• 定期进行自我反思，持续完善个人品格\n")
            append("• 与志同道合的朋友交往，相互促进成长\n")
        }
    }
    
    /**
     * 根据五行元素给出具体的建议
     */
    private fun getElementAdvice(element: BaziElement): String {
        // Exhaustive over BaziElement's five values with no else branch, so each favorable element
        // listed in the advice gets a matching suggestion string.
        return when (element) {
            BaziElement.WOOD -> "绿色植物、木制品、户外运动、早起"
            BaziElement.FIRE -> "红色物品、阳光、运动、社交活动"
            BaziElement.EARTH -> "黄色物品、陶瓷、稳定环境、规律生活"
            BaziElement.METAL -> "白色物品、金属制品、整洁环境、理性思考"
            BaziElement.WATER -> "蓝色物品、水景、静心冥想、学习知识"
        }
    }
    

}
