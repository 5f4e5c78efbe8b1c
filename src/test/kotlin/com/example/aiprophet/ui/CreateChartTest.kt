/*
 * Drives MainActivity under Robolectric through chart creation: birth input, the computed chart,
 * its 大运 and 流年 rows, and saving into the list. start signs in, builds the activity and settles.
 * The click and confirm helpers settle after each tap, so a dialog or fragment opened by a tap
 * exists before the next line looks it up. timeAndCalculate picks 08:30, calculates and waits
 * until the result screen shows a year stem, because the result screen appears before its
 * calculation returns. The tests cover solar input with a location pick, the lunar date dialog,
 * taps made before the result arrives, a missing date and a refused second 本人 chart.
 */
package com.example.aiprophet.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.example.aiprophet.MainActivity
import com.example.aiprophet.R
import com.example.aiprophet.clickText
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.ChartEntity
import com.example.aiprophet.model.Gender
import com.example.aiprophet.resetAppSingletons
import com.example.aiprophet.settle
import com.example.aiprophet.signIn
import com.example.aiprophet.visibleTexts
import com.example.aiprophet.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Create a chart: birth input (solar or lunar) → computed chart with 大运/流年 → save into the list. */
@RunWith(RobolectricTestRunner::class)
class CreateChartTest {
    @Before fun reset() = resetAppSingletons()
    @After fun drop() = resetAppSingletons()

    private lateinit var main: MainActivity
    private val nav get() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun start() {
        signIn(RuntimeEnvironment.getApplication())
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    /**
     * Settling after the click lets the dialog it opens become ShadowDialog's latest.
     */
    private fun click(id: Int) { main.findViewById<android.view.View>(id).performClick(); settle() }
    /**
     * Only the positive button commits a system dialog's choice.
     */
    private fun confirm(dialog: android.app.AlertDialog) { dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle() }
    /**
     * Unlike SavedChartTest, each pillar comes back as its own list element, e.g. ["庚午", "辛巳",
     * "壬午", "甲辰"].
     */
    private fun pillars() = listOf(R.id.yearStemText to R.id.yearBranchText, R.id.monthStemText to R.id.monthBranchText,
        R.id.dayStemText to R.id.dayBranchText, R.id.hourStemText to R.id.hourBranchText).map { (s, b) -> text(s) + text(b) }

    /** Picks 08:30 in the time dialog, then calculates and waits for the chart. */
    private fun timeAndCalculate() {
        click(R.id.birthTimeInput)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(8, 30); confirm(this) }
        click(R.id.calculateButton)
        // The safe calls allow for the year stem view not existing yet while navigation is still
        // under way.
        waitUntil { nav.currentDestination?.id == R.id.chartResultFragment && main.findViewById<TextView>(R.id.yearStemText)?.text?.isNotEmpty() == true }
    }

    @Test
    fun solarInput_chartWithFortunes_saveShowsInList() {
        start()
        // The button is found by its label text.
        clickText(main.window.decorView, "新建命盘")
        assertEquals(R.id.birthInputFragment, nav.currentDestination?.id)
        main.findViewById<TextView>(R.id.chartNameInput).text = "张三"
        click(R.id.birthDateInput)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1990, 4, 17); confirm(this) }
        click(R.id.birthPlaceInput)
        // The location picker is a fragment in the nav host's child manager under the tag
        // "LocationPicker".
        val picker = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
            .findFragmentByTag("LocationPicker")!!.requireView()
        // Province, city and district are picked in that order, and each list is searched only
        // after the previous pick has settled.
        for ((list, name) in listOf(R.id.lv_province to "广东省", R.id.lv_city to "广州市", R.id.lv_district to "天河区")) {
            val lv = picker.findViewById<ListView>(list)
            // first throws if the name is not in the adapter, failing the test at the missing
            // place.
            val i = (0 until lv.adapter.count).first { lv.adapter.getItem(it) == name }
            lv.performItemClick(null, i, lv.adapter.getItemId(i)); settle()
        }
        picker.findViewById<TextView>(R.id.tv_confirm).performClick(); settle()
        timeAndCalculate()

        // A male born 1990-05-17 08:30 gets these four pillars.
        assertEquals(listOf("庚午", "辛巳", "壬午", "甲辰"), pillars())
        // The lunar date is 四月廿三, and 08:30 falls in the 辰 hour.
        assertEquals(listOf("张三", "庚午", "四月", "廿三", "辰"), listOf(R.id.chartNameText, R.id.lunarYearText,
            R.id.lunarMonthText, R.id.lunarDayText, R.id.lunarHourText).map { text(it) })
        assertEquals(true, text(R.id.locationText).contains("天河区"))

        // 大运 go forward from the month pillar 辛巳 (male, yang year stem); 11 流年 by default, 10 for a tapped 大运
        click(R.id.flowingChartButton)
        val major = main.findViewById<LinearLayout>(R.id.majorFortunePillarsLayout)
        val years = main.findViewById<LinearLayout>(R.id.yearFortunePillarsLayout)
        // The rows are added after the button's click returns, so the test waits for the first
        // row's stem view.
        waitUntil { major.getChildAt(0)?.findViewById<TextView>(R.id.stemText) != null }
        val rowText = { row: android.view.View, id: Int -> row.findViewById<TextView>(id).text.toString() }
        // Going forward from 辛巳, the first three 大运 are 壬午, 癸未 and 甲申.
        assertEquals(listOf("壬午", "癸未", "甲申"), (0..2).map { major.getChildAt(it) }.map { rowText(it, R.id.stemText) + rowText(it, R.id.branchText) })
        assertEquals(11, years.childCount)
        major.getChildAt(1).performClick(); settle()
        assertEquals(10, years.childCount)
        // The first 流年 row starts in the tapped 大运's start year; that row shows the bare year,
        // which the 大运 row shows with 年 appended.
        assertEquals(rowText(major.getChildAt(1), R.id.yearText), rowText(years.getChildAt(0), R.id.yearText) + "年")

        click(R.id.saveButton)
        // Saving returns to the chart list, which then shows the new name.
        waitUntil { nav.currentDestination?.id == R.id.navigation_charts && "张三" in visibleTexts(main.window.decorView) }
    }

    @Test
    fun lunarDialogDate_givesTheChartOfItsSolarDate() {
        start()
        nav.navigate(R.id.birthInputFragment)
        settle()
        // With the lunar switch on, the date field opens LunarDatePickerDialog instead of the
        // system date picker.
        click(R.id.lunarSwitch)
        click(R.id.birthDateInput)
        val dialog = ShadowDialog.getLatestDialog() as LunarDatePickerDialog
        // NumberPicker.setValue does not fire the value-change listener, so the dialog must read
        // the pickers when OK is pressed.
        dialog.findViewById<NumberPicker>(R.id.yearPicker)!!.value = 1990
        dialog.findViewById<NumberPicker>(R.id.monthPicker)!!.value = 4
        dialog.findViewById<NumberPicker>(R.id.dayPicker)!!.value = 23
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); settle()
        // The field shows the lunar date in Chinese numerals.
        assertEquals("一九九零年四月廿三", text(R.id.birthDateInput))
        timeAndCalculate()
        // Lunar 1990 四月廿三 converts to solar 1990-05-17, so the pillars match the solar test.
        assertEquals(listOf("1990", "5", "17"), listOf(R.id.solarYearText, R.id.solarMonthText, R.id.solarDayText).map { text(it) })
        assertEquals(listOf("庚午", "辛巳", "壬午", "甲辰"), pillars())
    }

    @Test
    fun tapsBeforeTheChartIsCalculated_areIgnored() {
        start()
        // Navigating straight to the result with arguments skips the input screen.
        nav.navigate(R.id.chartResultFragment, Bundle().apply {
            putString("birthDateTime", "1990-05-17T08:30"); putParcelable("gender", Gender.MALE); putString("name", "张三")
        })
        // the screen is up; its calculation has not come back to the main thread yet
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.executePendingTransactions()
        // All three taps land while the pillars are still empty.
        for (id in listOf(R.id.flowingChartButton, R.id.eightDimensionAnalysisButton, R.id.saveButton)) main.findViewById<android.view.View>(id).performClick()
        waitUntil { main.findViewById<TextView>(R.id.yearStemText)?.text?.isNotEmpty() == true }
        // After the chart arrives the screen is still shown, so the early taps neither navigated
        // nor saved.
        assertEquals(R.id.chartResultFragment, nav.currentDestination?.id)
        click(R.id.eightDimensionAnalysisButton)
        // Once the chart is in, the same analysis button navigates.
        assertEquals(R.id.baziLifeAnalysisFragment, nav.currentDestination?.id)
    }

    @Test
    fun noDate_isAsked_dayEleventhToThirtiethShown_secondSelfChartRefused() {
        start()
        nav.navigate(R.id.birthInputFragment)
        settle()
        click(R.id.calculateButton)
        // Calculating without a date only raises a toast.
        assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast())

        val dao = AppDatabase.getDatabase(main).chartDao()
        // runBlocking inserts the existing 本人 row before the result screen is opened.
        runBlocking { dao.insert(ChartEntity(name = "本人甲", birthDateTimeStr = "1980-01-01T00:00", genderStr = "MALE",
            lunarDate = "", yearStem = "己", yearBranch = "未", monthStem = "丙", monthBranch = "子", dayStem = "甲",
            dayBranch = "子", hourStem = "甲", hourBranch = "子", relationshipType = "本人")) }
        // This second chart is also marked 本人.
        nav.navigate(R.id.chartResultFragment, Bundle().apply {
            putString("birthDateTime", "1990-05-09T08:30"); putParcelable("gender", Gender.MALE)
            putString("name", "李四"); putString("relationshipType", "本人")
        })
        waitUntil { main.findViewById<TextView>(R.id.yearStemText)?.text?.isNotEmpty() == true }
        // Solar 1990-05-09 is lunar 四月十五, a day written with the 十 prefix.
        assertEquals(listOf("四月", "十五"), listOf(text(R.id.lunarMonthText), text(R.id.lunarDayText)))
        click(R.id.saveButton)
        // The refusal is a toast, so the test waits for its text.
        waitUntil { ShadowToast.getTextOfLatestToast() == "已存在本人命盘，每个用户只能有一个本人命盘" }
        // After the refusal the screen stays on the result.
        assertEquals(R.id.chartResultFragment, nav.currentDestination?.id)
    }
}
