package com.example.aiprophet

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.example.aiprophet.ui.LoginActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 1: the login gate, phone + code sign-in in local test mode, the main screen, and the kept session. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    @Before fun reset() = resetAppSingletons()
    @After fun drop() = resetAppSingletons()

    private fun nextActivity(from: Activity): Intent = shadowOf(from).nextStartedActivity

    @Test
    fun signInThenMainScreenThenKeptSession() {
        val gate = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(gate.isFinishing)
        val toLogin = nextActivity(gate)
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        val phone = login.findViewById<EditText>(R.id.phoneEditText)
        val code = login.findViewById<EditText>(R.id.codeEditText)
        val send = login.findViewById<Button>(R.id.sendCodeButton)

        phone.setText("1380013800")
        settle()
        assertEquals("请输入正确的手机号码", login.findViewById<TextInputLayout>(R.id.phoneInputLayout).error)
        send.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入正确的手机号码" }

        phone.setText("13800138000")
        send.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("123456") == true }
        assertEquals("60s", send.text.toString())
        assertFalse(send.isEnabled)

        code.setText("000000")
        login.findViewById<Button>(R.id.loginButton).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("验证码错误") == true }

        code.setText("123456")
        login.findViewById<Button>(R.id.loginButton).performClick()
        waitUntil { login.isFinishing }
        val toMain = nextActivity(login)
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        assertFalse(main.isFinishing)
        assertEquals(5, main.findViewById<BottomNavigationView>(R.id.nav_view).menu.size())
        waitUntil { "暂无命盘" in visibleTexts(main.window.decorView) }

        // a second start with that session goes straight to the main screen
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(again.isFinishing)
    }
}
