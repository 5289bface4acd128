/*
 * Robolectric tests cover the gratitude and love quizzes from the info screen, through the start
 * screen, the questions and the loader, to each result screen and its speech and back dialogs.
 * follow pops the Intent a given screen started and launches the next screen with it, and the 4 s
 * steps are passed by advancing the paused main looper. Answers are chosen by weight from the
 * application's question lists. Taps also write the chosen weight back into those shared lists.
 * For gratitude, resultNumber carries a band from 1 to 4; for love, it carries the raw total of
 * the weights. Further tests recreate screens, leave the loader early, and check that each result
 * screen keeps one speech engine until it is destroyed.
 */
package com.example.soulcompanion.gratitude_love_quiz

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper.getMainLooper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import base.BaseActivity
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.TestHost
import com.example.soulcompanion.activity.HomeActivity
import com.example.soulcompanion.gratitude_love_quiz.fragment.QuizQuestionFragment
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuizFlowTest {
    @Before
    fun setUp() = TestHost.loadData()

    private fun idle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Runs the looper once after setup, so work posted during start-up is done before the test
     * continues.
     */
    private fun <T : Activity> launch(c: Class<T>, i: Intent): T =
        Robolectric.buildActivity(c, i).setup().get().also { idle() }

    /** The screen `from` started last, launched with the Intent it was given. */
    private fun <T : Activity> follow(from: Activity, c: Class<T>): T {
        // nextStartedActivity pops the Intent, so each screen can be followed only once.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(c.name, next.component!!.className)
        return launch(c, next)
    }

    /**
     * The r_array extra chooses the quiz variant.
     */
    private fun info(quiz: String) = launch(QuizInfoActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), QuizInfoActivity::class.java).putExtra("r_array", quiz))

    /** QuizInfo -> Play -> QuizStart -> 4 s -> QuizQuestion. */
    private fun questions(quiz: String): QuizQuestionActivity {
        // Each call starts again at a fresh info screen and walks the whole chain.
        val info = info(quiz)
        info.findViewById<View>(R.id.btnPlayNow).performClick()
        val start = follow(info, QuizStartActivity::class.java)
        idle(4000)
        return follow(start, QuizQuestionActivity::class.java)
    }

    /**
     * ViewPager2's fragment adapter tags each page "f" plus its item id; here that id is the page
     * position, so this finds the current question's fragment.
     */
    private fun page(q: QuizQuestionActivity) =
        q.supportFragmentManager.findFragmentByTag("f${q.binding.viewPager.currentItem}") as QuizQuestionFragment

    /** Taps, on each page, the option of the given weight, then Result. */
    private fun answer(q: QuizQuestionActivity, weights: List<Int>): Intent {
        // A list of ten weights selects the gratitude questions and any other count selects the
        // love questions, which relies on the gratitude quiz having ten questions and the love
        // quiz a different number.
        val list = if (weights.size == 10) MyApplication.getInstance().gratitudeQuizList else MyApplication.getInstance().loveQuizList
        for (w in weights) {
            // Finds the option of weight w on the current question; if none exists, the index is
            // -1, no holder is found, and !! fails.
            val k = list[q.binding.viewPager.currentItem].answersArrayList.indexOfFirst { it.weightage == w }
            page(q).binding.optionsList.findViewHolderForAdapterPosition(k)!!.itemView.performClick()
            // 300 ms of looper time lets the pager move on before the next tap.
            idle(300)
        }
        // Result appears only after the last question is answered.
        assertEquals(View.VISIBLE, q.binding.btnResult.visibility)
        q.binding.btnResult.performClick()
        // Peeks rather than pops, so the started Intent stays queued.
        return shadowOf(q).peekNextStartedActivity()
    }

    @Test
    fun infoAndStartShowTheirVariantAndLeadToTheQuestions() {
        for ((quiz, text, title) in listOf(Triple("GratitudeQuiz", R.string.gratitudeQuizInfo, R.string.gratitude_quiz),
            Triple("LoveQuiz", R.string.loveQuizInfo, R.string.love_quiz))) {
            val info = info(quiz)
            // The info text is compared after the same HTML rendering, with flag 0 (legacy mode).
            assertEquals(HtmlCompat.fromHtml(info.getString(text), 0).toString(), info.findViewById<TextView>(R.id.tvInfo).text.toString())
            info.findViewById<View>(R.id.btnPlayNow).performClick()
            val start = follow(info, QuizStartActivity::class.java)
            val gratitude = quiz == "GratitudeQuiz"
            // For each variant, exactly one of the two content blocks is visible.
            assertEquals(gratitude, start.binding.gratitudeContent.visibility == View.VISIBLE)
            assertEquals(!gratitude, start.binding.defaultContent.visibility == View.VISIBLE)
            idle(4000)
            val q = follow(start, QuizQuestionActivity::class.java)
            assertEquals(q.getString(title), q.binding.toolbar.tvTitle.text.toString())
            // Its question fragments cannot be re-created: the screen does not turn.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, q.packageManager.getActivityInfo(q.componentName, 0).screenOrientation)
        }
    }

    @Test
    fun questionsAdvanceOnATapAndTheSecondSkipAsksToRestart() {
        val q = questions("LoveQuiz")
        val list = MyApplication.getInstance().loveQuizList
        assertEquals(list[0].title, page(q).binding.questionTitle.text.toString())
        // Option 2 of the first love question carries weight 3, which the tap writes into the
        // shared list.
        page(q).binding.optionsList.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle(300)
        assertEquals(1, q.binding.viewPager.currentItem)
        assertEquals(3, list[0].selectedGratitudeWeightage)
        // After one answer, the counter reads "2 question_of N", where N is the number of
        // questions.
        assertEquals("2 ${q.getString(R.string.question_of)} ${list.size}", q.binding.tvQuestionCount.text.toString())
        // The first skip moves on to page 2.
        page(q).binding.skipButton.performClick()
        assertEquals(2, q.binding.viewPager.currentItem)
        // A second skip stays on page 2 and opens a dialog; its reset option sends the pager back
        // to the first page.
        page(q).binding.skipButton.performClick()
        assertEquals(2, q.binding.viewPager.currentItem)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_reset).performClick()
        idle()
        assertEquals(0, q.binding.viewPager.currentItem)
        // Back asks for confirmation, and OK finishes the screen.
        q.onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_btn).performClick()
        assertTrue(q.isFinishing)
    }

    @Test
    fun gratitudeBandResultWayAndFinalSteps() {
        // Ten answers of weight 5 total 50, which falls in band 4.
        val loaderIntent = answer(questions("GratitudeQuiz"), List(10) { 5 })
        assertEquals(4, loaderIntent.getIntExtra("resultNumber", 0))
        val loader = launch(QuizLoaderActivity::class.java, loaderIntent)
        idle(4000)
        val result = follow(loader, GratitudeQuizResultActivity::class.java)
        // Band 4 shows its own title.
        assertEquals("Full of thanks", result.binding.tvResultTitle.text.toString())
        assertEquals(View.VISIBLE, result.binding.rlOne.visibility)
        assertEquals(View.INVISIBLE, result.binding.rlFour.visibility)
        result.binding.btnWayToGratitude.performClick()
        // 2 s of looper time pass before the way screen's start is read.
        idle(2000)
        val way = follow(result, WayToGratitudeActivity::class.java)
        assertEquals("Overflowing gratitude", way.binding.headerLayout.headingText.text.toString())
        assertTrue(way.binding.summaryText.text.startsWith("Your gratitude is strong"))
        way.binding.nextButton.performClick()
        val steps = follow(way, GratitudeFinalDetailsActivity::class.java)
        // The final details hold three steps, and the more-options bar shows only on the last one,
        // index 2.
        assertEquals(3, steps.binding.viewPager.adapter!!.itemCount)
        assertEquals(View.GONE, steps.binding.moreOptions.layoutMoreOptions.visibility)
        steps.binding.viewPager.setCurrentItem(2, false)
        idle()
        assertEquals(View.VISIBLE, steps.binding.moreOptions.layoutMoreOptions.visibility)
        steps.binding.moreOptions.btnLoveQuiz.performClick()
        // The love quiz button starts the info screen for the other variant.
        assertEquals("LoveQuiz", shadowOf(steps).nextStartedActivity.getStringExtra("r_array"))
    }

    @Test
    fun gratitudeBandEdges() {
        // Each pair maps a total to the band it should give; the edges show bands 1 to 14, 15 to
        // 28, 29 to 42, and 43 and up.
        val totals = mapOf(14 to 1, 15 to 2, 28 to 2, 29 to 3, 42 to 3, 43 to 4)
        // Each list reaches its total with ten weights; for example, 6×1 + 4×2 = 14 and 5×1 + 5×2
        // = 15.
        val answers = mapOf(14 to List(6) { 1 } + List(4) { 2 }, 15 to List(5) { 1 } + List(5) { 2 },
            28 to List(4) { 4 } + List(6) { 2 }, 29 to listOf(5, 4, 4, 4) + List(6) { 2 },
            42 to List(2) { 5 } + List(8) { 4 }, 43 to List(3) { 5 } + List(7) { 4 })
        for ((total, band) in totals) {
            // Checks that the list really sums to the total before the flow is run.
            assertEquals(total, answers.getValue(total).sum())
            assertEquals("total $total", band, answer(questions("GratitudeQuiz"), answers.getValue(total)).getIntExtra("resultNumber", 0))
        }
    }

    @Test
    fun loveTotalShowsItsRangeAndOffersTheOtherModules() {
        // Eight answers of weight 4 send the raw total 32, not a band.
        val loaderIntent = answer(questions("LoveQuiz"), List(8) { 4 })
        assertEquals(32, loaderIntent.getIntExtra("resultNumber", 0))
        val loader = launch(QuizLoaderActivity::class.java, loaderIntent)
        idle(4000)
        val result = follow(loader, LoveQuizResultActivity::class.java)
        // The four header letters together spell the range's word.
        assertEquals("DEEP", listOf(result.binding.tvHeader1, result.binding.tvHeader2, result.binding.tvHeader3, result.binding.tvHeader4).joinToString("") { it.text })
        // The description is checked by its opening only.
        assertTrue(result.binding.tvDescription.text.startsWith("Your love runs deep. You give"))
        assertEquals(View.VISIBLE, result.binding.moreOptions.layoutMoreOptions.visibility)
        result.binding.moreOptions.btnGratitudeQuiz.performClick()
        assertEquals("GratitudeQuiz", shadowOf(result).nextStartedActivity.getStringExtra("r_array"))
    }

    @Test
    fun loveRangeEdges() {
        // The result screen is launched straight from a total, with no answering. 13 and 14 to 19
        // begin with S, 20 to 25 with W, and 26 with D. tvHeader5 reads "T" only for 14 to 19, so
        // 13 gets an S without it.
        for ((total, first) in listOf(13 to "S", 14 to "S", 19 to "S", 20 to "W", 25 to "W", 26 to "D")) {
            val result = launch(LoveQuizResultActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), LoveQuizResultActivity::class.java).putExtra("resultNumber", total))
            assertEquals("total $total", first, result.binding.tvHeader1.text.toString())
            assertEquals("total $total", total in 14..19, result.binding.tvHeader5.text == "T")
        }
    }

    @Test
    fun speakAndCompletionDialog() {
        // The gratitude screen is opened directly with band 2.
        val intent = Intent(RuntimeEnvironment.getApplication(), GratitudeQuizResultActivity::class.java).putExtra("resultNumber", 2)
        val result = launch(GratitudeQuizResultActivity::class.java, intent)
        assertEquals(View.VISIBLE, result.binding.toolbar.ivSpeak.visibility)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The shadow engine reports this result for the next synthesizeToFile.
        tts.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true")
        result.binding.toolbar.ivSpeak.performClick()
        idle()
        // The spoken text is the band's heading, a newline, and the short result text.
        assertEquals("Finding your way\n" + result.binding.tvResultShort.text, tts.lastSynthesizeToFileText)
        assertNotNull(result.supportFragmentManager.findFragmentByTag(InfoDialogFragment.TAG))

        // Back opens a dialog; Retake starts again with readingArray set to the gratitude quiz.
        result.onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRetake).performClick()
        assertEquals("GratitudeQuiz", shadowOf(result).nextStartedActivity.getStringExtra("readingArray"))
        // A fresh screen is used for the Home path, because the first one has already started a
        // retake.
        val again = launch(GratitudeQuizResultActivity::class.java, intent)
        again.onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnHome).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        // Home starts HomeActivity and finishes the result screen.
        assertTrue(again.isFinishing)
    }

    @Test
    fun questionPagesSurviveTheScreenBeingRecreated() {
        val list = MyApplication.getInstance().loveQuizList
        val controller = Robolectric.buildActivity(QuizQuestionActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), QuizQuestionActivity::class.java).putExtra("readingArray", "LoveQuiz")).setup()
        idle()
        // After recreate, the fragment for page 0 must show the first question with its skip
        // button, and its options must still take taps.
        controller.recreate()
        idle()
        val q = controller.get()
        assertEquals(list[0].title, page(q).binding.questionTitle.text.toString())
        assertEquals(View.VISIBLE, page(q).binding.skipButton.visibility)
        page(q).binding.optionsList.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle(300)
        // The tap still writes weight 3 to the shared list and moves on to page 1.
        assertEquals(3, list[0].selectedGratitudeWeightage)
        assertEquals(1, q.binding.viewPager.currentItem)
    }

    @Test
    fun finalStepsSurviveTheScreenBeingRecreated() {
        // Launched with no extras at all.
        val controller = Robolectric.buildActivity(GratitudeFinalDetailsActivity::class.java).setup()
        idle()
        controller.recreate()
        idle()
        val steps = controller.get()
        // Page 0 of the recreated pager must be laid out with step number 1 and a non-empty title.
        val page = steps.supportFragmentManager.findFragmentByTag("f0")!!.requireView()
        assertEquals("${steps.getString(R.string.stepLabel)} 1", page.findViewById<TextView>(R.id.stepNumberText).text.toString())
        assertTrue(page.findViewById<TextView>(R.id.boxTitleText).text.isNotEmpty())
    }

    @Test
    fun loaderLeftWithinItsWaitOpensNothing() {
        val controller = Robolectric.buildActivity(QuizLoaderActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            QuizLoaderActivity::class.java).putExtra("readingArray", "LoveQuiz").putExtra("resultNumber", 20)).setup()
        // Back is pressed and the screen destroyed before its 4 s pass; after the looper runs past
        // that point, nothing has been started.
        controller.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        idle(4000)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    /**
     * Both result screens are checked the same way; speakButton casts to reach each one's own
     * binding.
     */
    private val resultScreens = listOf<Class<out BaseActivity>>(GratitudeQuizResultActivity::class.java, LoveQuizResultActivity::class.java)

    private fun speakButton(a: Activity): View =
        if (a is GratitudeQuizResultActivity) a.binding.toolbar.ivSpeak else (a as LoveQuizResultActivity).binding.toolbar.ivSpeak

    @Test
    fun resultScreensKeepOneSpeechEngineUntilDestroyed() {
        for (c in resultScreens) {
            // Each screen is opened with band or total 2 and destroyed at the end of its round.
            val controller = Robolectric.buildActivity(c, Intent(RuntimeEnvironment.getApplication(), c).putExtra("resultNumber", 2)).setup()
            val first = ShadowTextToSpeech.getLastTextToSpeechInstance()
            controller.pause().resume()
            // A pause and resume keep the same engine and leave it running; destroy shuts it down.
            assertSame("$c", first, ShadowTextToSpeech.getLastTextToSpeechInstance())
            assertFalse("$c", shadowOf(first).isShutdown)
            controller.pause().stop().destroy()
            assertTrue("$c", shadowOf(first).isShutdown)
        }
    }

    @Test
    fun resultScreensCloseTheProgressWhenSpeechFails() {
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true")
        for (c in resultScreens) {
            val result = launch(c, Intent(RuntimeEnvironment.getApplication(), c).putExtra("resultNumber", 2))
            val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
            tts.onInitListener.onInit(TextToSpeech.SUCCESS)
            // The shadow engine reports ERROR for the next synthesis.
            tts.simulateSynthesizeToFileResult(TextToSpeech.ERROR)
            speakButton(result).performClick()
            idle()
            // After the failure, the progress dialog, which is the latest dialog, is no longer
            // showing.
            assertFalse("$c", ShadowDialog.getLatestDialog().isShowing)
        }
    }

    @Test
    fun loveScoreInNoRangeSpeaksNothing() {
        val result = launch(LoveQuizResultActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LoveQuizResultActivity::class.java).putExtra("resultNumber", 40))
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        result.binding.toolbar.ivSpeak.performClick()
        // Even with a started engine, speak gives this toast.
        assertEquals("TextToSpeech Engine is not initialized", ShadowToast.getTextOfLatestToast())
    }
}
