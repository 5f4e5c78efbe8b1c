package com.example.aiprophet

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start: launches the launcher activity (following the activity it hands over to, e.g. the login gate),
 * prints the texts on screen and saves a PNG of the window.
 *   mvn -q test -Plocal -Dtest=StartApp        -> target/start-app.png
 * NATIVE graphics: Robolectric's real Skia-backed Canvas/Bitmap (LEGACY would draw nothing).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        while (activity.isFinishing) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        val decor = activity.window.decorView
        val texts = settleUntilStable(decor)
        println("[start] ${activity.javaClass.name} on screen: " + texts.joinToString(" | "))

        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/start-app.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] screenshot ${bitmap.width}x${bitmap.height} -> $png")

        assertTrue(texts.isNotEmpty())
        val colours = HashSet<Int>()
        for (y in 0 until bitmap.height step 4) for (x in 0 until bitmap.width step 4) colours += bitmap.getPixel(x, y)
        assertTrue("blank screenshot", colours.size > 2)
    }
}
