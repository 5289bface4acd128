/*
 * Robolectric tests of Home and the settings screens, run against the test host. Home is checked
 * for decrypting the downloaded data file and drawing one card per module, and for its offline and
 * unreadable-file Retry paths, its update-failure prompt and its back-press sheets. The settings
 * buttons, the in-app browser, FAQs, family apps and feedback are checked too. Background work is
 * awaited with poll, which idles the main looper until a condition holds. setUp gives each test a
 * new WorkManager, and tearDown stops any server a test started.
 */
package com.example.soulcompanion.activity

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper.getMainLooper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.TestHost
import com.example.soulcompanion.secretcrush.SecretCrushInfoActivity
import com.example.soulcompanion.settings.FAQsActivity
import com.example.soulcompanion.settings.FamilyAppActivity
import com.example.soulcompanion.settings.FeedbackActivity
import com.example.soulcompanion.settings.LanguageManager
import com.example.soulcompanion.settings.LanguagesListActivity
import com.google.android.play.core.install.model.InstallStatus
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.JsonParser
import contentserver.ContentServer
import contentserver.DataEncoder
import dialogs.EnjoyAppBottomSheetDialog
import dialogs.EnjoyBottomSheet
import dialogs.ExitFromAppFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import utils.AppPrefs
import java.io.File
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class HomeSettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val decrypted get() = File(app.filesDir, MyApplication.decryptedDataFileName)
    /**
     * Set only by tests that start a content server, so tearDown can stop it; it stays null in the
     * other tests.
     */
    private var server: ContentServer? = null

    /** WorkManager is one per process: Robolectric keeps the previous test's, bound to that test's app. */
    @Before
    fun setUp() = WorkManagerImpl.setDelegate(
        WorkManagerImpl(app, Configuration.Builder().build(), WorkManagerTaskExecutor(Executors.newSingleThreadExecutor())))

    @After
    fun tearDown() {
        // Null when the test started no server, so nothing is stopped then.
        server?.stop()
    }

    /** Idles the main looper until [done] holds, for background work (executors, WorkManager, HTTP);
     *  decrypting the whole data file takes seconds here. */
    private fun poll(done: () -> Boolean) {
        // The deadline is 30 s of wall-clock time, because executors, WorkManager and HTTP run on
        // real threads and not on the looper's clock.
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) {
            // idle runs everything posted to the main looper, so results that background threads
            // post back are delivered before done is checked.
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        // Reached only when done never held within the 30 s.
        throw AssertionError("timed out")
    }

    /**
     * setup drives the activity through create, start and resume, so its views and listeners are
     * ready when it is returned.
     */
    private fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    /**
     * nextStartedActivity removes the intent it returns, so successive calls check screens in the
     * order they were started; the assertion fails if another class was started, and the call
     * throws if none was.
     */
    private fun next(cls: Class<*>): Intent =
        shadowOf(app).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    /**
     * Depth first, a parent before its children: every view in the tree that has a click listener,
     * which is how Home's cards are counted.
     */
    private fun clickables(v: View): List<View> =
        (if (v.hasOnClickListeners()) listOf(v) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { clickables(v.getChildAt(it)) } else emptyList())

    private fun rows(home: HomeActivity) = home.findViewById<ViewGroup>(R.id.container)

    /**
     * Forces an exact 400 px width and at most 3000 px of height, then lays the list out so its
     * adapter binds rows; without this findViewHolderForAdapterPosition returns null.
     */
    private fun layOut(rv: RecyclerView) {
        rv.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.AT_MOST))
        rv.layout(0, 0, 400, rv.measuredHeight)
    }

    /**
     * The text of every TextView in the tree, depth first.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** Home's tiles are the data file's modules, each once, one card each. */
    private fun assertEachModuleOnce(home: HomeActivity) {
        // Module names gathered from every row's ModuleData in the readable data file.
        val names = DataEncoder.readableData()["HomeModules"].asJsonArray
            .flatMap { row -> row.asJsonObject["ModuleData"].asJsonArray.map { it.asJsonObject["module_name"].asString } }
        // Sorting ignores order but keeps duplicates, so a module that is missing or drawn twice
        // fails; texts that are not module names are filtered out first.
        assertEquals(names.sorted(), texts(rows(home)).filter { it in names }.sorted())
        // One clickable per module, so a clickable row or a card with a second clickable inside
        // would change the count.
        assertEquals(names.size, clickables(rows(home)).size)
    }

    @Test
    fun homeDecryptsTheDataFileAndOpensModules() {
        TestHost.giveCertificate()
        // The bundled asset is put where a download would leave the encrypted file; decrypting it
        // needs the certificate given just above.
        File("src/main/assets/app_data_en.json").copyTo(File(app.filesDir, MyApplication.encryptedDataFileName))
        val home = start(HomeActivity::class.java)
        // Home decrypts the downloaded file when it starts without a decrypted one.
        poll { rows(home).childCount > 0 }

        // Compared as parsed JSON, so whitespace and key formatting in the decrypted text do not
        // matter.
        assertEquals(DataEncoder.readableData(), JsonParser.parseString(decrypted.readText()))
        assertEachModuleOnce(home)
        // The launch refresh (splash -> LanguageManager.onDataReady) ending while Home is open.
        server = TestHost.startServer()
        // The first row is kept so the poll below can tell when the refresh has redrawn the list.
        val shown = rows(home).getChildAt(0)
        // Called directly, as the splash screen does when its launch refresh ends.
        LanguageManager(app).onDataReady()
        poll { rows(home).getChildAt(rows(home).childCount - 1) !== shown }
        // Checked again, so a refresh that added rows on top of the old ones would fail on
        // duplicates.
        assertEachModuleOnce(home)
        // Soul Companion, Secret Crush, the two quizzes, ... one card each.
        val cards = clickables(rows(home))
        cards[1].performClick()
        // The second card opens Secret Crush with 3 in its totalDeck extra.
        assertEquals(3, next(SecretCrushInfoActivity::class.java).getIntExtra("totalDeck", 0))
        cards[2].performClick()
        // The third card starts a quiz and names its question array in r_array.
        assertEquals("GratitudeQuiz", shadowOf(app).nextStartedActivity.getStringExtra("r_array"))

        home.binding.ivSettings.performClick()
        next(SettingsActivity::class.java)
    }

    @Test
    fun offlineHomeShowsRetryAndRetryFetchesAgain() {
        TestHost.giveCertificate()
        // With both servers failing, no fetch can succeed.
        server = TestHost.startServer().apply { failPrimary = true; failBackup = true }
        val home = start(HomeActivity::class.java)
        home.fetchOnlineData() // as Retry and a missing data file start it
        poll { home.binding.btnRetry.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, home.binding.tvNoInternet.visibility)
        // The latest dialog must not still be showing once the error is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Only the primary server recovers; the backup keeps failing, so the retry succeeds
        // through the primary.
        server!!.failPrimary = false
        home.binding.btnRetry.performClick()
        // Checked without polling: Retry hides itself at once, before the new fetch ends.
        assertEquals(View.GONE, home.binding.btnRetry.visibility)
        poll { rows(home).childCount > 0 }
        assertTrue(decrypted.exists())
    }

    @Test
    fun homeWithAnUnreadableDataFileShowsRetryAndRetryFetchesAgain() {
        TestHost.giveCertificate()
        server = TestHost.startServer()
        // A data file cut short.
        File(app.filesDir, MyApplication.encryptedDataFileName).writeText("{\"About\": ")
        val home = start(HomeActivity::class.java)
        // Home cannot read the cut-short file and falls back to the no-internet layout with Retry.
        poll { home.binding.btnRetry.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, home.binding.tvNoInternet.visibility)

        // Retry downloads a new file from the working server in place of the unreadable one.
        home.binding.btnRetry.performClick()
        poll { rows(home).childCount > 0 }
        assertTrue(decrypted.exists())
    }

    /** Play's install progress as the app receives it. */
    private fun installStatus(status: Int) = app.sendBroadcast(
        Intent("com.google.android.play.core.install.ACTION_INSTALL_STATUS")
            .putExtra("package.name", app.packageName).putExtra("install.status", status))

    /**
     * While Home is open, a FAILED install status shows a prompt whose extra layout is visible.
     * Once Home is destroyed, a DOWNLOADED status must show no dialog at all.
     */
    @Test
    fun updateInstallFailureOffersTheStoreUntilHomeIsGone() {
        // Play's update manager is one per process (app-update 2.1.0 keeps it in zzb.zza): drop the
        // one an earlier test made with its app, which receives that app's broadcasts only.
        Class.forName("com.google.android.play.core.appupdate.zzb").getDeclaredField("zza")
            .apply { isAccessible = true }.set(null, null)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        shadowOf(getMainLooper()).idle()
        // Sent as a broadcast with the package name and status extras; the main looper is then
        // idled so the prompt is shown.
        installStatus(InstallStatus.FAILED)
        shadowOf(getMainLooper()).idle()
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(prompt.isShowing)
        assertEquals(View.VISIBLE, prompt.findViewById<View>(R.id.layoutExtra).visibility)
        prompt.dismiss()

        controller.pause().stop().destroy()
        // Clears the record of the latest dialog, so the null check below only sees dialogs
        // created after destroy.
        ShadowAlertDialog.reset()
        installStatus(InstallStatus.DOWNLOADED)
        shadowOf(getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun backOpensTheRatingSheetThenTheExitSheet() {
        val home = start(HomeActivity::class.java)
        // The first back press shows the rating sheet under its tag, and the second shows the exit
        // fragment.
        home.onBackPressedDispatcher.onBackPressed()
        shadowOf(getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.findFragmentByTag("waitEnjoyBottomSheetDialog") is EnjoyAppBottomSheetDialog)
        home.onBackPressedDispatcher.onBackPressed()
        shadowOf(getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.fragments.any { it is ExitFromAppFragment })
    }

    @Test
    fun settingsOpenTheirScreens() {
        val settings = start(SettingsActivity::class.java)
        val b = settings.binding
        b.languageButton.performClick()
        // Opened from settings, the language list gets isFromSetting true, which changes where its
        // Done button leads.
        assertTrue(next(LanguagesListActivity::class.java).getBooleanExtra("isFromSetting", false))
        b.feedbackButton.performClick()
        next(FeedbackActivity::class.java)
        b.faqButton.performClick()
        next(FAQsActivity::class.java)
        b.familyAppsButton.performClick()
        next(FamilyAppActivity::class.java)
        b.privacyButton.performClick()
        // Privacy opens the in-app browser, with the page address passed in url_type.
        assertEquals("https://www.examplecompany.example/privacy.php", next(BrowserActivity::class.java).getStringExtra("url_type"))
        b.termsButton.performClick()
        val terms = next(BrowserActivity::class.java)
        // Starting the browser with the terms intent must load exactly that address in its
        // WebView.
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, terms).setup().get()
        assertEquals(terms.getStringExtra("url_type"), shadowOf(browser.binding.webView).lastLoadedUrl)

        b.shareAppButton.performClick()
        // Share goes through a chooser, and the actual share intent is carried in the chooser's
        // EXTRA_INTENT.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=" + app.packageName))
        b.supportMailText.performClick()
        // The mail intent's data is mailto: followed by the address shown on the button.
        assertEquals("mailto:" + b.supportMailText.text, shadowOf(app).nextStartedActivity.dataString)
        b.rateButton.performClick()
        shadowOf(getMainLooper()).idle()
        // Rate shows the sheet under the same tag that Home uses, but here it is an
        // EnjoyBottomSheet.
        assertTrue(settings.supportFragmentManager.findFragmentByTag("waitEnjoyBottomSheetDialog") is EnjoyBottomSheet)

        // Notifications start checked. One click stores false, and the read uses true as its
        // default, so a missing key would fail too.
        assertTrue(b.notificationSwitch.isChecked)
        b.notificationSwitch.performClick()
        assertEquals(false, AppPrefs.getInstance(app)!!.getBoolean("is_notification_show", true))
    }

    @Test
    fun browserOfflineShowsNoInternetAndRetryLoadsThePage() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The connected state is kept so it can be restored before Retry is tapped.
        val online = cm.activeNetworkInfo
        // With no active network info, the browser shows its no-internet layout instead of
        // loading.
        shadowOf(cm).setActiveNetworkInfo(null)
        val url = "https://www.examplecompany.example/terms-of-service.php"
        val browser = Robolectric.buildActivity(BrowserActivity::class.java,
            Intent(app, BrowserActivity::class.java).putExtra("url_type", url)).setup().get()
        assertEquals(View.VISIBLE, browser.binding.layoutNoInternet.visibility)

        shadowOf(cm).setActiveNetworkInfo(online)
        browser.binding.btnRetry.performClick()
        // Retry checks the network again, hides the layout and loads the same address from the
        // intent.
        assertEquals(View.GONE, browser.binding.layoutNoInternet.visibility)
        assertEquals(url, shadowOf(browser.binding.webView).lastLoadedUrl)
    }

    @Test
    fun faqsListFromTheDataFileExpandOnTap() {
        // The data file is written and loaded directly, so no server is needed for the FAQ list.
        TestHost.loadData()
        val faqs = start(FAQsActivity::class.java)
        val rv = faqs.binding.rvFaqs
        // One row per FAQ in the loaded list.
        assertEquals(MyApplication.getInstance().faqList.size, rv.adapter!!.itemCount)
        layOut(rv)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val answer = row.findViewById<TextView>(R.id.tvFaqDescription)
        // Answers start collapsed, and a tap on the row expands them.
        assertEquals(View.GONE, answer.visibility)
        row.performClick()
        // Laid out again so the rebound row is in place before its view holder is fetched again.
        layOut(rv)
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvFaqDescription).visibility)
    }

    @Test
    fun familyAppsFromTheServerOpenTheStorePage() {
        server = TestHost.startServer()
        val family = start(FamilyAppActivity::class.java)
        // The adapter is set only once the server's list has arrived.
        poll { family.binding.rvApps.adapter != null }
        val rv = family.binding.rvApps
        // The test server lists 3 apps; tapping the second opens its store details page with
        // ACTION_VIEW.
        assertEquals(3, rv.adapter!!.itemCount)
        layOut(rv)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.moondiary", store.dataString)
    }

    /** A device on Wi-Fi with internet. */
    private fun onWifi() {
        // Gives the current active network both the Wi-Fi transport and the internet capability,
        // the pair NetworkHelper.isWifiReachable checks.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
    }

    @Test
    fun feedbackChecksItsInputAndIsSaved() {
        onWifi()
        val feedback = start(FeedbackActivity::class.java)
        // Input that is only spaces is rejected like an empty description, with a toast.
        feedback.binding.etDescription.setText("   ")
        feedback.binding.btnSubmit.performClick()
        assertEquals(app.getString(R.string.emptyDescriptionMessage), ShadowToast.getTextOfLatestToast())

        feedback.binding.etDescription.setText("More readings, please")
        feedback.binding.btnSubmit.performClick()
        // Idling delivers the save's completion, which shows the thank-you dialog used below.
        shadowOf(getMainLooper()).idle()
        // The stored documents of the Feedback collection are read back as maps, and one of them
        // must have the description that was sent.
        val saved = FirebaseFirestore.getInstance().collection("Feedback").documents.values
        assertTrue(saved.any { (it as Map<*, *>)["Description"] == "More readings, please" })
        // The thank-you dialog's OK button finishes the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.thankYouOkButton).performClick()
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun feedbackSentInTheSameSecondIsKeptApart() {
        onWifi()
        // Both screens are started before the wait, so the time spent creating them does not push
        // the sends into the next second.
        val screens = listOf(start(FeedbackActivity::class.java), start(FeedbackActivity::class.java))
        // Both sent in the first half of one second.
        while (System.currentTimeMillis() % 1000 > 400) Thread.sleep(5)
        screens.forEachIndexed { i, feedback ->
            feedback.binding.etDescription.setText("Note $i from the same second")
            feedback.binding.btnSubmit.performClick()
        }
        shadowOf(getMainLooper()).idle()
        val saved = FirebaseFirestore.getInstance().collection("Feedback").documents.values.map { (it as Map<*, *>)["Description"] }
        // Both notes must be stored, so the second send must not replace the first.
        assertTrue(saved.containsAll(listOf("Note 0 from the same second", "Note 1 from the same second")))
    }
}
