/*
 * Shows a bazi chart's weights across eight life dimensions as a radar chart and a styled text
 * report. The chart arrives as a Parcelable argument and is read in onCreate. onViewCreated then
 * binds the views and runs DimensionProportionAnalyzer once, storing the result in the analysis
 * field that both the radar setup and the report builder read. The radar plots each weight
 * multiplied by 100, while the report prints the unscaled weights followed by a percent sign and
 * bolds every bracketed heading.
 */
package com.example.aiprophet.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.aiprophet.R
import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.DimensionProportionAnalysis
import com.example.aiprophet.model.DimensionProportionAnalyzer
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

class DimensionProportionFragment : Fragment() {

    /**
     * Filled from the arguments in onCreate; because it is lateinit, reading it before then
     * throws.
     */
    private lateinit var chart: BaziChart
    /**
     * Recomputed on every view creation and shared by setupRadarChart and displayAnalysisResults.
     */
    private lateinit var analysis: DimensionProportionAnalysis
    
    // 雷达图组件
    private lateinit var radarChart: RadarChart
    
    // 视图组件
    private lateinit var tvAnalysisTitle: TextView
    private lateinit var tvAnalysisContent: TextView
    private lateinit var tvLuckInfo: TextView

    companion object {
        private const val ARG_CHART = "chart"

        /**
         * Build the fragment through this factory so the arguments carry the chart; onCreate fills
         * chart only when arguments exist and throws if the stored chart is missing.
         */
        fun newInstance(chart: BaziChart): DimensionProportionFragment {
            val fragment = DimensionProportionFragment()
            val args = Bundle()
            args.putParcelable(ARG_CHART, chart)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            chart = it.getParcelable(ARG_CHART) ?: throw IllegalArgumentException("Chart is required")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dimension_proportion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        initViews(view)
        // Order matters: views must be bound and analysis assigned before the chart and report
        // read them, since all of them are lateinit.
        performAnalysis()
        setupRadarChart()
        displayAnalysisResults()
    }

    private fun initViews(view: View) {
        radarChart = view.findViewById(R.id.radarChart)
        tvAnalysisTitle = view.findViewById(R.id.tv_analysis_title)
        tvAnalysisContent = view.findViewById(R.id.tv_analysis_content)
        tvLuckInfo = view.findViewById(R.id.tv_luck_info)
    }

    private fun performAnalysis() {
        analysis = DimensionProportionAnalyzer.analyzeDimensionProportion(chart, null, emptyList())
    }

    private fun setupRadarChart() {
        // The list order fixes each entry's axis index, which the x-axis formatter maps back to
        // the same label; the keys must match those in dimensionWeights exactly.
        val dimensions = listOf("个人性格", "事业发展", "婚姻爱情", "朋友兄弟", "子女", "财运财富", "父母", "健康")
        
        // A dimension missing from the map plots as 0, and a weight of 0.25 becomes 25f.
        val entries = dimensions.map { dimension ->
            RadarEntry((analysis.dimensionWeights[dimension] ?: 0.0).times(100).toFloat())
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
            setValueTextSize(0f) // 隐藏数值文字
            setDrawValues(false) // 完全隐藏数值显示
        }
        
        radarChart.data = radarData
        
        // 配置雷达图样式
        radarChart.apply {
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
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // The formatter receives the axis position as a float; an index of 8 or
                        // more yields an empty label instead of an out-of-range lookup.
                        val index = value.toInt()
                        return if (index < dimensions.size) dimensions[index] else ""
                    }
                }
                textColor = Color.BLACK
            }
            
            // 设置Y轴（百分比）
            yAxis.apply {
                setLabelCount(5, false)
                textSize = 10f
                axisMinimum = 0f
                // 动态计算最大值，确保图表能容纳数据
                // 使用所有维度中的最大值，加上一些边距
                val maxDimensionValue = entries.map { it.value }.maxOrNull() ?: 20f
                // Keeps a floor of 20 with 20% headroom, so a top value of 30 gives a maximum of
                // 36, while a top value of 10 still gives 20.
                axisMaximum = maxOf(20f, maxDimensionValue * 1.2f) // 至少是20，或者最大值的1.2倍
                setDrawLabels(false)
            }
            
            // 隐藏图例
            legend.isEnabled = false
            
            animateXY(1000, 1000)
            invalidate()
        }
    }

    private fun displayAnalysisResults() {
        // 设置标题
        tvAnalysisTitle.text = "八维人生分析报告"
        
        // 生成详细分析内容
        val content = buildString {
            // 人生维度占比分析
            append("【人生维度占比分析】\n\n")
            
            // 按权重排序维度
            val sortedDimensions = analysis.dimensionWeights.toList().sortedByDescending { it.second }
            
            // Lists dimensions from highest to lowest weight, each rounded to one decimal; 12.34
            // prints as 12.3%, and String.format uses the default locale, so the decimal separator
            // may be a comma.
            sortedDimensions.forEach { (dimension, weight) ->
                val percentage = String.format("%.1f", weight)
                append("$dimension: ${percentage}%\n")
            }
            
            // 维度解读
            append("\n【维度解读】\n\n")
            // Interpretations follow the map's own iteration order, not the weight order used
            // above.
            analysis.interpretations.forEach { (dimension, interpretation) ->
                append("【$dimension】\n$interpretation\n\n")
            }
            
            // 综合分析
            append("【综合分析】\n\n")
            
            // 找出权重最高的维度
            val topDimension = sortedDimensions.firstOrNull()
            // Skipped when dimensionWeights is empty, so the report then has no top-dimension
            // sentence.
            if (topDimension != null) {
                val (dimension, weight) = topDimension
                val weightStr = String.format("%.1f", weight)
                append("您的人生重心主要集中在【$dimension】方面，占比达到${weightStr}%。")
                append("这表明此领域将是您人生发展的核心主题，需要特别关注和投入。\n\n")
            }
            
            // 找出权重较低的维度
            val lowDimensions = sortedDimensions.filter { it.second < 10.0 }
            // Uses the same unscaled weights as the list above, so 9.5 counts as low while 10.0
            // does not; the low dimensions keep their descending order.
            if (lowDimensions.isNotEmpty()) {
                append("相对而言，以下维度在您的命盘中占比较低：")
                lowDimensions.forEach { (dimension, weight) ->
                    val weightStr = String.format("%.1f", weight)
                    append("$dimension(${weightStr}%) ")
                }
                append("\n这些领域可能需要您主动关注和培养。\n\n")
            }
            
            // 人生平衡建议
            append("【人生平衡建议】\n\n")
            append("人生如八卦，各个维度相互影响、相互制衡。虽然某些维度在您的命盘中占主导地位，")
            append("但保持各维度的适度平衡，才能获得更加圆满的人生。建议您在发挥优势维度的同时，")
            append("也要适当关注和培养其他维度，实现全面发展。")
        }
        
        // 设置带颜色的分析内容
        val spannableContent = android.text.SpannableString(content)
        
        // 设置基础颜色为棕色
        val baseColor = Color.rgb(125, 90, 61) // #7D5A3D
        // Colors the whole text brown; the bold spans added next are layered over this one.
        spannableContent.setSpan(
            android.text.style.ForegroundColorSpan(baseColor),
            0,
            spannableContent.length,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        // 为【】内的文字设置加粗效果
        val pattern = "【[^】]+】".toRegex()
        // Matches every bracketed segment, including section headings and each dimension name in
        // the interpretations and summary; range.last is inclusive, so one is added to get the
        // exclusive span end.
        pattern.findAll(content).forEach { matchResult ->
            spannableContent.setSpan(
                android.text.style.StyleSpan(android.graphics.Typeface.BOLD),
                matchResult.range.first,
                matchResult.range.last + 1,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        
        tvAnalysisContent.text = spannableContent
        
        // 显示当前大运年份信息
        analysis.currentLuckCycleInfo?.let { luckInfo ->
            val spannableLuckInfo = android.text.SpannableString(luckInfo)
            val baseColor = Color.rgb(125, 90, 61) // #7D5A3D
            
            // Applies the same brown as the report body.
            spannableLuckInfo.setSpan(
                android.text.style.ForegroundColorSpan(baseColor),
                0,
                spannableLuckInfo.length,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            
            tvLuckInfo.text = spannableLuckInfo
            tvLuckInfo.visibility = View.VISIBLE
        } ?: run {
            // Without luck cycle info the view is removed from the layout instead of being left
            // blank.
            tvLuckInfo.visibility = View.GONE
        }
    }
}
