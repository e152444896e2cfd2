// The start command (see README): starts the server stand-ins, launches the app in Robolectric from
// its launcher activity the way the system would, follows the activities it starts, then prints the
// screen it reached (the resumed activity and its visible fragments) and writes a screenshot of it
// to app/target/start-screen.png. Run by Surefire with -Dtest=Start; it is not a test.
package com.selnera.studo.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selnera.studo.stubs.StandInServers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        StandInServers.running
        run {
            val app = RuntimeEnvironment.getApplication()
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var controller: ActivityController<out Activity>
            while (true) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<out Activity>
                controller = Robolectric.buildActivity(type, intent).setup()
                idle()
                intent = shadowOf(controller.get()).nextStartedActivity
                    ?: shadowOf(app).nextStartedActivity
                    ?: break
            }
            val activity = controller.get()
            println("Screen: " + activity.javaClass.name + if (activity.isFinishing) " (finishing)" else "")
            if (activity is FragmentActivity) printFragments(activity.supportFragmentManager.fragments, "  ")
            val file = File("target/start-screen.png")
            screenshot(activity.window.decorView, file)
            println("Screenshot: " + file.absolutePath)
        }
    }

    private fun idle() {
        repeat(20) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
    }

    private fun printFragments(fragments: List<Fragment>, indent: String) {
        for (fragment in fragments.filter { it.isVisible }) {
            println(indent + fragment.javaClass.name)
            printFragments(fragment.childFragmentManager.fragments, "$indent  ")
        }
    }

    private fun screenshot(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
