/*
 * Shows a parent analysis for the chart held in the activity-scoped ChartViewModel, as a radar
 * chart and four collapsible text cards. onViewCreated binds the views first, then builds the
 * radar, wires the card headers, and starts observing the chart. Each non-null chart emission
 * rebuilds the radar and runs ParentAnalyzer. The result is rendered as styled
 * SpannableStringBuilder text into the four card TextViews, and any exception replaces all four
 * with one error message. The create* helpers share one styling scheme: bullet-prefixed items,
 * with bold brown labels and section titles.
 */
package com.example.aiprophet.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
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
import com.example.aiprophet.model.ParentAnalysis
import com.example.aiprophet.model.ParentCycleAnalysis
import com.example.aiprophet.model.ParentStarAnalysis
import com.example.aiprophet.service.ParentAnalyzer
import com.example.aiprophet.viewmodel.ChartViewModel
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * 父母状况分析Fragment
 *
 * 显示父亲和母亲的五行状况、星神强弱、宫位影响等
 */
class ParentAnalysisFragment : Fragment() {

    /**
     * Scoped to the hosting activity, so this fragment sees the same chart instance that other
     * screens of the activity set and observe.
     */
    private val chartViewModel: ChartViewModel by activityViewModels()
    /**
     * One analyzer per fragment instance; it is reused for every chart emission.
     */
    private val parentAnalyzer = ParentAnalyzer()

    /**
     * All lateinit view fields are assigned only in initViews, so any method touching them before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var radarChart: RadarChart
    private lateinit var arrowYearMonth: ImageView
    private lateinit var arrowTenGod: ImageView
    private lateinit var arrowFamilyHarmony: ImageView
    private lateinit var arrowParentAdvice: ImageView
    private lateinit var contentYearMonth: TextView
    private lateinit var contentTenGod: TextView
    private lateinit var contentFamilyHarmony: TextView
    private lateinit var contentParentAdvice: TextView

    companion object {
        fun newInstance(chart: BaziChart): ParentAnalysisFragment {
            return ParentAnalysisFragment().apply {
                // No arguments needed since we'll get data from ViewModel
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
        return inflater.inflate(R.layout.fragment_parent_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initViews must come first: setupRadarChart writes radarChart and the card listeners
        // capture the content and arrow fields.
        initViews()
        setupRadarChart()
        setupCollapsibleCards()
        observeBaziData()
    }

    private fun initViews() {
        // view is non-null here because this runs from onViewCreated; were it null the block would
        // be skipped and every lateinit field left unset.
        view?.let { v ->
            radarChart = v.findViewById(R.id.radarChart)
            
            arrowYearMonth = v.findViewById(R.id.arrowYearMonth)
            arrowTenGod = v.findViewById(R.id.arrowTenGod)
            arrowFamilyHarmony = v.findViewById(R.id.arrowFamilyHarmony)
            arrowParentAdvice = v.findViewById(R.id.arrowParentAdvice)
            
            contentYearMonth = v.findViewById(R.id.yearMonthPillarText)
            contentTenGod = v.findViewById(R.id.tenGodFamilyText)
            contentFamilyHarmony = v.findViewById(R.id.familyHarmonyText)
            contentParentAdvice = v.findViewById(R.id.parentAdviceText)
        }
    }

    private fun observeBaziData() {
        chartViewModel.currentChart.observe(viewLifecycleOwner) { chart ->
            chart?.let {
                // setupRadarChart reads currentChart.value instead of taking it; inside this
                // callback that value is the chart just delivered.
                setupRadarChart()
                performParentAnalysis(it)
            }
        }
    }

    private fun setupRadarChart() {
        // The radar chart is built from the value present at view creation and rebuilt for each
        // later chart emission; a null value at this point leaves the chart empty.
        val bazi = chartViewModel.currentChart.value ?: return
        
        // Define the 8 dimensions for radar chart
        val dimensionLabels = listOf(
            "个人性格", "事业发展", "婚姻爱情", "朋友兄弟", 
            "子女", "财运财富", "父母", "健康"
        )
        
        // Calculate dimension proportions
        val proportion = DimensionProportionAnalyzer.analyzeDimensionProportion(bazi, null, emptyList())
        
        // Create radar entries
        val radarEntries = ArrayList<RadarEntry>()
        // Entries are added in dimensionLabels order, so entry index i is the x value the
        // formatter maps back to label i. A missing weight plots as 0, and a weight of 0.15 plots
        // as 15f.
        for (label in dimensionLabels) {
            val weight = proportion.dimensionWeights[label] ?: 0.0
            radarEntries.add(RadarEntry((weight * 100).toFloat()))
        }
        
        // The empty dataset label is never seen because the legend is disabled below.
        val radarDataSet = RadarDataSet(radarEntries, "").apply {
            color = Color.parseColor("#F4CE98")
            fillColor = Color.parseColor("#F4CE98")
            setDrawFilled(true)
            fillAlpha = 80
            lineWidth = 3f
            isDrawHighlightCircleEnabled = true
            setDrawHighlightIndicators(false)
        }
        
        val radarData = RadarData(radarDataSet)
        radarData.apply {
            // Per-point values are hidden; only the filled polygon shows the weights.
            setValueTextSize(0f)
            setDrawValues(false)
        }
        
        radarChart.data = radarData
        radarChart.apply {
            description.isEnabled = false
            webLineWidth = 1f
            webColor = Color.LTGRAY
            webLineWidthInner = 0.5f
            webColorInner = Color.LTGRAY
            webAlpha = 100
            
            xAxis.apply {
                textSize = 12f
                yOffset = 10f
                xOffset = 0f
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // x values arrive as indices 0 to 7; any index at or beyond the label
                        // count yields an empty label instead of throwing.
                        return if (value.toInt() < dimensionLabels.size) {
                            dimensionLabels[value.toInt()]
                        } else ""
                    }
                }
                textColor = Color.BLACK
            }
            
            yAxis.apply {
                setLabelCount(5, false)
                textSize = 10f
                axisMinimum = 0f
                // The axis top is 1.2 times the largest entry, but never below 20. A largest entry
                // of 30 gives 36, and a largest entry of 10 gives 12, which is raised to 20.
                axisMaximum = maxOf(20f, 1.2f * (radarEntries.maxOfOrNull { it.value } ?: 20f))
                setDrawLabels(false)
            }
            
            legend.isEnabled = false
            // The one-second animation replays on every rebuild, including each new chart
            // emission.
            animateXY(1000, 1000)
            invalidate()
        }
    }

    private fun setupCollapsibleCards() {
        // Headers are looked up with safe calls, so a header missing from the layout simply gets
        // no listener.
        view?.let { v ->
            // Setup header click listeners for collapsible cards
            v.findViewById<LinearLayout>(R.id.headerYearMonth)?.setOnClickListener {
                toggleCard(contentYearMonth, arrowYearMonth)
            }
            
            v.findViewById<LinearLayout>(R.id.headerTenGod)?.setOnClickListener {
                toggleCard(contentTenGod, arrowTenGod)
            }
            
            v.findViewById<LinearLayout>(R.id.headerFamilyHarmony)?.setOnClickListener {
                toggleCard(contentFamilyHarmony, arrowFamilyHarmony)
            }
            
            v.findViewById<LinearLayout>(R.id.headerParentAdvice)?.setOnClickListener {
                toggleCard(contentParentAdvice, arrowParentAdvice)
            }
        }
    }
    
    /**
     * Any state other than VISIBLE, including INVISIBLE, counts as collapsed and is expanded. The
     * arrow image is swapped to match, while the initial arrow comes from the layout.
     */
    private fun toggleCard(content: TextView, arrow: ImageView) {
        if (content.visibility == View.VISIBLE) {
            content.visibility = View.GONE
            arrow.setImageResource(R.drawable.arrow3x)
        } else {
            content.visibility = View.VISIBLE
            arrow.setImageResource(R.drawable.uparrow3x)
        }
    }

    private fun performParentAnalysis(baziChart: BaziChart) {
        // The try covers rendering as well as analysis, so an exception while building the text
        // also ends in the error message.
        try {
            val analysis = parentAnalyzer.analyzeParents(baziChart)
            displayParentAnalysis(analysis)
        } catch (e: Exception) {
            displayErrorMessage()
        }
    }

    private fun displayParentAnalysis(analysis: ParentAnalysis) {
        // The TextViews are found again by the same ids bound in initViews, so these are the views
        // the collapsible headers toggle.
        view?.let { v ->
            // Display Year/Month pillar analysis
            val yearMonthContent = SpannableStringBuilder()
            yearMonthContent.append(createSectionTitle("年月柱分析"))
            yearMonthContent.append("\n")
            // Position is shown with the star type in full-width parentheses after it.
            yearMonthContent.append(createDetailItem("父星位置", "${analysis.fatherStarAnalysis.position}（${analysis.fatherStarAnalysis.starType}）"))
            yearMonthContent.append("\n")
            yearMonthContent.append(createDetailItem("母星位置", "${analysis.motherStarAnalysis.position}（${analysis.motherStarAnalysis.starType}）"))
            yearMonthContent.append("\n\n")
            yearMonthContent.append(createSectionTitle("家庭背景"))
            yearMonthContent.append("\n")
            yearMonthContent.append(createFormattedText(analysis.familyBackground))
            
            val yearMonthElement = v.findViewById<TextView>(R.id.yearMonthPillarText)
            yearMonthElement?.text = yearMonthContent

            // Display Ten God family relationship analysis
            val tenGodContent = SpannableStringBuilder()
            tenGodContent.append(createSectionTitle("父星分析（财星）"))
            tenGodContent.append("\n")
            tenGodContent.append(createParentStarText(analysis.fatherStarAnalysis, "父亲"))
            tenGodContent.append("\n\n")
            tenGodContent.append(createSectionTitle("母星分析（印星）"))
            tenGodContent.append("\n")
            tenGodContent.append(createParentStarText(analysis.motherStarAnalysis, "母亲"))
            
            val tenGodElement = v.findViewById<TextView>(R.id.tenGodFamilyText)
            tenGodElement?.text = tenGodContent

            // Display family harmony analysis
            val harmonyContent = SpannableStringBuilder()
            harmonyContent.append(createSectionTitle("父母关系分析"))
            harmonyContent.append("\n")
            harmonyContent.append(createFormattedText(analysis.parentRelationship))
            harmonyContent.append("\n\n")
            
            // The section is added only when patterns exist; each pattern line ends in a newline.
            if (analysis.specialPatterns.isNotEmpty()) {
                harmonyContent.append(createSectionTitle("特殊格局"))
                harmonyContent.append("\n")
                analysis.specialPatterns.forEach { pattern ->
                    harmonyContent.append(createDetailItem(pattern))
                    harmonyContent.append("\n")
                }
            }
            
            val harmonyElement = v.findViewById<TextView>(R.id.familyHarmonyText)
            harmonyElement?.text = harmonyContent

            // Display parent advice analysis
            val adviceContent = SpannableStringBuilder()
            adviceContent.append(createSectionTitle("父母助力"))
            adviceContent.append("\n")
            adviceContent.append(createFormattedText(analysis.parentSupport))
            adviceContent.append("\n\n")
            adviceContent.append(createSectionTitle("大运周期指引"))
            adviceContent.append("\n")
            adviceContent.append(createCycleGuidanceText(analysis.cycleGuidance))
            
            // The blank-line separator is appended only with this section, so advice text without
            // health warnings ends right after the cycle guidance.
            if (analysis.healthWarnings.isNotEmpty()) {
                adviceContent.append("\n\n")
                adviceContent.append(createSectionTitle("健康关注"))
                adviceContent.append("\n")
                analysis.healthWarnings.forEach { warning ->
                    adviceContent.append(createDetailItem(warning))
                    adviceContent.append("\n")
                }
            }
            
            val adviceElement = v.findViewById<TextView>(R.id.parentAdviceText)
            adviceElement?.text = adviceContent
        }
    }

    /**
     * Builds seven labelled lines separated by newlines, with no trailing newline; callers add the
     * spacing between sections.
     */
    private fun createParentStarText(starAnalysis: ParentStarAnalysis, parentType: String): SpannableStringBuilder {
        val content = SpannableStringBuilder()
        content.append(createDetailItem("星位", starAnalysis.position))
        content.append("\n")
        // The element is shown by its chineseName, not its raw value.
        content.append(createDetailItem("五行", starAnalysis.element.chineseName))
        content.append("\n")
        content.append(createDetailItem("强弱", starAnalysis.strength))
        content.append("\n")
        content.append(createDetailItem("状态", starAnalysis.status))
        content.append("\n")
        content.append(createDetailItem("特质", starAnalysis.characteristics))
        content.append("\n")
        content.append(createDetailItem("宫位影响", starAnalysis.palaceInfluence))
        content.append("\n")
        content.append(createDetailItem("星神互动", starAnalysis.godInteraction))
        return content 
    }

    /**
     * Builds four labelled lines in the same form as createParentStarText, with no trailing
     * newline.
     */
    private fun createCycleGuidanceText(guidance: ParentCycleAnalysis): SpannableStringBuilder {
        val content = SpannableStringBuilder()
        content.append(createDetailItem("当前大运", guidance.currentPeriod))
        content.append("\n")
        content.append(createDetailItem("对父亲影响", guidance.fatherInfluence))
        content.append("\n")
        content.append(createDetailItem("对母亲影响", guidance.motherInfluence))
        content.append("\n")
        content.append(createDetailItem("建议", guidance.suggestions))
        return content 
    }

    /**
     * Wraps the text without any spans, so free-form analysis paragraphs render in the TextView's
     * default style.
     */
    private fun createFormattedText(text: String): SpannableString {
        return SpannableString(text) 
    }

    private fun createDetailItem(item: String): SpannableStringBuilder {
        // The unstyled bullet form is used for list entries such as special patterns and health
        // warnings.
        return SpannableStringBuilder("• $item") 
    }

    private fun createDetailItem(label: String, value: String): SpannableStringBuilder {
        val content = SpannableStringBuilder()
        // Only the "• label：" prefix is styled; for label 强弱 that is five characters, bold and
        // brown.
        val labelText = SpannableString("• $label：")
        labelText.setSpan(
            StyleSpan(android.graphics.Typeface.BOLD),
            0, labelText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // EXCLUSIVE_EXCLUSIVE keeps the spans from extending over the value appended after the
        // label, so the value stays in the default style.
        labelText.setSpan(
            ForegroundColorSpan(Color.parseColor("#7D5A3D")),
            0, labelText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        content.append(labelText)
        content.append(value)
        return content
    }

    private fun createSectionTitle(title: String): SpannableString {
        val spannable = SpannableString(title)
        // Bold and the brown color cover the whole title, matching the label style used in
        // createDetailItem.
        spannable.setSpan(
            StyleSpan(android.graphics.Typeface.BOLD),
            0, title.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#7D5A3D")),
            0, title.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    private fun displayErrorMessage() {
        view?.let { v ->
            // Try to find and update elements with error message if they exist
            v.findViewById<TextView>(R.id.yearMonthPillarText)?.text = "父母状况分析出现错误，请重试"
            v.findViewById<TextView>(R.id.tenGodFamilyText)?.text = "父母状况分析出现错误，请重试"
            v.findViewById<TextView>(R.id.familyHarmonyText)?.text = "父母状况分析出现错误，请重试"
            v.findViewById<TextView>(R.id.parentAdviceText)?.text = "父母状况分析出现错误，请重试"
        }
    }
}
