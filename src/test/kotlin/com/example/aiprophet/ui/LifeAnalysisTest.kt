package com.example.aiprophet.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.aiprophet.MainActivity
import com.example.aiprophet.R
import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.BaziSocialAnalyzer
import com.example.aiprophet.model.BaziWealthAnalyzer
import com.example.aiprophet.model.DimensionProportionAnalyzer
import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.MarriageAnalyzer
import com.example.aiprophet.resetAppSingletons
import com.example.aiprophet.service.ChildrenAnalyzer
import com.example.aiprophet.service.ParentAnalyzer
import com.example.aiprophet.settle
import com.example.aiprophet.signIn
import com.example.aiprophet.util.CalendarConverter
import com.example.aiprophet.viewmodel.ChartViewModel
import com.example.aiprophet.visibleTexts
import com.example.aiprophet.waitUntil
import com.github.mikephil.charting.charts.RadarChart
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDateTime

/** 八维分析: nine tabs, each with its eight-spoke radar and report cards computed from the current chart. */
@RunWith(RobolectricTestRunner::class)
class LifeAnalysisTest {
    @Before fun reset() = resetAppSingletons()
    @After fun drop() = resetAppSingletons()

    private val labels = listOf("个人性格", "事业发展", "婚姻爱情", "朋友兄弟", "子女", "财运财富", "父母", "健康")
    private val male = CalendarConverter.calculateBaziChart(LocalDateTime.of(1990, 5, 17, 8, 30), Gender.MALE) // 庚午 辛巳 壬午 甲辰
    private val female = CalendarConverter.calculateBaziChart(LocalDateTime.of(1992, 11, 3, 14, 0), Gender.FEMALE) // 壬申 庚戌 癸未 己未

    /** Sets [chart] current as the chart screens do, opens the analysis and reads every tab: radar, then each card opened, read and closed. */
    private fun readTabs(main: MainActivity, nav: NavController, chart: BaziChart): List<String> {
        ViewModelProvider(main)[ChartViewModel::class.java].setCurrentChart(chart)
        nav.navigate(R.id.baziLifeAnalysisFragment)
        settle()
        return (0 until 9).map { readTab(main, it) }
    }

    /** The page of tab [i], once it is selected and shown. */
    private fun page(main: MainActivity, i: Int): View {
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!.select()
        val pages = main.findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView
        waitUntil { pages.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<View>(R.id.radarChart) != null }
        return pages.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Selects tab [i] and reads it: radar, then each card opened, read and closed. */
    private fun readTab(main: MainActivity, i: Int): String {
        val page = page(main, i)
        val radar = page.findViewById<RadarChart>(R.id.radarChart)
        assertEquals(8, radar.data.dataSets[0].entries.size)
        assertEquals(labels, (0 until 8).map { radar.xAxis.valueFormatter.getFormattedValue(it.toFloat()) })
        val headers = headers(page)
        val text = if (headers.isEmpty()) visibleTexts(page).joinToString("\n") else headers.joinToString("\n") { header ->
            val body = (header.parent as ViewGroup).let { it.getChildAt(it.indexOfChild(header) + 1) } as TextView
            assertEquals(View.GONE, body.visibility)
            header.performClick()
            assertEquals(View.VISIBLE, body.visibility)
            body.text.toString().also { header.performClick(); assertEquals(View.GONE, body.visibility) }
        }
        assertFalse(text, listOf("错误", "无法分析", "失败").any { it in text } || text.isBlank())
        return text
    }

    /** The eight values of the radar on [page], and those the chart's dimension weights give. */
    private fun radarValues(page: View) = page.findViewById<RadarChart>(R.id.radarChart).data.dataSets[0].entries.map { it.value }
    private fun weights(chart: BaziChart) = DimensionProportionAnalyzer.analyzeDimensionProportion(chart, null, emptyList())
        .dimensionWeights.let { w -> labels.map { ((w[it] ?: 0.0) * 100).toFloat() } }

    private fun navOf(main: MainActivity) = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun headers(v: View): List<View> = when {
        v is LinearLayout && v.hasOnClickListeners() -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { headers(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun nineTabsShowRadarAndCardsForEachChartAndBackReturns() {
        signIn(RuntimeEnvironment.getApplication())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

        val his = readTabs(main, nav, male)
        main.findViewById<ImageButton>(R.id.backButton).performClick()
        settle()
        assertEquals(R.id.navigation_charts, nav.currentDestination!!.id)

        val hers = readTabs(main, nav, female)
        (0 until 9).forEach { assertNotEquals(his[it], hers[it]) }
        // career names the day master's own stem, with that stem's text (壬: 科技研发…)
        assertTrue("日主：壬水" in his[3] && "科技研发" in his[3])
        assertTrue("日主：癸水" in hers[3])
        // a woman's spouse star is the officer (己 is 七杀 to 癸), not the wealth star
        assertTrue(hers[2], "配偶星：七杀" in hers[2])
    }

    @Test
    fun pagesGoWithTheScreen() {
        signIn(RuntimeEnvironment.getApplication())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        readTabs(main, navOf(main), male)
        main.findViewById<ImageButton>(R.id.backButton).performClick()
        settle()
        // the nine pages were the analysis screen's own, not the activity's
        assertEquals(listOf(NavHostFragment::class.java), main.supportFragmentManager.fragments.map { it.javaClass })
    }

    @Test
    fun tabsKeepTheirChartWhenTheActivityIsRecreated() {
        signIn(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val before = readTabs(controller.get(), navOf(controller.get()), male)
        // 个人性格, 婚姻爱情, 职业发展, 财富状况, 人际关系: each shown while the system rebuilds the screen
        for (i in 1..5) {
            page(controller.get(), i)
            controller.recreate()
            settle()
            assertEquals(before[i], readTab(controller.get(), i))
        }
    }

    /** A new chart redraws the radars too: health's through the shared ViewModel, wealth's and relationships' through updateChart. */
    @Test
    fun radarsFollowANewChart() {
        signIn(RuntimeEnvironment.getApplication())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        readTabs(main, navOf(main), male)
        val wealth = page(main, 4)
        FragmentManager.findFragment<WealthAnalysisFragment>(wealth.findViewById(R.id.radarChart)).updateChart(female)
        assertEquals(weights(female), radarValues(wealth))
        val relations = page(main, 5)
        FragmentManager.findFragment<RelationshipAnalysisFragment>(relations.findViewById(R.id.radarChart)).updateChart(female)
        assertEquals(weights(female), radarValues(relations))
        val health = page(main, 6)
        ViewModelProvider(main)[ChartViewModel::class.java].setCurrentChart(female)
        settle()
        assertEquals(weights(female), radarValues(health))
    }

    @Test
    fun analyzersTellYinYangAndPrintEachCycleElementOnce() {
        // the hour stem 甲 is yang
        assertEquals("男孩倾向较强", ChildrenAnalyzer().analyzeChildren(male).quantityEstimate.genderTendency)
        // 庚 (print of 壬) has the day master's polarity
        assertEquals("偏印", ParentAnalyzer().analyzeParents(male).motherStarAnalysis.starType)
        assertFalse("运运" in BaziWealthAnalyzer.generateReport(male, BaziWealthAnalyzer.analyze(male)))
    }

    @Test
    fun noblesAndRivalsAreReadAgainstTheDayMaster() {
        // 庚、辛 (metal) generate the 壬 day master, so the noble element is metal
        val nobles = BaziSocialAnalyzer.analyze(male).noblePeople
        assertTrue(nobles.toString(), "金行贵人：提供关键支持" in nobles)
        // 癸 day: the year stem 壬 is its only rival, the day stem itself is not counted
        val marriage = MarriageAnalyzer.generateMarriageAnalysis(female, false)
        assertFalse("比劫旺：需防感情竞争" in marriage.stabilityAnalysis.warnings)
        assertFalse("避免竞争心态：关系是合作而非较量" in marriage.relationshipAdvice.specificAdvice)
    }
}
