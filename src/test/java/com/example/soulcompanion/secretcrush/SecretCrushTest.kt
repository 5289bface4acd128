/*
 * Robolectric tests walk the secret crush chain: info, start and decks, then card list, card
 * detail, process and quiz, then the find loader and zodiac result, then hair, eyes, look and
 * personality detail. Each helper builds on the one before and follows the Intent its screen
 * started, so late helpers such as look() replay the whole chain. The card list and look screens
 * fill in their content off the main thread, so settle mixes real sleeps with looper time. The
 * quiz helpers read and change the application's shared question list. The speech tests share
 * speakOnEngineThread and enginesShutDown across the zodiac, look and personality screens.
 */
package com.example.soulcompanion.secretcrush

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper.getMainLooper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.TestHost
import com.example.soulcompanion.gratitude_love_quiz.QuizInfoActivity
import com.example.soulcompanion.soulcompanion.SoulCompInfoActivity
import com.google.gson.Gson
import dialogs.InfoDialogFragment
import org.json.JSONObject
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import utils.AppPrefs
import utils.LoadingDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SecretCrushTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestHost.loadData()

    private fun idle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The Intent defaults to a bare one for screens opened with no extras.
     */
    private fun <T : Activity> launch(c: Class<T>, i: Intent = Intent(app, c)): T =
        Robolectric.buildActivity(c, i).setup().get().also { idle() }

    /** The screen `from` started last, launched with the Intent it was given. */
    private fun <T : Activity> follow(from: Activity, c: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(c.name, next.component!!.className)
        return launch(c, next)
    }

    /** Lets a screen's worker thread finish and runs what it posted. */
    private fun settle(done: () -> Boolean) {
        // Up to 100 rounds, each 20 ms of real sleep and then 250 ms of looper time, returning as
        // soon as done() holds. After the last round it returns quietly, so the caller's next
        // lookup fails.
        repeat(100) { if (done()) return; Thread.sleep(20); idle(250) }
    }

    /**
     * Fails at !! if no view holder is laid out at that position.
     */
    private fun RecyclerView.tap(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /**
     * ViewPager2's first child is its inner RecyclerView; this returns the item view of the page
     * now shown.
     */
    private fun page(pager: ViewPager2): View =
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView

    /** Home -> Info (3 decks, as HomeActivity.openSecretCrush) -> Next -> Start -> 4 s -> decks. */
    private fun decks(): SelectDeckActivity {
        // Stores the deck count under the key total_deskss before the info screen starts, matching
        // the totalDeck extra.
        AppPrefs.getInstance(app)!!.putInt("total_deskss", 3)
        val info = launch(SecretCrushInfoActivity::class.java,
            Intent(app, SecretCrushInfoActivity::class.java).putExtra("totalDeck", 3))
        info.binding.btnNext.performClick()
        val start = follow(info, SecretCrushStartActivity::class.java)
        idle(4000)
        return follow(start, SelectDeckActivity::class.java)
    }

    private fun cardList(): CardListActivity {
        val decks = decks()
        // Position 0 opens "SecretCrushDeck 1", the deck the card list test reads from the data.
        decks.findViewById<RecyclerView>(R.id.rvDecks).tap(0)
        return follow(decks, CardListActivity::class.java).also { list ->
            settle { list.binding.recylerView.findViewHolderForAdapterPosition(0) != null }
        }
    }

    private fun cardDetail(): CardDetailActivity {
        val list = cardList()
        list.binding.btnShuffle.performClick()
        return follow(list, CardDetailActivity::class.java)
    }

    private fun quiz(): SecretCrushQuizActivity {
        val detail = cardDetail()
        detail.binding.btnNext.performClick()
        val process = follow(detail, SecretCrushProcessActivity::class.java)
        idle(4000)
        return follow(process, SecretCrushQuizActivity::class.java)
    }

    /** Taps, on each question, the answer of the given weight; returns what the quiz started. */
    private fun answer(q: SecretCrushQuizActivity, weights: List<Int>): Intent? {
        val pager = q.findViewById<ViewPager2>(R.id.viewPager)
        for (w in weights) {
            // Looks up the index of the answer with weight w in the shared question list, at the
            // current page.
            val k = MyApplication.getInstance().getQuestionsList()[pager.currentItem].answersArrayList.indexOfFirst { it.weightage == w }
            // Answers are child views of a LinearLayout, so the index selects a child directly.
            page(pager).findViewById<LinearLayout>(R.id.answersContainer).getChildAt(k).performClick()
            // 500 ms of looper time lets the pager move on after each answer.
            idle(500)
        }
        // Pops the next start, which is null if the quiz started nothing.
        return shadowOf(q).nextStartedActivity
    }

    private fun zodiac(weights: List<Int>): ZodicsSignActivity {
        val q = quiz()
        // The !! fails if the last answer started nothing.
        val loader = launch(FindLoaderActivity::class.java, answer(q, weights)!!)
        idle(4000)
        return follow(loader, ZodicsSignActivity::class.java)
    }

    private fun hair(): HairColorActivity {
        // Ten answers of weight 2 are enough to reach the zodiac screen.
        val signs = zodiac(List(10) { 2 })
        signs.findViewById<View>(R.id.btnNext).performClick()
        val loader = follow(signs, HairLoaderActivity::class.java)
        idle(4000)
        return follow(loader, HairColorActivity::class.java)
    }

    private fun eyes(): EyeColorActivity {
        val hair = hair()
        hair.binding.hairRecycler.tap(0)
        hair.binding.nextButton.performClick()
        val loader = follow(hair, EyesLoaderActivity::class.java)
        idle(4000)
        return follow(loader, EyeColorActivity::class.java)
    }

    /** The Intent the eye colour screen's Next starts the look with. */
    private fun lookIntent(): Intent {
        val eyes = eyes()
        eyes.binding.rvEyeColors.tap(0)
        eyes.binding.btnNext.performClick()
        return shadowOf(eyes).nextStartedActivity
    }

    /**
     * Waits until the personality title, loaded off the main thread, is on screen.
     */
    private fun look(): CrushLookActivity =
        launch(CrushLookActivity::class.java, lookIntent()).also { look ->
            settle { look.binding.tvPersonalityTitle.text.isNotEmpty() }
        }

    private fun personality(): PersonalityDetailActivity {
        val look = look()
        look.binding.btnDetail.performClick()
        return follow(look, PersonalityDetailActivity::class.java).also { idle(200) }
    }

    @Test
    fun infoAndStartLeadToTheDecksAndATapOpensThatDeck() {
        val decks = decks()
        val rv = decks.findViewById<RecyclerView>(R.id.rvDecks)
        // The deck count of 3 gives three rows.
        assertEquals(3, rv.adapter!!.itemCount)
        rv.tap(1)
        // Row 1 opens deck 2, as the deck name is built from the position plus one.
        assertEquals("SecretCrushDeck 2", shadowOf(decks).nextStartedActivity.getStringExtra("deckName"))
    }

    @Test
    fun cardListDrawsFiveCardsOfTheDeckOpensThePagerAndShufflesToDetail() {
        val list = cardList()
        // readCachedData returns JSON text; this reads the full deck of the same name to compare
        // against.
        val deck = JSONObject(MyApplication.getInstance().readCachedData(list)).getJSONArray("SecretCrushDeck 1")
        val titles = (0 until deck.length()).map { deck.getJSONObject(it).getString("title") }
        // The deck has more than five cards, yet the list shows five distinct titles, all of them
        // from that deck.
        assertTrue(titles.size > 5)
        assertEquals(5, list.cards.map { it.title }.distinct().size)
        assertTrue(titles.containsAll(list.cards.map { it.title }))
        // Tapping card 2 opens a dialog whose pager starts at the same position.
        list.binding.recylerView.tap(2)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(2, dialog.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        dialog.findViewById<View>(R.id.btnClose).performClick()
        list.binding.btnShuffle.performClick()
        val next = shadowOf(list).nextStartedActivity
        assertEquals(CardDetailActivity::class.java.name, next.component!!.className)
        // The Detail extra holds the drawn cards as Gson JSON, read back with CardModelListType.
        val sent = Gson().fromJson<ArrayList<com.example.soulcompanion.secretcrush.model.CardModel>>(
            next.getStringExtra("Detail"), CardModelListType().type)
        // The detail texts arrive in the order the list drew them.
        assertEquals(list.cards.map { it.detail }, sent.map { it.detail })
        assertTrue(list.isFinishing)
    }

    @Test
    fun cardListBackAsksAndLeavesOnYesOnly() {
        val list = cardList()
        list.onBackPressedDispatcher.onBackPressed()
        // No keeps the list open; Yes finishes it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_no).performClick()
        assertFalse(list.isFinishing)
        list.onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun cardDetailShowsTheDrawnCardsAndLeadsToTheProcessThenTheQuiz() {
        val detail = cardDetail()
        // The detail pager holds the five drawn cards, and its first page shows card 0.
        assertEquals(5, detail.binding.viewPager.adapter!!.itemCount)
        assertEquals(detail.cards[0].title, page(detail.binding.viewPager).findViewById<TextView>(R.id.cardTitle).text.toString())
        assertEquals(detail.cards[0].detail, page(detail.binding.viewPager).findViewById<TextView>(R.id.cardDetail).text.toString())
        detail.binding.btnNext.performClick()
        val process = follow(detail, SecretCrushProcessActivity::class.java)
        idle(4000)
        // 4 s after the process screen opens, it starts the quiz.
        assertEquals(SecretCrushQuizActivity::class.java.name, shadowOf(process).nextStartedActivity.component!!.className)
    }

    @Test
    fun quizBandOpensTheZodiacResultWithItsReadingSignsAndArt() {
        // Ten answers of weight 4 give band 4, whose reading has id "4".
        val signs = zodiac(List(10) { 4 })
        val reading = MyApplication.getInstance().secretCrushZodiacList.first { it.id == "4" }
        assertEquals(HtmlCompat.fromHtml(reading.shortDiscription, 0).toString(),
            signs.findViewById<TextView>(R.id.tvShortDescription).text.toString())
        // The sign names are split on commas, then "or " is removed and spaces trimmed; for
        // example, "X, Y, or Z" gives X, Y and Z.
        val names = reading.zodiacSigns.split(",").map { it.replace("or ", "").trim() }
        assertEquals(names, listOf(R.id.tvFirstSign, R.id.tvSecondSign, R.id.tvThirdSign)
            .map { signs.findViewById<TextView>(it).text.toString().trim() })
        // Band four sets the band-four artwork as the image resources.
        assertEquals(R.drawable.sign_four_first, shadowOf(signs.findViewById<ImageView>(R.id.ivSignFirst).drawable).createdFromResId)
        assertEquals(R.drawable.sign_four_third, shadowOf(signs.findViewById<ImageView>(R.id.ivSignThird).drawable).createdFromResId)
    }

    @Test
    fun questionsParsedFromTheDataFileStartUnansweredAndOneWithoutAnswersShowsNone() {
        // Writes a copy of the readable data whose first question has no answers under the
        // decrypted file name, then reloads the application data from it.
        val data = contentserver.DataEncoder.readableData()
        data.getAsJsonArray("SecretCrushQuestions")[0].asJsonObject.remove("answers")
        File(app.filesDir, MyApplication.decryptedDataFileName).writeText(data.toString())
        (app as MyApplication).loadDataFromFile(app)
        val questions = MyApplication.getInstance().getQuestionsList()
        // In these assertions, 5 marks an unanswered question; every parsed question starts with
        // it.
        assertEquals(List(questions.size) { 5 }, questions.map { it.selectedOption })
        assertEquals(0, questions[0].answersArrayList.size)
        val q = launch(SecretCrushQuizActivity::class.java)
        // A question with no answers shows no answer views.
        assertEquals(0, page(q.findViewById(R.id.viewPager)).findViewById<LinearLayout>(R.id.answersContainer).childCount)
    }

    @Test
    fun aSkippedQuestionAddsNothingToTheScore() {
        val q = launch(SecretCrushQuizActivity::class.java)
        page(q.findViewById(R.id.viewPager)).findViewById<View>(R.id.skipButton).performClick()
        idle(500)
        // The first question is skipped and the other nine get weight 1, which still gives band 1,
        // so the skip added no weight.
        assertEquals(1, answer(q, List(9) { 1 })!!.getIntExtra("Id", 0))
    }

    @Test
    fun quizSumsPickTheBandsAtTheirBounds() {
        // Sums and bands: 10 gives 1, 11 gives 2, 25 gives 2, 26 gives 3, 39 gives 3 and 40 gives
        // 4, so the bands end at 10, 25 and 39.
        val cases = mapOf(List(10) { 1 } to 1, List(9) { 1 } + 2 to 2, List(5) { 2 } + List(5) { 3 } to 2,
            List(4) { 2 } + List(6) { 3 } to 3, List(9) { 4 } + 3 to 3, List(10) { 4 } to 4)
        for ((weights, band) in cases) {
            // Each case uses a new quiz screen, and the resulting Intent goes to the find loader
            // with the band as Id.
            val next = answer(launch(SecretCrushQuizActivity::class.java), weights)!!
            assertEquals(FindLoaderActivity::class.java.name, next.component!!.className)
            assertEquals(band, next.getIntExtra("Id", 0))
        }
    }

    @Test
    fun theSecondSkipAsksToAnswerAndGoesBackToTheFirstSkippedQuestion() {
        val q = launch(SecretCrushQuizActivity::class.java)
        val pager = q.findViewById<ViewPager2>(R.id.viewPager)
        // Question 0 is answered with weight 3, and the first skip leaves question 1 unanswered.
        answer(q, listOf(3))
        page(pager).findViewById<View>(R.id.skipButton).performClick()
        idle(500)
        page(pager).findViewById<View>(R.id.skipButton).performClick()
        idle(500)
        // The second skip stays on page 2 and opens a dialog.
        assertEquals(2, pager.currentItem)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        idle(500)
        // Submit returns to question 1, the first skipped, which is still at the unanswered value
        // 5.
        assertEquals(1, pager.currentItem)
        assertEquals(5, MyApplication.getInstance().getQuestionsList()[1].selectedOption)
    }

    @Test
    fun hairTintsThePreviewAndEyesSetTheEyesThenNextCapturesThePortrait() {
        val hair = hair()
        // Eight distinct hair colours are shown, and Next stays disabled until one is picked.
        assertEquals(8, hair.items.map { it.name }.distinct().size)
        assertFalse(hair.binding.nextButton.isEnabled)
        hair.binding.hairRecycler.tap(1)
        val color = hair.items[1].color
        // The picked item's colour resource tints the hair preview.
        assertEquals(ContextCompat.getColorStateList(hair, color), hair.binding.maleLayout.hairView.backgroundTintList)
        assertTrue(hair.binding.nextButton.isEnabled)
        // The same colour resource id is stored under pass_hair_img.
        assertEquals(color, AppPrefs.getInstance(hair)!!.getInt("pass_hair_img", 0))
        hair.binding.nextButton.performClick()
        val loader = follow(hair, EyesLoaderActivity::class.java)
        idle(4000)
        val eyes = follow(loader, EyeColorActivity::class.java)
        assertEquals(8, eyes.models.size)
        // Exactly two of the eight eye models have a name other than the string "null".
        assertEquals(2, eyes.models.count { it.name != "null" })
        assertFalse(eyes.binding.btnNext.isEnabled)
        eyes.binding.rvEyeColors.tap(1)
        // The tapped model's big image is set on the eye view.
        assertEquals(eyes.models[1].bigImg, shadowOf(eyes.binding.maleLayout.ivEyes.drawable).createdFromResId)
        assertTrue(eyes.binding.btnNext.isEnabled)
        eyes.binding.btnNext.performClick()
        // The image extra is a file path; the saved bitmap is as wide as the capture layout.
        val image = shadowOf(eyes).nextStartedActivity.getStringExtra("image")!!
        val capture = eyes.binding.maleLayout.layoutCapture
        assertEquals(capture.width, BitmapFactory.decodeFile(image).width)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun lookShowsAPersonalityAndItsThreeSectionsLeadBackToTheDecks() {
        val look = look()
        // The captured face, read from its file (native graphics, as the start command runs the app).
        val face = BitmapFactory.decodeFile(look.intent.getStringExtra("image"))
        assertTrue(face.sameAs((look.binding.ivPhoto.drawable as BitmapDrawable).bitmap))
        val shown = look.personalityData!!
        assertEquals(HtmlCompat.fromHtml(shown.getString("title"), 0).toString(), look.binding.tvPersonalityTitle.text.toString())
        look.binding.btnDetail.performClick()
        val detail = follow(look, PersonalityDetailActivity::class.java)
        idle(200)
        val trait = shown.getJSONObject("PersonalityTrait")
        // One trait view is shown for each comma-separated trait.
        assertEquals(trait.getString("traits").split(",").size, detail.binding.traitsContainer.childCount)
        assertEquals(trait.getString("title"), detail.binding.titleText.text.toString())
        // Each action tap moves to the next section: first the relationship section, then the
        // bottom bar and the select-deck label.
        detail.binding.actionButton.performClick()
        idle(200)
        assertEquals(shown.getJSONObject("RelationshipTrait").getString("detail"), detail.binding.detailText.text.toString())
        detail.binding.actionButton.performClick()
        idle(200)
        assertEquals(View.VISIBLE, detail.binding.bottomBar.container.visibility)
        assertEquals(detail.getString(R.string.select_deck), detail.binding.actionButton.text.toString())
        // The third tap starts the deck screen again with 3 decks.
        detail.binding.actionButton.performClick()
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(SelectDeckActivity::class.java.name, next.component!!.className)
        assertEquals(3, next.getIntExtra("totalDeck", 0))
    }

    @Test
    fun personalityBarOpensTheOtherQuizzesAndStays() {
        val detail = personality()
        detail.binding.bottomBar.gratitudeAdButton.performClick()
        val gratitude = shadowOf(detail).nextStartedActivity
        assertEquals(QuizInfoActivity::class.java.name, gratitude.component!!.className)
        assertEquals("GratitudeQuiz", gratitude.getStringExtra("r_array"))
        detail.binding.bottomBar.loveQuizButton.performClick()
        assertEquals("LoveQuiz", shadowOf(detail).nextStartedActivity.getStringExtra("r_array"))
        detail.binding.bottomBar.soulmateButton.performClick()
        assertEquals(SoulCompInfoActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        // The bottom bar starts the other screens without finishing this one.
        assertFalse(detail.isFinishing)
    }

    /**
     * Taps speak after the engine failed to start, then twice once one has: the engine fails the
     * first synthesis and finishes the second, each on its own thread.
     */
    private fun speakOnEngineThread(screen: AppCompatActivity, speak: View) {
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // While the engine has failed to start, a tap changes nothing, and speak stays enabled.
        engine.onInitListener.onInit(TextToSpeech.ERROR)
        speak.performClick()
        assertTrue(speak.isEnabled)
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true")
        speak.performClick()
        // The cast fails if the latest dialog is not the loading spinner.
        val spinner = ShadowDialog.getLatestDialog() as LoadingDialog
        assertTrue(spinner.isShowing)
        // The error is delivered on another thread; nothing it posts takes effect until the main
        // looper runs.
        assertNull(TestHost.onEngineThread { engine.utteranceProgressListener.onError("speakTts") })
        idle()
        assertFalse(spinner.isShowing)
        assertTrue(speak.isEnabled)

        speak.performClick()
        System.clearProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression")
        assertNull(TestHost.onEngineThread { engine.utteranceProgressListener.onDone("speakTts") })
        // Nothing on the screen is touched from the engine's thread; the main thread does it.
        assertTrue(speak.isEnabled)
        // Once the main looper runs, the spinner closes, the info dialog is added and speak is
        // disabled.
        idle()
        assertFalse(spinner.isShowing)
        assertNotNull(screen.supportFragmentManager.findFragmentByTag(InfoDialogFragment.TAG))
        assertFalse(speak.isEnabled)
        // 2 s of looper time later, speak is enabled again.
        idle(2000)
        assertTrue(speak.isEnabled)
    }

    /** Resumes the screen again, then destroys it: it keeps its one engine until it is destroyed. */
    private fun enginesShutDown(screen: ActivityController<*>) {
        // Takes the engine created at setup as the one that must stay in use.
        val first = ShadowTextToSpeech.getLastTextToSpeechInstance()
        screen.pause().resume()
        assertSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertFalse(shadowOf(first).isShutdown)
        screen.pause().stop().destroy()
        assertTrue(shadowOf(first).isShutdown)
    }

    /**
     * The first personality record of the cached data is passed as JSON text in obj.
     */
    private fun personalityIntent() = Intent(app, PersonalityDetailActivity::class.java).putExtra("obj",
        JSONObject(MyApplication.getInstance().readCachedData(app)).getJSONArray("SecretCrushPersonalityData").getJSONObject(0).toString())

    /**
     * Id 4 opens the band-four reading directly.
     */
    private fun zodiacIntent() = Intent(app, ZodicsSignActivity::class.java).putExtra("Id", 4)

    @Test
    fun zodiacSpeaksWhenItsEngineIsReadyAndItsEngineCallbacksReachTheScreen() {
        val signs = launch(ZodicsSignActivity::class.java, zodiacIntent())
        speakOnEngineThread(signs, signs.findViewById<View>(R.id.toolbar).findViewById(R.id.btnSpeak))
    }

    @Test
    fun lookSpeaksOnlyItsLoadedTextAndItsEngineCallbacksReachTheScreen() {
        val look = Robolectric.buildActivity(CrushLookActivity::class.java, lookIntent()).setup().get()
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        look.binding.toolbar.btnSpeak.performClick()
        // A tap before the look's text has loaded synthesizes nothing and leaves speak enabled.
        assertNull(engine.lastSynthesizeToFileText)
        assertTrue(look.binding.toolbar.btnSpeak.isEnabled)
        // Waits for the text that loads off the main thread before running the shared speech
        // steps.
        settle { look.ttsText != null }
        speakOnEngineThread(look, look.binding.toolbar.btnSpeak)
    }

    @Test
    fun lookWithoutItsDataFileShowsNoPersonality() {
        val intent = lookIntent()
        // The data file is removed after the chain has run but before the look screen opens.
        File(app.filesDir, MyApplication.decryptedDataFileName).delete()
        val look = launch(CrushLookActivity::class.java, intent)
        // Ten fixed rounds are used, because no condition would ever become true here.
        repeat(10) { Thread.sleep(20); idle(250) }
        // The look screen ends with no personality and an empty title.
        assertNull(look.personalityData)
        assertEquals("", look.binding.tvPersonalityTitle.text.toString())
    }

    @Test
    fun personalitySpeaksOnlyItsLoadedSectionAndItsEngineCallbacksReachTheScreen() {
        val detail = Robolectric.buildActivity(PersonalityDetailActivity::class.java, personalityIntent()).setup().get()
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        detail.binding.header.speakButton.performClick()
        // A tap before the section has loaded synthesizes nothing; 200 ms of looper time then lets
        // it load.
        assertNull(engine.lastSynthesizeToFileText)
        assertTrue(detail.binding.header.speakButton.isEnabled)
        idle(200)
        speakOnEngineThread(detail, detail.binding.header.speakButton)
    }

    @Test
    fun zodiacLookAndPersonalityKeepOneSpeechEngineUntilDestroyed() {
        enginesShutDown(Robolectric.buildActivity(ZodicsSignActivity::class.java, zodiacIntent()).setup())
        enginesShutDown(Robolectric.buildActivity(PersonalityDetailActivity::class.java, personalityIntent()).setup())
        // The look screen runs last, because lookIntent replays the whole chain before it.
        enginesShutDown(Robolectric.buildActivity(CrushLookActivity::class.java, lookIntent()).setup())
    }
}
