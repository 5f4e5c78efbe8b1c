/*
 * Gates the main screen on a stored session. Without one, it starts the login screen and closes
 * itself. Otherwise it shows the layout and binds the bottom bar to the navigation host's
 * controller.
 */
package com.example.aiprophet

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.example.aiprophet.ui.LoginActivity
import com.example.aiprophet.util.SessionManager
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * 主界面：底部五个标签（命盘、AI、论坛、合盘、我的）与导航宿主
 *
 * Without a valid session it hands over to LoginActivity, which starts this activity again after sign-in.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!SessionManager.getInstance(this).isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing removes this activity from the back stack, and the return skips
            // setContentView, so no layout is built.
            finish()
            return
        }
        setContentView(R.layout.activity_main)

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        findViewById<BottomNavigationView>(R.id.nav_view).setupWithNavController(navHostFragment.navController)
    }
}
