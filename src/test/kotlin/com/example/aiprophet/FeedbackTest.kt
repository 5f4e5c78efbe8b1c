/*
 * Checks feedback through a real SMTP exchange. Before each test a GreenMail server is started on
 * the host, port and account from BuildConfig, and it is stopped after each test, so the app's
 * mail client talks to it. openForm navigates straight to chartResultFragment with birth
 * arguments, opens the feedback form and fills it in. The tests then inspect GreenMail's received
 * messages and the latest toast.
 */
package com.example.aiprophet

import android.os.Bundle
import android.view.View
import com.example.aiprophet.model.Gender
import androidx.navigation.fragment.NavHostFragment
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import javax.mail.Message
import javax.mail.internet.InternetAddress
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
import org.robolectric.shadows.ShadowToast

/** Job 10: the feedback form sends an e-mail through the configured SMTP server (GreenMail, -Plocal) and thanks the user. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    /**
     * BuildConfig holds the port as a string, so it is parsed here; a non-numeric value fails when
     * the test class is constructed.
     */
    private val smtp = GreenMail(ServerSetup(BuildConfig.SMTP_PORT.toInt(), BuildConfig.SMTP_HOST, ServerSetup.PROTOCOL_SMTP))

    @Before fun start() {
        resetAppSingletons()
        // The sender account is registered before start so the app can authenticate with the
        // server.
        smtp.setUser(BuildConfig.EMAIL_SENDER, BuildConfig.EMAIL_SENDER, BuildConfig.EMAIL_PASSWORD)
        smtp.start()
    }

    @After fun stop() {
        smtp.stop()
        resetAppSingletons()
    }

    /** From a computed chart, the feedback button opens the form, which is filled in. */
    private fun openForm(description: String): View {
        signIn(RuntimeEnvironment.getApplication())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // Navigating directly with these arguments skips the birth input screen and lands on a
        // computed chart.
        nav.navigate(R.id.chartResultFragment, Bundle().apply {
            putString("birthDateTime", "1990-05-17T08:30")
            putParcelable("gender", Gender.MALE)
            putString("name", "张三")
        })
        settle()
        main.findViewById<View>(R.id.feedbackButton).performClick()
        return main.window.decorView.also { root ->
            waitUntil { "排盘错误" in visibleTexts(root) }
            clickText(root, "排盘错误")
            // An empty description leaves the field untouched, so the form's empty-description
            // check is reached.
            if (description.isNotEmpty()) typeText(root, "问题描述", description)
            typeText(root, "出生时间", "1990-05-17 08:30")
            typeText(root, "出生地点", "广州")
        }
    }

    @Test
    fun submitSendsOneMailAndShowsThanks() {
        val root = openForm("日柱不对")
        clickText(root, "提交反馈")
        waitUntil { "感谢您的反馈！" in visibleTexts(root) }

        // single() fails on zero or on more than one message, so a double send is caught as well.
        val mail = smtp.receivedMessages.single()
        assertEquals("AI命理App用户反馈 - 排盘错误", mail.subject)
        assertEquals(BuildConfig.EMAIL_RECEIVER, (mail.getRecipients(Message.RecipientType.TO).single() as InternetAddress).address)
        val body = mail.content as String
        listOf("错误类型：排盘错误", "日柱不对", "出生时间：1990-05-17 08:30", "出生地点：广州").forEach { assertTrue(it, it in body) }
    }

    @Test
    fun emptyDescriptionIsRefusedAndServerDownFails() {
        val root = openForm("")
        clickText(root, "提交反馈")
        // The refusal happens before anything is sent: a toast appears and no message arrives.
        assertEquals("请描述具体问题", ShadowToast.getTextOfLatestToast())
        assertEquals(0, smtp.receivedMessages.size)

        typeText(root, "问题描述", "日柱不对")
        // The server is stopped mid-test, so the next submit fails. The form must stay open with
        // its submit button and without the thanks text.
        smtp.stop()
        clickText(root, "提交反馈")
        waitUntil { ShadowToast.getTextOfLatestToast() == "提交失败，请检查网络连接和邮箱配置后重试" }
        assertFalse("感谢您的反馈！" in visibleTexts(root))
        assertTrue("提交反馈" in visibleTexts(root))
    }
}
