package com.example.soulcompanion

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.example.soulcompanion.activity.HomeActivity
import com.example.soulcompanion.settings.LanguagesListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * The README's start command (`mvn -B -q test -Dtest=StartApp`): the host's part, as a device does it.
 * Robolectric creates MyApplication from the manifest; this gives the package its certificate, starts the
 * content server on the default setting's port, launches the launcher activity, runs its timers and queued
 * work, follows the screens it starts and prints the one reached (and a screenshot of it where the graphics
 * allow one). The person's part: Get Started on the welcome screen and a language choice. A later launch
 * then starts from the state the first left.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        TestHost.giveCertificate()
        // On the default setting's port, where the data file's image URLs point.
        TestHost.startServer(URL(app.getString(R.string.content_server_url)).port)
        val welcome = follow(launch())
        welcome.findViewById<View>(R.id.getStartedButton).performClick()
        val list = follow(welcome)
        report("first launch", list)
        assertEquals(LanguagesListActivity::class.java, list.javaClass)
        list as LanguagesListActivity
        list.binding.rvLanguageList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.binding.btnDone.performClick()
        follow(list)
        val home = follow(launch())
        report("later launch", home)
        assertEquals(HomeActivity::class.java, home.javaClass)
    }

    private fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    /** Runs timers and queued work, opening each screen started, until for 1 s none starts and no work runs. */
    private fun follow(start: Activity): Activity {
        var screen = start
        var quietSince = System.currentTimeMillis()
        val end = quietSince + 60_000
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val next = shadowOf(app).nextStartedActivity
            if (next != null) screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            else Thread.sleep(20)
            if (next != null || working()) quietSince = System.currentTimeMillis()
        }
        return screen
    }

    /** Work the app queued on executors, coroutine dispatchers or WorkManager that is still running. */
    private fun working() = Thread.getAllStackTraces().keys.any { t ->
        t.state == Thread.State.RUNNABLE && listOf("pool-", "DefaultDispatcher-worker", "androidx.work").any { t.name.startsWith(it) }
    }

    private fun report(launch: String, screen: Activity) {
        val shot = try {
            val view = screen.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(System.getProperty("java.io.tmpdir"), "StartApp-${screen.javaClass.simpleName}.png")
                .apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
        } catch (e: Exception) {
            null
        }
        println("$launch reached ${screen.javaClass.simpleName}" + (shot?.let { ", screenshot $it" } ?: ""))
    }
}
