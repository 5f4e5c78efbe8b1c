/*
 * Runs the saved chart screen of MainActivity under Robolectric. saveAndOpen signs in, builds the
 * activity and saves a chart through ChartViewModel just as birth input does. It then waits for
 * the chart's name in the list, taps it and waits for the saved chart screen to show that name,
 * and every test starts from there. From that screen the tests check the pillars and fortune rows,
 * edit the name and birth time through the edit dialog and its system date and time pickers, and
 * leave mid-recalculation while a handler collects any crash. They also refuse a blank name,
 * delete through a confirmation dialog and reject an invalid chart id. resetAppSingletons runs
 * before and after each test, so no test sees another's singletons.
 */
package com.example.aiprophet

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.model.Gender
import com.example.aiprophet.util.CalendarConverter
import com.example.aiprophet.viewmodel.ChartViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDateTime

/** The saved chart screen: opened from the list, edited (recomputed) and deleted. */
@RunWith(RobolectricTestRunner::class)
class SavedChartTest {
    /**
     * Resetting on both sides keeps a failed test from leaving state behind for the next one.
     */
    @Before fun reset() = resetAppSingletons()
    @After fun drop() = resetAppSingletons()

    private lateinit var main: MainActivity
    /**
     * The getter reads main each time, so it only works after saveAndOpen has assigned the
     * lateinit activity.
     */
    private val root get() = main.window.decorView
    private fun text(id: Int) = root.findViewById<TextView>(id).text.toString()
    /**
     * Joins stem and branch per pillar in year, month, day, hour order, e.g. "庚午 辛巳 壬午 甲辰" for
     * 1990-05-17 08:30.
     */
    private fun pillars() = listOf(
        R.id.yearStemText to R.id.yearBranchText, R.id.monthStemText to R.id.monthBranchText,
        R.id.dayStemText to R.id.dayBranchText, R.id.hourStemText to R.id.hourBranchText
    ).joinToString(" ") { (s, b) -> text(s) + text(b) }
    private val nav get() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /** Saves a chart as the birth-input flow does, then opens it from the list by its name. */
    private fun saveAndOpen(name: String, birth: LocalDateTime) {
        // Signing in before the activity is built lets the test reach the chart list.
        signIn(RuntimeEnvironment.getApplication())
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The save callback is ignored; the list showing the name (next line) is how the test
        // knows the save landed.
        ViewModelProvider(main)[ChartViewModel::class.java]
            .saveChart(CalendarConverter.calculateBaziChart(birth, Gender.MALE), name, "朋友") { _, _ -> }
        waitUntil { name in visibleTexts(root) }
        clickText(root, name)
        // The destination alone is not enough: the name text shows only once the chart has loaded
        // into the screen.
        waitUntil { nav.currentDestination?.id == R.id.savedChartFragment && text(R.id.chartNameText) == name }
    }

    private fun openEdit(): Dialog {
        root.findViewById<View>(R.id.editChartFab).performClick()
        settle()
        // The edit dialog opened by the fab is the most recent dialog, so the caller gets it from
        // ShadowDialog.
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun opensWithItsPillarsAndEditRecomputesAndRenames() {
        saveAndOpen("张三", LocalDateTime.of(1990, 5, 17, 8, 30))
        // These are the four pillars of a male born 1990-05-17 08:30.
        assertEquals("庚午 辛巳 壬午 甲辰", pillars())
        root.findViewById<View>(R.id.flowingChartButton).performClick()
        // The button fills ten 大运 rows; the 流年 rows default to eleven.
        waitUntil { root.findViewById<LinearLayout>(R.id.majorFortunePillarsLayout).childCount == 10 }
        assertEquals(11, root.findViewById<LinearLayout>(R.id.yearFortunePillarsLayout).childCount)

        val edit = openEdit()
        edit.findViewById<EditText>(R.id.chartNameInput).setText("李四")
        edit.findViewById<View>(R.id.birthTimeCard).performClick()
        settle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog months are zero-based, so this picks 10 October 1985; the time
            // below is 10:10.
            updateDate(1985, 9, 10); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        settle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(10, 10); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        settle()
        edit.findViewById<View>(R.id.saveButton).performClick()
        // Saving recomputes the pillars asynchronously; these are those of 1985-10-10 10:10, with
        // the day pillar unchanged.
        waitUntil { pillars() == "乙丑 丙戌 壬午 乙巳" }
        assertEquals("李四", text(R.id.chartNameText))

        root.findViewById<View>(R.id.backButton).performClick()
        waitUntil { "李四" in visibleTexts(root) }
        // The old name is gone from the list, so the edit renamed the saved row instead of adding
        // a second one.
        assertTrue("张三" !in visibleTexts(root))
    }

    @Test
    fun leavingWhileAnEditIsRecalculated_doesNotCrash() {
        saveAndOpen("赵六", LocalDateTime.of(1990, 5, 17, 8, 30))
        val crashes = mutableListOf<Throwable>()
        // The thread's handler is swapped for one that collects exceptions, so a crash shows up in
        // the list instead of ending the run; finally puts the old one back.
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            openEdit().findViewById<View>(R.id.saveButton).performClick()
            // back at once: the screen goes while the recalculation runs
            main.onBackPressedDispatcher.onBackPressed()
            // Running the pending transactions removes the screen now, before the recalculation
            // can finish.
            main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.executePendingTransactions()
            // Polls for up to three seconds in 20 ms steps and stops at the first crash.
            val end = System.currentTimeMillis() + 3000
            while (crashes.isEmpty() && System.currentTimeMillis() < end) { Thread.sleep(20); settle() }
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = handler
        }
        // Comparing with an empty list makes a failure print the exceptions that were caught.
        assertEquals(emptyList<Throwable>(), crashes)
        // Back lands on the chart list.
        assertEquals(R.id.navigation_charts, nav.currentDestination?.id)
    }

    @Test
    fun lunarFieldsEmptyNameRefusedDeleteConfirmsInvalidIdGoesBack() {
        // 五月十一: a lunar day starting with 十
        saveAndOpen("王五", LocalDateTime.of(1990, 6, 3, 8, 30))
        // 1990-06-03 is lunar 五月十一, with hour branch 辰 for 08:30.
        assertEquals(listOf("庚午", "五月", "十一", "辰"),
            listOf(R.id.lunarYearText, R.id.lunarMonthText, R.id.lunarDayText, R.id.lunarHourText).map { text(it) })
        val dao = AppDatabase.getDatabase(main).chartDao()

        val edit = openEdit()
        // A name made only of a space must be refused like an empty one.
        edit.findViewById<EditText>(R.id.chartNameInput).setText(" ")
        edit.findViewById<View>(R.id.saveButton).performClick()
        settle()
        assertEquals("命盘名称不能为空", ShadowToast.getTextOfLatestToast())
        // rows of other tests may share this database; only this chart's row is looked at
        val names = { runBlocking { dao.getAllCharts().first() }.map { it.name } }
        // The row keeps its original name, and no blank name was stored.
        assertTrue("王五" in names() && " " !in names() && "" !in names())

        edit.findViewById<View>(R.id.deleteChartButton).performClick()
        settle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { nav.currentDestination?.id == R.id.navigation_charts && "王五" !in visibleTexts(root) }
        assertTrue("王五" !in names())

        // Id -1 cannot be a saved chart, so the screen shows a toast and goes back to the list.
        nav.navigate(R.id.action_navigation_charts_to_savedChartFragment, bundleOf("chartId" to -1L))
        settle()
        assertEquals("无效的命盘ID", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.navigation_charts, nav.currentDestination?.id)
    }
}
