/*
 * Exercises the 合盘 tab. save computes a bazi chart with CalendarConverter and stores it through
 * ChartRepository before the activity starts, and openTab signs in and switches to the
 * compatibility item. The screen is Compose, so enabled reads the Disabled semantics of the
 * clickable node. analyseShowsReport confirms the picks, starts the analysis and checks the
 * report's score, grade, section titles and day-stem line. The very tall qualifier lets the whole
 * report lay out, so its texts can be found.
 */
package com.example.aiprophet

import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.ChartRepository
import com.example.aiprophet.model.Gender
import com.example.aiprophet.util.CalendarConverter
import com.example.aiprophet.viewmodel.CompatibilityViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.LocalDateTime

/** The 合盘 tab: the not-enough-charts prompt, choosing two charts, the analysis and its report. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class CompatibilityTest {
    @Before fun reset() = resetAppSingletons()
    @After fun drop() = resetAppSingletons()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * runBlocking makes the save finish before the caller builds the activity.
     */
    private fun save(name: String, at: LocalDateTime, gender: Gender) = runBlocking {
        ChartRepository(AppDatabase.getDatabase(app).chartDao()).saveChart(CalendarConverter.calculateBaziChart(at, gender), name)
    }

    private fun openTab(): MainActivity {
        signIn(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_compatibility
        settle()
        return main
    }

    private fun navHost(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * A node counts as enabled when the Disabled semantics key is absent. The !! throws if no
     * clickable node carries the text.
     */
    private fun enabled(root: View, text: String) = clickableNode(root, text)!!.config.getOrNull(SemanticsProperties.Disabled) == null

    private fun analyseShowsReport(root: View) {
        clickText(root, "确认选择")
        clickText(root, "开始合盘")
        waitUntil { "【详细得分】" in visibleTexts(root) }
        val texts = visibleTexts(root)
        // The score must show as a bare number with 分 as a separate text, and the grade must be
        // one of the five labels.
        assertTrue(texts.toString(), texts.any { it.matches(Regex("\\d+")) } && "分" in texts)
        assertTrue(texts.toString(), texts.any { it in listOf("极佳契合", "优质契合", "一般契合", "较差契合", "不太契合") })
        assertTrue(texts.toString(), texts.containsAll(listOf("五行流通", "生肖合冲", "日干关系", "十神配合", "深度命理分析",
            "五行能量分析", "生肖关系分析", "日干关系分析", "十神关系分析", "优势与注意事项", "发展建议")))
        // The same relation line is expected whichever chart is picked first, so the report for
        // this pair does not depend on pick order.
        assertTrue(texts.toString(), texts.any { "庚生壬（金生水）" in it })
    }

    @Test
    fun oneChartShowsPromptWhoseActionOpensBirthInput() {
        save("张三", LocalDateTime.of(1990, 5, 17, 8, 30), Gender.MALE)
        val main = openTab()
        val root = main.window.decorView
        // With one saved chart, the prompt states the count it found.
        waitUntil { "命盘数量不足" in visibleTexts(root) }
        assertTrue("合盘分析需要至少2个命盘，当前只有1个命盘" in visibleTexts(root))
        clickText(root, "创建命盘")
        // The prompt's action must navigate to birthInputFragment, which is read from the
        // NavController's current destination.
        assertEquals(R.id.birthInputFragment, navHost(main).navController.currentDestination?.id)
    }

    @Test
    fun twoChartsAnalyseInEitherOrderBackReimportAndSameChartRefused() {
        save("张三", LocalDateTime.of(1990, 5, 17, 8, 30), Gender.MALE)
        save("王五", LocalDateTime.of(1992, 3, 5, 14, 20), Gender.FEMALE)
        val main = openTab()
        val root = main.window.decorView
        waitUntil { visibleTexts(root).containsAll(listOf("张三", "王五")) }
        // With no picks, confirm starts disabled.
        assertFalse(enabled(root, "确认选择"))

        clickText(root, "张三"); clickText(root, "王五")
        analyseShowsReport(root)

        // back keeps both picks, so confirm is ready at once
        clickText(root, "‹ 返回选择")
        assertTrue(enabled(root, "确认选择"))
        // re-import clears them; the same chart tapped twice fills only one slot
        clickText(root, "确认选择"); clickText(root, "重新导入")
        clickText(root, "王五"); clickText(root, "王五")
        assertFalse(enabled(root, "确认选择"))
        clickText(root, "张三")
        analyseShowsReport(root)

        // the same chart in both slots is refused with its message
        val vm = ViewModelProvider(navHost(main).childFragmentManager.fragments.first())[CompatibilityViewModel::class.java]
        // Puts the slot-1 chart into slot 2 directly, because tapping the same chart twice fills
        // only one slot. settle lets the change reach the UI before the analysis is started.
        vm.selectChart2(vm.selectedChart1.value); settle()
        clickText(root, "开始合盘")
        waitUntil { "不能选择同一个命盘进行合盘" in visibleTexts(root) }
    }
}
