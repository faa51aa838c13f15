package com.xj.xy51.pharmacist

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.xj.xy51.pharmacist.view.activity.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not part of the test run): starts the stand-in server, then the
 * Application and SplashActivity in Robolectric, follows the screens the app opens by itself and
 * prints what the resumed screen shows, with a PNG of it in target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        println("Stand-in server: ${System.getProperty("SERVER_URL")}")
        var activity: Activity = launch(SplashActivity::class.java).get()
        while (true) {
            waitFor { true }
            val next = nextStarted(activity) ?: nextStarted() ?: break
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, next).setup().get()
        }
        waitFor { true }
        println("Resumed screen: ${activity.javaClass.name}")
        texts(activity).forEach { println("  $it") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen picture: $png")
    }
}
