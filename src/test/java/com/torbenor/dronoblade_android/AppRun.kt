package com.torbenor.dronoblade_android

import android.graphics.Bitmap
import android.graphics.Canvas
import com.torbenor.libcnsservers.StandInServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app: the real MainActivity under Robolectric, with the server stand-in running and
 * the setting pointing at it, and writes what the screen shows to target/app-screen.png.
 * Run with `mvn -B test -Dtest=AppRun`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
class AppRun {
    @get:Rule val server = StandInServer()

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/app-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("App started against ${server.url}; screen written to target/app-screen.png")
    }
}
