/*
 * Runs, under Robolectric, public calls that no screen makes and checks their results directly:
 * the birth-input ViewModel's chart arguments, pinyin initials, the relation between two pillars,
 * the god-type energy demo and the god type of a pillar's branch. The ViewModel test runs
 * generateChart twice. The first call has no name, so it should only raise a toast; the second
 * should deliver a Bundle through its callback. The energy demo prints its report instead of
 * returning one, so standard output is captured and then restored.
 */
package com.example.aiprophet

import android.os.Bundle
import com.example.aiprophet.model.BaziPillar
import com.example.aiprophet.model.ComprehensiveRelationAnalyzer
import com.example.aiprophet.model.EarthlyBranch
import com.example.aiprophet.model.GodType
import com.example.aiprophet.model.GodTypeEnergyTest
import com.example.aiprophet.model.HeavenlyStem
import com.example.aiprophet.model.PillarType
import com.example.aiprophet.model.getBranchGodType
import com.example.aiprophet.ui.compose.screens.BirthInputViewModel
import com.example.aiprophet.util.PinyinUtils
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Public calls that no screen makes: they work when called. */
@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    @Test
    fun birthInputViewModelBuildsTheChartArguments() {
        val context = RuntimeEnvironment.getApplication()
        val vm = BirthInputViewModel()
        var args: Bundle? = null
        // The birth time is set before any name, so the first generateChart call below can fail
        // only because the name is missing.
        vm.onScrollablePickerResult(LocalDateTime.of(1990, 5, 17, 8, 30))
        vm.generateChart(context) { args = it }
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        // When the name check fails, the callback is never invoked, so args stays null.
        assertNull(args)

        vm.updateName("张三")
        vm.generateChart(context) { args = it }
        // The bundle arrives after generateChart returns, so the test waits for args instead of
        // reading it at once.
        waitUntil { args != null }
        assertEquals("张三", args!!.getString("name"))
        // No relationship was set on the ViewModel, and the bundle then carries 本人.
        assertEquals("本人", args!!.getString("relationshipType"))
        // LocalDateTime.toString drops zero seconds, so 08:30:00 is written as 1990-05-17T08:30.
        assertEquals("1990-05-17T08:30", args!!.getString("birthDateTime"))
        // Solar 1990-05-17 is lunar month 4, day 23 (四月廿三), as the chart screens also show.
        assertEquals(listOf(4, 23), listOf(args!!.getInt("lunarMonth"), args!!.getInt("lunarDay")))
    }

    @Test
    fun analyzersAndHelpers() {
        assertEquals("Z", PinyinUtils.getPinyinFirstLetter("张三"))
        // Empty input gets the "#" placeholder rather than a letter.
        assertEquals("#", PinyinUtils.getPinyinFirstLetter(""))

        val relation = ComprehensiveRelationAnalyzer.analyzePillarRelation(
            BaziPillar(HeavenlyStem.JIA, EarthlyBranch.ZI, PillarType.YEAR),
            BaziPillar(HeavenlyStem.JI, EarthlyBranch.CHOU, PillarType.DAY)
        )
        assertTrue(relation.stemRelation.isHe) // 甲己合
        assertTrue(relation.branchRelation.isLiuHe) // 子丑合

        // Output is captured as UTF-8 with autoflush, so the Chinese text in the report survives
        // and nothing is left buffered.
        val out = ByteArrayOutputStream()
        val old = System.out
        System.setOut(PrintStream(out, true, "UTF-8"))
        // The finally block restores System.out even if the demo throws, so later tests still
        // print normally.
        try { GodTypeEnergyTest.testGodTypeEnergyCalculation() } finally { System.setOut(old) }
        val report = out.toString("UTF-8")
        // The whole report is the assertion message, so a failure shows what was actually printed.
        assertTrue(report, report.contains("=== 十神能量分析示例 ===") && report.contains("日主：庚"))
    }

    @Test
    fun branchGodTypeReadsThePillarStemAsMe() {
        // Every pillar here is a DAY pillar, so only the stem and branch vary between cases.
        fun god(stem: HeavenlyStem, branch: EarthlyBranch) = BaziPillar(stem, branch, PillarType.DAY).getBranchGodType()
        // 甲克辰土为财，甲生午火为食伤，寅木生丙为印
        assertTrue(god(HeavenlyStem.JIA, EarthlyBranch.CHEN) in setOf(GodType.DIRECT_WEALTH, GodType.INDIRECT_WEALTH))
        // Only the element relation is checked, so either polarity of the pair is accepted.
        assertTrue(god(HeavenlyStem.JIA, EarthlyBranch.WU) in setOf(GodType.FOOD_GOD, GodType.HURTING_OFFICER))
        assertTrue(god(HeavenlyStem.BING, EarthlyBranch.YIN) in setOf(GodType.DIRECT_PRINT, GodType.INDIRECT_PRINT))
    }
}
