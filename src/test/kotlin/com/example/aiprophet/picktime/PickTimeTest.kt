/*
 * Runs picker composables from the picktime library in a ComposeView inside a bare
 * ComponentActivity and checks the values their change callbacks report. A test renders a picker
 * with show, and nodes walks the unmerged semantics tree under the Compose root. wheels then keeps
 * the nodes that expose ScrollToIndex and orders them by their left edge, so index 0 is the
 * leftmost wheel. A wheel is moved either through that semantics action (scrollTo) or by a slow
 * synthetic touch drag (drag). For drag, the main looper's clock is advanced between events so the
 * wheel snaps instead of flinging.
 */
package com.example.aiprophet.picktime

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.aiprophet.composeTexts
import com.example.aiprophet.settle
import com.zentania.picktime.PickDate
import com.zentania.picktime.PickHourMinute
import com.zentania.picktime.PickHourMinuteSecond
import com.zentania.picktime.utils.PickDateOrder
import com.zentania.picktime.utils.TimeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PickTimeTest {

    private fun show(content: @Composable () -> Unit): ComposeView {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity).apply { setContent(content) }
        activity.setContentView(view)
        // Settling first makes the content composed before its semantics tree is read.
        settle()
        return view
    }

    private fun nodes(cv: ComposeView): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out += n
            n.children.forEach { walk(it) }
        }
        // The ComposeView's first child is the Compose root; the unmerged tree keeps each wheel
        // row as its own node with its own text.
        walk((cv.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /** The wheels, left to right (the nodes that scroll to an index). */
    private fun wheels(cv: ComposeView) =
        nodes(cv).filter { SemanticsActions.ScrollToIndex in it.config }.sortedBy { it.boundsInRoot.left }

    /** Scrolls wheel [wheel] so the row [rows] from the top of its list is the selected one. */
    private fun scrollTo(cv: ComposeView, wheel: Int, rows: Int) {
        // The index counts rows from the top of the wheel's list, and that row becomes the
        // selected one.
        wheels(cv)[wheel].config[SemanticsActions.ScrollToIndex].action!!(rows)
        settle()
    }

    /** Drags wheel [wheel] slowly up by about [rows] rows (negative: down), lets go and lets it snap. */
    private fun drag(cv: ComposeView, wheel: Int, rows: Float) {
        val b = wheels(cv)[wheel].boundsInRoot
        // For example, on a wheel 500 px tall each row is 100 px, so rows = 2.4 gives dy = -240,
        // an upward drag.
        val dy = -rows * b.height / 5 // extraRow 2: five rows show
        // Every event of one gesture shares this down time.
        val t0 = SystemClock.uptimeMillis()
        fun send(action: Int, i: Int) = cv.dispatchTouchEvent(
            MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action, b.center.x, b.center.y + dy * i / 10, 0)
        )
        send(MotionEvent.ACTION_DOWN, 0)
        for (i in 1..10) {
            // Each move comes one 16 ms frame after the last, which keeps the drag slow.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            send(MotionEvent.ACTION_MOVE, i)
        }
        // The pause before release lets the wheel settle where the finger is, so it snaps to the
        // nearest row instead of flinging on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        send(MotionEvent.ACTION_UP, 10)
        // Repeated settling lets the snap animation run to its end.
        repeat(20) { settle() }
    }

    @Test
    fun pickDateReportsDayAndYearInDmyOrder() {
        var day = 0
        var year = 0
        val cv = show {
            PickDate(
                initialDay = 17, onDayChange = { day = it },
                initialMonth = 5, onMonthChange = {},
                initialYear = 1990, onYearChange = { year = it },
                dateOrder = PickDateOrder.DMY,
            )
        }
        // In DMY order the wheels are day, month and year, and the month shows its English name.
        assertTrue(composeTexts(cv).containsAll(listOf("17", "May", "1990")))
        // Wheel 2 is the year; 2.4 rows up rounds to two rows, so 1990 becomes 1992.
        drag(cv, 2, 2.4f)
        assertEquals(1992, year)
        // The wheel came to rest with 1992 in the middle row.
        val row = nodes(cv).first { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == "1992" }
        // The tolerance is 1 px.
        assertEquals(wheels(cv)[2].boundsInRoot.center.y, row.boundsInRoot.center.y, 1f)
        scrollTo(cv, 0, 20)
        // The day list starts at 1, so index 20 is day 21.
        assertEquals(21, day)
    }

    @Test
    fun pickHourMinuteIn12HourModeJoinsHourAndAmPm() {
        var hour = -1
        var minute = -1
        val cv = show {
            PickHourMinute(
                initialHour = 8, onHourChange = { hour = it },
                initialMinute = 30, onMinuteChange = { minute = it },
                timeFormat = TimeFormat.HOUR_12,
            )
        }
        // The wheels are hour, minute and AM/PM; index 1 is PM, so 8 is reported as 20.
        scrollTo(cv, 2, 1) // PM
        assertEquals(20, hour)
        // The 12-hour list starts at 1, so index 8 is hour 9, and with PM still set the callback
        // gets 21.
        scrollTo(cv, 0, 8) // hour 9
        assertEquals(21, hour)
        scrollTo(cv, 2, 0) // AM
        assertEquals(9, hour)
        // The minute list starts at 0, so index 45 is minute 45.
        scrollTo(cv, 1, 45)
        assertEquals(45, minute)
    }

    @Test
    fun pickHourMinuteSecondLoopsAndReportsEachWheel() {
        var hour = -1
        var minute = -1
        var second = -1
        val cv = show {
            PickHourMinuteSecond(
                initialHour = 0, onHourChange = { hour = it },
                initialMinute = 30, onMinuteChange = { minute = it },
                initialSecond = 59, onSecondChange = { second = it },
                isLooping = true,
            )
        }
        assertTrue(composeTexts(cv).containsAll(listOf("00", "30", "59")))
        // Dragging down by about one row from 00 wraps to 23 because the wheels loop.
        drag(cv, 0, -1.3f) // past the top: 0 → 23
        assertEquals(23, hour)
        // 30 plus two rows gives 32.
        drag(cv, 1, 2.3f)
        assertEquals(32, minute)
        // One row past 59 wraps to 0.
        drag(cv, 2, 1.4f) // past the end: 59 → 0
        assertEquals(0, second)
    }
}
