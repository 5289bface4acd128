/*
 * Walks the Soul Companion screens under Robolectric, with TestHost.loadData run before every
 * test. The system does not launch screens here. started pops the next intent the application
 * recorded and checks its target, and open builds that activity from it, so each hop is opened in
 * order by hand. idle advances the main looper on a virtual clock, so the 4 s processing and
 * loader waits pass at once. tap finds the pager's current page and clicks an answer or Skip. The
 * tests cover stage counters, checkpoint results, the final reading with its links to other
 * modules, and the reading's speech engine.
 */
package com.example.soulcompanion.soulcompanion

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.TestHost
import com.example.soulcompanion.gratitude_love_quiz.QuizInfoActivity
import com.example.soulcompanion.secretcrush.SecretCrushInfoActivity
import databinding.ItemSoulCompQuestionBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SoulCompanionTest {
    @Before
    fun setUp() = TestHost.loadData()

    /**
     * idleFor runs every task due within ms of virtual time, with no real waiting.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The latest started screen's intent, checked to open [cls]. */
    private fun started(cls: Class<*>): Intent =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready when it
     * is returned.
     */
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, started(cls)).setup().get()

    /** Home's way in: the info screen, Continue, then the processing screen's 4 s. */
    private fun openQuiz(): SoulCompQuizActivity {
        Robolectric.buildActivity(SoulCompInfoActivity::class.java).setup().get().binding.continueButton.performClick()
        open(SoulCompProcessActivity::class.java)
        idle(4000)
        // Opening the quiz only works once the 4 s have elapsed and the processing screen has
        // started it.
        return open(SoulCompQuizActivity::class.java)
    }

    /** Taps answer [index] (5 = Skip) on the quiz's current page. */
    private fun tap(quiz: SoulCompQuizActivity, index: Int) {
        val pager = quiz.binding.viewPager
        // The pager's first child is its internal RecyclerView; the holder at currentItem is the
        // page on screen, and the !! fails the test if it is not bound yet.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        val views = ItemSoulCompQuestionBinding.bind(page)
        (if (index == 5) views.skipButton else views.answersContainer.getChildAt(index)).performClick()
        // The 150 ms let delayed work after a click run, such as the move to the next page.
        idle(150)
    }

    private fun text(view: TextView) = view.text.toString()

    @Test
    fun infoShowsItsTextAndLeadsThroughProcessingToTheQuiz() {
        val info = Robolectric.buildActivity(SoulCompInfoActivity::class.java).setup().get()
        assertTrue(text(info.binding.infoTextView).startsWith("Soul Companion"))
        info.binding.continueButton.performClick()
        assertTrue(info.isFinishing)
        val process = open(SoulCompProcessActivity::class.java)
        // At 3.9 s nothing has been started; 100 ms later the quiz is started, which places the
        // delay between 3.9 s and 4 s.
        idle(3900)
        assertEquals(null, shadowOf(process).nextStartedActivity)
        idle(100)
        open(SoulCompQuizActivity::class.java)
        assertTrue(process.isFinishing)
    }

    @Test
    fun processingRecreatedWithinItsWaitOpensTheQuizOnce() {
        val app = RuntimeEnvironment.getApplication()
        // Recreated in the middle of its wait. generateSequence drains every started intent until
        // none remain, so a second start would show up in the list.
        Robolectric.buildActivity(SoulCompProcessActivity::class.java).setup().recreate()
        idle(4000)
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()
        assertEquals(listOf(SoulCompQuizActivity::class.java.name), started)
    }

    @Test
    fun quizAnswersSkipsAndResets() {
        val quiz = openQuiz()
        val b = quiz.binding
        assertEquals("1 of 30" to "Stage 1", text(b.questionCountText) to text(b.levelText))
        tap(quiz, 2)
        assertEquals("2 of 30", text(b.questionCountText))
        // Tapping index 2 stores selectedOption 3, one higher than the child index.
        assertEquals(3, MyApplication.getInstance().getSoulCompanionQuestions()[0].selectedOption)
        // Equals 2 of 30 as a percent: 2 × 100 / 30 ≈ 6.67.
        assertEquals(200f / 30, b.progressBar.progress, 0.01f)
        assertEquals(View.VISIBLE, b.navBar.resumeButton.visibility)
        tap(quiz, 5)
        tap(quiz, 5)
        // After two skips a dialog is showing; its Yes button returns the quiz to question 1 and
        // hides resume.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
        assertEquals("1 of 30", text(b.questionCountText))
        assertEquals(View.GONE, b.navBar.resumeButton.visibility)
        quiz.onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCancel).performClick()
        assertFalse(quiz.isFinishing)
        quiz.onBackPressedDispatcher.onBackPressed()
        // Back opens a dialog: Cancel keeps the quiz open, Reset finishes it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnReset).performClick()
        assertTrue(quiz.isFinishing)
    }

    @Test
    fun checkpointShowsTopAndSecondElementThenTheReading() {
        val quiz = openQuiz()
        // Three taps on option 0 and two on option 1 reach the first checkpoint: 3/5 = 60% and 2/5
        // = 40%.
        listOf(0, 0, 0, 1, 1).forEach { tap(quiz, it) }
        val element = open(ElementResultActivity::class.java)
        assertEquals("Stage 1 Result", text(element.binding.header.titleText))
        assertEquals("Fire (60%)" to "Earth (40%)", text(element.binding.firstElementText) to text(element.binding.secondElementText))
        element.binding.finishButton.performClick()
        assertTrue(element.isFinishing)
        element.binding.continueButton.performClick()
        open(PartialLoaderActivity::class.java)
        idle(4000)
        val reading = open(PartialResultActivity::class.java)
        assertTrue(text(reading.binding.descriptionText).startsWith("Fire leads your heart"))
        assertEquals("Aries", text(reading.binding.zodiacFirstText))
        reading.binding.revealButton.performClick()
        reading.binding.nextButton.performClick()
        assertTrue(reading.isFinishing)
        // The quiz stays open under the partial reading, so answering can carry on.
        assertFalse(quiz.isFinishing)
    }

    @Test
    fun lastAnswerGivesTheFinalReadingWhoseCardsOpenOtherModules() {
        val quiz = openQuiz()
        // Thirty taps on option 3 answer every question, which ends the quiz.
        repeat(30) { tap(quiz, 3) }
        idle(100)
        assertTrue(quiz.isFinishing)
        assertEquals("Preparing your final reading…", text(open(PartialLoaderActivity::class.java).binding.loadingText))
        idle(4000)
        val reading = open(PartialResultActivity::class.java)
        val b = reading.binding
        assertEquals(listOf("Cancer", "Scorpio", " Pisces"), listOf(b.zodiacFirstText, b.zodiacSecondText, b.zodiacThirdText).map { text(it) })
        assertEquals(View.VISIBLE, b.toolbar.speakButton.visibility)
        b.revealButton.performClick()
        // The text is picked from reading "4"'s list, so the test only checks that it is one of
        // them.
        val descs = MyApplication.getInstance().readingsList.first { it.id == "4" }.readingArrayList.map { it.desc }
        assertTrue(text(b.descriptionText) in descs)
        b.suggestions.gratitudeCard.performClick()
        assertEquals("GratitudeQuiz", started(QuizInfoActivity::class.java).getStringExtra("r_array"))
        b.suggestions.secretBanner.performClick()
        assertEquals(3, started(SecretCrushInfoActivity::class.java).getIntExtra("totalDeck", 0))
        assertEquals("Finish", text(b.nextButton))
        b.nextButton.performClick()
        // Finish leads back to a new quiz.
        started(SoulCompQuizActivity::class.java)
    }

    @Test
    fun overtakenLeaderBecomesSecond() {
        val quiz = openQuiz()
        listOf(0, 0, 1, 1, 1).forEach { tap(quiz, it) }
        val result = started(ElementResultActivity::class.java)
        // Option 0 leads 2 to 0, then option 1 reaches 3 of 5. Its value 2 (index plus one)
        // becomes first at 60%, and option 0's value 1 drops to second at 40%.
        assertEquals(listOf(2, 60, 1, 40), listOf("weightageHigh", "percentageFirst", "weightageSecondHigh", "percentageSecond").map { result.getIntExtra(it, -1) })
    }

    @Test
    fun stagesFollowTheCheckpoints() {
        val quiz = openQuiz()
        repeat(5) { tap(quiz, 3) }
        // Checkpoint after question 5 reports stage 1 and moves the label to Stage 2.
        assertEquals(1, started(ElementResultActivity::class.java).getIntExtra("playedStage", 0))
        assertEquals("Stage 2", text(quiz.binding.levelText))
        repeat(11) { tap(quiz, 3) }
        val result = started(ElementResultActivity::class.java)
        // Eleven more taps, sixteen in all, reach the next checkpoint. Every answer was option 3,
        // so the top value is 4 and the second is 0.
        assertEquals(listOf(2, 4, 0), listOf("playedStage", "weightageHigh", "weightageSecondHigh").map { result.getIntExtra(it, -1) })
        assertEquals("Stage 3", text(quiz.binding.levelText))
    }

    @Test
    fun readingKeepsOneSpeechEngineUntilDestroyed() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(PartialResultActivity::class.java, Intent(app, PartialResultActivity::class.java).putExtra("Id", 4)).setup()
        val first = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // A pause and resume must reuse the engine built in setup rather than build or shut one.
        controller.pause().resume()
        assertSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertFalse(shadowOf(first).isShutdown)
        controller.pause().stop().destroy()
        assertTrue(shadowOf(first).isShutdown)
    }

    @Test
    fun readingClosesTheProgressWhenSpeechFails() {
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true")
        val app = RuntimeEnvironment.getApplication()
        val reading = Robolectric.buildActivity(PartialResultActivity::class.java, Intent(app, PartialResultActivity::class.java).putExtra("Id", 4)).setup().get()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Reports a successful init, then makes the next file synthesis return ERROR.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        tts.simulateSynthesizeToFileResult(TextToSpeech.ERROR)
        reading.binding.toolbar.speakButton.performClick()
        idle(0)
        // After the failed synthesis and one looper pass, the progress dialog must be closed, not
        // left spinning.
        assertFalse(reading.loadingDialog!!.isShowing)
    }
}
