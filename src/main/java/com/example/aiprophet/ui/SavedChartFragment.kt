/*
 * Shows one saved Bazi chart, looked up by the id passed in the arguments. loadChartData turns the
 * stored entity's strings into a BaziChart, keeps it in currentChart and fills the basic card:
 * pillars, hidden stems, 纳音, body strength, lucky colours, element energy and stem/branch
 * relations. The tab buttons switch to a detailed card, which copies text and colours from the
 * already-filled basic card and then adds 空亡, major fortunes (loaded asynchronously) and yearly
 * fortunes. An edit dialog rebuilds the chart through EditChartTask, and updateChart then
 * refreshes chartName, currentChart and both cards. The edit dialog and the detailed card need
 * currentChart, so they do nothing until loading has finished.
 */
package com.example.aiprophet.ui

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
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
import com.example.aiprophet.model.PillarType
import com.example.aiprophet.viewmodel.ChartViewModel
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar

/**
 * Holds the chart state for one saved chart. Every view lookup goes by id in
 * fragment_chart_result, so the basic and detailed cards must both exist in that layout even when
 * one of them is hidden.
 */
class SavedChartFragment : Fragment() {
    /**
     * Obtained with the activity as owner, so other fragments in the same activity get the same
     * ChartViewModel instance. The eight-dimension button depends on this, because it passes the
     * chart through setCurrentChart.
     */
    private lateinit var viewModel: ChartViewModel
    /**
     * -1 means no id was passed in the arguments; onViewCreated leaves the screen in that case.
     * Otherwise the id is used for loading, editing, deleting and the AI assistant bundle.
     */
    internal var chartId: Long = -1
    /**
     * Stays null until the getChartById callback in loadChartData has built the chart.
     * showEditChartDialog and prepareDetailedCardData return early while it is null. updateChart
     * replaces it after a successful edit.
     */
    internal var currentChart: BaziChart? = null
    /**
     * Shown in the delete confirmation and pre-filled in the edit dialog. It is set from the
     * loaded entity and overwritten by updateChart with the trimmed new name.
     */
    private var chartName: String = ""
    /**
     * generateMajorFortuneData resets this to -1 whenever it clears the major-fortune row. A
     * pillar's click handler compares it with that pillar's own index to decide between
     * deselecting and selecting.
     */
    private var selectedMajorFortuneIndex: Int = -1  // 记录选中的大运索引，-1表示未选中

    /**
     * Inflates the same result layout that new charts use. The layout's save button is therefore
     * hidden later in onViewCreated, and its edit button is shown.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 直接填充布局，不显示加载指示器
        return inflater.inflate(R.layout.fragment_chart_result, container, false)
    }

    /**
     * Order matters here. The id is checked first, then listeners and tabs are wired, and only
     * then does loading start. The chart arrives through a callback, so every handler must cope
     * with currentChart being null for a while.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The activity is passed as owner so the ViewModel outlives this fragment and can be
        // shared with the screens it navigates to.
        viewModel = ViewModelProvider(requireActivity()).get(ChartViewModel::class.java)
        
        // 获取传递的命盘ID
        chartId = arguments?.getLong("chartId", -1) ?: -1

        // A missing id leaves the screen at once. The return keeps any listener or load from being
        // set up against a screen that is going away.
        if (chartId == -1L) {
            Toast.makeText(requireContext(), "无效的命盘ID", Toast.LENGTH_SHORT).show()
            findNavController().navigateUp()
            return
        }

        // 初始化并显示编辑按钮
        val editChartButton = view.findViewById<AppCompatButton>(R.id.editChartFab)
        // The lookup is null-checked in case the layout lacks the button; the toast only reports
        // that. The rest of the screen is still set up.
        if (editChartButton != null) {
            editChartButton.visibility = View.VISIBLE
            editChartButton.setOnClickListener {
                showEditChartDialog()
            }
        } else {
            Toast.makeText(requireContext(), "编辑按钮未找到，请重试", Toast.LENGTH_SHORT).show()
        }

        // 返回按钮
        view.findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            // Only pops this destination. It saves nothing, because edits are written through
            // updateChart.
            findNavController().navigateUp()
        }
        
        // 设置大运/流年切换按钮
        setupChartTypeButtons(view)

        // 默认显示大运界面
        val basicInfoCard = view.findViewById<View>(R.id.basicInfoCard)
        // Starts on the basic card. selectCurrentChart inside setupChartTypeButtons applies the
        // same visibility just before, so both steps end in this state.
        val detailedInfoCard = view.findViewById<View>(R.id.detailedInfoCard)
        // The basic card is the one displayChartData fills. The detailed card stays empty until
        // the flowing tab calls prepareDetailedCardData.
        basicInfoCard.visibility = View.VISIBLE
        detailedInfoCard.visibility = View.GONE

        // 加载命盘数据
        loadChartData(chartId, view)
        
        // 隐藏保存按钮
        view.findViewById<View>(R.id.saveButton).visibility = View.GONE
        
        // 设置AI命理顾问按钮
        view.findViewById<View>(R.id.aiAssistantButton).setOnClickListener {
            // 跳转到AI对话页面
            val bundle = Bundle().apply {
                // Only the id is passed, so the assistant screen must load the chart itself. A
                // chart edited but not yet saved is not visible to it.
                putLong("chartId", chartId)
            }
            // Uses an action defined for this fragment, so navigation only works while this
            // fragment is the current destination.
            findNavController().navigate(R.id.action_savedChartFragment_to_navigation_ai_assistant, bundle)
        }

        // 设置反馈按钮，跳转到反馈界面
        view.findViewById<View>(R.id.feedbackButton).setOnClickListener {
            // Carries no arguments; the feedback screen receives nothing about this chart.
            findNavController().navigate(R.id.action_savedChartFragment_to_feedbackFragment)
        }
    }

    /**
     * Rebuilds the chart from the stored entity. Each stem or branch string is matched against the
     * enum's chinese field, and a string that matches nothing falls back to a fixed constant for
     * that slot. For example, an unknown month branch becomes CHOU, and no error is shown.
     */
    private fun loadChartData(chartId: Long, view: View) {
        // Everything below runs inside the callback, so the basic card stays at its layout
        // defaults until the lookup returns.
        viewModel.getChartById(chartId) { chartEntity ->
            if (chartEntity == null) {
                Toast.makeText(requireContext(), "未找到命盘数据", Toast.LENGTH_SHORT).show()
                findNavController().navigateUp()
                // A missing entity exits before any field is written, so currentChart stays null
                // and the edit button only shows its "not loaded" toast.
                return@getChartById
            }

            // 保存命盘名称
            chartName = chartEntity.name

            // 将字符串转换为 BaziChart 对象
            val yearStem = HeavenlyStem.values().find { it.chinese == chartEntity.yearStem } ?: HeavenlyStem.JIA
            // Branch lookups work like the stem lookups above. The eight defaults differ per slot,
            // so an entity with all strings unmatched still yields four distinct pillars.
            val yearBranch = EarthlyBranch.values().find { it.chinese == chartEntity.yearBranch } ?: EarthlyBranch.ZI
            val monthStem = HeavenlyStem.values().find { it.chinese == chartEntity.monthStem } ?: HeavenlyStem.YI
            val monthBranch = EarthlyBranch.values().find { it.chinese == chartEntity.monthBranch } ?: EarthlyBranch.CHOU
            val dayStem = HeavenlyStem.values().find { it.chinese == chartEntity.dayStem } ?: HeavenlyStem.BING
            val dayBranch = EarthlyBranch.values().find { it.chinese == chartEntity.dayBranch } ?: EarthlyBranch.YIN
            val hourStem = HeavenlyStem.values().find { it.chinese == chartEntity.hourStem } ?: HeavenlyStem.DING
            val hourBranch = EarthlyBranch.values().find { it.chinese == chartEntity.hourBranch } ?: EarthlyBranch.MAO

            // The PillarType tags let BaziPillar and BaziChart know which position each pillar
            // holds. Swapping the constructor order would mislabel the pillars.
            val yearPillar = BaziPillar(yearStem, yearBranch, PillarType.YEAR)
            val monthPillar = BaziPillar(monthStem, monthBranch, PillarType.MONTH)
            val dayPillar = BaziPillar(dayStem, dayBranch, PillarType.DAY)
            val hourPillar = BaziPillar(hourStem, hourBranch, PillarType.HOUR)

            // LocalDateTime.parse accepts only ISO-8601 text such as 1990-05-12T08:30. Any other
            // format throws DateTimeParseException, and nothing here catches it.
            val birthDateTime = LocalDateTime.parse(chartEntity.birthDateTimeStr)
            // valueOf needs the exact enum constant name and throws IllegalArgumentException for
            // anything else, including a lowercase or localised value.
            val gender = Gender.valueOf(chartEntity.genderStr)
            
            // The lunar date and birth place are copied from the entity as they are and are not
            // recomputed. The pillars come from the stored strings, not from birthDateTime.
            val chart = BaziChart(
                yearPillar = yearPillar,
                monthPillar = monthPillar,
                dayPillar = dayPillar,
                hourPillar = hourPillar,
                birthDateTime = birthDateTime,
                gender = gender,
                lunarDate = chartEntity.lunarDate,
                birthPlace = chartEntity.birthPlace
            )
            
            // Set before drawing so that the edit dialog and the detailed tab can use the chart as
            // soon as the basic card is visible.
            currentChart = chart

            // 设置命盘名称并显示数据
            view.findViewById<TextView>(R.id.chartNameText).text = chartEntity.name
            // The name is written above, separately from displayChartData. updateChart therefore
            // has to set the name view itself before calling displayChartData again.
            displayChartData(chart, view)
        }
    }

    /**
     * Fills every basic-card view from the chart. It is called on first load and again by
     * updateChart after an edit, so each view is overwritten in place. It also rebinds the
     * eight-dimension button to this chart instance, so after an edit that button passes the new
     * chart.
     */
    private fun displayChartData(chart: BaziChart, view: View) {
        // 显示基本信息
        view.findViewById<TextView>(R.id.genderText).text = 
            if (chart.gender == Gender.MALE) "男" else "女"
        // toDisplayString on LocationSelection decides the text; nothing is added here.
        view.findViewById<TextView>(R.id.locationText).text = chart.birthPlace.toDisplayString()

        // 显示公历日期时间
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        val solarDate = chart.birthDateTime
        // Year, month, day and hour go into separate views. Minutes are not shown on the basic
        // card, although they are kept in the chart.
        view.findViewById<TextView>(R.id.solarYearText).text = solarDate.year.toString()
        view.findViewById<TextView>(R.id.solarMonthText).text = solarDate.monthValue.toString()
        view.findViewById<TextView>(R.id.solarDayText).text = solarDate.dayOfMonth.toString()
        // hour is the 0 to 23 value of LocalDateTime, shown without padding, so 08:30 displays as
        // 8.
        view.findViewById<TextView>(R.id.solarHourText).text = solarDate.hour.toString()
        
        // 农历日期处理
        val lunarDateStr = chart.lunarDate
        
        // 尝试提取年月日时信息
        try {
            // 使用正则提取
            val yearPattern = "(.+?)年"
            // Group 1 is everything after "年" up to and including "月", with an optional leading
            // 闰. Group 2 runs lazily to the next whitespace. Example: "庚午年四月初五 辰时" gives
            // "四月" and "初五".
            val monthPattern = "年(闰?[^月]*月)(.+?)\\s"
            // Needs whitespace directly before a single non-space character followed by 时. For
            // "…初五 子时" the result is "子". With no space before the hour, nothing matches and the
            // view keeps its earlier text.
            val hourPattern = "\\s(\\S)时"
            
            // find scans from the start, and the lazy group takes the shortest text before the
            // first 年. "庚午年四月初五 辰时" yields "庚午".
            val yearMatch = Regex(yearPattern).find(lunarDateStr)
            // The day group needs trailing whitespace after it. A lunar string without a space
            // after the day produces no month match at all, so both the month and day views stay
            // unchanged.
            val monthMatch = Regex(monthPattern).find(lunarDateStr)
            // The three patterns are matched independently, so some fields can update while others
            // keep what they showed before.
            val hourMatch = Regex(hourPattern).find(lunarDateStr)
            
            // A null match skips the write instead of clearing the view. After an edit, a field
            // that fails to match keeps the old chart's value.
            if (yearMatch != null) {
                view.findViewById<TextView>(R.id.lunarYearText).text = yearMatch.groupValues[1]
            }
            
            if (monthMatch != null) {
                // groupValues[0] is the whole match, so groups 1 and 2 are the month (with 月 and
                // any 闰) and the day text.
                val month = monthMatch.groupValues[1]
                val day = monthMatch.groupValues[2]
                view.findViewById<TextView>(R.id.lunarMonthText).text = month
                view.findViewById<TextView>(R.id.lunarDayText).text = day
            }
            
            if (hourMatch != null) {
                view.findViewById<TextView>(R.id.lunarHourText).text = hourMatch.groupValues[1]
            }
        } catch (e: Exception) {
            // 如果上面的方法出错，使用简单的拆分方法
            val parts = lunarDateStr.split("年|月|日|时".toRegex())
            // Splits on any of 年, 月, 日 or 时, and Kotlin's split keeps trailing empty strings.
            // "庚午年四月初五日辰时" gives ["庚午","四","初五","辰",""], so the check passes. Unlike the regex
            // path, this drops the 月 suffix.
            if (parts.size >= 4) {
                view.findViewById<TextView>(R.id.lunarYearText).text = parts[0]
                view.findViewById<TextView>(R.id.lunarMonthText).text = parts[1]
                view.findViewById<TextView>(R.id.lunarDayText).text = parts[2]
                // trim removes the space that a "日 辰时" style string leaves before the hour.
                view.findViewById<TextView>(R.id.lunarHourText).text = parts[3].trim()
            }
        }

        // 获取日主
        val dayMaster = chart.dayMaster
        
        // 计算十神
        val yearGodType = chart.yearPillar.getStemGodType(dayMaster)
        // Ten-god types are computed for the year, month and hour stems against the day master.
        // The day pillar is labelled 日主 below instead of being compared with itself.
        val monthGodType = chart.monthPillar.getStemGodType(dayMaster)
        val hourGodType = chart.hourPillar.getStemGodType(dayMaster)

        // 显示年柱十神 - 使用颜色显示
        view.findViewById<TextView>(R.id.yearGodTypeText).apply {
            text = yearGodType.chineseName
            // The colour comes from the god-type grouping in getColorForGodType, not from the
            // stem's element.
            setTextColor(getColorForGodType(yearGodType))
        }

        // 显示月柱十神 - 使用颜色显示
        view.findViewById<TextView>(R.id.monthGodTypeText).apply {
            text = monthGodType.chineseName
            setTextColor(getColorForGodType(monthGodType))
        }

        // 显示日主为"日主"，使用其五行颜色
        view.findViewById<TextView>(R.id.dayGodTypeText).apply {
            text = "日主"
            // Only the day label uses an element colour; the other three labels use god-type
            // colours.
            setTextColor(getColorForElement(dayMaster.element))
        }

        // 显示时柱十神 - 使用颜色显示
        view.findViewById<TextView>(R.id.hourGodTypeText).apply {
            text = hourGodType.chineseName
            setTextColor(getColorForGodType(hourGodType))
        }

        // 显示天干
        view.findViewById<TextView>(R.id.yearStemText).apply {
            text = chart.yearPillar.stem.chinese
            // Each stem gets a circle background matching its element. The drawable id comes from
            // getDrawableForElement, and no theme is applied.
            background = resources.getDrawable(getDrawableForElement(chart.yearPillar.stemElement), null)
        }
        view.findViewById<TextView>(R.id.monthStemText).apply {
            text = chart.monthPillar.stem.chinese
            background = resources.getDrawable(getDrawableForElement(chart.monthPillar.stemElement), null)
        }
        view.findViewById<TextView>(R.id.dayStemText).apply {
            text = chart.dayPillar.stem.chinese
            background = resources.getDrawable(getDrawableForElement(chart.dayPillar.stemElement), null)
        }
        view.findViewById<TextView>(R.id.hourStemText).apply {
            text = chart.hourPillar.stem.chinese
            background = resources.getDrawable(getDrawableForElement(chart.hourPillar.stemElement), null)
        }

        // 显示地支
        view.findViewById<TextView>(R.id.yearBranchText).apply {
            // Branches use branchElement from the pillar, which can differ from the stem's element
            // in the same pillar.
            text = chart.yearPillar.branch.chinese
            background = resources.getDrawable(getDrawableForElement(chart.yearPillar.branchElement), null)
        }
        view.findViewById<TextView>(R.id.monthBranchText).apply {
            text = chart.monthPillar.branch.chinese
            background = resources.getDrawable(getDrawableForElement(chart.monthPillar.branchElement), null)
        }
        view.findViewById<TextView>(R.id.dayBranchText).apply {
            text = chart.dayPillar.branch.chinese
            background = resources.getDrawable(getDrawableForElement(chart.dayPillar.branchElement), null)
        }
        view.findViewById<TextView>(R.id.hourBranchText).apply {
            text = chart.hourPillar.branch.chinese
            background = resources.getDrawable(getDrawableForElement(chart.hourPillar.branchElement), null)
        }

        // 显示藏干
        setHiddenStems(view, chart.yearPillar, dayMaster, 
            intArrayOf(R.id.yearHiddenStem1, R.id.yearHiddenStem2, R.id.yearHiddenStem3),
            intArrayOf(R.id.yearHiddenGod1, R.id.yearHiddenGod2, R.id.yearHiddenGod3)
        )
        // Each pillar has three stem slots and three god slots. setHiddenStems hides the slots
        // beyond the branch's hidden-stem count, so a branch with one hidden stem shows one pair.
        setHiddenStems(view, chart.monthPillar, dayMaster,
            intArrayOf(R.id.monthHiddenStem1, R.id.monthHiddenStem2, R.id.monthHiddenStem3),
            intArrayOf(R.id.monthHiddenGod1, R.id.monthHiddenGod2, R.id.monthHiddenGod3)
        )
        setHiddenStems(view, chart.dayPillar, dayMaster,
            intArrayOf(R.id.dayHiddenStem1, R.id.dayHiddenStem2, R.id.dayHiddenStem3),
            intArrayOf(R.id.dayHiddenGod1, R.id.dayHiddenGod2, R.id.dayHiddenGod3)
        )
        setHiddenStems(view, chart.hourPillar, dayMaster,
            intArrayOf(R.id.hourHiddenStem1, R.id.hourHiddenStem2, R.id.hourHiddenStem3),
            intArrayOf(R.id.hourHiddenGod1, R.id.hourHiddenGod2, R.id.hourHiddenGod3)
        )

        // 显示纳音
        view.findViewById<TextView>(R.id.yearNaYinText).text = getNaYin(chart.yearPillar)
        // Each label comes from the lookup table in getNaYin; a pairing not in the table shows 未知.
        view.findViewById<TextView>(R.id.monthNaYinText).text = getNaYin(chart.monthPillar)
        view.findViewById<TextView>(R.id.dayNaYinText).text = getNaYin(chart.dayPillar)
        view.findViewById<TextView>(R.id.hourNaYinText).text = getNaYin(chart.hourPillar)

        // 显示五行指示条
        val dayMasterElement = dayMaster.element
        // Exactly one of the five indicators ends up visible: the one for the day master's
        // element. The other four are set to GONE on every redraw.
        view.findViewById<View>(R.id.fireIndicator).visibility = 
            if (dayMasterElement == BaziElement.FIRE) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.woodIndicator).visibility = 
            if (dayMasterElement == BaziElement.WOOD) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.waterIndicator).visibility = 
            if (dayMasterElement == BaziElement.WATER) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.metalIndicator).visibility = 
            if (dayMasterElement == BaziElement.METAL) View.VISIBLE else View.GONE
        // Earth is handled like the others. Because each indicator is set explicitly, an edit that
        // changes the day master's element moves the visible indicator.
        view.findViewById<View>(R.id.earthIndicator).visibility = 
            if (dayMasterElement == BaziElement.EARTH) View.VISIBLE else View.GONE
            
        // 八维分析按钮
        view.findViewById<View>(R.id.eightDimensionAnalysisButton).setOnClickListener {
            // 设置 ViewModel 的当前命盘，供 BaziLifeAnalysisFragment 使用
            viewModel.setCurrentChart(chart)
            
            // 导航到八维生命分析
            findNavController().navigate(R.id.action_savedChartFragment_to_baziLifeAnalysisFragment)
        }
        
        // 显示整合的分析内容
        displayCombinedAnalysis(view, chart)
    }

    /**
     * Fills the analysis area from BaziChart's own methods: strength label, day master, favourable
     * gods, lucky colours and directions, the element chart and the relation texts.
     */
    private fun displayCombinedAnalysis(view: View, chart: BaziChart) {
        // 设置八字强弱及调候信息
        val isBodyStrong = chart.isBodyStrong()
        // Only two outcomes exist, based on the Boolean from isBodyStrong; there is no balanced
        // label.
        val bodyStrengthText = if (isBodyStrong) "身强型" else "身弱型"
        
        // 更新身强弱结果文本，使其更醒目
        view.findViewById<TextView>(R.id.bodyStrengthResultText).text = "【$bodyStrengthText】"
        
        // 设置日主信息
        val dayMaster = chart.dayPillar.stem
        // Stem character followed by its element name, for example a wood stem gives the stem
        // character plus the WOOD chineseName.
        view.findViewById<TextView>(R.id.dayMasterGodText).text = "${dayMaster.chinese}${dayMaster.element.chineseName}"
        
        // 设置喜用神信息
        val analysisLines = chart.getBodyStrengthAnalysis().split("\n")
        // Takes the first line of the analysis text that contains 喜用神：. If no line has that
        // marker, the view keeps whatever it showed before.
        val favorableGodLine = analysisLines.find { it.contains("喜用神：") }
        if (favorableGodLine != null) {
            // Only the marker is removed with replace, so any text before it on the same line
            // stays.
            view.findViewById<TextView>(R.id.favorableGodsText).text = 
                favorableGodLine.replace("喜用神：", "")
        }
        
        // 设置幸运颜色和方位
        val favorableElements = chart.getFavorableElements()
        val luckyColorText = view.findViewById<TextView>(R.id.luckyColorText)
        val luckyDirectionText = view.findViewById<TextView>(R.id.luckyDirectionText)
        
        // Destructures the Pair from getLuckyColorAndDirection: the first part is colours, the
        // second is directions.
        val (colors, directions) = getLuckyColorAndDirection(favorableElements)
        luckyColorText.text = colors
        luckyDirectionText.text = directions
        
        // 显示五行能量分析
        displayElementEnergyAnalysis(view, chart)
        
        // 显示五行能量到整合卡片
        displayElementEnergyInCombinedCard(view, chart)
        
        // 设置干支关系
        setupGanZhiRelations(view, chart)
    }

    /**
     * Builds the edit dialog from the loaded chart. Every choice is kept in local variables
     * captured by the listeners, and only the save button reads them back to build the new birth
     * time. The data goes into the chart only after EditChartTask and updateChart succeed.
     */
    private fun showEditChartDialog() {
        // 检查currentChart是否为null
        val chart = currentChart
        // Reads the field once into a local, so the rest of the method works on one non-null chart
        // even if updateChart replaces the field meanwhile.
        if (chart == null) {
            Toast.makeText(requireContext(), "命盘数据尚未加载完成", Toast.LENGTH_SHORT).show()
            return
        }

        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_edit_chart, null)

        // 设置命盘名称
        dialogView.findViewById<TextInputEditText>(R.id.chartNameInput).setText(chartName)

        // 设置关系类型选择器
        val relationshipTypeSpinner = dialogView.findViewById<Spinner>(R.id.relationshipTypeSpinner)
        // The "所有命盘" entry is a list filter, not a real type, so it is removed before the spinner
        // is built. Indexes below refer to this filtered list.
        val relationshipTypes = viewModel.relationshipTypes
            .filter { it != "所有命盘" } // 过滤掉"所有命盘"选项，编辑时不需要
        
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            relationshipTypes
        )
        // The closed spinner uses the simple item layout; this sets the layout for the open list.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        relationshipTypeSpinner.adapter = adapter
        
        // 设置当前命盘的关系类型
        viewModel.getChartById(chartId) { chartEntity ->
            if (chartEntity != null) {
                // A second asynchronous lookup supplies the stored relationship type. Until it
                // returns, the spinner shows the first entry.
                val currentRelationshipType = chartEntity.relationshipType
                val typeIndex = relationshipTypes.indexOf(currentRelationshipType)
                // indexOf gives -1 for a type absent from the filtered list. The spinner then
                // keeps its default first entry, and saving writes that entry.
                if (typeIndex >= 0) {
                    relationshipTypeSpinner.setSelection(typeIndex)
                }
            }
        }

        // 设置性别
        val genderRadioGroup = dialogView.findViewById<RadioGroup>(R.id.genderRadioGroup)
        val maleRadioButton = dialogView.findViewById<RadioButton>(R.id.maleRadioButton)
        val femaleRadioButton = dialogView.findViewById<RadioButton>(R.id.femaleRadioButton)

        // 设置当前出生地点
        val birthPlaceText = dialogView.findViewById<TextView>(R.id.birthPlaceText)
        // Starts as the chart's saved place and is replaced only through the picker callback. Save
        // passes this value, changed or not.
        var selectedLocation: LocationSelection = chart.birthPlace
        birthPlaceText.text = chart.birthPlace.toDisplayString()
        
        // 点击事件显示地点选择对话框
        birthPlaceText.setOnClickListener {
            // The picker opens with the current selection, so a second edit starts from the place
            // chosen in the first.
            val locationPickerDialog = LocationPickerDialog.newInstance(selectedLocation)
            locationPickerDialog.setOnLocationSelectedListener { location ->
                selectedLocation = location
                birthPlaceText.text = location.toDisplayString()
            }
            // Shown with the parent fragment manager, so the picker is not tied to this fragment's
            // child manager.
            locationPickerDialog.show(parentFragmentManager, "LocationPicker")
        }

        // 显示农历信息
        val lunarDateText = dialogView.findViewById<TextView>(R.id.lunarDateText)
        // The safe call copes with a dialog layout that has no lunar text view.
        // updateLunarDatePreview also accepts null.
        lunarDateText?.apply {
            text = "农历：${chart.lunarDate}"
            visibility = View.VISIBLE // 显示农历信息
        }

        // Any non-MALE gender checks the female button, so the group always starts with exactly
        // one button checked.
        if (chart.gender == com.example.aiprophet.model.Gender.MALE) {
            maleRadioButton.isChecked = true
        } else {
            femaleRadioButton.isChecked = true
        }

        // 设置初始出生时间（来自命盘数据）
        var selectedYear = chart.birthDateTime.year
        // Months are kept zero-based to match DatePickerDialog and String.format callers, which
        // add 1 back. A May birth has monthValue 5 and is stored as 4.
        var selectedMonth = chart.birthDateTime.monthValue - 1  // 月份从0开始
        var selectedDay = chart.birthDateTime.dayOfMonth
        var selectedHour = chart.birthDateTime.hour
        var selectedMinute = chart.birthDateTime.minute
        var isLunarCalendar = false  // 是否使用农历
        
        val lunarSwitch = dialogView.findViewById<SwitchCompat>(R.id.lunarSwitch)
        
        // 隐藏日期时间选择器按钮
        dialogView.findViewById<Button>(R.id.datePickerButton).visibility = View.GONE
        // The separate picker buttons are hidden; the birth time card below opens the pickers
        // instead.
        dialogView.findViewById<Button>(R.id.timePickerButton).visibility = View.GONE
        
        // 设置农历开关监听器
        lunarSwitch.isChecked = isLunarCalendar
        lunarSwitch.setOnCheckedChangeListener { _, isChecked ->
            isLunarCalendar = isChecked
        }
        
        // 初始化显示时间卡片
        val birthTimeText = dialogView.findViewById<TextView>(R.id.birthTimeText)
        // Shows the saved time before any picking, in the same format the picker callback uses
        // later.
        updateBirthTimeText(birthTimeText, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute)
        
        // 出生时间卡片点击事件，弹出日期和时间选择器
        val birthTimeCard = dialogView.findViewById<CardView>(R.id.birthTimeCard)
        // Picking sets all five parts at once. Cancelling the time picker after a date was picked
        // changes nothing, because the callback only runs from the time picker.
        birthTimeCard.setOnClickListener {
            showDateTimePickerDialog { year, month, day, hour, minute ->
                selectedYear = year
                selectedMonth = month
                selectedDay = day
                selectedHour = hour
                selectedMinute = minute
                
                // 更新时间显示
                updateBirthTimeText(birthTimeText, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute)
                
                // 更新预览
                val previewDateTime = LocalDateTime.of(
                    selectedYear, selectedMonth + 1, 
                    selectedDay, selectedHour, selectedMinute
                )
                // The preview uses the newly picked Gregorian time; the saved chart is not touched
                // until save.
                updateLunarDatePreview(lunarDateText, previewDateTime)
            }
        }

        // show() returns the created AlertDialog. The save, cancel and delete buttons are views
        // inside dialogView rather than the builder's buttons, so each one dismisses the dialog
        // itself.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("编辑命盘")
            .setView(dialogView)
            .show()

        // Validation stops on an empty name with the dialog still open. Nothing else is checked
        // before recalculation.
        dialogView.findViewById<Button>(R.id.saveButton).setOnClickListener {
            // trim means a name made only of spaces counts as empty and is rejected.
            val newName = dialogView.findViewById<TextInputEditText>(R.id.chartNameInput).text.toString().trim()
            if (newName.isEmpty()) {
                Toast.makeText(requireContext(), "命盘名称不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The gender is read from the male button alone, so anything other than male saves as
            // FEMALE.
            val gender = if (maleRadioButton.isChecked) {
                com.example.aiprophet.model.Gender.MALE
            } else {
                com.example.aiprophet.model.Gender.FEMALE
            }

            // 获取选中的关系类型
            val relationshipType = dialogView.findViewById<Spinner>(R.id.relationshipTypeSpinner).selectedItem.toString()

            // 创建时间对象 - 统一使用公历时间
            val newBirthDateTime = LocalDateTime.of(
                selectedYear, selectedMonth + 1, 
                selectedDay, selectedHour, selectedMinute
            )

            // 使用协程重新排盘并保存
            lifecycleScope.launch {
                // EditChartTask calculates on Default, then calls updateChart and dismisses; a
                // failed calculation shows a toast and leaves the dialog open.
                EditChartTask(
                    this@SavedChartFragment, newName, relationshipType, dialog,
                    newBirthDateTime, gender, selectedLocation
                ).run()
            }
        }

        // Closes without saving; the local selections are discarded with the dialog.
        dialogView.findViewById<Button>(R.id.cancelButton).setOnClickListener {
            dialog.dismiss()
        }

        // The edit dialog is closed before the confirmation opens, so cancelling the deletion does
        // not return to the edit dialog.
        dialogView.findViewById<Button>(R.id.deleteChartButton).setOnClickListener {
            dialog.dismiss()
            showDeleteConfirmationDialog()
        }
    }

    /**
     * Asks for confirmation, naming chartName. Only the positive button deletes; the negative
     * button has no listener and just closes.
     */
    private fun showDeleteConfirmationDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle("删除命盘")
            .setMessage("确定要删除命盘 \"$chartName\" 吗？\n\n此操作不可撤销。")
            .setPositiveButton("删除") { _, _ ->
                deleteChart()
            }
            .setNegativeButton("取消", null)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    /**
     * Deletes through the view model with the id held by this fragment. The callback decides
     * whether the screen closes.
     */
    private fun deleteChart() {
        viewModel.deleteChart(chartId) { success ->
            if (success) {
                Toast.makeText(requireContext(), "命盘已删除", Toast.LENGTH_SHORT).show()
                // popBackStack removes this destination after deletion, so the deleted chart's
                // screen is not left open.
                findNavController().popBackStack()
            } else {
                // On failure the screen stays open with the chart still shown, so the user can try
                // again.
                Toast.makeText(requireContext(), "删除失败，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // 更新出生公历时间的显示
    private fun updateBirthInfoText(textView: TextView, year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        val formattedText = String.format(
            "公历：%d年%02d月%02d日 %02d:%02d", 
            year, month + 1, day, hour, minute
        )
        textView.text = formattedText
    }
    
    // 更新精简的时间显示
    private fun updateBirthTimeText(textView: TextView, year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        // month is zero-based, so it is raised by one and padded. Year 1990, month 4, day 5, hour
        // 8, minute 3 gives 1990年05月05日 08:03.
        val formattedText = String.format(
            "%d年%02d月%02d日 %02d:%02d", 
            year, month + 1, day, hour, minute
        )
        textView.text = formattedText
    }

    // 显示日期时间选择器
    private fun showDateTimePickerDialog(onDateTimeSelected: (Int, Int, Int, Int, Int) -> Unit) {
        // The pickers open at the device's current date and time from Calendar.getInstance(), not
        // at the chart's saved birth time.
        val calendar = Calendar.getInstance()
        
        // 先显示日期选择器
        val datePickerDialog = DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth ->
                // 日期选择完成后，显示时间选择器
                val timePickerDialog = TimePickerDialog(
                    requireContext(),
                    { _, hourOfDay, minute ->
                        onDateTimeSelected(year, month, dayOfMonth, hourOfDay, minute)
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    true // 使用24小时制
                )
                // The time picker is created only inside the date callback, so the caller receives
                // all five values in one call. The month is still zero-based, as DatePickerDialog
                // passes it.
                timePickerDialog.show()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Only the date dialog is shown at first; the time dialog follows once a date is picked.
        datePickerDialog.show()
    }

    // 更新农历日期预览
    private fun updateLunarDatePreview(lunarDateText: TextView?, previewDateTime: LocalDateTime) {
        // Returns early when the dialog has no lunar text view, so no coroutine is started.
        if (lunarDateText == null) return
        
        // Launched in lifecycleScope, so the preview work is cancelled if the fragment is
        // destroyed first.
        lifecycleScope.launch {
            updateLunarDatePreview(lunarDateText, this@SavedChartFragment, previewDateTime)
        }
    }

    // 计算农历日期（用于预览）
    internal fun calculateLunarDate(previewDateTime: LocalDateTime): String =
        LunarDatePreviewLoader(this, previewDateTime).load()

    /**
     * An error string takes precedence over the success flag. On success the local name and chart
     * are replaced, and the basic card (and the detailed card, when shown) is redrawn.
     */
    fun updateChart(chartId: Long, chart: BaziChart, name: String, relationshipType: String) {
        // The view model reports success together with an optional error message; the error case
        // is handled first.
        viewModel.updateChart(chartId, chart, name, relationshipType) { success, error ->
            // 结果返回时页面已离开：命盘已保存，不再提示
            if (!isAdded) return@updateChart
            if (error != null) {
                // A long toast gives the error text, which may be longer than the fixed messages,
                // more time on screen.
                Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
                return@updateChart
            }

            if (success) {
                    // Local state is changed only after a successful write, so on failure the
                    // screen keeps showing the old chart and name.
                    Toast.makeText(requireContext(), "命盘更新成功", Toast.LENGTH_SHORT).show()
                    // 更新本地状态
                    chartName = name
                    // Replacing currentChart makes later edits, the detailed tab and the AI button
                    // work from the edited chart.
                    currentChart = chart
                    
                    // 更新命盘名称
                    view?.findViewById<TextView>(R.id.chartNameText)?.text = name
                    
                    // 更新命盘数据
                    view?.let { displayChartData(chart, it) }
                    // 详细命盘正在显示时一并重绘
                    view?.findViewById<View>(R.id.detailedInfoCard)?.takeIf { it.visibility == View.VISIBLE }?.let { prepareDetailedCardData(it) }
            } else {
                // A failure without an error text only shows a toast; nothing on screen changes.
                Toast.makeText(requireContext(), "命盘更新失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Maps each element to its colour resource. The when has no else branch, so it must cover
     * every BaziElement constant.
     */
    private fun getColorForElement(element: BaziElement): Int {
        return when (element) {
            BaziElement.WOOD -> resources.getColor(R.color.colorWood, null)
            BaziElement.FIRE -> resources.getColor(R.color.colorFire, null)
            BaziElement.EARTH -> resources.getColor(R.color.colorEarth, null)
            BaziElement.METAL -> resources.getColor(R.color.colorMetal, null)
            BaziElement.WATER -> resources.getColor(R.color.colorWater, null)
        }
    }
    
    
    /**
     * Collects one colour per favourable element in list order, and one direction for every
     * element except EARTH. [EARTH] gives ("黄", "无特定方位"). [WOOD, FIRE] gives ("绿、红", "东、南"). A
     * repeated element is listed twice.
     */
    private fun getLuckyColorAndDirection(favorableElements: List<BaziElement>): Pair<String, String> {
        val colors = mutableListOf<String>()
        val directions = mutableListOf<String>()
        
        favorableElements.forEach { element ->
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
        
        // An empty favourable list gives the fallback text instead of an empty string.
        val colorText = if (colors.isNotEmpty()) {
            colors.joinToString("、")
        } else {
            "无特定颜色"
        }
        
        // Checked separately from colours, because a list holding only EARTH gives colours but no
        // directions.
        val directionText = if (directions.isNotEmpty()) {
            directions.joinToString("、")
        } else {
            "无特定方位"
        }
        
        return Pair(colorText, directionText)
    }
    
    /**
     * Ten gods are coloured in pairs, so both members of a pair share one colour. The when has no
     * else branch, so it must list every GodType constant.
     */
    private fun getColorForGodType(godType: GodType): Int {
        return when (godType) {
            GodType.DIRECT_OFFICER, GodType.INDIRECT_OFFICER -> resources.getColor(R.color.colorGold, null)
            GodType.DIRECT_WEALTH, GodType.INDIRECT_WEALTH -> resources.getColor(R.color.colorWood, null)
            GodType.DIRECT_PRINT, GodType.INDIRECT_PRINT -> resources.getColor(R.color.colorEarth, null)
            GodType.FOOD_GOD, GodType.HURTING_OFFICER -> resources.getColor(R.color.colorWater, null)
            GodType.OFFICIAL, GodType.SEVEN_KILLING -> resources.getColor(R.color.colorFire, null)
        }
    }

    /**
     * Maps an element to a drawable resource id; callers resolve it with resources.getDrawable.
     */
    private fun getDrawableForElement(element: BaziElement): Int {
        return when (element) {
            BaziElement.WOOD -> R.drawable.circle_wood
            BaziElement.FIRE -> R.drawable.circle_fire
            BaziElement.EARTH -> R.drawable.circle_earth
            BaziElement.METAL -> R.drawable.circle_metal
            BaziElement.WATER -> R.drawable.circle_water
        }
    }

    /**
     * The two id arrays are matched by position with the branch's hidden stems. Slot i shows
     * hidden stem i and its ten-god type, and slots past the hidden-stem count are set to GONE.
     */
    private fun setHiddenStems(view: View, pillar: BaziPillar, dayMaster: HeavenlyStem, 
                             stemViewIds: IntArray, godViewIds: IntArray) {
        // 获取藏干和对应的十神
        val hiddenStemsWithText = pillar.branch.hiddenStems.map { stem ->
            val stemText = "${stem.chinese}${stem.element.chineseName}"
            // Pairs each stem with its label, such as the stem character plus its element name, so
            // the two loops below use the same order.
            stem to stemText
        }

        // 设置所有可能的藏干TextView
        stemViewIds.forEachIndexed { index, viewId ->
            val textView = view.findViewById<TextView>(viewId)
            // A branch with more than three hidden stems would show only the first three, because
            // only three ids are passed.
            if (index < hiddenStemsWithText.size) {
                val (stem, stemText) = hiddenStemsWithText[index]
                textView.apply {
                    text = stemText
                    setTextColor(getColorForElement(stem.element))
                    visibility = View.VISIBLE
                }
            } else {
                textView.visibility = View.GONE
            }
        }

        // 设置所有可能的藏干十神TextView
        godViewIds.forEachIndexed { index, viewId ->
            val godTextView = view.findViewById<TextView>(viewId)
            if (index < hiddenStemsWithText.size) {
                val (stem, _) = hiddenStemsWithText[index]
                // The god is worked out against the day master for each hidden stem, the same way
                // as for the visible stems.
                val god = getGodType(stem, dayMaster)
                godTextView.apply {
                    text = god.chineseName
                    // God labels here use the primary text colour, unlike the pillar god labels,
                    // which use god-type colours.
                    setTextColor(resources.getColor(R.color.textColorPrimary, null))
                    visibility = View.VISIBLE
                }
            } else {
                godTextView.visibility = View.GONE
            }
        }
    }

    /**
     * Looks up the 纳音 name from the stem and branch characters joined together. Thirty names each
     * cover two consecutive pairs of the sixty-pair cycle. A pairing outside the table, such as
     * 甲丑, gives 未知.
     */
    private fun getNaYin(pillar: BaziPillar): String {
        val stemChinese = pillar.stem.chinese
        val branchChinese = pillar.branch.chinese
        // Joining the chinese texts means the lookup depends on those fields matching the table's
        // characters exactly.
        val pillarString = "$stemChinese$branchChinese"

        // The when compares whole strings, so each case lists exactly two keys.
        return when (pillarString) {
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
     * The day master is passed first and the other stem second; swapping them would give the
     * relation from the other side.
     */
    private fun getGodType(stem: HeavenlyStem, dayMaster: HeavenlyStem): GodType {
        // 使用GodType的fromRelation方法来计算十神
        return GodType.fromRelation(dayMaster, stem)
    }
    
    // 设置大运/流年切换按钮
    private fun setupChartTypeButtons(view: View) {
        val currentChartButton = view.findViewById<TextView>(R.id.currentChartButton)
        val flowingChartButton = view.findViewById<TextView>(R.id.flowingChartButton)
        
        // Both buttons call the same pair of selection functions that set the styles and the card
        // visibility.
        currentChartButton.setOnClickListener {
            selectCurrentChart(view)
        }
        
        // Choosing the flowing tab also fills the detailed card, so repeated clicks recompute it
        // each time.
        flowingChartButton.setOnClickListener {
            selectFlowingChart(view)
        }
        
        // 默认选择大运
        selectCurrentChart(view)
    }
    
    // 选择大运命盘
    private fun selectCurrentChart(view: View) {
        // Styles this tab as selected and the other as unselected, then shows only the basic card.
        // No data is reloaded.
        val currentChartButton = view.findViewById<TextView>(R.id.currentChartButton)
        val flowingChartButton = view.findViewById<TextView>(R.id.flowingChartButton)
        val basicInfoCard = view.findViewById<View>(R.id.basicInfoCard)
        val detailedInfoCard = view.findViewById<View>(R.id.detailedInfoCard)
        
        // 高亮大运
        currentChartButton.setTextColor(android.graphics.Color.parseColor("#333333"))
        // 18f and 16f are sp values, because the textSize setter takes sp.
        currentChartButton.textSize = 18f
        currentChartButton.typeface = Typeface.DEFAULT_BOLD
        
        // 取消高亮流年
        flowingChartButton.setTextColor(android.graphics.Color.parseColor("#777777"))
        flowingChartButton.textSize = 16f
        flowingChartButton.typeface = Typeface.DEFAULT
        
        // 切换显示内容（使用同一命盘的不同显示方式，而非不同命盘）
        // 选择大运应该显示基本命盘信息
        basicInfoCard.visibility = View.VISIBLE
        // The detailed card is only hidden; its contents remain for the next time it is shown.
        detailedInfoCard.visibility = View.GONE
    }
    
    // 选择流年命盘
    private fun selectFlowingChart(view: View) {
        // Styles the flowing tab as selected, shows the detailed card and then fills it from
        // currentChart.
        val currentChartButton = view.findViewById<TextView>(R.id.currentChartButton)
        val flowingChartButton = view.findViewById<TextView>(R.id.flowingChartButton)
        val basicInfoCard = view.findViewById<View>(R.id.basicInfoCard)
        val detailedInfoCard = view.findViewById<View>(R.id.detailedInfoCard)
        
        // 高亮流年
        flowingChartButton.setTextColor(android.graphics.Color.parseColor("#333333"))
        flowingChartButton.textSize = 18f
        flowingChartButton.typeface = Typeface.DEFAULT_BOLD
        
        // 取消高亮大运
        currentChartButton.setTextColor(android.graphics.Color.parseColor("#777777"))
        currentChartButton.textSize = 16f
        currentChartButton.typeface = Typeface.DEFAULT
        
        // 切换显示内容（使用同一命盘的不同显示方式，而非不同命盘）
        // 选择流年应该显示详细命盘信息
        basicInfoCard.visibility = View.GONE
        // The card is made visible before it is filled, so any of its views not yet written show
        // their layout defaults meanwhile.
        detailedInfoCard.visibility = View.VISIBLE
        
        // 准备详细命盘数据加载
        prepareDetailedCardData(detailedInfoCard)
    }
    
    // 准备详细命盘卡片数据
    private fun prepareDetailedCardData(detailedView: View) {
        // Leaves the card unfilled if the chart has not loaded yet; the next tab click or a later
        // updateChart fills it.
        val chart = currentChart ?: return
        // The fragment root is used to find the basic card, which lies outside detailedView.
        val currentView = view ?: return
        
        // 从基本信息卡片提取数据，保持一致性
        val basicInfoCard = currentView.findViewById<CardView>(R.id.basicInfoCard) ?: return
        
        // 复制基本信息到详细卡片
        copyBasicInfoToDetailedCard(basicInfoCard, detailedView)
        
        // The day master is read once and used for all four hidden-stem rows below.
        val dayMaster = chart.dayMaster
        
        // 设置藏干IDs
        val yearHiddenStemIds = intArrayOf(R.id.yearHiddenStem12, R.id.yearHiddenStem22, R.id.yearHiddenStem32)
        // The detailed card uses a separate set of ids with a "2" suffix, so these arrays must not
        // be confused with the basic card's ids.
        val yearHiddenGodIds = intArrayOf(R.id.yearHiddenGod12, R.id.yearHiddenGod22, R.id.yearHiddenGod32)
        val monthHiddenStemIds = intArrayOf(R.id.monthHiddenStem12, R.id.monthHiddenStem22, R.id.monthHiddenStem32)
        val monthHiddenGodIds = intArrayOf(R.id.monthHiddenGod12, R.id.monthHiddenGod22, R.id.monthHiddenGod32)
        val dayHiddenStemIds = intArrayOf(R.id.dayHiddenStem12, R.id.dayHiddenStem22, R.id.dayHiddenStem32)
        val dayHiddenGodIds = intArrayOf(R.id.dayHiddenGod12, R.id.dayHiddenGod22, R.id.dayHiddenGod32)
        val hourHiddenStemIds = intArrayOf(R.id.hourHiddenStem12, R.id.hourHiddenStem22, R.id.hourHiddenStem32)
        val hourHiddenGodIds = intArrayOf(R.id.hourHiddenGod12, R.id.hourHiddenGod22, R.id.hourHiddenGod32)
        
        // 显示藏干
        setHiddenStems(detailedView, chart.yearPillar, dayMaster, yearHiddenStemIds, yearHiddenGodIds)
        // These calls rewrite every hidden-stem slot from the chart, including slots the copy step
        // above did not cover.
        setHiddenStems(detailedView, chart.monthPillar, dayMaster, monthHiddenStemIds, monthHiddenGodIds)
        setHiddenStems(detailedView, chart.dayPillar, dayMaster, dayHiddenStemIds, dayHiddenGodIds)
        // The hour row is filled last. 空亡 and the fortune rows follow, and none of them depends on
        // the hidden stems.
        setHiddenStems(detailedView, chart.hourPillar, dayMaster, hourHiddenStemIds, hourHiddenGodIds)
        
        // 计算并显示空亡
        calculateEmptyPositions(detailedView, chart)
        
        // 生成大运数据
        generateMajorFortuneData(detailedView, chart)
        
        // 生成流年数据（默认显示从第一步大运开始的11个流年）
        generateYearFortuneData(detailedView, chart)
    }
    
    // 从基本信息卡片复制数据到详细信息卡片
    private fun copyBasicInfoToDetailedCard(basicView: View, detailedView: View) {
        // 复制基本信息
        detailedView.findViewById<TextView>(R.id.detailedChartNameText)?.text = 
            basicView.findViewById<TextView>(R.id.chartNameText)?.text
        // Reads from views that displayChartData has already filled. If it runs before that, it
        // copies layout defaults.
        detailedView.findViewById<TextView>(R.id.detailedGenderText)?.text = 
            basicView.findViewById<TextView>(R.id.genderText)?.text
            
        // 复制年月日时柱的十神
        detailedView.findViewById<TextView>(R.id.yearGodTypeText2)?.apply {
            // The text colour is copied as well, so the detailed labels keep the god-type colours.
            // A missing source view falls back to black.
            val sourceText = basicView.findViewById<TextView>(R.id.yearGodTypeText)
            text = sourceText?.text
            setTextColor(sourceText?.currentTextColor ?: android.graphics.Color.BLACK)
        }
        detailedView.findViewById<TextView>(R.id.monthGodTypeText2)?.apply {
            // Same copying as the year label, for the month.
            val sourceText = basicView.findViewById<TextView>(R.id.monthGodTypeText)
            text = sourceText?.text
            setTextColor(sourceText?.currentTextColor ?: android.graphics.Color.BLACK)
        }
        detailedView.findViewById<TextView>(R.id.dayGodTypeText2)?.apply {
            // The day label copies 日主 and the day master's element colour from the basic card.
            val sourceText = basicView.findViewById<TextView>(R.id.dayGodTypeText)
            text = sourceText?.text
            setTextColor(sourceText?.currentTextColor ?: android.graphics.Color.BLACK)
        }
        detailedView.findViewById<TextView>(R.id.hourGodTypeText2)?.apply {
            // Same copying as the year label, for the hour.
            val sourceText = basicView.findViewById<TextView>(R.id.hourGodTypeText)
            text = sourceText?.text
            setTextColor(sourceText?.currentTextColor ?: android.graphics.Color.BLACK)
        }
        
        // 复制干支信息和背景颜色
        copyTextViewWithBackground(basicView, detailedView, R.id.yearStemText, R.id.yearStemText2)
        // Stem views take the text together with the element circle background from the basic
        // card.
        copyTextViewWithBackground(basicView, detailedView, R.id.monthStemText, R.id.monthStemText2)
        copyTextViewWithBackground(basicView, detailedView, R.id.dayStemText, R.id.dayStemText2)
        copyTextViewWithBackground(basicView, detailedView, R.id.hourStemText, R.id.hourStemText2)
        
        // Branch views are copied the same way, keeping each branch's element background.
        copyTextViewWithBackground(basicView, detailedView, R.id.yearBranchText, R.id.yearBranchText2)
        copyTextViewWithBackground(basicView, detailedView, R.id.monthBranchText, R.id.monthBranchText2)
        copyTextViewWithBackground(basicView, detailedView, R.id.dayBranchText, R.id.dayBranchText2)
        copyTextViewWithBackground(basicView, detailedView, R.id.hourBranchText, R.id.hourBranchText2)
        
        // 复制藏干信息
        copyTextView(basicView, detailedView, R.id.yearHiddenStem1, R.id.yearHiddenStem12)
        // Copies visibility along with text and colour. prepareDetailedCardData then runs
        // setHiddenStems on every hidden-stem slot after this, replacing what was copied here.
        copyTextView(basicView, detailedView, R.id.yearHiddenStem2, R.id.yearHiddenStem22)
        copyTextView(basicView, detailedView, R.id.yearHiddenStem3, R.id.yearHiddenStem32)
        
        copyTextView(basicView, detailedView, R.id.monthHiddenStem1, R.id.monthHiddenStem12)
        copyTextView(basicView, detailedView, R.id.monthHiddenStem2, R.id.monthHiddenStem22)
        copyTextView(basicView, detailedView, R.id.monthHiddenStem3, R.id.monthHiddenStem32)
        
        copyTextView(basicView, detailedView, R.id.dayHiddenStem1, R.id.dayHiddenStem12)
        
        copyTextView(basicView, detailedView, R.id.hourHiddenStem1, R.id.hourHiddenStem12)
        copyTextView(basicView, detailedView, R.id.hourHiddenStem2, R.id.hourHiddenStem22)
        
        // 复制纳音信息
        detailedView.findViewById<TextView>(R.id.yearNaYinText2)?.text = 
            basicView.findViewById<TextView>(R.id.yearNaYinText)?.text
        // 纳音 text is copied as it is and not recomputed.
        detailedView.findViewById<TextView>(R.id.monthNaYinText2)?.text = 
            basicView.findViewById<TextView>(R.id.monthNaYinText)?.text
        detailedView.findViewById<TextView>(R.id.dayNaYinText2)?.text = 
            basicView.findViewById<TextView>(R.id.dayNaYinText)?.text
        detailedView.findViewById<TextView>(R.id.hourNaYinText2)?.text = 
            basicView.findViewById<TextView>(R.id.hourNaYinText)?.text
        
        // 五行指示器可以保持原样，不需要复制
    }
    
    // 复制TextView内容和背景
    private fun copyTextViewWithBackground(basicView: View, detailedView: View, basicId: Int, detailedId: Int) {
        // Either view may be missing from its layout; if so, the copy is skipped without any
        // error.
        val basicTextView = basicView.findViewById<TextView>(basicId)
        val detailedTextView = detailedView.findViewById<TextView>(detailedId)
        if (basicTextView != null && detailedTextView != null) {
            detailedTextView.text = basicTextView.text
            // The target receives the same Drawable object as the source; nothing is copied or
            // recreated.
            detailedTextView.background = basicTextView.background
        }
    }
    
    // 复制TextView内容和可见性
    private fun copyTextView(basicView: View, detailedView: View, basicId: Int, detailedId: Int) {
        // Same null handling as copyTextViewWithBackground.
        val basicTextView = basicView.findViewById<TextView>(basicId)
        val detailedTextView = detailedView.findViewById<TextView>(detailedId)
        if (basicTextView != null && detailedTextView != null) {
            // A hidden source hides the target too. A source that is INVISIBLE rather than GONE
            // also hides the target.
            if (basicTextView.visibility == View.VISIBLE) {
                detailedTextView.text = basicTextView.text
                detailedTextView.setTextColor(basicTextView.currentTextColor)
                detailedTextView.visibility = View.VISIBLE
            } else {
                detailedTextView.visibility = View.GONE
            }
        }
    }
    
    // 计算空亡位置
    private fun calculateEmptyPositions(view: View, chart: BaziChart) {
        // 计算年柱空亡
        val yearStem = chart.yearPillar.stem
        // Each pillar gets its own 空亡 text, worked out from that pillar's stem and branch alone.
        val yearBranch = chart.yearPillar.branch
        view.findViewById<TextView>(R.id.yearEmptyText).text = calculateEmptyPosition(yearStem, yearBranch)
        
        // 计算月柱空亡
        val monthStem = chart.monthPillar.stem
        val monthBranch = chart.monthPillar.branch
        // Same calculation for the month pillar.
        view.findViewById<TextView>(R.id.monthEmptyText).text = calculateEmptyPosition(monthStem, monthBranch)
        
        // 计算日柱空亡
        val dayStem = chart.dayPillar.stem
        val dayBranch = chart.dayPillar.branch
        // Same calculation for the day pillar.
        view.findViewById<TextView>(R.id.dayEmptyText).text = calculateEmptyPosition(dayStem, dayBranch)
        
        // 计算时柱空亡
        val hourStem = chart.hourPillar.stem
        val hourBranch = chart.hourPillar.branch
        // Same calculation for the hour pillar.
        view.findViewById<TextView>(R.id.hourEmptyText).text = calculateEmptyPosition(hourStem, hourBranch)
    }
    
    // 计算单个柱的空亡
    private fun calculateEmptyPosition(stem: HeavenlyStem, branch: EarthlyBranch): String {
        // 空亡计算基于天干的顺序
        // 甲子、乙丑、丙寅...癸亥（六十甲子）
        val stemIndex = stem.ordinal + 1  // 转换为1-10的索引
        // Depends on the declaration order of both enums: ordinals are turned into 1-based
        // positions, stems 1 to 10 and branches 1 to 12.
        val branchIndex = branch.ordinal + 1  // 转换为1-12的索引
        
        // 计算空亡的两个地支
        var emptyBranch1Index = (11 - stemIndex + branchIndex) % 12
        // The first index is (11 - stem + branch) mod 12, with 0 read as 12. The first stem with
        // the first branch gives 11 and 12, the last two branches. The first stem with branch 11
        // gives 9 and 10.
        if (emptyBranch1Index == 0) emptyBranch1Index = 12
        
        var emptyBranch2Index = (11 - stemIndex + branchIndex + 1) % 12
        // The second branch always directly follows the first, wrapping from 12 back to 1.
        if (emptyBranch2Index == 0) emptyBranch2Index = 12
        
        // 获取空亡地支名称
        val emptyBranch1 = EarthlyBranch.values()[emptyBranch1Index - 1]
        // The result is turned back into a 0-based index into EarthlyBranch.values().
        val emptyBranch2 = EarthlyBranch.values()[emptyBranch2Index - 1]
        
        // The two branch characters are joined without a separator.
        return "${emptyBranch1.chinese}${emptyBranch2.chinese}"
    }
    
    // 生成大运数据
    private fun generateMajorFortuneData(view: View, chart: BaziChart) {
        // 获取大运容器
        val majorFortunePillarsLayout = view.findViewById<LinearLayout>(R.id.majorFortunePillarsLayout)
        // Clears the old pillars and shows a placeholder. The result then replaces the placeholder
        // on the main thread, with nothing selected.
        majorFortunePillarsLayout.removeAllViews()
        // Clearing the selection here matches the cleared row: no pillar is highlighted, and the
        // next click on any pillar selects it.
        selectedMajorFortuneIndex = -1
        
        // 获取日主
        val dayMaster = chart.dayMaster
        
        // 显示加载提示
        val loadingTextView = TextView(requireContext())
        // A plain TextView placeholder fills the container until the loader's result replaces it.
        loadingTextView.text = "正在计算大运..."
        loadingTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        // setPadding takes pixels, so this padding changes size with screen density.
        loadingTextView.setPadding(16, 16, 16, 16)
        majorFortunePillarsLayout.addView(loadingTextView)
        
        // 使用协程异步计算大运数据，避免ANR
        lifecycleScope.launch {
            // The loader receives the container, the day master and this fragment, and does the
            // work inside lifecycleScope.
            MajorFortuneDataLoader(chart, this@SavedChartFragment, view, dayMaster, majorFortunePillarsLayout).run()
        }
    }
    
    // 显示大运UI
    internal fun displayMajorFortuneUI(
        view: View,
        majorFortuneInfoList: List<MajorFortuneInfo>,
        dayMaster: HeavenlyStem,
        chart: BaziChart
    ) {
        // Removes the placeholder and any earlier pillars, then adds one view per entry in list
        // order.
        val majorFortunePillarsLayout = view.findViewById<LinearLayout>(R.id.majorFortunePillarsLayout)
        majorFortunePillarsLayout.removeAllViews()
        
        // The list position is given to each pillar as its index, and the pillar's click handler
        // compares it with selectedMajorFortuneIndex.
        for ((index, majorFortuneInfo) in majorFortuneInfoList.withIndex()) {
            val pillarView = createMajorFortunePillarView(
                majorFortuneInfo.startAge, majorFortuneInfo.endAge, majorFortuneInfo.startYear,
                majorFortuneInfo.pillar.stem, majorFortuneInfo.pillar.branch, dayMaster, index, chart
            )
            majorFortunePillarsLayout.addView(pillarView)
        }
    }
    
    // 生成流年数据
    private fun generateYearFortuneData(view: View, chart: BaziChart, selectedMajorFortuneIndex: Int = -1) {
        // 获取流年容器
        val yearFortunePillarsLayout = view.findViewById<LinearLayout>(R.id.yearFortunePillarsLayout)
        // 清空之前的内容
        yearFortunePillarsLayout.removeAllViews()

        // 获取日主
        val dayMaster = chart.dayMaster
        
        // 如果选择了特定大运，生成该大运的10年流年
        if (selectedMajorFortuneIndex >= 0) {
            // The major-fortune list is computed again here, synchronously on the calling thread,
            // so a click recomputes the whole list to reach one entry.
            val majorFortuneInfoList = chart.generateMajorFortuneWithYears(10)
            // An index beyond the list leaves the yearly row empty, because it was cleared above.
            if (selectedMajorFortuneIndex < majorFortuneInfoList.size) {
                val selectedMajorFortune = majorFortuneInfoList[selectedMajorFortuneIndex]
                
                // 生成该大运10年的流年
                for (i in 0 until 10) {
                    // Ages and years step together. For startAge 7 and startYear 1997, the ten
                    // entries run from age 7 in 1997 to age 16 in 2006.
                    val age = selectedMajorFortune.startAge + i
                    val year = selectedMajorFortune.startYear + i
                    
                    // 计算该年的流年干支
                    val yearPillar = chart.calculateYearPillar(year)
                    
                    // 创建流年柱视图
                    val pillarView = createYearFortunePillarView(
                        age, year, yearPillar.stem, yearPillar.branch, dayMaster
                    )
                    yearFortunePillarsLayout.addView(pillarView)
                }
            }
        } else {
            // 默认显示：从第一步大运开始的11个流年
            val currentYear = LocalDateTime.now().year
            // Used only for the start year of the first major fortune.
            val majorFortuneInfoList = chart.generateMajorFortuneWithYears(10)
            
            // 没有大运数据时从出生后第6年开始
            val startYear = majorFortuneInfoList.firstOrNull()?.startYear ?: (chart.birthDateTime.year + 6)
            // The birth year counts as age 1. Born in 1990 with no major fortunes, startYear is
            // 1996 and startAge is 7, so eleven entries cover 1996 to 2006.
            val startAge = startYear - chart.birthDateTime.year + 1
            
            // 生成11年流年数据
            for (i in 0 until 11) {
                val age = startAge + i
                val year = startYear + i
                
                // 计算该年的流年干支
                val yearPillar = chart.calculateYearPillar(year)
                
                // 创建流年柱视图
                val pillarView = createYearFortunePillarView(
                    age, year, yearPillar.stem, yearPillar.branch, dayMaster
                )
                // Appended in order, so the row reads from earliest to latest year.
                yearFortunePillarsLayout.addView(pillarView)
            }
        }
    }
    
    // 创建大运柱视图
    private fun createMajorFortunePillarView(
        majorFortuneStartAge: Int,
        majorFortuneEndAge: Int,
        majorFortuneStartYear: Int, // 大运开始的实际年份
        stem: HeavenlyStem,
        branch: EarthlyBranch,
        dayMaster: HeavenlyStem,
        majorFortuneIndex: Int,
        chart: BaziChart
    ): View {
        val inflater = LayoutInflater.from(requireContext())
        val pillarView = inflater.inflate(R.layout.fortune_pillar_item, null)
        
        // 设置大运年龄信息
        pillarView.findViewById<TextView>(R.id.ageRangeText).text = "${majorFortuneStartAge}~${majorFortuneEndAge}岁"
        
        // 设置大运开始年份
        pillarView.findViewById<TextView>(R.id.yearText).text = "${majorFortuneStartYear}年"
        
        // 设置天干地支
        val stemTextView = pillarView.findViewById<TextView>(R.id.stemText)
        // The stem's own element sets the background, because a major-fortune pillar has no
        // PillarType.
        stemTextView.text = stem.chinese
        stemTextView.background = resources.getDrawable(getDrawableForElement(stem.element), null)
        
        val branchTextView = pillarView.findViewById<TextView>(R.id.branchText)
        branchTextView.text = branch.chinese
        // The branch background likewise uses branch.element directly.
        branchTextView.background = resources.getDrawable(getDrawableForElement(branch.element), null)
        
        // 设置天干十神信息
        val godType = getGodType(stem, dayMaster)
        val godTypeTextView = pillarView.findViewById<TextView>(R.id.godTypeText)
        val shortName = godType.shortName   // 使用短名称属性
        godTypeTextView.text = shortName
        // shortName keeps the label short enough for the narrow pillar; the colour still comes
        // from getColorForGodType.
        godTypeTextView.setTextColor(getColorForGodType(godType))
        
        // 设置地支十神信息
        val branchGodType = GodType.fromRelation(dayMaster, branch)
        // An overload of fromRelation is used for the branch, so each pillar shows a god type for
        // both the stem and the branch.
        val branchGodTypeTextView = pillarView.findViewById<TextView>(R.id.branchGodTypeText)
        val branchShortName = branchGodType.shortName  // 使用短名称属性
        branchGodTypeTextView.text = branchShortName
        branchGodTypeTextView.setTextColor(getColorForGodType(branchGodType))
        
        // 设置点击事件 - 只有点击大运柱时才显示流年
        pillarView.setOnClickListener {
            // 更新选择状态并生成新的流年数据
            if (selectedMajorFortuneIndex == majorFortuneIndex) {
                // 如果点击的是同一个大运，则取消选择
                resetMajorFortuneSelection()
                // requireView throws if the fragment's view is gone, but a pillar can only be
                // clicked while it is attached.
                generateYearFortuneData(requireView(), chart, -1)
                // The index is written after the list is rebuilt. generateMajorFortuneData clears it
                // whenever prepareDetailedCardData redraws the default list.
                selectedMajorFortuneIndex = -1
            } else {
                // 如果点击的是不同大运，则选择该大运
                highlightSelectedMajorFortune(pillarView)
                // The highlight is applied first, then the yearly row is rebuilt for this major
                // fortune's ten years.
                generateYearFortuneData(requireView(), chart, majorFortuneIndex)
                selectedMajorFortuneIndex = majorFortuneIndex
            }
        }
        
        // 为了提升用户体验，添加触摸反馈
        pillarView.isClickable = true
        // Marking the pillar clickable and focusable lets the selector foreground below show
        // pressed and focused states.
        pillarView.isFocusable = true
        // The platform list selector is used as foreground so that it draws over the pillar's
        // content.
        pillarView.foreground = resources.getDrawable(android.R.drawable.list_selector_background, null)
        
        return pillarView
    }
    
    // 创建流年柱视图
    private fun createYearFortunePillarView(
        age: Int,
        year: Int,
        stem: HeavenlyStem,
        branch: EarthlyBranch,
        dayMaster: HeavenlyStem
    ): View {
        // Reuses the major-fortune item layout; only the text differs: one age instead of a range,
        // and a bare year number.
        val inflater = LayoutInflater.from(requireContext())
        val pillarView = inflater.inflate(R.layout.fortune_pillar_item, null)
        
        // 设置年龄信息
        pillarView.findViewById<TextView>(R.id.ageRangeText).text = "${age}岁"
        
        // 设置年份信息
        pillarView.findViewById<TextView>(R.id.yearText).text = "$year"
        
        // 设置天干地支
        val stemTextView = pillarView.findViewById<TextView>(R.id.stemText)
        stemTextView.text = stem.chinese
        stemTextView.background = resources.getDrawable(getDrawableForElement(stem.element), null)
        
        val branchTextView = pillarView.findViewById<TextView>(R.id.branchText)
        branchTextView.text = branch.chinese
        branchTextView.background = resources.getDrawable(getDrawableForElement(branch.element), null)
        
        // 设置天干十神信息
        val godType = getGodType(stem, dayMaster)
        val godTypeTextView = pillarView.findViewById<TextView>(R.id.godTypeText)
        val shortName = godType.shortName // 使用短名称属性
        godTypeTextView.text = shortName
        godTypeTextView.setTextColor(getColorForGodType(godType))
        
        // 设置地支十神信息
        val branchGodType = GodType.fromRelation(dayMaster, branch)
        val branchGodTypeTextView = pillarView.findViewById<TextView>(R.id.branchGodTypeText)
        val branchShortName = branchGodType.shortName  // 使用短名称属性
        branchGodTypeTextView.text = branchShortName
        // The branch god type and colour are set as on a major-fortune pillar. No click listener
        // is set, so yearly pillars do not respond to taps.
        branchGodTypeTextView.setTextColor(getColorForGodType(branchGodType))
        
        return pillarView
    }
    
    // 高亮显示选中的大运
    private fun highlightSelectedMajorFortune(selectedView: View) {
        // Dims every child to 0.7, then raises the chosen one to 1.0, so exactly one pillar stands
        // out.
        val majorFortunePillarsLayout = requireView().findViewById<LinearLayout>(R.id.majorFortunePillarsLayout)
        val childCount = majorFortunePillarsLayout.childCount

        // 淡化所有大运
        for (i in 0 until childCount) {
            val view = majorFortunePillarsLayout.getChildAt(i)
            view.alpha = 0.7f
        }

        // 高亮选中的大运
        selectedView.alpha = 1.0f
    }

    // 重置大运选择
    private fun resetMajorFortuneSelection() {
        // Restores every child's alpha to 1.0, undoing highlightSelectedMajorFortune.
        val majorFortunePillarsLayout = requireView().findViewById<LinearLayout>(R.id.majorFortunePillarsLayout)
        val childCount = majorFortunePillarsLayout.childCount

        // 重置所有大运的外观
        for (i in 0 until childCount) {
            val view = majorFortunePillarsLayout.getChildAt(i)
            view.alpha = 1.0f
        }
    }
    
    // 创建流年/大运柱视图
    private fun createFortunePillarView(
        startAge: Int,
        endAge: Int,
        year: Int, // 对大运来说是开始年份；对流年来说是具体年份
        stem: HeavenlyStem,
        branch: EarthlyBranch,
        dayMaster: HeavenlyStem
    ): View {
        return createYearFortunePillarView(startAge, year, stem, branch, dayMaster)
    }
    
    // 设置干支关系分析
    private fun setupGanZhiRelations(view: View, chart: BaziChart) {
        // Writes one relation per line into two views. An empty analysis gives a fixed message
        // instead of a blank view.
        val stemRelationText = view.findViewById<TextView>(R.id.stemRelationText)
        val branchRelationText = view.findViewById<TextView>(R.id.branchRelationText)
        
        // 分析天干和地支关系
        val stemRelations = analyzeStemRelations(chart)
        // Both analyses read only the four pillars and do not depend on any earlier output.
        val branchRelations = analyzeBranchRelations(chart)
        
        // 设置天干关系文本
        stemRelationText.text = if (stemRelations.isNotEmpty()) {
            stemRelations.joinToString("\n")
        } else {
            "无特殊天干关系"
        }
        
        // 设置地支关系文本  
        branchRelationText.text = if (branchRelations.isNotEmpty()) {
            branchRelations.joinToString("\n")
        } else {
            "无特殊地支关系"
        }
    }
    
    // 分析天干关系
    private fun analyzeStemRelations(chart: BaziChart): List<String> {
        // Builds stem relation lines: first between stem pairs, then between each stem and the
        // branch of its own pillar.
        val relations = mutableListOf<String>()
        
        // 获取四柱天干
        val stems = listOf(chart.yearPillar.stem, chart.monthPillar.stem, 
                          chart.dayPillar.stem, chart.hourPillar.stem)
        val stemNames = listOf("年", "月", "日", "时")
        
        // The nested loops visit each unordered pair once: 年月, 年日, 年时, 月日, 月时, 日时, six pairs in
        // all.
        for (i in stems.indices) {
            for (j in i + 1 until stems.size) {
                val stem1 = stems[i]
                val stem2 = stems[j]
                val name1 = stemNames[i]
                val name2 = stemNames[j]
                
                when {
                    // The when stops at the first matching relation: a combination (合) beats a
                    // clash, and a clash beats control. A pair gets at most one stem-pair line.
                    HeavenlyStemRelations.isHeRelation(stem1, stem2) -> {
                        // getHeElement may return null; the line is built with the safe-call
                        // result either way.
                        val heElement = HeavenlyStemRelations.getHeElement(stem1, stem2)
                        relations.add("${name1}${name2}天干相合：${stem1.chinese}${stem2.chinese}合${heElement?.chineseName}")
                    }
                    HeavenlyStemRelations.isChongRelation(stem1, stem2) -> {
                        relations.add("${name1}${name2}天干相冲：${stem1.chinese}${stem2.chinese}相冲")
                    }
                    HeavenlyStemRelations.isKeRelation(stem1, stem2) -> {
                        relations.add("${name1}${name2}天干相克：${stem1.chinese}克${stem2.chinese}")
                    }
                }
            }
        }
        
        // 分析天干与地支的关系
        for (i in stems.indices) {
            val stem = stems[i]
            // Each stem is checked against the branch of its own pillar only, never against
            // branches of other pillars.
            val branch = when (i) {
                0 -> chart.yearPillar.branch
                1 -> chart.monthPillar.branch
                2 -> chart.dayPillar.branch
                3 -> chart.hourPillar.branch
                else -> continue
            }
            val name = stemNames[i]
            
            // The generating and controlling checks are separate ifs, not a when, so one pillar
            // can add both lines.
            if (GanZhiCombinationRelations.isShengRelation(stem, branch)) {
                relations.add("${name}柱干支相生：${stem.chinese}${branch.chinese}五行相生")
            }
            if (GanZhiCombinationRelations.isKeRelation(stem, branch)) {
                relations.add("${name}柱干支相克：${stem.chinese}${branch.chinese}五行相克")
            }
        }
        
        // Pair lines come first, then the per-pillar stem-branch lines, which sets the display
        // order.
        return relations
    }
    
    // 分析地支关系
    private fun analyzeBranchRelations(chart: BaziChart): List<String> {
        // Branch pairs use the same six-pair loop. Only the first matching relation per pair is
        // recorded, in this order: 六合, 六冲, 半合, 相刑, 六害.
        val relations = mutableListOf<String>()
        
        // 获取四柱地支
        val branches = listOf(chart.yearPillar.branch, chart.monthPillar.branch,
                             chart.dayPillar.branch, chart.hourPillar.branch)
        val branchNames = listOf("年", "月", "日", "时")
        
        for (i in branches.indices) {
            for (j in i + 1 until branches.size) {
                val branch1 = branches[i]
                val branch2 = branches[j]
                val name1 = branchNames[i]
                val name2 = branchNames[j]
                
                when {
                    // Because 六合 is tested first, a pair that also counts as a clash or harm shows
                    // only as 六合.
                    EarthlyBranchRelations.isLiuHe(branch1, branch2) -> {
                        val heElement = EarthlyBranchRelations.getLiuHeElement(branch1, branch2)
                        relations.add("${name1}${name2}地支六合：${branch1.chinese}${branch2.chinese}合${heElement?.chineseName}")
                    }
                    EarthlyBranchRelations.isLiuChong(branch1, branch2) -> {
                        relations.add("${name1}${name2}地支六冲：${branch1.chinese}${branch2.chinese}相冲")
                    }
                    // 半合 is only tested once 六合 and 六冲 have failed for that pair.
                    EarthlyBranchRelations.isSanHePartial(branch1, branch2) -> {
                        relations.add("${name1}${name2}地支半合：${branch1.chinese}${branch2.chinese}半合")
                    }
                    EarthlyBranchRelations.isSanXing(branch1, branch2) -> {
                        relations.add("${name1}${name2}地支相刑：${branch1.chinese}${branch2.chinese}相刑")
                    }
                    EarthlyBranchRelations.isLiuHai(branch1, branch2) -> {
                        relations.add("${name1}${name2}地支六害：${branch1.chinese}${branch2.chinese}相害")
                    }
                }
            }
        }
        
        // 检查完整三合局
        checkFullSanHe(branches, relations)
        
        // 检查自刑
        for (i in branches.indices) {
            // Each pillar is checked on its own, so two pillars with the same self-punishing
            // branch give two lines.
            if (EarthlyBranchRelations.isZiXing(branches[i])) {
                relations.add("${branchNames[i]}支自刑：${branches[i].chinese}自刑")
            }
        }
        
        return relations
    }
    
    // 检查完整三合局
    private fun checkFullSanHe(branches: List<EarthlyBranch>, relations: MutableList<String>) {
        // The set ignores position and duplicates, so any three distinct branches among the four
        // pillars can complete a trio. A set of four can match at most one of these trios.
        val branchSet = branches.toSet()
        
        // 申子辰三合水局
        if (branchSet.contains(EarthlyBranch.SHEN) && 
            branchSet.contains(EarthlyBranch.ZI) && 
            branchSet.contains(EarthlyBranch.CHEN)) {
            // Each full trio is reported separately, after the pair lines, which may already list
            // some of its pairs as 半合.
            relations.add("三合水局：申子辰三合")
        }
        
        // 亥卯未三合木局
        if (branchSet.contains(EarthlyBranch.HAI) && 
            branchSet.contains(EarthlyBranch.MAO) && 
            branchSet.contains(EarthlyBranch.WEI)) {
            relations.add("三合木局：亥卯未三合")
        }
        
        // 寅午戌三合火局
        if (branchSet.contains(EarthlyBranch.YIN) && 
            branchSet.contains(EarthlyBranch.WU) && 
            branchSet.contains(EarthlyBranch.XU)) {
            relations.add("三合火局：寅午戌三合")
        }
        
        // 巳酉丑三合金局
        if (branchSet.contains(EarthlyBranch.SI) && 
            branchSet.contains(EarthlyBranch.YOU) && 
            branchSet.contains(EarthlyBranch.CHOU)) {
            relations.add("三合金局：巳酉丑三合")
        }
    }
    
    // 显示五行能量分析
    private fun displayElementEnergyAnalysis(view: View, chart: BaziChart) {
        // Any exception from the calculation or the chart view is only logged; the element chart
        // keeps whatever it showed before.
        try {
            // 计算五行能量
            val elementEnergies = ElementEnergyCalculator.calculateElementEnergies(chart)
            // The list follows the map's iteration order of values, which is the order
            // ElementChartView receives.
            val elementEnergyList = elementEnergies.values.toList()
            
            // 找到自定义视图并设置数据
            val elementChartView = view.findViewById<ElementChartView>(R.id.elementChartView)
            // ElementChartView draws the list given here; no totals or percentages are worked out
            // in this method.
            elementChartView.setElementEnergies(elementEnergyList)
            
        } catch (e: Exception) {
            // 在日志中记录错误
            android.util.Log.e("SavedChart", "五行能量计算出现错误：${e.message}")
        }
    }
    
    // 在整合卡片中显示五行能量分析
    private fun displayElementEnergyInCombinedCard(view: View, chart: BaziChart) {
        // Called right after displayElementEnergyAnalysis and sets the same elementChartView, so
        // the view ends up with this call's list.
        try {
            // 计算五行能量
            val elementEnergies = ElementEnergyCalculator.calculateElementEnergies(chart)
            val elementEnergyList = elementEnergies.values.toList()
            
            // 计算总能量
            val totalEnergy = elementEnergyList.sumOf { it.totalEnergy }
            
            // 设置图表
            val elementChartView = view.findViewById<ElementChartView>(R.id.elementChartView)
            // Failures are logged with the exception attached, unlike the other method, which logs
            // only the message.
            elementChartView.setElementEnergies(elementEnergyList)
            
        } catch (e: Exception) {
            android.util.Log.e("SavedChartFragment", "Error displaying element energy analysis", e)
        }
    }
    
    // 生成五行能量分析文本
    private fun generateElementAnalysisText(elementEnergies: List<ElementEnergyCalculator.ElementEnergy>): String {
        val totalEnergy = elementEnergies.sumOf { it.totalEnergy }
        if (totalEnergy == 0.0) return "暂无五行能量数据"
        
        val analysis = StringBuilder()
        analysis.append("五行能量分布：\n")
        
        // 按能量降序排序
        val sortedEnergies = elementEnergies.sortedByDescending { it.totalEnergy }
        
        // 显示能量占比
        for (energy in sortedEnergies) {
            val percentage = (energy.totalEnergy / totalEnergy * 100).toInt()
            analysis.append("${energy.element.chineseName}：%.1f".format(energy.totalEnergy) + "（${percentage}%）\n")
        }
        
        // 分析最强和最弱
        val strongest = sortedEnergies.first()
        val weakest = sortedEnergies.last()
        analysis.append("\n能量分析：\n")
        analysis.append("最强：${strongest.element.chineseName}（%.1f".format(strongest.totalEnergy) + "）\n")
        analysis.append("最弱：${weakest.element.chineseName}（%.1f".format(weakest.totalEnergy) + "）\n")
        
        // 获取五行平衡分析
        val elementEnergiesMap = elementEnergies.associateBy { it.element }
        val balanceResult = ElementEnergyCalculator.getElementBalanceAnalysis(elementEnergiesMap)
        analysis.append("\n平衡性：${if (balanceResult.isBalanced) "平衡" else "不平衡"}")
        
        return analysis.toString()
    }
}
