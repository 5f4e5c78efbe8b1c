/*
 * Tests the 我的 tab and the edit-profile screen against an IpLocationStandIn server, which is
 * started on port 18081 before each test and stopped after. openProfile signs in, copies the
 * session user into the user table, saves a 本人 chart for 张三 and switches to the profile tab. Tests
 * read rendered texts, dialogs through ShadowDialog and started intents through the activity's
 * shadow. Saved edits are checked in both the session and Room.
 */
package com.example.aiprophet

import android.content.Intent
import android.view.View
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.ChartRepository
import com.example.aiprophet.model.Gender
import com.example.aiprophet.ui.LoginActivity
import com.example.aiprophet.util.CalendarConverter
import com.example.aiprophet.util.LocationCache
import com.example.aiprophet.util.SessionManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.LocalDateTime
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.IpLocationStandIn

/** Job 9: the 我的 tab (user, region from the IP-location stand-in, personal chart, today's luck, about, logout) and edit profile. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class ProfileTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Nullable so that stop() can skip it when no server was started.
     */
    private var standIn: IpLocationStandIn.Running? = null

    @Before fun start() {
        resetAppSingletons()
        standIn = IpLocationStandIn.start(18081)
    }

    @After fun stop() {
        standIn?.stop()
        resetAppSingletons()
    }

    /** Signed in, with 张三 (1990-05-17 08:30 male, day 壬) saved as 本人, on the 我的 tab. */
    private fun openProfile(): Pair<MainActivity, View> {
        signIn(app)
        runBlocking {
            val db = AppDatabase.getDatabase(app)
            // The session user is written into the user table, so profile edits have a row to
            // update; the edit test later reads it back by id 1.
            db.userDao().insertUser(SessionManager.getInstance(app).userSession.value!!.user.toEntity())
            val chart = CalendarConverter.calculateBaziChart(LocalDateTime.of(1990, 5, 17, 8, 30), Gender.MALE)
            // Saved with type 本人, so the profile shows it as the personal chart and the edit test
            // can read it back with getPersonalChart.
            ChartRepository(db.chartDao()).saveChart(chart, "张三", "本人")
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        return main to main.window.decorView
    }

    /**
     * Returns the root of the latest dialog's window, so clicks and text searches stay inside the
     * dialog instead of the activity.
     */
    private fun dialogRoot(): View = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun headerShowsUserRegionChartAndTodaysLuckOpens() {
        val (_, root) = openProfile()
        // The region text comes from the server, and the same value must be cached in
        // LocationCache.
        waitUntil { visibleTexts(root).containsAll(listOf("内测用户8000", "广东", "张三", "今日运势")) }
        assertEquals("广东", LocationCache.getCachedLocation(app))

        clickText(root, "今日运势")
        // 事业 感情 财运 健康, 【个人神煞】, 【运势建议】
        val opened = listOf("\u4e8b\u4e1a", "\u611f\u60c5", "\u8d22\u8fd0", "\u5065\u5eb7", "\u3010\u4e2a\u4eba\u795e\u715e\u3011", "\u3010\u8fd0\u52bf\u5efa\u8bae\u3011")
        waitUntil { visibleTexts(root).containsAll(opened) }
        assertTrue(visibleTexts(root).any { it.startsWith("十神：") })
        assertTrue(visibleTexts(root).any { it.startsWith("事业: ") })
    }

    @Test
    fun editSavesNicknameGenderAndDayStemCancelKeeps() {
        val (main, root) = openProfile()
        waitUntil { "张三" in visibleTexts(root) }
        clickText(root, "编辑资料")
        waitUntil { "壬水" in visibleTexts(root) }
        for (picker in listOf("添加头像", "添加背景")) {   // the system image pickers start
            clickText(root, picker)
            // Each call consumes the started intent, so the second loop pass checks the background
            // picker's own intent.
            val pick = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)
        }
        typeText(root, "内测用户8000", "小明")
        clickText(root, "女")            // no gender yet: the field reads 女; its dialog opens
        clickText(dialogRoot(), "女")
        clickText(root, "壬水")
        // Choosing 甲木 changes the personal chart's day stem, which is checked below as 甲.
        clickText(dialogRoot(), "甲木")
        clickText(root, "完成")
        waitUntil { "小明" in visibleTexts(root) && "编辑资料" in visibleTexts(root) }

        val db = AppDatabase.getDatabase(app)
        // Saving writes the gender into the session and the nickname into the user table; both are
        // checked.
        assertEquals(Gender.FEMALE, SessionManager.getInstance(app).userSession.value!!.user.gender)
        runBlocking {
            assertEquals("小明", db.userDao().getUserById(1)!!.nickname)
            assertEquals("甲", db.chartDao().getPersonalChart()!!.dayStem)
        }

        clickText(root, "编辑资料")
        waitUntil { "完成" in visibleTexts(root) }
        // The nickname is changed and then cancelled, so the saved 小明 must remain and 小红 must not
        // appear.
        typeText(root, "小明", "小红")
        clickText(root, "取消")
        waitUntil { "编辑资料" in visibleTexts(root) }
        assertTrue("小明" in visibleTexts(root))
        assertFalse("小红" in visibleTexts(root))
    }

    @Test
    fun aboutShowsDialogLogoutReturnsToLogin() {
        val (main, root) = openProfile()
        waitUntil { "张三" in visibleTexts(root) }
        clickText(root, "关于我们")
        assertTrue("关于 AI Prophet" in visibleTexts(dialogRoot()))
        clickText(dialogRoot(), "知道了")

        clickText(root, "退出登录")
        clickText(dialogRoot(), "退出")
        waitUntil { main.isFinishing }
        val toLogin = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        // The login intent clears the task, so back cannot return to the main screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.flags)

        resetAppSingletons()   // the next start reads the stored session afresh
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Logout removed the stored session, so a fresh start goes back to the login gate.
        assertTrue(again.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun regionWithServiceDownReadsUnknownWithoutCrash() {
        // The server is stopped before the profile opens, so the first region lookup fails.
        standIn!!.stop()
        val (_, root) = openProfile()
        // IpLocationService turns every failure into null, which the profile shows as 未知
        waitUntil { "未知" in visibleTexts(root) }
        // The user name still shows when the region lookup fails.
        assertTrue("内测用户8000" in visibleTexts(root))
    }
}
