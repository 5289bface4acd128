/*
 * Robolectric tests drive the Discover flow from the sign grid and the name and birth-date screen,
 * through the loader, to the result screen. Each next screen is built from the Intent the previous
 * one started, so the calls to started and open must follow the order in which the screens start
 * one another. Before each test, TestHost.loadData fills the shared application data, including
 * zodiacSignList, which the tests index by grid position. The main looper runs delayed work only
 * when idle advances its clock, so each timed step runs exactly when a test allows it. The speech
 * tests fire the shadow TextToSpeech's init and utterance callbacks by hand, some of them from
 * another thread.
 */
package com.example.soulcompanion.discover

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.TestHost
import com.example.soulcompanion.gratitude_love_quiz.QuizInfoActivity
import com.example.soulcompanion.secretcrush.SecretCrushInfoActivity
import com.example.soulcompanion.soulcompanion.SoulCompInfoActivity
import dialogs.InfoDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import utils.AppPrefs
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The !! fails the test at first use if the preferences singleton is null.
     */
    private val prefs get() = AppPrefs.getInstance(app)!!
    /**
     * Tests treat a position in this list as the same position in the grid and in the result
     * pager, so they depend on both showing the list in its own order.
     */
    private val signs get() = MyApplication.getInstance().zodiacSignList

    @Before
    fun setUp() = TestHost.loadData()

    /**
     * Advances the paused main looper's clock by ms and runs everything due by then; the default
     * of 0 runs only work that is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Pops the application's next started Intent, so each call consumes one start, and asserts
     * which activity that Intent targets.
     */
    private fun started(cls: Class<*>): Intent =
        shadowOf(app).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    /**
     * The default argument is evaluated at the call, so open(cls) consumes the next started
     * Intent; setup() takes the activity through create, start and resume.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = started(cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** DiscoverSign as Home starts it (zodiac_sign_array = its reading_array), once its grid is filled. */
    private fun signScreen(): DiscoverSignActivity {
        // The Intent is built by hand with the extra Home passes, because no earlier screen
        // started this one.
        val sign = open(DiscoverSignActivity::class.java,
            Intent(app, DiscoverSignActivity::class.java).putExtra("zodiac_sign_array", "DiscoverZodiacSign"))
        // Deadline in real time, 5 s from now, for the grid's adapter to appear.
        val end = System.currentTimeMillis() + 5000
        // Each round sleeps 10 ms of real time and then drains the looper, so work finishing off
        // the main thread can post its result. On timeout the adapter stays null and the caller
        // fails at its first use of it.
        while (sign.binding.rvZodiacSign.adapter == null && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
        // A further 50 ms of looper time passes before callers look up view holders.
        idle(50)
        return sign
    }

    private fun tapSign(zodiac: String): DiscoverLoaderActivity {
        val rv = signScreen().binding.rvZodiacSign
        // indexOfFirst gives -1 for an unknown sign; no holder exists at -1, and the !! then fails
        // the test.
        rv.findViewHolderForAdapterPosition(signs.indexOfFirst { it.zodiac == zodiac })!!.itemView.performClick()
        return open(DiscoverLoaderActivity::class.java)
    }

    /** Name screen from DiscoverSign's Next, a date picked in its picker (month 0-based). */
    private fun nameScreen(day: Int, month: Int, year: Int): DiscoverNameActivity {
        // Each call builds a fresh sign screen and follows its Next to the name screen.
        signScreen().binding.btnNext.performClick()
        val name = open(DiscoverNameActivity::class.java)
        name.binding.dobText.performClick()
        idle()
        // idle() above lets the dialog's fragment transaction commit, so the fragment can be found
        // by its tag here.
        val picker = (name.supportFragmentManager.findFragmentByTag("DATE_PICKER_TAG") as DialogFragment).requireView()
        // Values are set straight on the three NumberPickers before OK is pressed; the month uses
        // 0 for January.
        picker.findViewById<NumberPicker>(R.id.yearPicker).value = year
        picker.findViewById<NumberPicker>(R.id.monthPicker).value = month
        picker.findViewById<NumberPicker>(R.id.dayPicker).value = day
        picker.findViewById<View>(R.id.okButton).performClick()
        return name
    }

    /**
     * Renders HTML the same way the screens do, so expected text compares equal to a TextView's
     * text; a null string fails at !!.
     */
    private fun html(s: String?) = HtmlCompat.fromHtml(s!!, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

    /** Runs a speech callback on a thread of its own, as the engine does, then the main looper; nothing may throw. */
    private fun onEngineThread(call: () -> Unit) {
        // TestHost.onEngineThread gives back whatever the call threw, or null; idle then runs
        // anything the callback posted to the main thread.
        val thrown = TestHost.onEngineThread(call)
        idle()
        assertNull(thrown)
    }

    @Test
    fun theGridListsTheSignsAndATapStoresTheSignAndOpensItsLoader() {
        val rv = signScreen().binding.rvZodiacSign
        // The grid holds one item for each loaded sign.
        assertEquals(signs.size, rv.adapter!!.itemCount)
        // Position 4 must be Leo, which holds only while the list keeps its order.
        val leo = rv.findViewHolderForAdapterPosition(4)!!.itemView
        assertEquals("Leo", leo.findViewById<TextView>(R.id.zodiacText).text.toString())
        leo.performClick()
        // The tap writes both preference keys before it starts the loader; comparing pairs checks
        // both keys in one assertion.
        assertEquals("Leo" to 23, prefs.getString("discover_sign", "") to prefs.getInt("dob_an_day", 0))
        val loader = started(DiscoverLoaderActivity::class.java)
        assertEquals("item" to "DiscoverZodiacSign", loader.getStringExtra("type") to loader.getStringExtra("zodiac_sign_array"))
    }

    @Test
    fun nameAndBirthDateAreBothNeededBeforeTheLoader() {
        signScreen().binding.btnNext.performClick()
        val name = open(DiscoverNameActivity::class.java)
        // With both fields empty, the name is checked first; the birth date is checked only after
        // a name is entered.
        name.binding.nextButton.performClick()
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast())
        name.binding.nameEdit.setText("Maya")
        name.binding.nextButton.performClick()
        assertEquals("Please select your date of birth", ShadowToast.getTextOfLatestToast())

        // Uses a new sign and name screen, so nothing from the screen above carries over.
        val dated = nameScreen(5, 0, 1990)
        // Month 0 from the picker is shown as 1, so 5, 0, 1990 reads "5-1-1990".
        assertEquals("5-1-1990", dated.binding.dobText.text.toString())
        dated.binding.nameEdit.setText("Maya")
        dated.binding.nextButton.performClick()
        assertEquals("custom", started(DiscoverLoaderActivity::class.java).getStringExtra("type"))
        assertEquals("Maya", prefs.getString("pref_key_my_name", ""))
        // The name screen finishes itself once it has started the loader.
        assertTrue(dated.isFinishing)
    }

    @Test
    fun theBirthDatePickerEndsAtThisYear() {
        signScreen().binding.btnNext.performClick()
        val name = open(DiscoverNameActivity::class.java)
        name.binding.dobText.performClick()
        idle()
        val picker = (name.supportFragmentManager.findFragmentByTag("DATE_PICKER_TAG") as DialogFragment).requireView()
        // The year picker's upper bound follows the device calendar, so this assertion holds in
        // any year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.findViewById<NumberPicker>(R.id.yearPicker).maxValue)
    }

    @Test
    fun theLoaderShowsTheSignThenOpensTheResultAfterFourSeconds() {
        val loader = tapSign("Leo")
        assertEquals("Leo Horoscope", loader.binding.signTitle.text.toString())
        assertTrue(loader.binding.signImage.getTag(R.id.glide_custom_view_target_tag).toString().contains("zodiac_leo.png"))
        // At 3900 ms nothing has started yet; 100 ms later it has, which places the loader's delay
        // in (3900, 4000] ms.
        idle(3900)
        assertNull(shadowOf(app).peekNextStartedActivity())
        idle(100)
        assertEquals("item", started(DiscoverResultActivity::class.java).getStringExtra("type"))
        assertTrue(loader.isFinishing)

        // A loader opened with type "custom" shows a generic title in place of the sign's name.
        val custom = open(DiscoverLoaderActivity::class.java, Intent(app, DiscoverLoaderActivity::class.java)
            .putExtra("zodiac_sign_array", "DiscoverZodiacSign").putExtra("type", "custom"))
        assertEquals("Your Sign", custom.binding.signTitle.text.toString())
    }

    @Test
    fun theResultShowsThePickedSignSpeaksItAndItsCardsOpenTheOtherModules() {
        // A Robolectric flag read by the shadow engine's synthesizeToFile; it is set before the
        // speak tap and cleared after it.
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true")
        tapSign("Leo")
        idle(4000)
        val result = open(DiscoverResultActivity::class.java)
        val b = result.binding
        val leo = signs.first { it.zodiac == "Leo" }
        // The exact title, with two spaces, is compared as the screen builds it.
        assertEquals("Leo  Zodiac", b.toolbar.titleText.text.toString())
        assertEquals(html(leo.detail), b.detailText.text.toString())
        // The "item" type shows the single-sign layout and hides the pager.
        assertEquals(View.VISIBLE to View.GONE, b.itemLayout.visibility to b.pagerLayout.visibility)

        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The shadow engine never calls onInit by itself, so the test reports a successful start.
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        b.toolbar.speakButton.performClick()
        System.clearProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression")
        // The engine receives the rendered detail text; trim drops the whitespace around it.
        assertEquals(html(leo.detail), engine.lastSynthesizeToFileText.trim())
        // "speakTts" is the utterance id the screen passes; idle() then commits the info dialog.
        engine.utteranceProgressListener.onDone("speakTts")
        idle()
        assertTrue(result.supportFragmentManager.findFragmentByTag(InfoDialogFragment.TAG) is InfoDialogFragment)

        b.moreFeatures.soulmateCard.performClick()
        started(SoulCompInfoActivity::class.java)
        b.moreFeatures.secretCrushButton.performClick()
        // The secret crush card passes a deck count of 3.
        assertEquals(3, started(SecretCrushInfoActivity::class.java).getIntExtra("totalDeck", 0))
        b.moreFeatures.loveQuizCard.performClick()
        assertEquals("LoveQuiz", started(QuizInfoActivity::class.java).getStringExtra("r_array"))
    }

    @Test
    fun theSpeechEngineIsShutDownAndItsCallbacksFromItsThreadReachTheScreen() {
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true")
        tapSign("Leo")
        idle(4000)
        // The controller is kept so the test can drive pause, stop, restart and destroy later.
        val controller = Robolectric.buildActivity(DiscoverResultActivity::class.java, started(DiscoverResultActivity::class.java)).setup()
        val result = controller.get()
        val b = result.binding
        val first = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // A pause and resume must reuse the same engine and must not shut it down.
        controller.pause().resume()
        assertSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertFalse(shadowOf(first).isShutdown)
        var engine = shadowOf(first)
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)

        // A failed synthesis closes the loader.
        b.toolbar.speakButton.performClick()
        // A spinner covers the screen while synthesis runs.
        assertTrue(result.loadingDialog!!.isShowing)
        // The error arrives on another thread; once the main looper runs, the spinner is gone and
        // speak is enabled again.
        onEngineThread { engine.utteranceProgressListener.onError("speakTts") }
        assertFalse(result.loadingDialog!!.isShowing)
        assertTrue(b.toolbar.speakButton.isEnabled)

        b.toolbar.speakButton.performClick()
        onEngineThread { engine.utteranceProgressListener.onDone("speakTts") }
        assertFalse(result.loadingDialog!!.isShowing)
        val dialog = result.supportFragmentManager.findFragmentByTag(InfoDialogFragment.TAG) as DialogFragment
        // While the info dialog is up, speak stays disabled.
        assertFalse(b.toolbar.speakButton.isEnabled)
        dialog.dismiss()
        // 2 s of looper time pass before the next tap; SecretCrushTest finds the speak button
        // enabled again after that same interval.
        idle(2000)

        // Synthesis that ends after the user left opens the dialog on return.
        b.toolbar.speakButton.performClick()
        // The screen is stopped before synthesis finishes, so the done callback arrives while it
        // is not visible.
        controller.pause().stop()
        onEngineThread { engine.utteranceProgressListener.onDone("speakTts") }
        controller.restart().resume()
        idle()
        // The dialog exists once the screen has been restarted and resumed.
        assertTrue(result.supportFragmentManager.findFragmentByTag(InfoDialogFragment.TAG) is InfoDialogFragment)
        System.clearProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression")

        // The last engine is read again, so the shutdown check applies to whichever engine the
        // screen holds now.
        engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        controller.pause().stop().destroy()
        assertTrue(engine.isShutdown)
    }

    /** The sign found for a birth date given on the name screen: its title, text and pager page. */
    private fun signFor(day: Int, month: Int, year: Int): String {
        // Builds a new name screen with the date, then runs the custom path through the loader to
        // the result.
        val name = nameScreen(day, month, year)
        name.binding.nameEdit.setText("Maya")
        name.binding.nextButton.performClick()
        open(DiscoverLoaderActivity::class.java)
        idle(4000)
        val b = open(DiscoverResultActivity::class.java).binding
        // In the custom path the result pager is turned to the sign that was found, so its current
        // page indexes signs.
        val found = signs[b.viewPager.currentItem]
        assertEquals(html(found.detail), b.detailText.text.toString())
        return b.toolbar.titleText.text.toString()
    }

    @Test
    fun aBirthDateGivesTheSignWhoseBornRangeHoldsIt() {
        // With 0-based months: January 5 gives Capricorn, February 19 gives Pisces, and March 21
        // gives Aries.
        assertEquals("Capricorn Zodiac", signFor(5, 0, 1990))
        assertEquals("Pisces Zodiac", signFor(19, 1, 1990))
        assertEquals("Aries Zodiac", signFor(21, 2, 1990))
    }
}
