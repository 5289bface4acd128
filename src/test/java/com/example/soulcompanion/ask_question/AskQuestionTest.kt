/*
 * Robolectric tests for the ask-question chain. The screens run in this order: info, a timed start
 * screen, the question screen with its dice roll, a video of the roll, the printed digit, and back
 * to the question screen until three digits are set. A loader and the answer screen come last.
 * DiceNumberHelper keeps the three digits in app preferences, one slot each, with 0 meaning empty.
 * setUp resets the slots, and some tests fill them directly to skip rolls. `started` takes the
 * Intent the application last started and checks its class, and `open` launches that Intent, so
 * extras such as "zodiac_array" are checked as they pass along the chain.
 */
package com.example.soulcompanion.ask_question

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.core.text.HtmlCompat
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.TestHost
import helper.DiceNumberHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.AppPrefs
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AskQuestionTest {
    /**
     * A getter, so every use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHost.loadData()
        // The app's preferences outlive a test, and with them the dice slots a test fills.
        DiceNumberHelper.resetNumbers(app)
    }

    /**
     * Moves the main looper's clock forward by ms and runs everything due by then.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * nextStartedActivity removes the Intent from the queue; if nothing was started, the `!!`
     * fails the test.
     */
    private fun started(cls: Class<*>): Intent =
        shadowOf(app).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    /**
     * Launches the screen with the very Intent it was started with, so its extras are the ones the
     * previous screen set.
     */
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, started(cls)).setup().get()

    /** A screen of the chain, started with the zodiac_array extra Home puts (its reading_array). */
    private fun <T : Activity> start(cls: Class<T>): T =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra("zodiac_array", "AskQuestionInfo")).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun infoShowsItsTextNextOpensStartAndBackCloses() {
        val info = start(AskInfoActivity::class.java)
        // Only the opening words of the info text are checked.
        assertTrue(info.binding.infoText.text.startsWith("Ask your question"))
        info.binding.nextButton.performClick()
        // Next passes "zodiac_array" on unchanged to the start screen and closes the info screen.
        assertEquals("AskQuestionInfo", started(AskStartActivity::class.java).getStringExtra("zodiac_array"))
        assertTrue(info.isFinishing)
        val again = start(AskInfoActivity::class.java)
        again.binding.toolbar.backButton.performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun startMovesOnAfterFourSecondsOrOnNextWithAllSlotsEmptied() {
        // Slot 1 is filled first, so the test can see the start screen empty it.
        DiceNumberHelper.saveNumber(app, 1, 3)
        val start = start(AskStartActivity::class.java)
        idle(3900)
        // peekNextStartedActivity leaves the queue untouched, so the Intent can still be taken by
        // started() below.
        assertNull(shadowOf(app).peekNextStartedActivity())
        idle(100)
        assertEquals("AskQuestionInfo", started(AskQuestionActivity::class.java).getStringExtra("zodiac_array"))
        // After moving on, every slot reads 0, so the user's next roll fills slot 1 again.
        assertEquals(listOf(0, 0, 0), (1..3).map { DiceNumberHelper.getNumber(app, it) })
        assertTrue(start.isFinishing)

        start(AskStartActivity::class.java).findViewById<View>(R.id.btnNext).performClick()
        started(AskQuestionActivity::class.java)
        // After Next is tapped, the timer must not start a second question screen when the 4000 ms
        // pass.
        idle(4000)
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun rollPlaysTheDigitsVideoAndFillsTheFirstEmptySlotWhenItEnds() {
        val question = start(AskQuestionActivity::class.java)
        assertEquals("Roll for the first number", question.text(R.id.btnRollDice))
        question.findViewById<View>(R.id.btnRollDice).performClick()
        val process = open(AskProcessActivity::class.java)
        val video = shadowOf(process.findViewById<VideoView>(R.id.videoView))
        // The slot stays empty while the video plays; it is filled only when playback completes.
        assertEquals(0, DiceNumberHelper.getNumber(app, 1))

        // Fires the completion callback as if the video had ended; the MediaPlayer passed in is
        // only there to meet the signature.
        video.onCompletionListener.onCompletion(MediaPlayer())
        val digit = DiceNumberHelper.getNumber(app, 1)
        val clips = listOf(R.raw.dice_one, R.raw.dice_two, R.raw.dice_three, R.raw.dice_four)
        // The clip shown matches the rolled digit, so the digit lies in 1 to 4; for example, digit
        // 3 maps to clips[2], which is dice_three.
        assertEquals("android.resource://${app.packageName}/${clips[digit - 1]}", video.videoURIString)
        val print = open(AskPrintNumberActivity::class.java)
        assertEquals("Your first number" to "$digit", print.text(R.id.tvNumberTitle) to print.text(R.id.tvNumber))

        print.findViewById<View>(R.id.btnNext).performClick()
        val next = open(AskQuestionActivity::class.java)
        // Back on the question screen, slot 1 shows the digit, slot 2 is still blank, and the
        // button asks for the second roll.
        assertEquals("$digit" to "", next.text(R.id.tvDigit1) to next.text(R.id.tvDigit2))
        assertEquals("Roll for the second number", next.text(R.id.btnRollDice))
    }

    @Test
    fun rollsKeepTheZodiacExtraThroughToTheLoader() {
        // With slots 1 and 2 set, one roll fills slot 3, after which Continue leads to the loader.
        DiceNumberHelper.saveNumber(app, 1, 3)
        DiceNumberHelper.saveNumber(app, 2, 1)
        start(AskQuestionActivity::class.java).findViewById<View>(R.id.btnRollDice).performClick()
        val process = open(AskProcessActivity::class.java)
        shadowOf(process.findViewById<VideoView>(R.id.videoView)).onCompletionListener.onCompletion(MediaPlayer())
        open(AskPrintNumberActivity::class.java).findViewById<View>(R.id.btnNext).performClick()
        open(AskQuestionActivity::class.java).findViewById<View>(R.id.btnContinue).performClick()
        // The loader receives the same array name under a different key, "z_array2".
        assertEquals("AskQuestionInfo", started(AskLoaderActivity::class.java).getStringExtra("z_array2"))
    }

    /** The screens [cls] opens when it is re-created (e.g. rotated) within its four-second wait. */
    private fun startedAfterRecreating(cls: Class<out Activity>): List<String> {
        // The activity is re-created before its 4000 ms wait ends; only the new instance may move
        // on.
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra("zodiac_array", "AskQuestionInfo")).setup().recreate()
        idle(4000)
        // Collects every start the application saw until the queue is empty.
        return generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()
    }

    @Test
    fun waitingScreensRecreatedWithinTheWaitMoveOnOnce() {
        // Each waiting screen, once re-created, starts its next screen exactly once: start leads
        // to question, and loader leads to answer.
        assertEquals(listOf(listOf(AskQuestionActivity::class.java.name), listOf(AskAnswerActivity::class.java.name)),
            listOf(startedAfterRecreating(AskStartActivity::class.java), startedAfterRecreating(AskLoaderActivity::class.java)))
    }

    @Test
    fun threeDigitsLeadThroughTheLoaderToTheirAnswer() {
        // Slots 1, 2 and 3 get 3, 1 and 4, which the question screen joins into the number 314.
        listOf(3, 1, 4).forEachIndexed { i, digit -> DiceNumberHelper.saveNumber(app, i + 1, digit) }
        val question = start(AskQuestionActivity::class.java)
        assertEquals("Your number is 314 - read your answer", question.text(R.id.tvZodiacNumber))
        question.findViewById<View>(R.id.btnContinue).performClick()
        open(AskLoaderActivity::class.java)
        idle(4000)
        val answer = open(AskAnswerActivity::class.java)
        // Lets work posted when the answer screen opens run before its text is read.
        idle(0)

        val entry = MyApplication.getInstance().askQuestionList.first { it.numbers == "314" }.answer!!
        // The stored answer holds a literal "$s", escaped in Kotlin as "\$s", which is replaced by
        // the number; it is then rendered from HTML, as the screen shows it.
        assertEquals(HtmlCompat.fromHtml(entry.replace("\$s", "314"), 0).toString(), answer.binding.answerView.text.toString())
        assertEquals(View.GONE, answer.binding.emptyText.visibility)
        answer.binding.askButton.performClick()
        idle(0)
        assertNotNull(answer.supportFragmentManager.findFragmentByTag("waitEnjoyBottomSheetDialog"))
        // Next starts the chain again at the start screen, still carrying "zodiac_array".
        answer.binding.nextButton.performClick()
        assertEquals("AskQuestionInfo", started(AskStartActivity::class.java).getStringExtra("zodiac_array"))
    }

    @Test
    fun aNumberWithNoEntryShowsTheEmptyText() {
        // Removes every entry for "222", so no answer can be found for that number.
        MyApplication.getInstance().askQuestionList.removeAll { it.numbers == "222" }
        AppPrefs.getInstance(app)!!.putString("pref_zodiac_no", "222")
        // No Intent is given; the screen takes the number from the "pref_zodiac_no" preference set
        // above.
        val answer = Robolectric.buildActivity(AskAnswerActivity::class.java).setup().get()
        idle(0)
        assertEquals(View.GONE to View.VISIBLE, answer.binding.answerLayout.visibility to answer.binding.emptyText.visibility)
    }
}
