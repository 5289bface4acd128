/*
 * Drives the zodiac compatibility flow under Robolectric, from the info screen through the loader
 * to the result screen. The helpers build on one another: info builds ZodiacInfoActivity with the
 * extra Home passes, and pick and date work its sign popup and date picker. loader then taps Next
 * and builds the started loader, and result waits out the loader's delay and builds the result
 * screen. Each step takes the next intent from the application's started-activity queue, so
 * intents must be consumed in the order they were started. The tests check the texts, images,
 * speech and cards on the result screen, the lifecycle of the speech engine and callbacks arriving
 * from another thread, the lookup of reversed pairs and birth dates, and the no-entry layout.
 */
package com.example.soulcompanion.zodiac

import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.View.MeasureSpec
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import utils.AppPrefs
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ZodiacTest {
    /**
     * These are getters, not stored values, so each use reads the current application and its
     * AppPrefs instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = AppPrefs.getInstance(app)!!

    /**
     * Runs before every test, ahead of any activity being built.
     */
    @Before
    fun setUp() = TestHost.loadData()

    /**
     * idleFor advances the main looper's clock by ms and runs what falls due; with 0 it runs only
     * what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * nextStartedActivity removes the intent from the queue, so each start can be taken once. The
     * assert fails if the next start is of another class.
     */
    private fun started(cls: Class<*>): Intent =
        shadowOf(app).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    /** ZodiacInfo as Home starts it: zodiac_sign_array = its reading_array. */
    private fun info() = Robolectric.buildActivity(ZodiacInfoActivity::class.java,
        Intent(app, ZodiacInfoActivity::class.java).putExtra("zodiac_sign_array", "DiscoverZodiacSign")).setup().get()

    /** Opens the field's popup and taps the sign in it, once the list has been read. */
    private fun pick(info: ZodiacInfoActivity, field: TextView, sign: String) {
        // The click opens info.popupWindow. The loop then sleeps and drains the main looper for up
        // to five seconds, until the adapter holds at least 12 signs.
        field.performClick()
        val rv = info.popupWindow!!.contentView.findViewById<RecyclerView>(R.id.recyclerView)
        val end = System.currentTimeMillis() + 5000
        while (rv.adapter!!.itemCount < 12 && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
        // A RecyclerView is not laid out on its own in a test. Measuring it 400 wide and up to
        // 3000 high, then laying it out, creates the view holders that
        // findViewHolderForAdapterPosition returns.
        rv.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.AT_MOST))
        rv.layout(0, 0, 400, rv.measuredHeight)
        // The tapped row is the sign's index in zodiacSignList, so this relies on the adapter
        // listing signs in that list's order.
        val position = MyApplication.getInstance().zodiacSignList.indexOfFirst { it.zodiac == sign }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs whatever the tap posts within the next 150 ms.
        idle(150)
    }

    /** A date chosen in the picker the field opens (month 0-based). */
    private fun date(info: ZodiacInfoActivity, field: TextView, day: Int, month: Int, year: Int) {
        field.performClick()
        idle()
        // The picker is the last DialogFragment added. Month is 0-based, so day 5, month 0, year
        // 1990 shows as 5-1-1990 in the field.
        val picker = info.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
        picker.findViewById<NumberPicker>(R.id.yearPicker).value = year
        picker.findViewById<NumberPicker>(R.id.monthPicker).value = month
        picker.findViewById<NumberPicker>(R.id.dayPicker).value = day
        picker.findViewById<View>(R.id.okButton).performClick()
    }

    /** The loader after picking both signs (and your and your soulmate's birth dates) and tapping Next. */
    private fun loader(you: String, soulmate: String, dob: IntArray? = null, soulmateDob: IntArray? = null): ZodiacLoaderActivity {
        val info = info()
        pick(info, info.binding.zodiacYouText, you)
        pick(info, info.binding.zodiacSoulmateText, soulmate)
        if (dob != null) date(info, info.binding.dobYouText, dob[0], dob[1], dob[2])
        if (soulmateDob != null) date(info, info.binding.dobSoulmateText, soulmateDob[0], soulmateDob[1], soulmateDob[2])
        // Next is tapped only after both signs and any given dates are set. The loader is built
        // from the intent info started, so it gets the same extras.
        info.binding.nextButton.performClick()
        return Robolectric.buildActivity(ZodiacLoaderActivity::class.java, started(ZodiacLoaderActivity::class.java)).setup().get()
    }

    private fun result(you: String, soulmate: String, dob: IntArray? = null, soulmateDob: IntArray? = null): ZodiacResultActivity {
        loader(you, soulmate, dob, soulmateDob)
        // 4000 ms covers the loader's delay before it starts the result screen (see
        // theLoaderOpensTheResultAfterFourSeconds).
        idle(4000)
        return Robolectric.buildActivity(ZodiacResultActivity::class.java, started(ZodiacResultActivity::class.java)).setup().get()
            .also { idle() }
    }

    /**
     * first throws if the pair has no entry, so a missing pair fails the test instead of being
     * compared against nothing.
     */
    private fun entry(pair: String) = MyApplication.getInstance().getZodiacResultList().first { it.zodiacName == pair }

    /**
     * Descriptions are compared as rendered HTML text; flag 0 is legacy mode.
     */
    private fun html(s: String) = HtmlCompat.fromHtml(s, 0).toString()

    /** Runs a speech callback on a thread of its own, as the engine does, then the main looper; nothing may throw. */
    private fun onEngineThread(call: () -> Unit) {
        // TestHost.onEngineThread hands back whatever the call threw. idle runs what the call
        // posted to the main looper before the null check.
        val thrown = TestHost.onEngineThread(call)
        idle()
        assertNull(thrown)
    }

    private fun ZodiacResultActivity.shown() = binding.run {
        // The texts come in the order first name, second name, percentage, short description,
        // matching the lists the tests expect.
        listOf(firstZodiacName, secondZodiacName, percentageText, shortDescText).map { it.text.toString() }
    }

    @Test
    fun bothSignsComeFromThePopupAndTheDatesFromThePicker() {
        val info = info()
        // With no sign chosen, Next only shows a toast naming the missing choice.
        info.binding.nextButton.performClick()
        assertEquals("Choose your zodiac name", ShadowToast.getTextOfLatestToast())
        pick(info, info.binding.zodiacYouText, "Aries")
        assertEquals("Aries", info.binding.zodiacYouText.text.toString())
        // Next stays disabled while the soulmate sign is unset.
        assertFalse(info.binding.nextButton.isEnabled)
        pick(info, info.binding.zodiacSoulmateText, "Leo")
        // For this sign, the same value lands in both the name key and its display-name key.
        assertEquals("Leo" to "Leo", prefs.getString("key_name_soulmate", "") to prefs.getString("key_name_soulmate2", ""))
        assertTrue(info.binding.nextButton.isEnabled)
        date(info, info.binding.dobSoulmateText, 5, 0, 1990)
        assertEquals("5-1-1990", info.binding.dobSoulmateText.text.toString())
        info.binding.nextButton.performClick()
        started(ZodiacLoaderActivity::class.java)
        // Only the soulmate's date was picked, so key_dob_you stays empty. The info screen
        // finishes once it starts the loader.
        assertEquals("5-1-1990" to "", prefs.getString("key_dob_soulmate", "") to prefs.getString("key_dob_you", ""))
        assertTrue(info.isFinishing)
    }

    @Test
    fun bothBirthDatePickersEndAtThisYear() {
        val info = info()
        for (field in listOf(info.binding.dobYouText, info.binding.dobSoulmateText)) {
            field.performClick()
            idle()
            val picker = info.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
            // Each picker's last year is compared with the calendar year at the time the test
            // runs.
            assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.findViewById<NumberPicker>(R.id.yearPicker).maxValue)
        }
    }

    @Test
    fun theLoaderOpensTheResultAfterFourSeconds() {
        val loader = loader("Aries", "Leo")
        // At 3900 ms nothing has started; 100 ms more reaches 4000, and the result screen is
        // started while the loader finishes.
        idle(3900)
        assertNull(shadowOf(app).peekNextStartedActivity())
        idle(100)
        started(ZodiacResultActivity::class.java)
        assertTrue(loader.isFinishing)
    }

    @Test
    fun theResultShowsThePairsEntryImagesSpeechAndCards() {
        // Set before the result screen creates its speech engine, and cleared once the synthesis
        // call has been made.
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true")
        val result = result("Aries", "Leo")
        val e = entry("Aries vs Leo")
        assertEquals(listOf("Aries", "Leo", e.percentage, html(e.shortdesc)), result.shown())
        assertEquals(html(e.longdesc), result.binding.longDescText.text.toString())
        assertTrue(result.binding.firstZodiacImage.getTag(R.id.glide_custom_view_target_tag).toString().contains("zodiac_aries.png"))
        assertTrue(result.binding.secondZodiacImage.getTag(R.id.glide_custom_view_target_tag).toString().contains("zodiac_leo.png"))

        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The shadow does not call onInit itself, so the test reports success to the screen's
        // listener before Speak is tapped.
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        result.binding.toolbar.speakButton.performClick()
        System.clearProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression")
        // The spoken text is the short description followed by the long one, raw HTML included,
        // passed to synthesizeToFile.
        assertEquals(e.shortdesc + e.longdesc, engine.lastSynthesizeToFileText)
        // A done callback for the utterance id speakTts opens InfoDialogFragment under its TAG.
        engine.utteranceProgressListener.onDone("speakTts")
        idle()
        assertTrue(result.supportFragmentManager.findFragmentByTag(InfoDialogFragment.TAG) is InfoDialogFragment)

        val cards = result.binding.otherFeatures
        cards.soulmateButton.performClick()
        started(SoulCompInfoActivity::class.java)
        cards.secretCrushCard.performClick()
        // The secret-crush card passes a totalDeck of 3, and the gratitude card passes r_array
        // GratitudeQuiz.
        assertEquals(3, started(SecretCrushInfoActivity::class.java).getIntExtra("totalDeck", 0))
        cards.gratitudeQuizButton.performClick()
        assertEquals("GratitudeQuiz", started(QuizInfoActivity::class.java).getStringExtra("r_array"))
    }

    @Test
    fun theSpeechEngineIsShutDownAndItsCallbacksFromItsThreadReachTheScreen() {
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true")
        loader("Aries", "Leo")
        idle(4000)
        val controller = Robolectric.buildActivity(ZodiacResultActivity::class.java, started(ZodiacResultActivity::class.java)).setup()
        idle()
        val result = controller.get()
        val b = result.binding
        val first = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Pausing and resuming keeps the same engine: no new instance is created and the first is
        // not shut down.
        controller.pause().resume()
        assertSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertFalse(shadowOf(first).isShutdown)
        var engine = shadowOf(first)
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)

        // A failed synthesis closes the loader.
        b.toolbar.speakButton.performClick()
        // Tapping Speak shows a loading dialog, the latest one ShadowDialog knows.
        val loader = ShadowDialog.getLatestDialog()
        assertTrue(loader.isShowing)
        // An error on the engine's thread must still reach the screen: the loader closes and Speak
        // is enabled again.
        onEngineThread { engine.utteranceProgressListener.onError("speakTts") }
        assertFalse(loader.isShowing)
        assertTrue(b.toolbar.speakButton.isEnabled)

        b.toolbar.speakButton.performClick()
        onEngineThread { engine.utteranceProgressListener.onDone("speakTts") }
        assertFalse(loader.isShowing)
        val dialog = result.supportFragmentManager.findFragmentByTag(InfoDialogFragment.TAG) as DialogFragment
        // After success, Speak stays disabled while the dialog is up.
        assertFalse(b.toolbar.speakButton.isEnabled)
        dialog.dismiss()
        // Runs what the dismissal posts within two seconds, before the next round.
        idle(2000)

        // Synthesis that ends after the user left opens the dialog on return.
        b.toolbar.speakButton.performClick()
        // The done callback arrives while the screen is stopped; the dialog must show after
        // restart and resume.
        controller.pause().stop()
        onEngineThread { engine.utteranceProgressListener.onDone("speakTts") }
        controller.restart().resume()
        idle()
        assertTrue(result.supportFragmentManager.findFragmentByTag(InfoDialogFragment.TAG) is InfoDialogFragment)
        System.clearProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression")

        // The engine is read again so the check covers the current instance; destroying the screen
        // must shut it down.
        engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        controller.pause().stop().destroy()
        assertTrue(engine.isShutdown)
    }

    @Test
    fun theReversedPairIsFoundWithYourSignFirst() {
        // Leo then Aries finds the Aries vs Leo entry, but the names and the first image follow
        // your sign first.
        val result = result("Leo", "Aries")
        val e = entry("Aries vs Leo")
        assertEquals(listOf("Leo", "Aries", e.percentage, html(e.shortdesc)), result.shown())
        assertTrue(result.binding.firstZodiacImage.getTag(R.id.glide_custom_view_target_tag).toString().contains("zodiac_leo.png"))
    }

    @Test
    fun theReversedPairShowsBothDisplayNamesAndTheImagesOfTheirSigns() {
        // The prefs are set directly and the screen is built without an intent. The keys ending in
        // 2 supply the shown names, while the images follow the plain sign keys.
        prefs.putString("key_name_you", "Leo")
        prefs.putString("key_name_you2", "सिंह")
        prefs.putString("key_name_soulmate", "Aries")
        prefs.putString("key_name_soulmate2", "मेष")
        val result = Robolectric.buildActivity(ZodiacResultActivity::class.java).setup().get()
        idle()
        val e = entry("Aries vs Leo")
        assertEquals(listOf("सिंह", "मेष", e.percentage, html(e.shortdesc)), result.shown())
        assertTrue(result.binding.firstZodiacImage.getTag(R.id.glide_custom_view_target_tag).toString().contains("zodiac_leo.png"))
        assertTrue(result.binding.secondZodiacImage.getTag(R.id.glide_custom_view_target_tag).toString().contains("zodiac_aries.png"))
    }

    @Test
    fun yourBirthDateWithYourSoulmatesDateOrSignPicksTheirPair() {
        // No soulmate date: the picked sign is the soulmate's.
        val e = entry("Leo vs Capricorn")
        // Your date, 5 January 1990, replaces the picked Aries with Capricorn, so the Leo vs
        // Capricorn entry is shown with your sign first.
        assertEquals(listOf("Capricorn", "Leo", e.percentage, html(e.shortdesc)),
            result("Aries", "Leo", intArrayOf(5, 0, 1990)).shown())
        val cancer = entry("Cancer vs Capricorn")
        // A soulmate date of 15 July 1992 also replaces the picked Leo with Cancer.
        assertEquals(listOf("Capricorn", "Cancer", cancer.percentage, html(cancer.shortdesc)),
            result("Aries", "Leo", intArrayOf(5, 0, 1990), intArrayOf(15, 6, 1992)).shown())
        // Dates replace both picked Aries signs: 25 July gives Leo and 5 January gives Capricorn.
        // The same entry is found, shown with your sign first.
        assertEquals(listOf("Leo", "Capricorn", e.percentage, html(e.shortdesc)),
            result("Aries", "Aries", intArrayOf(25, 6, 1990), intArrayOf(5, 0, 1992)).shown())
    }

    @Test
    fun aPairWithNoEntryShowsTheNoResultLayout() {
        // Ophiuchus with Leo has no entry, so the result layout is gone, the no-result layout is
        // visible and the speak button is hidden.
        prefs.putString("key_name_you", "Ophiuchus")
        prefs.putString("key_name_soulmate", "Leo")
        val b = Robolectric.buildActivity(ZodiacResultActivity::class.java).setup().get().binding
        idle()
        assertEquals(View.GONE to View.VISIBLE, b.resultLayout.visibility to b.noResultLayout.visibility)
        assertEquals(View.GONE, b.toolbar.speakButton.visibility)
    }
}
