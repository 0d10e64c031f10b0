package com.evvitro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the backend stand-in on port 8765, then the launcher activity started the
 * way a phone starts it, the permission prompt granted, the looper run on; the screen reached is
 * written to target/screen.png and its texts printed. Run with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // The port comes from -Dport, 8765 when it is not given.
        Host.backend(Integer.getInteger("port", 8765))
        val app = RuntimeEnvironment.getApplication()
        // The phone knows where it is: near the first store of the stand-in's data.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.5680; longitude = 113.9910 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .simulateLocation(here)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher class is loaded by name from the intent, so the run follows whatever the
        // manifest names.
        var screen: Activity = Robolectric.buildActivity(Activity::class.java.classLoader
            .loadClass(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        Host.answerPermissions(screen, grant = true)
        var next: Intent? = null
        // Takes the next started intent that names a component. Intents without one, such as the
        // permission prompt, are drained and skipped.
        Host.idleUntil(3) {
            next = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component != null }
            next != null
        }
        // If nothing was started, the launcher's own screen is drawn.
        next?.let { next ->
            screen = Robolectric.buildActivity(Activity::class.java.classLoader
                .loadClass(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            // The condition never holds, so the looper runs the whole span and the screen's loads
            // can finish.
            Host.idleUntil(10) { false }
        }

        val root = screen.window.decorView
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out, which setup() does.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${screen.javaClass.name} -> ${png.absolutePath}")
        Host.texts(root).forEach { println("  $it") }
    }
}
