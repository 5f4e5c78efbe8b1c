/*
 * Drives the chart list under Robolectric. Two charts are written straight into the Room DAO, then
 * a signed-in MainActivity is built. The test waits on the rendered texts while it filters by
 * relationship type and deletes a row through its confirm dialog. Shared app singletons are reset
 * before and after each test, so the database and session from one run never reach the next.
 */
package com.example.aiprophet

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.example.aiprophet.viewmodel.ChartViewModel
import org.robolectric.RuntimeEnvironment
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.ChartEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The chart list: saved rows, the relationship filter, and delete behind its confirm dialog. */
@RunWith(RobolectricTestRunner::class)
class ChartListTest {
    @Before fun reset() = resetAppSingletons()
    @After fun drop() = resetAppSingletons()

    /**
     * Every row gets the same birth time and pillars; only the name and relationship type differ,
     * so the filter is the only thing that separates the two rows.
     */
    private fun row(name: String, type: String) = ChartEntity(
        name = name, birthDateTimeStr = "1990-05-17T08:30", genderStr = "MALE", lunarDate = "庚午年四月廿三 辰时",
        yearStem = "庚", yearBranch = "午", monthStem = "辛", monthBranch = "巳",
        dayStem = "壬", dayBranch = "午", hourStem = "甲", hourBranch = "辰", relationshipType = type
    )

    @Test
    fun rowsShowFilterNarrowsDeleteAsksThenRemoves() {
        val app = RuntimeEnvironment.getApplication()
        signIn(app)
        val dao = AppDatabase.getDatabase(app).chartDao()
        // The rows are inserted before the activity is built, so the list's first load already
        // holds both.
        runBlocking { dao.insert(row("张三", "本人")); dao.insert(row("李四", "朋友")) }

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val root = main.window.decorView
        // The list fills asynchronously from the database, so the test polls instead of asserting
        // at once.
        waitUntil { visibleTexts(root).containsAll(listOf("张三", "李四")) }

        // The 朋友 filter must hide 张三, whose type is 本人, and keep 李四; 所有命盘 then clears the filter
        // and brings 张三 back.
        clickText(root, "朋友")
        waitUntil { "张三" !in visibleTexts(root) }
        assertTrue("李四" in visibleTexts(root))
        clickText(root, "所有命盘")
        waitUntil { "张三" in visibleTexts(root) }

        // A long press opens the delete confirmation, and its positive button removes the row. The
        // removal is checked both on screen and in the DAO.
        clickText(root, "张三", long = true)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { "张三" !in visibleTexts(root) }
        assertFalse(runBlocking { dao.getAllCharts().first() }.any { it.name == "张三" })

        // closing the screen clears its ViewModel, which stops observing the charts and the filter
        val vm = ViewModelProvider(main)[ChartViewModel::class.java]
        // Observers are checked while the activity is alive, so the later assertFalse shows that
        // destroy removed them, not that none were ever attached.
        assertTrue(vm.allCharts.hasObservers())
        controller.pause().stop().destroy()
        assertFalse(vm.allCharts.hasObservers() || vm.selectedRelationshipType.hasObservers())
    }
}
