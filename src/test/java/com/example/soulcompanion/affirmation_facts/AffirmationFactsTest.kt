/*
 * Robolectric tests for the affirmation and facts screens, which form a chain: a timed loader, a
 * random entry for today, a category list, the entries of one category, and a details pager. Each
 * test starts a screen with the "ArrayName" extra, plus "Category" and "cat_pos" where needed.
 * `follow` then takes the Intent that screen started and launches the next screen with it, so the
 * extras each screen passes on are checked along the way. Expected texts come from the app's
 * cached data file through `entries`, rendered by `html` so they match what a TextView shows. Time
 * moves only when the main looper is idled.
 */
package com.example.soulcompanion.affirmation_facts

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import ads.PrefsHelper
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.TestHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration

/** Home's "Affirmation" module: TodayLoader ("ArrayName") -> TodayFacts -> categories -> entries -> details. */
@RunWith(RobolectricTestRunner::class)
class AffirmationFactsTest {
    /**
     * Array name that puts every screen in affirmation mode; for example, the loader shows the
     * affirmation art for it.
     */
    private val aff = "AffirmationInfo"
    /**
     * Array name that puts the same screens in facts mode.
     */
    private val facts = "FactsInfo"

    /**
     * Runs before every test, so each test starts from the data TestHost.loadData prepares.
     */
    @Before
    fun setUp() = TestHost.loadData()

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then; the default of
     * 0 runs only tasks that are already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup() takes the activity through create, start and resume; the idle() after it lets work
     * posted during those steps run before the test asserts anything.
     */
    private fun <T : Activity> launch(c: Class<T>, i: Intent): T = Robolectric.buildActivity(c, i).setup().get().also { idle() }

    /** Started as Home and the module's screens start it: "ArrayName" (+ "Category", "cat_pos"). */
    private fun <T : Activity> start(c: Class<T>, array: String, category: String? = null, pos: Int? = null): T =
        launch(c, Intent(RuntimeEnvironment.getApplication(), c).putExtra("ArrayName", array)
            .apply { if (category != null) putExtra("Category", category); if (pos != null) putExtra("cat_pos", pos) })

    /** The screen `from` started last, launched with the Intent it was given. */
    private fun <T : Activity> follow(from: Activity, c: Class<T>): T {
        // nextStartedActivity removes the Intent it returns from the queue, so a second call does
        // not see it again; when nothing was started it returns null and the `!!` below fails the
        // test.
        val next = shadowOf(from).nextStartedActivity
        // Checks the target class before launching, so a wrong next screen fails here rather than
        // later in an unrelated assertion.
        assertEquals(c.name, next.component!!.className)
        return launch(c, next)
    }

    /** (cate_title, details) of each entry of an array of the app's data file. */
    private fun entries(array: String) = JSONObject(MyApplication.getInstance().readCachedData(RuntimeEnvironment.getApplication()))
        .getJSONArray(array).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("cate_title") to a.getJSONObject(it).getString("details") } }

    /**
     * Stored details hold HTML, so they are turned into plain text before being compared with a
     * TextView's text.
     */
    private fun html(s: String) = HtmlCompat.fromHtml(s, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

    /**
     * Reads only the rows currently attached as children, so a list longer than the screen would
     * be cut short; the lists in these tests are short.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * The share button starts a chooser, whose EXTRA_INTENT holds the real send Intent; the shared
     * text is that inner Intent's EXTRA_TEXT.
     */
    private fun sharedText(from: Activity) =
        shadowOf(from).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!

    @Test
    fun loaderShowsTheAffirmationArtAndMovesOnAfterFourSeconds() {
        val loader = start(TodayLoaderActivity::class.java, aff)
        assertEquals(View.VISIBLE, loader.binding.affirmationLoader.visibility)
        assertEquals(View.GONE, loader.binding.factsLoader.visibility)
        // Waiting 3900 ms and then 100 ms more pins the move to the 4000 ms mark: nothing starts
        // before it, and the move has happened by it.
        idle(3900)
        assertNull(shadowOf(loader).nextStartedActivity)
        idle(100)
        assertEquals(aff, follow(loader, TodayFactsActivity::class.java).intent.getStringExtra("ArrayName"))
        // The loader finishes itself after moving on, so it does not stay behind the facts screen.
        assertTrue(loader.isFinishing)
    }

    @Test
    fun factsLoaderShowsTheFactsArtAndBackCancelsTheMove() {
        val loader = start(TodayLoaderActivity::class.java, facts)
        assertEquals(View.GONE, loader.binding.affirmationLoader.visibility)
        assertEquals(View.VISIBLE, loader.binding.factsLoader.visibility)
        // Back is pressed before the wait ends; idling well past 4000 ms then shows that the
        // pending move was dropped, not just delayed.
        loader.onBackPressedDispatcher.onBackPressed()
        idle(5000)
        assertTrue(loader.isFinishing)
        assertNull(shadowOf(loader).nextStartedActivity)
    }

    @Test
    fun loaderRecreatedWithinItsWaitOpensTheFactsOnce() {
        val app = RuntimeEnvironment.getApplication()
        // recreate() destroys the first instance and builds a second; if the first instance's
        // timer survived, two facts screens would start.
        Robolectric.buildActivity(TodayLoaderActivity::class.java, Intent(app, TodayLoaderActivity::class.java).putExtra("ArrayName", aff))
            .setup().recreate()
        idle(4000)
        // Drains every Intent the application saw. The sequence stops at the first null, so the
        // list holds each start exactly once.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()
        assertEquals(listOf(TodayFactsActivity::class.java.name), started)
    }

    @Test
    fun todayShowsARandomEntryWithShareRatingAndNext() {
        val today = start(TodayFactsActivity::class.java, aff)
        val b = today.binding
        assertEquals(today.getString(R.string.AFFIRMATION_TODAY_TITLE), b.header.titleText.text.toString())
        // single() both finds the entry on show and fails if no entry, or more than one entry,
        // renders to the shown text.
        val shown = entries(aff).single { html(it.second) == b.detailsText.text.toString() }
        assertEquals(shown.first, b.categoryText.text.toString())
        b.shareButton.performClick()
        // Only the end of the shared text is checked, so any text the screen adds in front of the
        // entry is allowed.
        assertTrue(sharedText(today).endsWith(shown.second))
        b.enjoyButton.performClick()
        // Showing the bottom sheet commits a fragment transaction asynchronously, so the looper
        // must run before the tag can be found.
        idle()
        assertNotNull(today.supportFragmentManager.findFragmentByTag("waitEnjoyBottomSheetDialog"))
        b.nextButton.performClick()
        // Next opens the category list and closes today's screen.
        follow(today, TodayCategoryActivity::class.java)
        assertTrue(today.isFinishing)
    }

    @Test
    fun factsModeTitlesTodayAndCategoriesAsFacts() {
        val today = start(TodayFactsActivity::class.java, facts)
        assertEquals(today.getString(R.string.FACTS_TODAY_TITLE), today.binding.header.titleText.text.toString())
        // Facts mode swaps the layouts: the facts block is visible and the affirmation block is
        // gone.
        assertEquals(View.VISIBLE, today.binding.factsLayout.visibility)
        assertEquals(View.GONE, today.binding.affirmationLayout.visibility)
        assertTrue(entries(facts).any { html(it.second) == today.binding.detailsText.text.toString() })
        val cats = start(TodayCategoryActivity::class.java, facts)
        assertEquals(cats.getString(R.string.FACTS_CATEGORY_TITLE), cats.binding.header.titleText.text.toString())
    }

    @Test
    fun categoriesListEachTitleWithItsCountAndATapOpensIt() {
        val cats = start(TodayCategoryActivity::class.java, aff)
        val rv = cats.binding.recyclerView
        // Titles and counts match the data that TestHost.loadData provides; the tapped child at
        // index 1 is therefore "Gratitude".
        assertEquals(listOf("Confidence", "Gratitude", "Peace", "Self Love"), rv.texts(R.id.categoryTitle))
        assertEquals(listOf("3", "2", "1", "3"), rv.texts(R.id.categoryCount))
        rv.getChildAt(1).performClick()
        assertEquals("Gratitude", follow(cats, TodayCateDetailsActivity::class.java).binding.toolbar.titleText.text.toString())
        // Unlike today's screen, the category list stays open beneath the screen it opens.
        assertFalse(cats.isFinishing)
    }

    @Test
    fun categoryEntriesInFileOrderAndATapOpensTheDetailsThere() {
        // "Self Love" has three entries, at positions 0 to 2; tapping child 2 picks the last one.
        val list = start(TodayCateDetailsActivity::class.java, aff, "Self Love")
        val selfLove = entries(aff).filter { it.first == "Self Love" }.map { html(it.second) }
        assertEquals(selfLove, list.binding.recyclerView.texts(R.id.categoryTitle))
        list.binding.recyclerView.getChildAt(2).performClick()
        val details = follow(list, AffirmationDetailsActivity::class.java)
        // The details pager opens at the tapped position, 2. Since that is the last position, Next
        // is disabled.
        assertEquals(2, details.affirmationAdapter.currentPosition)
        assertFalse(details.binding.nextButton.isEnabled)
    }

    @Test
    fun aCategoryWithoutEntriesShowsNoData() {
        // No "Unknown" category exists in the facts data, so the list is empty and the no-data
        // view replaces it.
        val list = start(TodayCateDetailsActivity::class.java, facts, "Unknown")
        assertEquals(View.VISIBLE, list.binding.noDataView.visibility)
        assertEquals(View.GONE, list.binding.recyclerView.visibility)
    }

    @Test
    fun detailsStepThroughTheCategoryWithCopyShareAndBack() {
        // "Confidence" has three entries; cat_pos 1 opens the middle one, so both arrows start
        // enabled.
        val d = start(AffirmationDetailsActivity::class.java, aff, "Confidence", 1)
        val b = d.binding
        assertEquals(d.getString(R.string.affirmations), b.toolbar.titleText.text.toString())
        assertEquals(1, d.affirmationAdapter.currentPosition)
        assertTrue(b.previousButton.isEnabled && b.nextButton.isEnabled)
        b.nextButton.performClick()
        assertEquals(2, d.affirmationAdapter.currentPosition)
        // From 1, Next reaches 2, the last position. Next is then shown dimmed at alpha 0.5.
        assertEquals(0.5f, b.nextButton.alpha)
        b.previousButton.performClick()
        b.previousButton.performClick()
        // Two Previous clicks go 2 to 1 to 0; the idle lets the pager's scrolling finish so page 0
        // is bound and can be found below.
        idle(1000)
        assertEquals(0, d.affirmationAdapter.currentPosition)
        assertFalse(b.previousButton.isEnabled)

        val first = html(entries(aff).first { it.first == "Confidence" }.second)
        // findViewHolderForAdapterPosition returns null for an unbound page; the `!!` relies on
        // page 0 being laid out after the idle.
        val page = b.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        page.findViewById<View>(R.id.copyButton).performClick()
        val clip = (d.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // Copy puts the entry's plain text, not its HTML, on the clipboard.
        assertEquals(first, clip.getItemAt(0).text.toString())
        page.findViewById<View>(R.id.shareButton).performClick()
        assertTrue(sharedText(d).endsWith(first))

        d.onBackPressedDispatcher.onBackPressed()
        // Back stores "back_all" under "All_Back" in PrefsHelper before the screen finishes.
        assertEquals("back_all", PrefsHelper.getInstance(d).getString("All_Back", ""))
        assertTrue(d.isFinishing)
    }

    @Test
    fun factsDetailsOfASingleEntryHaveNoStepping() {
        // "Ocean" has a single facts entry, so there is nothing to step to and both arrows are
        // hidden.
        val d = start(AffirmationDetailsActivity::class.java, facts, "Ocean")
        assertEquals(d.getString(R.string.facts), d.binding.toolbar.titleText.text.toString())
        assertEquals(View.VISIBLE, d.binding.factsLayout.visibility)
        assertEquals(View.GONE, d.binding.nextButton.visibility)
        assertEquals(View.GONE, d.binding.previousButton.visibility)
    }
}
