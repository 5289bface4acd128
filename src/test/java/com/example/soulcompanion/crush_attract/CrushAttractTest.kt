/*
 * Robolectric tests for the crush-signs and attract modules. A loader picks its picture, its text
 * and the slider it opens from "ArrayName". Each slider pages through cards from a list held by
 * MyApplication. Its speak button has TextToSpeech synthesize the current card to a file while a
 * spinner shows. When synthesis finishes, the slider opens an InfoDialogFragment player and
 * disables speak for two seconds. The tests drive the engine through Robolectric's
 * ShadowTextToSpeech, firing its init and utterance callbacks by hand, some of them from another
 * thread through TestHost.onEngineThread.
 */
package com.example.soulcompanion.crush_attract

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.TestHost
import dialogs.InfoDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import res.DrawableIds
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CrushAttractTest {
    /**
     * A getter, so every use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestHost.loadData()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The extras Home's Informative module puts: the reading_array and the title it picks for it. */
    private fun intent(cls: Class<*>, arrayName: String) = Intent(app, cls).putExtra("ArrayName", arrayName)
        .putExtra("title", app.getString(if (arrayName == "CrusingSignInfo") R.string.compatibiltyTitle else R.string.zodiacSignTitle))

    /**
     * Builds a loader and takes it to the resumed state with the extras from `intent`.
     */
    private fun loader(arrayName: String) = Robolectric.buildActivity(LoaderActivity::class.java, intent(LoaderActivity::class.java, arrayName)).setup().get()

    /**
     * Removes and returns the next started Intent, or null when there is none.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun loaderShowsItsArraysPictureAndOpensItsSliderAfterFourSeconds() {
        val crush = loader("CrusingSignInfo")
        // createdFromResId is the resource the ImageView's drawable was loaded from, so the crush
        // array shows the crush-sign picture.
        assertEquals(DrawableIds.crushSignLoader, shadowOf(crush.binding.loaderImage.drawable).createdFromResId)
        assertEquals("Reading the crushing signs…", crush.binding.loaderText.text.toString())
        idle(4000)
        val next = nextStarted()
        assertEquals(CrushSignActivity::class.java.name, next.component!!.className)
        // After 4000 ms the crush loader opens the crush slider and passes it the array name along
        // with a title.
        assertEquals("CrusingSignInfo" to "Crushing Signs", next.getStringExtra("ArrayName") to next.getStringExtra("title"))

        assertEquals(DrawableIds.attractLoader, shadowOf(loader("AttractInfo").binding.loaderImage.drawable).createdFromResId)
        idle(4000)
        // The attract array leads to the attract slider instead.
        assertEquals(AttractActivity::class.java.name, nextStarted().component!!.className)

        // A third loader is backed out before its wait ends, so no slider starts even after 4000
        // ms.
        loader("AttractInfo").onBackPressedDispatcher.onBackPressed()
        idle(4000)
        assertNull(nextStarted())
    }

    @Test
    fun sliderShowsOnePagePerCardAndItsButtonsMoveOnePage() {
        val cards = MyApplication.getInstance().crashingSignList
        val slider = Robolectric.buildActivity(CrushSignActivity::class.java, intent(CrushSignActivity::class.java, "CrusingSignInfo")
            .putExtra("title", "Crushing<br>Signs")).setup().get()
        val b = slider.binding
        val pager = b.viewPagerAboutUsSlider
        // The toolbar drops the line break and adds no space, so "Crushing<br>Signs" is shown as
        // "CrushingSigns".
        assertEquals("CrushingSigns", b.toolbar.titleText.text.toString())
        assertEquals(cards.size, pager.adapter!!.itemCount)
        // A ViewPager2's first child is its inner RecyclerView, which is the way to reach the
        // bound view of page 0.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(cards[0].title, page.findViewById<TextView>(R.id.cardTitle).text.toString())
        // The dots indicator keeps its count in a private field, read here through reflection; it
        // must match the number of cards.
        assertEquals(cards.size, ReflectionHelpers.getField<Int>(b.dotsIndicator, "itemCount"))
        assertFalse(b.btnPrevious.isEnabled)

        b.btnNext.performClick()
        // Lets the page change settle before the current item and the button states are read.
        idle(300)
        assertEquals(1, pager.currentItem)
        assertTrue(b.btnPrevious.isEnabled)
        b.btnPrevious.performClick()
        idle(300)
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun anEmptyListShowsItsToast() {
        // The attract list is emptied before the slider opens, so the slider has no cards to show.
        MyApplication.getInstance().getAttractList().clear()
        Robolectric.buildActivity(AttractActivity::class.java, intent(AttractActivity::class.java, "AttractInfo")).setup()
        assertEquals("No data available", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun speakSynthesizesTheCurrentCardAndOpensThePlayer() {
        // The app writes under /data/data/<package>/, which the host has not: the engine skips the write.
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true")
        // The slider makes its engine while it is being set up, so the last shadow instance below
        // is that engine.
        val attract = Robolectric.buildActivity(AttractActivity::class.java, intent(AttractActivity::class.java, "AttractInfo")).setup().get()
        val speak = attract.binding.toolbar.speakButton
        assertEquals(View.VISIBLE, speak.visibility)
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The test reports a successful init to the engine itself before it taps speak.
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)

        speak.performClick()
        // Clears the property again so it does not carry over into other tests.
        System.clearProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression")
        val card = MyApplication.getInstance().getAttractList()[0]
        // The synthesized text is the first card's title and description, joined by a newline.
        assertEquals("${card.title}\n${card.desc}", engine.lastSynthesizeToFileText)
        engine.utteranceProgressListener.onStart("speakTts")
        engine.utteranceProgressListener.onDone("speakTts")
        // The engine's callbacks post work to the main thread; running it opens the player dialog.
        idle(0)
        val player = attract.supportFragmentManager.findFragmentByTag(InfoDialogFragment.TAG) as InfoDialogFragment
        assertEquals("Listen to this card", player.requireView().findViewById<TextView>(R.id.titleText).text.toString())
        assertFalse(speak.isEnabled)
        idle(2000)
        // Speak stays disabled for 2000 ms after the player opens, and then it is enabled again.
        assertTrue(speak.isEnabled)
    }

    /** Taps speak twice: the engine fails the first synthesis and finishes the second, each on its own thread. */
    private fun speakOnEngineThread(screen: AppCompatActivity, speak: View, spinner: Dialog) {
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true")
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        speak.performClick()
        // While synthesis runs, the spinner is showing.
        assertTrue(spinner.isShowing)
        assertNull(TestHost.onEngineThread { engine.utteranceProgressListener.onError("speakTts") })
        idle(0)
        // After a failed synthesis, once the main looper runs, the spinner closes and speak can be
        // tapped again.
        assertFalse(spinner.isShowing)
        assertTrue(speak.isEnabled)

        speak.performClick()
        // Clears the property after the second synthesis has been requested.
        System.clearProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression")
        assertNull(TestHost.onEngineThread { engine.utteranceProgressListener.onDone("speakTts") })
        // Nothing on the screen is touched from the engine's thread; the main thread does it.
        assertTrue(speak.isEnabled)
        // Runs the work the engine thread posted: close the spinner, open the player, disable
        // speak.
        idle(0)
        assertFalse(spinner.isShowing)
        assertNotNull(screen.supportFragmentManager.findFragmentByTag(InfoDialogFragment.TAG))
        assertFalse(speak.isEnabled)
        idle(2000)
        assertTrue(speak.isEnabled)
    }

    @Test
    fun bothSlidersCloseTheSpinnerOnAFailedSynthesisAndOpenThePlayerFromTheEngineThread() {
        val attract = Robolectric.buildActivity(AttractActivity::class.java, intent(AttractActivity::class.java, "AttractInfo")).setup().get()
        // The attract slider keeps its spinner as loadingDialog, and the crush slider as
        // ttsDialog.
        speakOnEngineThread(attract, attract.binding.toolbar.speakButton, attract.loadingDialog!!)
        val signs = Robolectric.buildActivity(CrushSignActivity::class.java, intent(CrushSignActivity::class.java, "CrusingSignInfo")).setup().get()
        speakOnEngineThread(signs, signs.binding.toolbar.speakButton, signs.ttsDialog!!)
    }

    /** Resumes the screen again, then destroys it: it keeps its one engine until it is destroyed. */
    private fun enginesShutDown(screen: ActivityController<*>) {
        val first = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // A further pause and resume must reuse the engine rather than build a new one.
        screen.pause().resume()
        assertSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertFalse(shadowOf(first).isShutdown)
        screen.pause().stop().destroy()
        // Destroying the screen shuts down the engine it has kept since it was created.
        assertTrue(shadowOf(first).isShutdown)
    }

    @Test
    fun bothSlidersKeepOneSpeechEngineUntilDestroyed() {
        enginesShutDown(Robolectric.buildActivity(AttractActivity::class.java, intent(AttractActivity::class.java, "AttractInfo")).setup())
        enginesShutDown(Robolectric.buildActivity(CrushSignActivity::class.java, intent(CrushSignActivity::class.java, "CrusingSignInfo")).setup())
    }
}
