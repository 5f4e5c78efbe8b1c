/*
 * Shows a Bazi chart built from birth data in the fragment arguments, on a basic card and a
 * detailed card switched by two tabs. onViewCreated computes the chart on Dispatchers.Default,
 * assigns chart and calls initViews, which fills the basic card plus the relation, energy and
 * lucky sections. Listeners are attached before the chart exists, and those that read chart ignore
 * taps until it is assigned. The flowing tab copies the basic card into the detailed card and
 * builds void branches, major fortunes and yearly pillars. Tapping a major fortune swaps in its
 * ten years. Saving goes through the activity-scoped ChartViewModel.
 */
package com.example.aiprophet.ui

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.example.aiprophet.R
import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.BaziElement
import com.example.aiprophet.model.BaziPillar
import com.example.aiprophet.model.EarthlyBranch
import com.example.aiprophet.model.EarthlyBranchRelations
import com.example.aiprophet.model.ElementEnergyCalculator
import com.example.aiprophet.model.GanZhiCombinationRelations
import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.GodType
import com.example.aiprophet.model.HeavenlyStem
import com.example.aiprophet.model.HeavenlyStemRelations
import com.example.aiprophet.model.LocationSelection
import com.example.aiprophet.model.MajorFortuneInfo
import com.example.aiprophet.util.CalendarConverter
import com.example.aiprophet.viewmodel.ChartViewModel
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State is kept in three fields: the shared view model, the chart computed once per view creation,
 * and the index of the highlighted major fortune. Nearly every drawing method below reads chart,
 * so none of them may run before the launch in onViewCreated has assigned it.
 */
class ChartResultFragment : Fragment() {
    /**
     * Obtained from the activity's ViewModelProvider in onViewCreated, so this fragment shares the
     * instance with other fragments of the same activity. It is used to hand the chart to the
     * analysis screen and to save it.
     */
    private lateinit var viewModel: ChartViewModel
    /**
     * Assigned when the background calculation in onViewCreated finishes. Reading it earlier
     * throws UninitializedPropertyAccessException, which is why the listeners test
     * ::chart.isInitialized first. It is not private, so code outside the fragment can also read
     * or replace it.
     */
    lateinit var chart: BaziChart
    /**
     * Position in the major fortune list of the highlighted entry, or -1 when none is. Each
     * entry's click listener compares its own index with this value to choose between selecting
     * and clearing. generateMajorFortuneData resets it whenever the list is rebuilt, so it never
     * points into an old list.
     */
    private var selectedMajorFortuneIndex: Int = -1

    /**
     * Inflates without attaching (attachToRoot is false), because the fragment manager adds the
     * returned view to container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chart_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(requireActivity())[ChartViewModel::class.java]

        // 隐藏不需要的按钮
        view.findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.editChartFab)?.visibility = View.GONE

        // 返回按钮
        view.findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            findNavController().navigateUp()
        }

        // 设置命盘类型切换按钮
        setupChartTypeButtons(view)

        // 获取参数
        val birthDateTimeStr = arguments?.getString("birthDateTime")
        // getParcelable with a class argument exists only from API 33 (TIRAMISU), so older devices
        // use the untyped form, which is deprecated on newer ones. A missing gender leaves this
        // null and sends control to the else branch at the end of this method.
        val gender = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arguments?.getParcelable("gender", Gender::class.java) else @Suppress("DEPRECATION") arguments?.getParcelable<Gender>("gender")
        // birthPlace always uses the untyped getter. It falls back to a default LocationSelection
        // when the argument is absent, so a missing place never stops the chart from being
        // computed.
        @Suppress("DEPRECATION")
        val birthPlace = arguments?.getParcelable<LocationSelection>("birthPlace") ?: LocationSelection()
        val isLunarMode = arguments?.getBoolean("isLunarMode", false) ?: false
        // name defaults to an empty string. The save button refuses to save while it is empty, and
        // initViews shows 命主 in its place.
        val name = arguments?.getString("name") ?: ""
        // relationshipType is passed unchanged to saveChart, with 本人 used when the argument is
        // absent.
        val relationshipType = arguments?.getString("relationshipType") ?: "本人"

        // 计算八字
        if (birthDateTimeStr != null && gender != null) {
            // LocalDateTime.parse expects ISO-8601 local date-time text, for example
            // 2000-01-01T08:30, and throws DateTimeParseException for any other form, so the
            // birthDateTime argument must be written that way.
            val birthDateTime = LocalDateTime.parse(birthDateTimeStr)

            // 在协程中进行计算，避免阻塞UI线程
            lifecycleScope.launch {
                // chart is lateinit and is assigned only when this block completes. The save,
                // analysis and tab listeners set up in onViewCreated read chart, so they ignore
                // taps until this block has assigned it.
                try {
                    // 在后台线程中计算
                    chart = withContext(Dispatchers.Default) {
                        // Runs on Dispatchers.Default, and withContext resumes on the main thread
                        // of lifecycleScope. The assignment to chart and the call to initViews
                        // happen in that same main-thread step, so no click can be handled between
                        // them. A listener that finds chart initialized therefore also finds the
                        // basic card filled, unless initViews threw.
                        CalendarConverter.calculateBaziChart(
                            birthDateTime,
                            gender,
                            birthPlace = birthPlace
                        )
                    }

                    // 返回主线程更新UI
                    initViews(view)
                } catch (e: Exception) {
                    // 离开页面时协程被取消，不再提示
                    if (e is CancellationException) throw e
                    // Any other failure, whether from the calculation or from initViews, is logged
                    // with its stack trace and reported in a toast, and the screen is closed by
                    // navigating up.
                    Log.e("ChartResultFragment", "计算八字失败", e)
                    Toast.makeText(requireContext(), "计算八字失败，请重试", Toast.LENGTH_SHORT).show()
                    findNavController().navigateUp()
                }
            }

            // 设置按钮点击事件
            view.findViewById<View>(R.id.saveButton).setOnClickListener {
                // 命盘尚未计算完成时忽略点击
                if (!::chart.isInitialized) return@setOnClickListener
                // name comes from the arguments and never changes while the fragment lives, so
                // with an empty name every tap shows the same error toast and nothing is saved.
                if (name.isNotEmpty()) {
                    saveChart(name, relationshipType)
                } else {
                    Toast.makeText(requireContext(), "命盘名称不能为空", Toast.LENGTH_SHORT).show()
                }
            }

            // A tap before chart is assigned is ignored.
            view.findViewById<View>(R.id.eightDimensionAnalysisButton).setOnClickListener {
                if (!::chart.isInitialized) return@setOnClickListener
                // 先设置当前命盘，然后跳转到八维分析页面
                viewModel.setCurrentChart(chart)
                // setCurrentChart runs before navigate, so the chart is already in the
                // activity-scoped view model when the analysis destination opens.
                findNavController().navigate(R.id.action_chartResultFragment_to_navigation_life_analysis)
            }

            // Unlike the save and analysis buttons, these two listeners never read chart, so they
            // work even before the calculation has finished.
            view.findViewById<View>(R.id.aiAssistantButton).setOnClickListener {
                findNavController().navigate(R.id.action_chartResultFragment_to_navigation_ai_assistant)
            }

            view.findViewById<View>(R.id.feedbackButton).setOnClickListener {
                findNavController().navigate(R.id.action_chartResultFragment_to_feedbackFragment)
            }

        } else {
            // 如果参数不完整，提示用户并返回
            Toast.makeText(requireContext(), "生成命盘失败，请重试", Toast.LENGTH_SHORT).show()
            // Reached when birthDateTime or gender is missing. No chart is computed, and the save,
            // analysis, assistant and feedback listeners are not set in this case.
            findNavController().navigateUp()
        }
    }

    /**
     * Runs the same conversion as onViewCreated, but synchronously on whichever thread calls it.
     */
    private fun calculateBaziChart(birthDateTime: LocalDateTime, gender: Gender, birthPlace: LocationSelection) {
        // 使用工具类计算八字四柱
        chart = CalendarConverter.calculateBaziChart(birthDateTime, gender, birthPlace = birthPlace)
    }

    /**
     * Fills the basic card from chart, so it must run on the main thread after chart is assigned.
     * It then calls displayCombinedAnalysis, which in turn builds the energy chart and the
     * relation texts. The detailed card is not filled here; selectFlowingChart fills it later by
     * copying from the views set in this method.
     */
    private fun initViews(view: View) {
        // 设置基本信息
        // 显示传入的命盘名称，没有名称时显示"命主"
        view.findViewById<TextView>(R.id.chartNameText).text = arguments?.getString("name")?.takeIf { it.isNotEmpty() } ?: "命主"
        // Any gender other than MALE is shown as 女.
        view.findViewById<TextView>(R.id.genderText).text = if (chart.gender == Gender.MALE) "男" else "女"
        view.findViewById<TextView>(R.id.locationText).text = chart.birthPlace.toDisplayString()

        // 格式化日期时间
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        
        val birthDateTime = chart.birthDateTime
        
        // 公历日期 - 只显示数字部分
        val solarYearText = view.findViewById<TextView>(R.id.solarYearText)
        val solarMonthText = view.findViewById<TextView>(R.id.solarMonthText)
        val solarDayText = view.findViewById<TextView>(R.id.solarDayText)
        val solarHourText = view.findViewById<TextView>(R.id.solarHourText)
        
        // Numbers are written without zero padding, so March shows 3 and a time of 08:30 shows 8
        // in the hour field. Minutes are not shown at all.
        solarYearText.text = birthDateTime.year.toString()
        solarMonthText.text = birthDateTime.monthValue.toString()
        solarDayText.text = birthDateTime.dayOfMonth.toString()
        solarHourText.text = birthDateTime.hour.toString()
        
        // 农历日期
        val lunarDateStr = chart.lunarDate
        val lunarYearText = view.findViewById<TextView>(R.id.lunarYearText)
        val lunarMonthText = view.findViewById<TextView>(R.id.lunarMonthText)
        val lunarDayText = view.findViewById<TextView>(R.id.lunarDayText)
        val lunarHourText = view.findViewById<TextView>(R.id.lunarHourText)
        
        // 从农历字符串中提取各部分
        try {
            // Lazy match up to the first 年, so for text A年B月 group 1 is A. If the text has no 年,
            // the year field keeps whatever the layout gave it.
            val yearRegex = "(.+?)年".toRegex()
            // Group 1 is the month text after 年 up to and including 月, with an optional leading
            // 闰. Group 2 is the day (初一 to 三十) up to the whitespace before the hour.
            val monthRegex = "年(闰?[^月]+月)(.+?)\\s".toRegex()
            // Takes the single non-space character between whitespace and 时 as the hour.
            val hourRegex = "\\s(\\S)时".toRegex()
            
            // find returns the first match or null. Each of the three fields is filled on its own,
            // so a string that lacks one part still fills the others.
            val yearMatch = yearRegex.find(lunarDateStr)
            val monthMatch = monthRegex.find(lunarDateStr)
            val hourMatch = hourRegex.find(lunarDateStr)
            
            if (yearMatch != null) {
                lunarYearText.text = yearMatch.groupValues[1]
            }
            
            if (monthMatch != null) {
                // Example: for text X年闰Y月Z W时, group 1 is 闰Y月 and group 2 is Z, because the lazy
                // day group stops at the first whitespace.
                lunarMonthText.text = monthMatch.groupValues[1]
                lunarDayText.text = monthMatch.groupValues[2]
            }
            
            if (hourMatch != null) {
                // Only a single character between the whitespace and 时 can match. With two or more
                // characters there, no match is found and the hour field keeps its layout text.
                lunarHourText.text = hourMatch.groupValues[1]
            }
        } catch (e: Exception) {
            // 解析失败则按年、月、日、时拆分原始字符串
            val parts = lunarDateStr.split("年|月|日|时".toRegex())
            // Example: A年B月C日 D时 splits into A, B, C, " D" and an empty trailing part, which is
            // why parts[3] is trimmed. With fewer than four parts none of the four fields is
            // changed.
            if (parts.size >= 4) {
                lunarYearText.text = parts[0]
                lunarMonthText.text = parts[1]
                lunarDayText.text = parts[2]
                lunarHourText.text = parts[3].trim()
            }
        }

        // 显示年柱、月柱的干神信息、日主、时柱的干神信息
        val dayMaster = chart.dayMaster

        // 年干神
        val yearStemGodType = chart.yearPillar.getStemGodType(dayMaster)
        // Each stem label names the relation of that pillar's stem to the day master and is
        // colored by getColorForGodType. The day column shows the fixed label 日主 instead, colored
        // by the day master's element.
        val yearGodTypeText = view.findViewById<TextView>(R.id.yearGodTypeText)
        yearGodTypeText.text = yearStemGodType.chineseName
        // 设置干神颜色
        yearGodTypeText.setTextColor(getColorForGodType(yearStemGodType))

        // 月干神
        val monthStemGodType = chart.monthPillar.getStemGodType(dayMaster)
        val monthGodTypeText = view.findViewById<TextView>(R.id.monthGodTypeText)
        monthGodTypeText.text = monthStemGodType.chineseName
        // 设置干神颜色
        monthGodTypeText.setTextColor(getColorForGodType(monthStemGodType))

        // 日主
        val dayGodTypeText = view.findViewById<TextView>(R.id.dayGodTypeText)
        dayGodTypeText.text = "日主"
        // 日主颜色用日主的五行对应颜色
        dayGodTypeText.setTextColor(getColorForElement(dayMaster.element))

        // 时干神
        val hourStemGodType = chart.hourPillar.getStemGodType(dayMaster)
        val hourGodTypeText = view.findViewById<TextView>(R.id.hourGodTypeText)
        hourGodTypeText.text = hourStemGodType.chineseName
        // 设置干神颜色
        hourGodTypeText.setTextColor(getColorForGodType(hourStemGodType))

        // 设置四柱显示
        // 年柱
        view.findViewById<TextView>(R.id.yearStemText).text = chart.yearPillar.stem.chinese
        // Each stem and branch cell shows its character on a round background picked by
        // getDrawableForElement. Stems use the pillar's stemElement and branches its
        // branchElement, so the two cells of one pillar can differ in color.
        view.findViewById<TextView>(R.id.yearStemText).background = resources.getDrawable(getDrawableForElement(chart.yearPillar.stemElement))
        view.findViewById<TextView>(R.id.yearBranchText).text = chart.yearPillar.branch.chinese
        view.findViewById<TextView>(R.id.yearBranchText).background = resources.getDrawable(getDrawableForElement(chart.yearPillar.branchElement))

        // 月柱
        view.findViewById<TextView>(R.id.monthStemText).text = chart.monthPillar.stem.chinese
        view.findViewById<TextView>(R.id.monthStemText).background = resources.getDrawable(getDrawableForElement(chart.monthPillar.stemElement))
        view.findViewById<TextView>(R.id.monthBranchText).text = chart.monthPillar.branch.chinese
        view.findViewById<TextView>(R.id.monthBranchText).background = resources.getDrawable(getDrawableForElement(chart.monthPillar.branchElement))

        // 日柱
        view.findViewById<TextView>(R.id.dayStemText).text = chart.dayPillar.stem.chinese
        view.findViewById<TextView>(R.id.dayStemText).background = resources.getDrawable(getDrawableForElement(chart.dayPillar.stemElement))
        view.findViewById<TextView>(R.id.dayBranchText).text = chart.dayPillar.branch.chinese
        view.findViewById<TextView>(R.id.dayBranchText).background = resources.getDrawable(getDrawableForElement(chart.dayPillar.branchElement))

        // 时柱
        view.findViewById<TextView>(R.id.hourStemText).text = chart.hourPillar.stem.chinese
        view.findViewById<TextView>(R.id.hourStemText).background = resources.getDrawable(getDrawableForElement(chart.hourPillar.stemElement))
        view.findViewById<TextView>(R.id.hourBranchText).text = chart.hourPillar.branch.chinese
        view.findViewById<TextView>(R.id.hourBranchText).background = resources.getDrawable(getDrawableForElement(chart.hourPillar.branchElement))

        // 设置地支藏干和干神信息
        // 年支藏干
        val yearHiddenStemIds = intArrayOf(R.id.yearHiddenStem1, R.id.yearHiddenStem2, R.id.yearHiddenStem3)
        // Each pillar has three stem slots and three god slots. setHiddenStems fills as many as
        // the branch has hidden stems and hides the rest. The id arrays must list slots in
        // matching order, because index i of the stem array, the god array and hiddenStems all
        // refer to the same hidden stem.
        val yearHiddenGodIds = intArrayOf(R.id.yearHiddenGod1, R.id.yearHiddenGod2, R.id.yearHiddenGod3)
        setHiddenStems(view, chart.yearPillar, dayMaster, yearHiddenStemIds, yearHiddenGodIds)

        // 月支藏干
        val monthHiddenStemIds = intArrayOf(R.id.monthHiddenStem1, R.id.monthHiddenStem2, R.id.monthHiddenStem3)
        val monthHiddenGodIds = intArrayOf(R.id.monthHiddenGod1, R.id.monthHiddenGod2, R.id.monthHiddenGod3)
        setHiddenStems(view, chart.monthPillar, dayMaster, monthHiddenStemIds, monthHiddenGodIds)

        // 日支藏干
        val dayHiddenStemIds = intArrayOf(R.id.dayHiddenStem1, R.id.dayHiddenStem2, R.id.dayHiddenStem3)
        val dayHiddenGodIds = intArrayOf(R.id.dayHiddenGod1, R.id.dayHiddenGod2, R.id.dayHiddenGod3)
        setHiddenStems(view, chart.dayPillar, dayMaster, dayHiddenStemIds, dayHiddenGodIds)

        // 时支藏干
        val hourHiddenStemIds = intArrayOf(R.id.hourHiddenStem1, R.id.hourHiddenStem2, R.id.hourHiddenStem3)
        val hourHiddenGodIds = intArrayOf(R.id.hourHiddenGod1, R.id.hourHiddenGod2, R.id.hourHiddenGod3)
        setHiddenStems(view, chart.hourPillar, dayMaster, hourHiddenStemIds, hourHiddenGodIds)

        // 显示纳音信息
        view.findViewById<TextView>(R.id.yearNaYinText).text = getNaYin(chart.yearPillar)
        // getNaYin looks up the stem and branch pair of each pillar, and a pair missing from its
        // table shows 未知.
        view.findViewById<TextView>(R.id.monthNaYinText).text = getNaYin(chart.monthPillar)
        view.findViewById<TextView>(R.id.dayNaYinText).text = getNaYin(chart.dayPillar)
        view.findViewById<TextView>(R.id.hourNaYinText).text = getNaYin(chart.hourPillar)

        // 设置五行指示器
        val element = dayMaster.element
        // The when in getColorForElement is an exhaustive expression over these same five values,
        // so BaziElement has no others and exactly one indicator stays visible.
        view.findViewById<View>(R.id.fireIndicator).visibility = if (element == BaziElement.FIRE) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.woodIndicator).visibility = if (element == BaziElement.WOOD) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.waterIndicator).visibility = if (element == BaziElement.WATER) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.metalIndicator).visibility = if (element == BaziElement.METAL) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.earthIndicator).visibility = if (element == BaziElement.EARTH) View.VISIBLE else View.GONE

        // 显示合并后的分析（喜用神+身强身弱）
        displayCombinedAnalysis(view)

        // 初始状态，显示常规命盘
        view.findViewById<androidx.cardview.widget.CardView>(R.id.basicInfoCard).visibility = View.VISIBLE
        // The view starts on the basic card. The detailed card stays unfilled until the flowing
        // tab is chosen, because only selectFlowingChart fills it.
        view.findViewById<androidx.cardview.widget.CardView>(R.id.detailedInfoCard).visibility = View.GONE

    }

    /**
     * 显示合并后的分析（喜用神+身强身弱）
     */
    private fun displayCombinedAnalysis(view: View) {
        // 获取身强身弱分析结果
        val isStrong = chart.isBodyStrong()
        // isBodyStrong gives only two outcomes, so the bracketed label is always 身强型 or 身弱型.
        val strengthText = if (isStrong) "身强型" else "身弱型"
        
        // 显示身强身弱
        view.findViewById<TextView>(R.id.bodyStrengthResultText).text = "【$strengthText】"
        
        // 显示日主干神信息
        val dayMaster = chart.dayPillar.stem
        // The stem character is followed directly by the element's chineseName, with no separator.
        val godText = "${dayMaster.chinese}${dayMaster.element.chineseName}"
        view.findViewById<TextView>(R.id.dayMasterGodText).text = godText
        
        // 获取详细分析
        val analysis = chart.getBodyStrengthAnalysis()
        // The analysis text is handled line by line. Only the first line containing 喜用神： is used,
        // and replace removes every occurrence of that marker from it. If no line has the marker,
        // favorableGodsText keeps whatever it showed before.
        val lines = analysis.split("\n")
        
        // 查找并提取喜用神信息
        var favorableGodsLine: String? = null
        for (line in lines) {
            if (line.contains("喜用神：")) {
                favorableGodsLine = line
                break
            }
        }
        
        // 显示喜用神信息
        if (favorableGodsLine != null) {
            view.findViewById<TextView>(R.id.favorableGodsText).text = 
                favorableGodsLine.replace("喜用神：", "")
        }
        
        // 获取喜用五行
        val favorableElements = chart.getFavorableElements()
        
        // 设置幸运颜色和方向
        val luckyColorText = view.findViewById<TextView>(R.id.luckyColorText)
        val luckyDirectionText = view.findViewById<TextView>(R.id.luckyDirectionText)
        
        // Colors and directions are derived from getFavorableElements, not from the text line
        // parsed above, so the two can be maintained separately.
        val (colorText, directionText) = getLuckyColorAndDirection(favorableElements)
        
        luckyColorText.text = colorText
        luckyDirectionText.text = directionText
        
        // 显示五行能量分析（图表形式）
        displayElementEnergyInCombinedCard(view)
        
        // 分析并显示干支关系
        setupGanZhiRelations(view)
    }
    
    /**
     * 设置并显示天干地支关系
     */
    private fun setupGanZhiRelations(view: View) {
        // 获取视图
        val stemRelationText = view.findViewById<TextView>(R.id.stemRelationText)
        val branchRelationText = view.findViewById<TextView>(R.id.branchRelationText)
        
        // 分析天干关系
        val stemRelations = analyzeStemRelations()
        
        // 分析地支关系
        val branchRelations = analyzeBranchRelations()
        
        // 显示天干关系
        stemRelationText.text = if (stemRelations.isNotEmpty()) {
            // Each relation takes one line. An empty list shows a placeholder, so the view is
            // never left blank.
            stemRelations.joinToString("\n")
        } else {
            "无特殊天干关系"
        }
        
        // 显示地支关系
        branchRelationText.text = if (branchRelations.isNotEmpty()) {
            branchRelations.joinToString("\n")
        } else {
            "无特殊地支关系"
        }
    }
    
    /**
     * 分析天干关系
     */
    private fun analyzeStemRelations(): List<String> {
        // Builds readable lines in two passes: first every unordered pair of the four stems, then
        // the stem and branch inside each single pillar. The pillar order year, month, day, hour
        // fixes both the pair labels and the order of the output lines.
        val relations = mutableListOf<String>()
        
        // 获取四柱
        val pillars = listOf(
            chart.yearPillar, 
            chart.monthPillar, 
            chart.dayPillar, 
            chart.hourPillar
        )
        
        val pillarNames = listOf("年", "月", "日", "时")
        
        // 分析两两天干之间的关系
        for (i in pillars.indices) {
            // j always starts after i, so each pair is checked once and never against itself. Four
            // pillars give six pairs: 年月, 年日, 年时, 月日, 月时, 日时.
            for (j in i+1 until pillars.size) {
                val stem1 = pillars[i].stem
                val stem2 = pillars[j].stem
                
                val name1 = pillarNames[i]
                val name2 = pillarNames[j]
                
                // 检查天干相合
                if (HeavenlyStemRelations.isHeRelation(stem1, stem2)) {
                    // The if/else if chain reports at most one relation per pair, with 合 taking
                    // precedence over 冲 and 冲 over 克.
                    val heElement = HeavenlyStemRelations.getHeElement(stem1, stem2)
                    relations.add("${name1}${name2}天干相合：${stem1.chinese}${stem2.chinese}合${heElement?.chineseName}")
                }
                
                // 检查天干相冲
                else if (HeavenlyStemRelations.isChongRelation(stem1, stem2)) {
                    relations.add("${name1}${name2}天干相冲：${stem1.chinese}${stem2.chinese}相冲")
                }
                
                // 检查天干相克关系
                else if (HeavenlyStemRelations.isKeRelation(stem1, stem2)) {
                    // The text puts the earlier pillar's stem before 克, following pillar order,
                    // whichever direction isKeRelation tested.
                    relations.add("${name1}${name2}天干相克：${stem1.chinese}克${stem2.chinese}")
                }
            }
        }
        
        // 分析天干地支相生相克关系
        for (i in pillars.indices) {
            val pillar = pillars[i]
            val name = pillarNames[i]
            
            // The sheng and ke checks are separate ifs rather than an else chain, so one pillar
            // adds both lines when both helpers return true.
            if (GanZhiCombinationRelations.isShengRelation(pillar.stem, pillar.branch)) {
                relations.add("${name}柱干支相生：${pillar.stem.chinese}${pillar.branch.chinese}五行相生")
            }
            
            if (GanZhiCombinationRelations.isKeRelation(pillar.stem, pillar.branch)) {
                relations.add("${name}柱干支相克：${pillar.stem.chinese}${pillar.branch.chinese}五行相克")
            }
        }
        
        return relations
    }
    
    /**
     * 分析地支关系
     */
    private fun analyzeBranchRelations(): List<String> {
        // Uses the same pair loop as analyzeStemRelations, then two whole-chart checks: a complete
        // 三合 over all four branches, and 自刑 for each branch on its own.
        val relations = mutableListOf<String>()
        
        // 获取四柱
        val pillars = listOf(
            chart.yearPillar, 
            chart.monthPillar, 
            chart.dayPillar, 
            chart.hourPillar
        )
        
        val pillarNames = listOf("年", "月", "日", "时")
        
        // 分析两两地支之间的关系
        for (i in pillars.indices) {
            for (j in i+1 until pillars.size) {
                val branch1 = pillars[i].branch
                val branch2 = pillars[j].branch
                
                val name1 = pillarNames[i]
                val name2 = pillarNames[j]
                
                // 检查地支六合
                if (EarthlyBranchRelations.isLiuHe(branch1, branch2)) {
                    // Priority per pair is 六合, then 六冲, 半合, 刑 and 害. A pair that fits several
                    // relations is reported only under the first one that matches.
                    val heElement = EarthlyBranchRelations.getLiuHeElement(branch1, branch2)
                    relations.add("${name1}${name2}地支六合：${branch1.chinese}${branch2.chinese}合${heElement?.chineseName}")
                }
                
                // 检查地支六冲
                else if (EarthlyBranchRelations.isLiuChong(branch1, branch2)) {
                    relations.add("${name1}${name2}地支六冲：${branch1.chinese}${branch2.chinese}相冲")
                }
                
                // 检查三合关系（只检查两个地支的情况）
                else if (EarthlyBranchRelations.isSanHePartial(branch1, branch2)) {
                    // A pair that belongs to a 三合 group is reported here as 半合 even when
                    // checkFullSanHe later adds the full group, so both kinds of line can appear
                    // together.
                    relations.add("${name1}${name2}地支半合：${branch1.chinese}${branch2.chinese}半合")
                }

                else if(EarthlyBranchRelations.isSanXing(branch1, branch2)) {
                    relations.add("${name1}${name2}地支相刑：${branch1.chinese}${branch2.chinese}相刑")
                }
                else if(EarthlyBranchRelations.isLiuHai(branch1, branch2)) {
                    relations.add("${name1}${name2}地支六害：${branch1.chinese}${branch2.chinese}相害")
                }
            }
        }
        
        // 检查完全三合（三个地支）
        checkFullSanHe(pillars.map { it.branch }, relations)
        
        //检查自刑
        for (i in pillars.indices){
            // 自刑 depends on a single branch, so it is checked per pillar. Two pillars with the
            // same branch each add their own line.
            val pillar = pillars[i]
            val name = pillarNames[i]
            if (EarthlyBranchRelations.isZiXing(pillar.branch)){
                relations.add("${name}支自刑：${pillar.branch.chinese}自刑")
            }
        }

        return relations
    }

    
    /**
     * 检查完全三合
     */
    private fun checkFullSanHe(branches: List<EarthlyBranch>, relations: MutableList<String>) {
        // 申子辰三合水局
        if (branches.contains(EarthlyBranch.SHEN) && 
            branches.contains(EarthlyBranch.ZI) && branches.contains(EarthlyBranch.CHEN)) {
            // The four groups use twelve different branches with no overlap, so four branches can
            // complete at most one group. contains ignores position and repeats. Example: a year
            // branch 申, month branch 子 and hour branch 辰 match whatever the day branch is.
            relations.add("三合水局：申子辰三合")
        }
        
        // 亥卯未三合木局
        if (branches.contains(EarthlyBranch.HAI) && 
            branches.contains(EarthlyBranch.MAO) && branches.contains(EarthlyBranch.WEI)) {
            relations.add("三合木局：亥卯未三合")
        }
        
        // 寅午戌三合火局
        if (branches.contains(EarthlyBranch.YIN) && 
            branches.contains(EarthlyBranch.WU) && branches.contains(EarthlyBranch.XU)) {
            relations.add("三合火局：寅午戌三合")
        }
        
        // 巳酉丑三合金局
        if (branches.contains(EarthlyBranch.SI) && 
            branches.contains(EarthlyBranch.YOU) && branches.contains(EarthlyBranch.CHOU)) {
            relations.add("三合金局：巳酉丑三合")
        }
    }
    
    /**
     * 根据五行获取五行指示器颜色
     */
    private fun getColorForElement(element: BaziElement): Int {
        // getColor with a null theme resolves the plain color resource. The when is exhaustive
        // with no else, so adding a BaziElement value stops this from compiling until a case is
        // added for it.
        return when (element) {
            BaziElement.FIRE -> resources.getColor(R.color.colorFire, null)
            BaziElement.WOOD -> resources.getColor(R.color.colorWood, null)
            BaziElement.WATER -> resources.getColor(R.color.colorWater, null)
            BaziElement.METAL -> resources.getColor(R.color.colorMetal, null)
            BaziElement.EARTH -> resources.getColor(R.color.colorEarth, null)
        }
    }
    
    /**
     * 根据五行获取幸运颜色和方向
     */
    private fun getLuckyColorAndDirection(favorableElements: List<BaziElement>): Pair<String, String> {
        // Each favorable element adds one color, and every element but EARTH also adds one
        // direction, so directions can be shorter than colors. Example: [WOOD, EARTH] gives 绿、黄
        // and 东, while [EARTH] alone gives 黄 and 无特定方位. Repeated elements add repeated entries,
        // and an empty list gives both fallback texts.
        val colors = mutableListOf<String>()
        val directions = mutableListOf<String>()
        
        // 五行对应颜色和方向（土只有颜色）
        for (element in favorableElements) {
            when (element) {
                BaziElement.WOOD -> {
                    colors.add("绿")
                    directions.add("东")
                }
                BaziElement.FIRE -> {
                    colors.add("红")
                    directions.add("南")
                }
                BaziElement.EARTH -> {
                    colors.add("黄")
                }
                BaziElement.METAL -> {
                    colors.add("白")
                    directions.add("西")
                }
                BaziElement.WATER -> {
                    colors.add("黑")
                    directions.add("北")
                }
            }
        }
        
        // 格式化结果
        val colorText = if (colors.isNotEmpty()) {
            colors.joinToString("、")
        } else {
            "无特定颜色"
        }
        
        val directionText = if (directions.isNotEmpty()) {
            directions.joinToString("、")
        } else {
            "无特定方位"
        }
        
        return Pair(colorText, directionText)
    }

    /**
     * 根据十神类型获取颜色
     */
    private fun getColorForGodType(godType: GodType): Int {
        // Each pair of god types shares one color. The wealth, print and output pairs reuse
        // element colors, and the remaining two pairs use gold and the fire color. Because the
        // when is exhaustive with no else, every GodType value must appear in exactly one branch.
        return when (godType) {
            GodType.DIRECT_OFFICER, GodType.INDIRECT_OFFICER -> resources.getColor(R.color.colorGold, null)
            GodType.DIRECT_WEALTH, GodType.INDIRECT_WEALTH -> resources.getColor(R.color.colorWood, null) // 财星用木色
            GodType.DIRECT_PRINT, GodType.INDIRECT_PRINT -> resources.getColor(R.color.colorEarth, null) // 印星用土色
            GodType.FOOD_GOD, GodType.HURTING_OFFICER -> resources.getColor(R.color.colorWater, null) // 食伤用水色
            GodType.OFFICIAL, GodType.SEVEN_KILLING -> resources.getColor(R.color.colorFire, null)
        }
    }

    /**
     * 根据五行元素获取对应的背景
     */
    private fun getDrawableForElement(element: BaziElement): Int {
        // Returns a drawable resource id, not a Drawable. Callers pass it to resources.getDrawable
        // to set it as a cell background.
        return when (element) {
            BaziElement.WOOD -> R.drawable.circle_wood
            BaziElement.FIRE -> R.drawable.circle_fire
            BaziElement.EARTH -> R.drawable.circle_earth
            BaziElement.METAL -> R.drawable.circle_metal
            BaziElement.WATER -> R.drawable.circle_water
        }
    }

    /**
     * 设置地支藏干和干神信息
     * @param view 根视图
     * @param pillar 当前柱
     * @param dayMaster 日主
     * @param hiddenStemViewIds 藏干视图ID数组
     * @param hiddenGodViewIds 干神视图ID数组
     */
    private fun setHiddenStems(view: View, pillar: com.example.aiprophet.model.BaziPillar, dayMaster: com.example.aiprophet.model.HeavenlyStem, hiddenStemViewIds: IntArray, hiddenGodViewIds: IntArray) {
        // Works on any view that contains the given ids, so the same method fills both the basic
        // card and the detailed card. Slots beyond the branch's hidden stem count are set GONE,
        // and hidden stems beyond the number of ids are not shown. Example: a branch with two
        // hidden stems fills slots 1 and 2 and hides slot 3.
        val hiddenStems = pillar.branch.hiddenStems

        for (i in hiddenStemViewIds.indices) {
            val hiddenStemTextView = view.findViewById<TextView>(hiddenStemViewIds[i])
            if (i < hiddenStems.size) {
                val hiddenStem = hiddenStems[i]
                // Shows the stem character followed by its element name, colored by that element's
                // color.
                hiddenStemTextView.text = hiddenStem.chinese + hiddenStem.element.chineseName
                hiddenStemTextView.setTextColor(getColorForElement(hiddenStem.element))
                hiddenStemTextView.visibility = View.VISIBLE
            } else {
                hiddenStemTextView.visibility = View.GONE
            }
        }

        // 显示干神信息
        for (i in hiddenGodViewIds.indices) {
            val godTextView = view.findViewById<TextView>(hiddenGodViewIds[i])
            if (i < hiddenStems.size) {
                val hiddenStem = hiddenStems[i]
                // The god label relates the day master to the hidden stem. The day master is the
                // first argument, the same order used by the getGodType extension at the end of
                // this class's source.
                val godType = com.example.aiprophet.model.GodType.fromRelation(dayMaster, hiddenStem)
                godTextView.text = godType.chineseName
                // 使用主要文本颜色（通常是黑色或白色，取决于主题）
                godTextView.setTextColor(resources.getColor(R.color.textColorPrimary, null))
                godTextView.visibility = View.VISIBLE
            } else {
                godTextView.visibility = View.GONE
            }
        }
    }

    /**
     * 获取纳音
     */
    private fun getNaYin(pillar: BaziPillar): String {
        // Stem and branch characters are joined into one key and compared with 30 entries of two
        // keys each, 60 keys in all. Any key not listed gives 未知.
        val ganZhi = pillar.stem.chinese + pillar.branch.chinese
        // 纳音表
        return when (ganZhi) {
            "甲子", "乙丑" -> "海中金"
            "丙寅", "丁卯" -> "炉中火"
            "戊辰", "己巳" -> "大林木"
            "庚午", "辛未" -> "路旁土"
            "壬申", "癸酉" -> "剑锋金"
            "甲戌", "乙亥" -> "山头火"
            "丙子", "丁丑" -> "涧下水"
            "戊寅", "己卯" -> "城头土"
            "庚辰", "辛巳" -> "白蜡金"
            "壬午", "癸未" -> "杨柳木"
            "甲申", "乙酉" -> "泉中水"
            "丙戌", "丁亥" -> "屋上土"
            "戊子", "己丑" -> "霹雳火"
            "庚寅", "辛卯" -> "松柏木"
            "壬辰", "癸巳" -> "长流水"
            "甲午", "乙未" -> "砂中金"
            "丙申", "丁酉" -> "山下火"
            "戊戌", "己亥" -> "平地木"
            "庚子", "辛丑" -> "壁上土"
            "壬寅", "癸卯" -> "金箔金"
            "甲辰", "乙巳" -> "覆灯火"
            "丙午", "丁未" -> "天河水"
            "戊申", "己酉" -> "大驿土"
            "庚戌", "辛亥" -> "钗环金"
            "壬子", "癸丑" -> "桑柘木"
            "甲寅", "乙卯" -> "大溪水"
            "丙辰", "丁巳" -> "沙中土"
            "戊午", "己未" -> "天上火"
            "庚申", "辛酉" -> "石榴木"
            "壬戌", "癸亥" -> "大海水"
            else -> "未知"
        }
    }

    /**
     * 保存命盘
     * @param name 命盘名称
     * @param relationshipType 关系类型
     */
    private fun saveChart(name: String, relationshipType: String) {
        // 使用ChartViewModel保存命盘
        viewModel.saveChart(chart, name, relationshipType) { _, errorMessage ->
            // 结果返回时页面已离开：不再提示或跳转
            if (!isAdded) return@saveChart
            // The callback ignores its first value. A non-null errorMessage means failure and is
            // shown for longer, and null means success. isAdded is checked first because
            // requireContext throws once the fragment is no longer attached.
            if (errorMessage != null) {
                Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(requireContext(), "命盘保存成功", Toast.LENGTH_SHORT).show()
                // 保存成功后导航到命盘列表页面
                findNavController().navigate(R.id.action_chartResultFragment_to_navigation_charts)
            }
        }
    }

    /**
     * 显示功能建议反馈对话框
     */
    private fun showFeedbackDialog() {
        // Offers two feedback types plus cancel. Each type button opens showFeedbackDetailDialog
        // with its own label, which becomes that dialog's title.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("结果反馈")
        builder.setMessage("请选择反馈类型：")

        builder.setPositiveButton("结果不准确") { _, _ ->
            // 显示具体反馈内容入口
            showFeedbackDetailDialog("结果不准确")
        }

        builder.setNeutralButton("功能建议") { _, _ ->
            // 显示具体反馈内容入口
            showFeedbackDetailDialog("功能建议")
        }

        builder.setNegativeButton("取消", null)
        builder.show()
    }

    /**
     * 显示详细反馈输入对话框
     */
    private fun showFeedbackDetailDialog(feedbackType: String) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(feedbackType)

        // 创建输入框
        val editText = android.widget.EditText(requireContext())
        editText.hint = "请详细描述您的反馈..."
        editText.minLines = 3
        builder.setView(editText)

        builder.setPositiveButton("提交") { _, _ ->
            val feedbackContent = editText.text.toString().trim()
            // The input is trimmed, so text made only of whitespace counts as empty. The dialog
            // closes after either toast, since a click on an AlertDialog button dismisses it.
            if (feedbackContent.isNotEmpty()) {
                Toast.makeText(requireContext(), "感谢您的反馈！我们会认真考虑您的建议。", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(requireContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show()
            }
        }

        builder.setNegativeButton("取消", null)
        builder.show()
    }
    
    /**
     * 设置命盘类型切换按钮
     */
    private fun setupChartTypeButtons(view: View) {
        // These listeners are attached before chart is calculated, and selecting the flowing tab
        // reads chart, so a tap on it before then is ignored.
        val currentChartButton = view.findViewById<TextView>(R.id.currentChartButton)
        val flowingChartButton = view.findViewById<TextView>(R.id.flowingChartButton)
        
        // 设置点击事件
        currentChartButton.setOnClickListener {
            // Selecting the basic tab only restyles the buttons and toggles the cards, so it needs
            // no chart check.
            selectCurrentChart(currentChartButton, flowingChartButton)
        }
        
        flowingChartButton.setOnClickListener {
            if (!::chart.isInitialized) return@setOnClickListener
            // Selecting the flowing tab rebuilds all detailed-card data from chart on every tap,
            // even when that tab is already selected.
            selectFlowingChart(currentChartButton, flowingChartButton)
        }
    }
    
    /**
     * 选择常规命盘
     */
    private fun selectCurrentChart(currentButton: TextView, flowingButton: TextView) {
        // 更新按钮样式
        // 常规命盘选中
        currentButton.setTextColor(android.graphics.Color.parseColor("#333333"))
        // Selected style is dark text at 22sp in bold, and unselected is grey at 20sp in normal
        // weight. selectFlowingChart applies the same two styles the other way round, so a style
        // change must be made in both methods.
        currentButton.textSize = 22f
        currentButton.setTypeface(null, android.graphics.Typeface.BOLD)
        
        // 另一个按钮显示为未选中样式
        flowingButton.setTextColor(android.graphics.Color.parseColor("#777777"))
        flowingButton.textSize = 20f
        flowingButton.setTypeface(null, android.graphics.Typeface.NORMAL)
        
        // 显示常规命盘内容，隐藏详细命盘内容
        view?.findViewById<View>(R.id.basicInfoCard)?.visibility = View.VISIBLE
        // view is the fragment's root view and is null outside the view lifecycle. The safe calls
        // turn these lines into no-ops then.
        view?.findViewById<View>(R.id.detailedInfoCard)?.visibility = View.GONE
    }
    
    /**
     * 选择流年命盘
     */
    private fun selectFlowingChart(currentButton: TextView, flowingButton: TextView) {
        // 更新按钮样式
        // 流年命盘选中
        flowingButton.setTextColor(android.graphics.Color.parseColor("#333333"))
        flowingButton.textSize = 22f
        flowingButton.setTypeface(null, android.graphics.Typeface.BOLD)
        
        // 另一个按钮显示为未选中样式
        currentButton.setTextColor(android.graphics.Color.parseColor("#777777"))
        currentButton.textSize = 20f
        currentButton.setTypeface(null, android.graphics.Typeface.NORMAL)
        
        // 显示详细命盘内容，隐藏常规命盘内容
        view?.findViewById<View>(R.id.basicInfoCard)?.visibility = View.GONE
        // The card is made visible first and filled in the same main-thread call, so the next
        // frame shows it with the new data already in place.
        view?.findViewById<View>(R.id.detailedInfoCard)?.visibility = View.VISIBLE
        
        // 准备详细命盘数据
        view?.findViewById<View>(R.id.detailedInfoCard)?.let { detailedCardView ->
            prepareDetailedCardData(detailedCardView)
        }
    }
    
    /**
     * 准备详细命盘卡片数据
     * @param detailedView 详细命盘卡片视图
     */
    private fun prepareDetailedCardData(detailedView: View) {
        // 首先从基本信息卡片中复制基本数据（名字、性别、四柱等）
        val basicView = view?.findViewById<View>(R.id.basicInfoCard)
        // Copying must run before the setHiddenStems calls below. Those calls then set every
        // hidden stem slot of the detailed card directly from chart, replacing whatever was copied
        // into those slots.
        basicView?.let { basic ->
            copyBasicInfoToDetailedCard(basic, detailedView)
        }
        
        // 初始化日主，用于干神计算
        val dayMaster = chart.dayMaster

        // 年柱干支
        val yearHiddenStemIds2 = intArrayOf(R.id.yearHiddenStem12, R.id.yearHiddenStem22, R.id.yearHiddenStem32)
        // Ids ending in 12, 22 and 32 are the detailed card's slots 1 to 3, in the same order as
        // the basic card's slots.
        val yearHiddenGodIds2 = intArrayOf(R.id.yearHiddenGod12, R.id.yearHiddenGod22, R.id.yearHiddenGod32)
        setHiddenStems(detailedView, chart.yearPillar, dayMaster, yearHiddenStemIds2, yearHiddenGodIds2)

        // 月柱干支
        val monthHiddenStemIds2 = intArrayOf(R.id.monthHiddenStem12, R.id.monthHiddenStem22, R.id.monthHiddenStem32)
        val monthHiddenGodIds2 = intArrayOf(R.id.monthHiddenGod12, R.id.monthHiddenGod22, R.id.monthHiddenGod32)
        setHiddenStems(detailedView, chart.monthPillar, dayMaster, monthHiddenStemIds2, monthHiddenGodIds2)

        // 日柱干支
        val dayHiddenStemIds2 = intArrayOf(R.id.dayHiddenStem12, R.id.dayHiddenStem22, R.id.dayHiddenStem32)
        val dayHiddenGodIds2 = intArrayOf(R.id.dayHiddenGod12, R.id.dayHiddenGod22, R.id.dayHiddenGod32)
        setHiddenStems(detailedView, chart.dayPillar, dayMaster, dayHiddenStemIds2, dayHiddenGodIds2)

        // 时柱干支
        val hourHiddenStemIds2 = intArrayOf(R.id.hourHiddenStem12, R.id.hourHiddenStem22, R.id.hourHiddenStem32)
        val hourHiddenGodIds2 = intArrayOf(R.id.hourHiddenGod12, R.id.hourHiddenGod22, R.id.hourHiddenGod32)
        setHiddenStems(detailedView, chart.hourPillar, dayMaster, hourHiddenStemIds2, hourHiddenGodIds2)

        // 计算并设置空亡信息
        calculateEmptyPositions(detailedView)

        // 生成大运数据
        generateMajorFortuneData(detailedView)

        // 生成流年数据
        generateYearFortuneData(detailedView)
    }
    
    /**
     * 从基本信息卡片复制信息到详细信息卡片
     * @param basicView 基本信息卡片视图
     * @param detailedView 详细信息卡片视图
     */
    private fun copyBasicInfoToDetailedCard(basicView: View, detailedView: View) {
        // 助手方法：更新文本
        fun updateText(detailedId: Int, basicId: Int) {
            // Nested helper that copies text only. A missing detailed view skips the copy, and a
            // missing basic view sets the text to null, which a TextView shows as empty.
            val detailText = detailedView.findViewById<TextView>(detailedId)
            val basicText = basicView.findViewById<TextView>(basicId)
            if (detailText != null) {
                detailText.text = basicText?.text
            }
        }

        // 助手方法：更新文本和颜色
        fun updateTextWithColor(detailedId: Int, basicId: Int) {
            val detailText = detailedView.findViewById<TextView>(detailedId)
            val basicText = basicView.findViewById<TextView>(basicId)
            if (detailText != null) {
                detailText.text = basicText?.text
                // Falls back to black when the basic view is missing.
                detailText.setTextColor(basicText?.currentTextColor ?: android.graphics.Color.BLACK)
            }
        }

        // 复制基本信息
        updateText(R.id.detailedChartNameText, R.id.chartNameText)
        updateText(R.id.detailedGenderText, R.id.genderText)

        // 复制干神文本和颜色
        updateTextWithColor(R.id.yearGodTypeText2, R.id.yearGodTypeText)
        updateTextWithColor(R.id.monthGodTypeText2, R.id.monthGodTypeText)
        updateTextWithColor(R.id.dayGodTypeText2, R.id.dayGodTypeText)
        updateTextWithColor(R.id.hourGodTypeText2, R.id.hourGodTypeText)

        // 复制天干地支（同时复制背景）
        copyTextViewWithBackground(basicView, detailedView, R.id.yearStemText, R.id.yearStemText2)
        // These reuse the basic card's values, so they only hold the right content after initViews
        // has filled the basic card.
        copyTextViewWithBackground(basicView, detailedView, R.id.monthStemText, R.id.monthStemText2)
        copyTextViewWithBackground(basicView, detailedView, R.id.dayStemText, R.id.dayStemText2)
        copyTextViewWithBackground(basicView, detailedView, R.id.hourStemText, R.id.hourStemText2)
        copyTextViewWithBackground(basicView, detailedView, R.id.yearBranchText, R.id.yearBranchText2)
        copyTextViewWithBackground(basicView, detailedView, R.id.monthBranchText, R.id.monthBranchText2)
        copyTextViewWithBackground(basicView, detailedView, R.id.dayBranchText, R.id.dayBranchText2)
        copyTextViewWithBackground(basicView, detailedView, R.id.hourBranchText, R.id.hourBranchText2)

        // 复制地支藏干信息（文本、颜色和可见性）
        copyTextView(basicView, detailedView, R.id.yearHiddenStem1, R.id.yearHiddenStem12)
        copyTextView(basicView, detailedView, R.id.yearHiddenStem2, R.id.yearHiddenStem22)
        copyTextView(basicView, detailedView, R.id.yearHiddenStem3, R.id.yearHiddenStem32)
        copyTextView(basicView, detailedView, R.id.monthHiddenStem1, R.id.monthHiddenStem12)
        copyTextView(basicView, detailedView, R.id.monthHiddenStem2, R.id.monthHiddenStem22)
        copyTextView(basicView, detailedView, R.id.monthHiddenStem3, R.id.monthHiddenStem32)
        copyTextView(basicView, detailedView, R.id.dayHiddenStem1, R.id.dayHiddenStem12)
        copyTextView(basicView, detailedView, R.id.hourHiddenStem1, R.id.hourHiddenStem12)
        copyTextView(basicView, detailedView, R.id.hourHiddenStem2, R.id.hourHiddenStem22)

        // 复制地支藏干的十神信息（同样处理可见性）
        copyTextView(basicView, detailedView, R.id.yearHiddenGod1, R.id.yearHiddenGod12)
        copyTextView(basicView, detailedView, R.id.yearHiddenGod2, R.id.yearHiddenGod22)
        copyTextView(basicView, detailedView, R.id.yearHiddenGod3, R.id.yearHiddenGod32)
        copyTextView(basicView, detailedView, R.id.monthHiddenGod1, R.id.monthHiddenGod12)
        copyTextView(basicView, detailedView, R.id.monthHiddenGod2, R.id.monthHiddenGod22)
        copyTextView(basicView, detailedView, R.id.monthHiddenGod3, R.id.monthHiddenGod32)
        copyTextView(basicView, detailedView, R.id.dayHiddenGod1, R.id.dayHiddenGod12)
        copyTextView(basicView, detailedView, R.id.hourHiddenGod1, R.id.hourHiddenGod12)
        copyTextView(basicView, detailedView, R.id.hourHiddenGod2, R.id.hourHiddenGod22)

        // 复制纳音文本
        updateText(R.id.yearNaYinText2, R.id.yearNaYinText)
        updateText(R.id.monthNaYinText2, R.id.monthNaYinText)
        updateText(R.id.dayNaYinText2, R.id.dayNaYinText)
        updateText(R.id.hourNaYinText2, R.id.hourNaYinText)
    }
    
    /**
     * 复制文本视图（包含可见性处理）
     * @param sourceView 源视图
     * @param targetView 目标视图
     * @param sourceId 源视图ID
     * @param targetId 目标视图ID
     */
    private fun copyTextView(sourceView: View, targetView: View, sourceId: Int, targetId: Int) {
        val source = sourceView.findViewById<TextView>(sourceId)
        val target = targetView.findViewById<TextView>(targetId)
        
        // Visibility follows the source. Only a VISIBLE source copies text and color; a GONE or
        // INVISIBLE source, or a missing one, leaves the target GONE. Nothing happens when the
        // target itself is missing.
        if (source != null && target != null) {
            if (source.visibility == View.VISIBLE) {
                target.text = source.text
                target.setTextColor(source.currentTextColor)
                target.visibility = View.VISIBLE
            } else {
                target.visibility = View.GONE
            }
        } else if (target != null) {
            target.visibility = View.GONE
        }
    }
    
    /**
     * 复制带背景的文本视图
     * @param sourceView 源视图
     * @param targetView 目标视图
     * @param sourceId 源视图ID
     * @param targetId 目标视图ID
     */
    private fun copyTextViewWithBackground(sourceView: View, targetView: View, sourceId: Int, targetId: Int) {
        val source = sourceView.findViewById<TextView>(sourceId)
        val target = targetView.findViewById<TextView>(targetId)
        
        // Copies text and background only, so text color and visibility stay as the layout set
        // them.
        if (source != null && target != null) {
            target.text = source.text
            target.background = source.background
        }
    }
    
    /**
     * 计算各柱的空亡位置
     * @param view 当前视图
     */
    private fun calculateEmptyPositions(view: View) {
        // 年柱空亡
        val yearPillar = chart.yearPillar
        val yearStem = yearPillar.stem
        val yearBranch = yearPillar.branch
        // Each pillar gets its own void pair, computed from its own stem and branch, so the four
        // results do not depend on one another.
        val yearEmpty = calculateEmptyPosition(yearStem, yearBranch)
        view.findViewById<TextView>(R.id.yearEmptyText).text = yearEmpty
        
        // 月柱空亡
        val monthPillar = chart.monthPillar
        val monthStem = monthPillar.stem
        val monthBranch = monthPillar.branch
        val monthEmpty = calculateEmptyPosition(monthStem, monthBranch)
        view.findViewById<TextView>(R.id.monthEmptyText).text = monthEmpty
        
        // 日柱空亡
        val dayPillar = chart.dayPillar
        val dayStem = dayPillar.stem
        val dayBranch = dayPillar.branch
        val dayEmpty = calculateEmptyPosition(dayStem, dayBranch)
        view.findViewById<TextView>(R.id.dayEmptyText).text = dayEmpty
        
        // 时柱空亡
        val hourPillar = chart.hourPillar
        val hourStem = hourPillar.stem
        val hourBranch = hourPillar.branch
        val hourEmpty = calculateEmptyPosition(hourStem, hourBranch)
        view.findViewById<TextView>(R.id.hourEmptyText).text = hourEmpty
    }
    
    /**
     * 计算空亡位置
     * @param stem 天干
     * @param branch 地支
     * @return 空亡格式的地支组合
     */
    private fun calculateEmptyPosition(stem: com.example.aiprophet.model.HeavenlyStem, branch: com.example.aiprophet.model.EarthlyBranch): String {
        // 使用六甲空亡算法
        val stemIndex = stem.ordinal + 1  // 0-based to 1-based
        // Both ordinals become 1-based, so the formula below works on positions 1 to 10 for stems
        // and 1 to 12 for branches. This depends on the enum declaration order.
        val branchIndex = branch.ordinal + 1  // 0-based to 1-based
        
        // 第一个空亡地支序数为 (11 - 天干序数 + 地支序数) % 12，第二个为其下一位
        // 其中1对应地支子，2对应地支丑，以此类推：11对应地支戌
        var emptyBranch1Index = (11 - stemIndex + branchIndex) % 12
        // With stems 1 to 10 and branches 1 to 12, the first sum ranges from 2 to 22 and the
        // second from 3 to 23, so modulo 12 gives 0 only when a sum is 12. Example: ordinals 0 and
        // 0 give 11 - 1 + 1 = 11 and 12, and 12 % 12 is 0, so the second index becomes 12.
        if (emptyBranch1Index == 0) emptyBranch1Index = 12  // 处理0余数的情况，视为12
        
        var emptyBranch2Index = (11 - stemIndex + branchIndex + 1) % 12
        if (emptyBranch2Index == 0) emptyBranch2Index = 12  // 处理0余数的情况，视为12
        
        // 获取空亡对应的两个地支
        val branches = com.example.aiprophet.model.EarthlyBranch.values()
        // values() is indexed from 0, so 1 is subtracted. The two results are always consecutive,
        // wrapping from position 12 back to position 1.
        val emptyBranch1 = branches[emptyBranch1Index-1]
        val emptyBranch2 = branches[emptyBranch2Index-1]
        
        // 返回空亡地支组合
        return "${emptyBranch1.chinese}${emptyBranch2.chinese}"
    }

    /**
     * 生成大运信息
     * 大运每10年变化，显示起止年龄、起始公历年份和对应的干支
     */
    private fun generateMajorFortuneData(view: View) {
        // 大运在后台线程中计算
        val majorFortunePillarsLayout = view.findViewById<LinearLayout>(R.id.majorFortunePillarsLayout)
        // The layout is cleared first because this runs on every switch to the flowing tab.
        // Without it, a second list would be appended. The new list starts with nothing selected.
        majorFortunePillarsLayout.removeAllViews()
        selectedMajorFortuneIndex = -1
        
        // 显示加载中提示
        val dayMaster = chart.dayMaster
        val loadingText = TextView(requireContext())
        loadingText.text = "正在计算大运..."
        loadingText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        loadingText.setPadding(16, 16, 16, 16)
        // The loading text stays in the list until the result arrives, and it is removed before
        // any entry is added, so it never mixes with the entries.
        majorFortunePillarsLayout.addView(loadingText)
        
        // This launch is tied to the fragment's lifecycle, not its view lifecycle, and each switch
        // to the flowing tab starts a new one.
        lifecycleScope.launch {
            try {
                // 在后台线程中计算大运
                val majorFortuneInfos = withContext(Dispatchers.Default) {
                    chart.generateMajorFortuneWithYears(10)
                }
                
                // 切换到主线程更新UI
                withContext(Dispatchers.Main) {
                    // lifecycleScope already runs on the main thread, so this withContext only
                    // confirms that views are touched there after the Default step returns.
                    majorFortunePillarsLayout.removeAllViews()
                    displayMajorFortuneUI(view, majorFortuneInfos, dayMaster)
                }
                
            } catch (e: Exception) {
                // On failure the list shows a single error line instead of entries, so no major
                // fortune can be selected. The yearly list keeps its default content.
                Log.e("ChartResultFragment", "计算大运失败", e)
                
                // 切换到主线程显示错误
                withContext(Dispatchers.Main) {
                    majorFortunePillarsLayout.removeAllViews()
                    val errorText = TextView(requireContext())
                    errorText.text = "计算大运失败"
                    errorText.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    majorFortunePillarsLayout.addView(errorText)
                }
            }
        }
    }
    /**
     * 根据后台计算结果，更新UI
     */
    fun displayMajorFortuneUI(view: View, majorFortuneInfoList: List<MajorFortuneInfo>, dayMaster: HeavenlyStem) {
        // 获取大运容器
        val  majorFortunePillarsLayout = view.findViewById<LinearLayout>(R.id.majorFortunePillarsLayout)
        
        // 生成所有大运信息项
        for ((index, majorFortuneInfo) in majorFortuneInfoList.withIndex()) {
            // Entries are appended in list order, and each receives its index. Its click listener
            // later passes that index to generateYearFortuneData and stores it in
            // selectedMajorFortuneIndex.
            val pillarView = createMajorFortunePillarView(
                majorFortuneInfo.startAge,
                majorFortuneInfo.endAge,
                majorFortuneInfo.startYear,
                majorFortuneInfo.pillar.stem,
                majorFortuneInfo.pillar.branch,
                dayMaster,
                index
            )
            majorFortunePillarsLayout.addView(pillarView)
        }
    }
    
    /**
     * 生成流年数据
     * 指定大运时显示该大运的10个流年，否则显示从起始大运开始的连续11年
     */
    private fun generateYearFortuneData(view: View, majorFortuneIndex: Int = -1) {
        // Always clears the list first, so each call replaces the yearly entries instead of adding
        // to them.
        val yearFortunePillarsLayout = view.findViewById<LinearLayout>(R.id.yearFortunePillarsLayout)
        
        // 清除原有的流年数据
        yearFortunePillarsLayout.removeAllViews()

        val dayMaster = chart.dayMaster
        
        if (majorFortuneIndex >= 0) {
            // 显示特定大运中的10个流年
            // This recomputes the whole major fortune list synchronously on the calling thread,
            // which is the main thread when reached from a click. It must use the same argument as
            // generateMajorFortuneData so that majorFortuneIndex points at the same entry that was
            // tapped.
            val majorFortuneInfoList = chart.generateMajorFortuneWithYears(10)
            
            // An index beyond the end of the recomputed list leaves the yearly list empty.
            if (majorFortuneIndex < majorFortuneInfoList.size) {
                val majorFortuneInfo = majorFortuneInfoList[majorFortuneIndex]
                
                // 从大运起始年开始，生成10个流年
                for (i in 0 until 10) {
                    // Example: startAge 8 and startYear 2000 give ages 8 to 17 for the years 2000
                    // to 2009, with one pillar per year from calculateYearPillar.
                    val age = majorFortuneInfo.startAge + i
                    val year = majorFortuneInfo.startYear + i
                    
                    // 单独计算每年的流年
                    val yearInfo = chart.calculateYearPillar(year)
                    
                    val yearPillarView = createYearFortunePillarView(age, year, yearInfo.stem, yearInfo.branch, dayMaster)
                    yearFortunePillarsLayout.addView(yearPillarView)
                }
            }
        } else {
            // 默认显示从起始大运开始的连续11年
            val currentYear = java.time.LocalDateTime.now().year
            
            // 获取起始大运信息
            val majorFortuneInfoList = chart.generateMajorFortuneWithYears(10)
            // Only the first period's start year is used. An empty list falls back to the sixth
            // year after the birth year.
            val firstMajorFortune = majorFortuneInfoList.firstOrNull()
            
            // 如果没有大运数据，使用出生年份的第6年作为补充
            val birthYear = chart.birthDateTime.year
            val startDisplayYear = if (firstMajorFortune != null) {
                firstMajorFortune.startYear
            } else {
                birthYear + 6
            }

            // 生成连续的11年流年数据
            val yearCount = 11
            
            for (i in 0 until yearCount) {
                // Age counts the birth year as 1. Example: birth year 1990 and start year 1998
                // give age 9 for 1998, and the eleven entries cover ages 9 to 19 for 1998 to 2008.
                val age = startDisplayYear - birthYear + 1 + i
                val year = startDisplayYear + i

                val yearInfo = chart.calculateYearPillar(year)

                val yearPillarView = createYearFortunePillarView(age, year, yearInfo.stem, yearInfo.branch, dayMaster)
                yearFortunePillarsLayout.addView(yearPillarView)
            }
        }
    }
    
    /**
     * 创建大运信息项视图
     */
    private fun createMajorFortunePillarView(
        startAge: Int, 
        endAge: Int, 
        startYear: Int, 
        stem: com.example.aiprophet.model.HeavenlyStem, 
        branch: com.example.aiprophet.model.EarthlyBranch, 
        dayMaster: com.example.aiprophet.model.HeavenlyStem,
        majorFortuneIndex: Int
    ): View {
        val inflater = LayoutInflater.from(requireContext())
        // Inflated with no parent, because the caller adds the item to the major fortune layout
        // itself.
        val fortunePillarItem = inflater.inflate(R.layout.fortune_pillar_item, null)
        
        // 设置大运信息项的UI元素
        fortunePillarItem.findViewById<TextView>(R.id.ageRangeText).text = "${startAge}~${endAge}岁"
        fortunePillarItem.findViewById<TextView>(R.id.yearText).text = "${startYear}年"
        
        val stemText = fortunePillarItem.findViewById<TextView>(R.id.stemText)
        stemText.text = stem.chinese
        stemText.background = resources.getDrawable(getDrawableForElement(stem.element))
        
        val branchText = fortunePillarItem.findViewById<TextView>(R.id.branchText)
        branchText.text = branch.chinese
        branchText.background = resources.getDrawable(getDrawableForElement(branch.element))
        
        // 显示干神
        val stemGodType = stem.getGodType(dayMaster)
        // Both labels use shortName, unlike the chart columns, which use chineseName. The stem
        // label goes through the getGodType extension, and the branch label passes the branch
        // itself to fromRelation.
        fortunePillarItem.findViewById<TextView>(R.id.godTypeText).text = stemGodType.shortName
        fortunePillarItem.findViewById<TextView>(R.id.godTypeText).setTextColor(getColorForGodType(stemGodType))
        
        // 显示地支十神
        val branchGodType = com.example.aiprophet.model.GodType.fromRelation(dayMaster, branch)
        fortunePillarItem.findViewById<TextView>(R.id.branchGodTypeText).text = branchGodType.shortName
        fortunePillarItem.findViewById<TextView>(R.id.branchGodTypeText).setTextColor(getColorForGodType(branchGodType))
        
        // 添加点击监听器
        fortunePillarItem.setOnClickListener {
            // Tapping the highlighted entry clears the highlight and restores the default yearly
            // list. Tapping any other entry highlights it and lists its ten years. The stored
            // index is updated only after the yearly list has been rebuilt.
            if (selectedMajorFortuneIndex == majorFortuneIndex) {
                // 如果已经选中这个大运，点击后取消选择
                resetMajorFortuneSelection()
                generateYearFortuneData(requireView(), -1)
                selectedMajorFortuneIndex = -1
            } else {
                // 选择这个大运
                highlightSelectedMajorFortune(fortunePillarItem)
                generateYearFortuneData(requireView(), majorFortuneIndex)
                selectedMajorFortuneIndex = majorFortuneIndex
            }
        }

        // 设置点击状态
        fortunePillarItem.isClickable = true
        fortunePillarItem.isFocusable = true
        // Clickable and focusable, with a selector foreground so a tap gives visual feedback.
        fortunePillarItem.foreground = resources.getDrawable(android.R.drawable.list_selector_background)

        return fortunePillarItem
    }
    
    /**
     * 创建流年信息项视图
     */
    private fun createYearFortunePillarView(
        age: Int,
        year: Int,
        stem: com.example.aiprophet.model.HeavenlyStem,
        branch: com.example.aiprophet.model.EarthlyBranch,
        dayMaster: com.example.aiprophet.model.HeavenlyStem
    ): View {
        val inflater = LayoutInflater.from(requireContext())
        // Uses the same item layout as the major fortune entries, but with a single age and a bare
        // year number. No click listener is attached, so these entries do not react to taps.
        val fortunePillarItem = inflater.inflate(R.layout.fortune_pillar_item, null)
        
        // 设置流年信息项的UI元素
        fortunePillarItem.findViewById<TextView>(R.id.ageRangeText).text = "${age}岁"
        fortunePillarItem.findViewById<TextView>(R.id.yearText).text = "$year"
        
        val stemText = fortunePillarItem.findViewById<TextView>(R.id.stemText)
        stemText.text = stem.chinese
        stemText.background = resources.getDrawable(getDrawableForElement(stem.element))
        
        val branchText = fortunePillarItem.findViewById<TextView>(R.id.branchText)
        branchText.text = branch.chinese
        branchText.background = resources.getDrawable(getDrawableForElement(branch.element))
        
        // 显示干神
        val stemGodType = stem.getGodType(dayMaster)
        fortunePillarItem.findViewById<TextView>(R.id.godTypeText).text = stemGodType.shortName
        fortunePillarItem.findViewById<TextView>(R.id.godTypeText).setTextColor(getColorForGodType(stemGodType))
        
        // 显示地支十神
        val branchGodType = com.example.aiprophet.model.GodType.fromRelation(dayMaster, branch)
        fortunePillarItem.findViewById<TextView>(R.id.branchGodTypeText).text = branchGodType.shortName
        fortunePillarItem.findViewById<TextView>(R.id.branchGodTypeText).setTextColor(getColorForGodType(branchGodType))
        
        // 流年不需要添加点击监听器
        
        return fortunePillarItem
    }
    
    /**
     * 高亮显示选中的大运
     */
    private fun highlightSelectedMajorFortune(selectedView: View) {
        // 获取所有大运项
        val majorFortuneLayout = requireView().findViewById<LinearLayout>(R.id.majorFortunePillarsLayout)
        
        // 先将所有大运项设为半透明
        for (i in 0 until majorFortuneLayout.childCount) {
            // Dims every child, including the selected one, then restores the selected entry, so
            // exactly one entry is at full opacity afterwards.
            val child = majorFortuneLayout.getChildAt(i)
            child.alpha = 0.7f
        }
        
        // 设置选中项的透明度
        selectedView.alpha = 1.0f
    }
    
    /**
     * 重置大运选择状态
     */
    private fun resetMajorFortuneSelection() {
        // 获取所有大运项
        val majorFortuneLayout = requireView().findViewById<LinearLayout>(R.id.majorFortunePillarsLayout)
        
        // 重置所有大运项的透明度
        for (i in 0 until majorFortuneLayout.childCount) {
            // Restores full opacity on all entries. Callers set selectedMajorFortuneIndex
            // themselves.
            val child = majorFortuneLayout.getChildAt(i)
            child.alpha = 1.0f
        }
    }
    
    /**
     * 创建大运/流年信息项视图
     */
    private fun createFortunePillarView(startAge: Int, endAge: Int, year: Int, stem: com.example.aiprophet.model.HeavenlyStem, branch: com.example.aiprophet.model.EarthlyBranch, dayMaster: com.example.aiprophet.model.HeavenlyStem): View {
        // 委托给流年信息项的创建方法
        return createYearFortunePillarView(startAge, year, stem, branch, dayMaster)
    }
    
    /**
     * 显示五行能量分析
     */
    private fun displayElementEnergyAnalysis(view: View) {
        try {
            // 计算五行能量值
            val elementEnergyMap = ElementEnergyCalculator.calculateElementEnergies(chart)
            val elementEnergies = elementEnergyMap.values.toList()
            
            // 设置五行能量图表数据
            val elementChartView = view.findViewById<ElementChartView>(R.id.elementChartView)
            elementChartView.setElementEnergies(elementEnergies)
            
        } catch (e: Exception) {
            Log.e("ChartResult", "五行能量计算出现错误：${e.message}")
        }
    }
    
    /**
     * 在合并卡片中显示五行能量分析
     */
    private fun displayElementEnergyInCombinedCard(view: View) {
        try {
            // 计算五行能量值
            val elementEnergyMap = ElementEnergyCalculator.calculateElementEnergies(chart)
            // values gives the energies in the map's own iteration order, and ElementChartView
            // receives them in that order. Any exception from the calculation or the chart view is
            // logged with its message only, and the chart is left as it was.
            val elementEnergies = elementEnergyMap.values.toList()
            
            // 计算总能量值
            val totalEnergy = elementEnergies.sumOf { it.totalEnergy }
            
            // 设置五行能量图表数据
            val elementChartView = view.findViewById<ElementChartView>(R.id.elementChartView)
            elementChartView.setElementEnergies(elementEnergies)
            
        } catch (e: Exception) {
            Log.e("ChartResult", "五行能量计算出现错误：${e.message}")
        }
    }
    
    /**
     * 生成五行分析文本
     */
    private fun generateElementAnalysisText(elementEnergies: List<ElementEnergyCalculator.ElementEnergy>): String {
        val totalEnergy = elementEnergies.sumOf { it.totalEnergy }
        // A zero total also covers an empty list, so first() and last() below never see an empty
        // list, and the percentage division never divides by zero.
        if (totalEnergy == 0.0) return "暂无五行能量数据"
        
        val analysis = StringBuilder()
        analysis.append("五行能量分布：\n")
        
        // 按能量值排序显示
        val sortedElements = elementEnergies.sortedByDescending { it.totalEnergy }
        
        for (energy in sortedElements) {
            // Percentages are truncated by toInt, so they need not add up to 100. Example:
            // energies 2.0, 1.0 and 0.0 give 66, 33 and 0.
            val percentage = (energy.totalEnergy / totalEnergy * 100).toInt()
            analysis.append("${energy.element.chineseName}：${String.format("%.1f", energy.totalEnergy)}（${percentage}%）\n")
        }
        
        // 添加分析总结
        val strongest = sortedElements.first()
        // sortedByDescending is stable, so among equal energies the first in input order counts as
        // strongest and the last as weakest.
        val weakest = sortedElements.last()
        
        analysis.append("\n能量分析：\n")
        analysis.append("最强：${strongest.element.chineseName}（${String.format("%.1f", strongest.totalEnergy)}）\n")
        analysis.append("最弱：${weakest.element.chineseName}（${String.format("%.1f", weakest.totalEnergy)}）\n")
        
        // 计算平衡性
        val elementEnergyMapForBalance = elementEnergies.associateBy { it.element }
        // associateBy keys the entries by element, and if two entries share an element the later
        // one wins.
        val balanceResult = ElementEnergyCalculator.getElementBalanceAnalysis(elementEnergyMapForBalance)
        analysis.append("\n平衡性：${if (balanceResult.isBalanced) "平衡" else "不平衡"}")
        
        return analysis.toString()
    }
}

/**
 * Returns the god type of this stem relative to [dayMaster].
 */
internal fun HeavenlyStem.getGodType(dayMaster: HeavenlyStem): GodType {
    // The day master is the first argument and this stem the second, the same order setHiddenStems
    // uses when it calls fromRelation directly.
    return GodType.fromRelation(dayMaster, this)
}
