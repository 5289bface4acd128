/*
 * Robolectric tests of the launch path. They cover SplashActivity2's first-launch and later-launch
 * branches and the data file fetch, which goes to the primary server, then the backup, then the
 * bundled asset. They also cover the sign-in form's report, the language list, the About pages and
 * the user details screen. setUp clears the AppPrefs singleton, gives the package its certificate
 * and starts a server for every test. waitFor drives the main looper's clock while real threads
 * work, and next takes the screens started, in order.
 */
package com.example.soulcompanion.activity

import ads.PrefsHelper
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.NetworkInfo.DetailedState
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.TestHost
import com.example.soulcompanion.settings.LanguagesListActivity
import com.google.gson.Gson
import contentserver.ContentServer
import contentserver.DataEncoder
import countrypicker.CountryPickerDialog
import datepicker.DobPickerDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import utils.AppPrefs
import java.io.File
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication
    private val appPrefs get() = AppPrefs.getInstance(app)!!
    /**
     * A separate store from AppPrefs; the tests keep STARTAPP and SELECTED_LANG_CODE in it.
     */
    private val prefs get() = PrefsHelper.getInstance(app)
    /**
     * The encrypted file the splash and language screens download into and compare.
     */
    private val dataFile get() = File(app.filesDir, MyApplication.encryptedDataFileName)
    /**
     * The bundled asset text, which is also what the test server serves, so every successful
     * source leaves exactly this in dataFile.
     */
    private val served = File("src/main/assets/app_data_en.json").readText()
    private lateinit var server: ContentServer

    @Before
    fun setUp() {
        // AppPrefs keeps the SharedPreferences of the app it first saw: earlier tests' app, not this one's.
        AppPrefs::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        TestHost.giveCertificate()
        server = TestHost.startServer()
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the main looper, [ms] of its clock a step, until [done] gives a value; real threads get 10 s. */
    private fun <T> waitFor(ms: Long = 0, done: () -> T?): T {
        // 10 s of wall-clock time for background threads, however far the looper's clock is moved.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // idleFor(0) runs only what is already due, while a positive ms also moves the looper
            // clock; with 100, a message posted 250 ms ahead runs on the third pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            // Any non-null result ends the wait; callers turn false into null with takeIf so a
            // Boolean can wait too.
            done()?.let { return it }
            // Throws IllegalStateException once the 10 s are up without a result.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** The next screen started, after the splash delay and any queued work. */
    private fun next(): Intent = waitFor(100) { shadowOf(app).nextStartedActivity }

    private fun assertNext(cls: Class<*>) = assertEquals(cls.name, next().component!!.className)

    private fun network(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Null info reads as offline; otherwise the info is a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(if (!on) null else
            ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** The launcher screen, once its remote config is in and its setup has run (it asks for its ad then). */
    private fun splash(): SplashActivity2 {
        // Cleared so that the waitFor below sees this launch's ad request and not one left by an
        // earlier splash.
        app.splashInterstitialAd = null
        val s = Robolectric.buildActivity(SplashActivity2::class.java).setup().get()
        // Non-null only once the splash has asked for its ad, which marks its setup as done.
        waitFor { app.splashInterstitialAd }
        return s
    }

    private fun SplashActivity2.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun firstLaunch_getStartedFetchesDataFileThenLanguageList_offlineShowsError() {
        // Primary server; backup when the primary fails; the bundled asset when both fail.
        for ((failPrimary, failBackup) in listOf(false to false, true to false, true to true)) {
            server.failPrimary = failPrimary
            server.failBackup = failBackup
            // Set on every pass so each splash takes the first-launch branch.
            appPrefs.putBoolean("is_first_launch", true)
            // Deleted so each pass has to fetch the file again.
            dataFile.delete()
            val s = splash()
            assertTrue(s.shown(R.id.firstLaunchLayout))
            s.findViewById<View>(R.id.getStartedButton).performClick()
            val intent = next()
            assertEquals(LanguagesListActivity::class.java.name, intent.component!!.className)
            assertFalse(intent.getBooleanExtra("isFromSetting", true))
            // All three sources must give the same bytes, since the servers serve the bundled
            // asset itself.
            assertEquals(served, dataFile.readText())
        }
        network(false)
        appPrefs.putBoolean("is_first_launch", true)
        val s = splash()
        s.findViewById<View>(R.id.getStartedButton).performClick()
        // Offline, Get Started shows the error layout only, with neither the loading nor the
        // first-launch layout visible.
        assertTrue(s.shown(R.id.errorLayout) && !s.shown(R.id.loadingLayout) && !s.shown(R.id.firstLaunchLayout))
    }

    @Test
    fun firstLaunch_submitChecksFieldsAndNetworkThenSendsReport() {
        val s = splash()
        val submit = s.findViewById<View>(R.id.submitButton)
        // The fields are checked in order: email first, then password, then network.
        submit.performClick()
        assertEquals(app.getString(R.string.enterEmail), ShadowToast.getTextOfLatestToast())
        s.findViewById<EditText>(R.id.emailInput).setText("sam@example.org")
        submit.performClick()
        assertEquals(app.getString(R.string.enterPassword), ShadowToast.getTextOfLatestToast())
        s.findViewById<EditText>(R.id.passwordInput).setText("secret")
        // The network is turned off only after both fields are filled, so the no-internet toast
        // comes from the third check.
        network(false)
        submit.performClick()
        assertEquals(app.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast())
        network(true)
        submit.performClick()
        // waitFor returns the first request body the server received, and it must carry the typed
        // email.
        assertTrue(waitFor { server.received.firstOrNull() }.contains("sam@example.org"))
        // takeIf turns false into null, so the wait goes on until the screen is finishing.
        waitFor { s.isFinishing.takeIf { it } }
    }

    @Test
    fun laterLaunch_refreshesChangedFileThenGoesWhereStateSays() {
        appPrefs.putBoolean("is_first_launch", false)
        // "{}" differs from the served file, so the splash replaces it and then opens the language
        // list.
        dataFile.writeText("{}")
        splash()
        assertNext(LanguagesListActivity::class.java)
        assertEquals(served, dataFile.readText())
        // With STARTAPP set to "lang", the next splash goes straight to Home.
        prefs.putString("STARTAPP", "lang")
        splash()
        assertNext(HomeActivity::class.java)
        // With this flag set as well, the splash goes to user details instead of Home, even though
        // STARTAPP is unchanged.
        appPrefs.putBoolean("is_about_us_first_time", true)
        splash()
        assertNext(UserDetailActivity::class.java)
    }

    @Test
    fun laterLaunch_noDataFileServersDownNoBundledFile_errorShownWithoutTheLoadingDialog() {
        // A language whose data file is not bundled, its file gone and both servers failing.
        appPrefs.putBoolean("is_first_launch", false)
        // A language code with no bundled data file, so the last fallback is missing too.
        prefs.putString("SELECTED_LANG_CODE", "fr")
        dataFile.delete()
        server.failPrimary = true
        server.failBackup = true
        val s = splash()
        // Steps the clock 100 ms at a time until the error layout shows; the checks below then
        // need the loading layout and the latest dialog hidden.
        waitFor(100) { s.takeIf { it.shown(R.id.errorLayout) } }
        assertFalse(s.shown(R.id.loadingLayout))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    private fun languageList(fromSetting: Boolean) = Robolectric.buildActivity(LanguagesListActivity::class.java,
        Intent(app, LanguagesListActivity::class.java).putExtra("isFromSetting", fromSetting)).setup().get()

    /**
     * The same forced 400 px layout as elsewhere, so the row at position has a bound view holder.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.AT_MOST))
        layout(0, 0, 400, measuredHeight)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun languageList_showsLanguagesSavedOneMarked_doneSavesAndGoesOn() {
        val first = languageList(false)
        val names = app.resources.getStringArray(R.array.languages)
        val rows = first.binding.rvLanguageList
        // The rows show the languages array in order, one row per name.
        assertEquals(names.toList(), names.indices.map { rows.row(it).findViewById<TextView>(R.id.tvLanguage).text })
        // Done stays hidden until a language is picked.
        assertEquals(View.GONE, first.binding.btnDone.visibility)
        rows.row(3).performClick()
        first.binding.btnDone.performClick()
        assertNext(AboutUsActivity::class.java)
        // The code saved is the one at the same index, 3, in language_codes.
        assertEquals(app.resources.getStringArray(R.array.language_codes)[3], prefs.getString("SELECTED_LANG_CODE", ""))
        // Choosing a language downloads its data file again.
        assertEquals(served, dataFile.readText())

        val fromSettings = languageList(true)
        // Opened from settings, the saved language's row is marked and the others are not.
        assertTrue(fromSettings.binding.rvLanguageList.row(3).isSelected)
        assertFalse(fromSettings.binding.rvLanguageList.row(0).isSelected)
        fromSettings.binding.btnDone.performClick()
        // From settings, Done restarts at the splash screen instead of going on to About.
        assertNext(SplashActivity2::class.java)
    }

    /** A first launch as a person makes it: Get Started, then the first language and Done. */
    private fun firstLaunchToAboutUs(): AboutUsActivity {
        appPrefs.putBoolean("is_first_launch", true)
        splash().findViewById<View>(R.id.getStartedButton).performClick()
        val list = Robolectric.buildActivity(LanguagesListActivity::class.java, next()).setup().get()
        list.binding.rvLanguageList.row(0).performClick()
        list.binding.btnDone.performClick()
        // The About screen is built from the intent the language list started after Done.
        return Robolectric.buildActivity(AboutUsActivity::class.java, waitFor(100) { shadowOf(app).nextStartedActivity }).setup().get()
    }

    @Test
    fun aboutUs_firstLaunchShowsTheDataFilesPages_thenUserDetails_thenStraightHome() {
        // From a download; then, with both servers failing, from the bundled data file.
        val about = firstLaunchToAboutUs()
        // The pages match the About section of the readable data, compared as JSON trees.
        assertEquals(DataEncoder.readableData()["About"], Gson().toJsonTree(about.pages))
        server.failPrimary = true
        server.failBackup = true
        // Deleting every file in filesDir, with both servers down, makes the second run fall back
        // to the bundled asset; its pages must match too.
        app.filesDir.listFiles()!!.forEach { it.delete() }
        assertEquals(DataEncoder.readableData()["About"], Gson().toJsonTree(firstLaunchToAboutUs().pages))
        // The first About screen, from the download, is the one whose buttons are tested below.
        val b = about.binding
        val pager = b.viewPagerAboutUsSlider
        assertEquals(about.pages.size, pager.adapter!!.itemCount)
        b.btnNext.performClick()
        assertEquals(1, pager.currentItem)
        assertTrue(b.btnPrevious.isEnabled)
        b.btnPrevious.performClick()
        assertEquals(0, pager.currentItem)
        // On page 0, Previous is disabled.
        assertFalse(b.btnPrevious.isEnabled)
        // itemCount minus 1 presses of Next reach the last page, where Done appears.
        repeat(pager.adapter!!.itemCount - 1) { b.btnNext.performClick() }
        assertEquals(View.VISIBLE, b.btnDone.visibility)
        b.btnDone.performClick()
        assertNext(UserDetailActivity::class.java)
        // Done stores is_about_us_first_time as true, the flag a later launch uses to route to
        // user details.
        assertTrue(appPrefs.getBoolean("is_about_us_first_time", false))

        appPrefs.putBoolean("is_about_us_first_time", false)
        Robolectric.buildActivity(AboutUsActivity::class.java).setup().get().binding.btnSkip.performClick()
        // With the flag false, Skip also leads to user details.
        assertNext(UserDetailActivity::class.java)
        Robolectric.buildActivity(AboutUsActivity::class.java).setup()
        // After that Skip, a new About screen forwards to Home with no tap at all.
        assertNext(HomeActivity::class.java)
    }

    @Test
    fun userDetails_storesEachAnswer_continueGoesHome() {
        val user = Robolectric.buildActivity(UserDetailActivity::class.java).setup().get()
        val b = user.binding
        b.btnContinue.performClick()
        // Continue with nothing filled in complains about the looking-for choice first.
        assertEquals(app.getString(R.string.select_looking_for), ShadowToast.getTextOfLatestToast())
        // Nothing is started while input is missing.
        assertNull(shadowOf(app).nextStartedActivity)

        b.edtFullName.setText("Sam Lee")
        b.edtDob.performClick()
        waitFor { user.supportFragmentManager.fragments.filterIsInstance<DobPickerDialog>().firstOrNull()?.view }.run {
            // A birth date is never in the future: the years end at this one.
            assertEquals(Calendar.getInstance().get(Calendar.YEAR), findViewById<NumberPicker>(R.id.yearPicker).maxValue)
            findViewById<NumberPicker>(R.id.yearPicker).value = 1990
            // The month picker counts from 0: value 2 is shown as 3 in the date text below.
            findViewById<NumberPicker>(R.id.monthPicker).value = 2
            findViewById<NumberPicker>(R.id.dayPicker).value = 5
            findViewById<View>(R.id.okButton).performClick()
        }
        // Day, month and year, joined by hyphens.
        assertEquals("5-3-1990", b.edtDob.text.toString())
        b.txtCountry.performClick()
        waitFor { user.supportFragmentManager.fragments.filterIsInstance<CountryPickerDialog>().firstOrNull()?.view }
            .findViewById<ListView>(R.id.countryList).run { performItemClick(null, 1, 1) }
        assertEquals("Australia", b.txtCountry.text.toString())
        b.btnGenderFemale.performClick()
        b.btnLookingMale.performClick()
        b.btnMarried.performClick()
        b.btnContinue.performClick()
        assertNext(HomeActivity::class.java)
        // One preference key per answer, each stored as the text shown or chosen.
        assertEquals(listOf("Sam Lee", "5-3-1990", "Australia", "Female", "Male", "Married"),
            listOf("key_full_name", "key_dob", "key_country", "key_gender", "key_looking_for", "key_relationship").map { appPrefs.getString(it, "") })
        // Shown again when the screen reopens.
        assertEquals("Australia", Robolectric.buildActivity(UserDetailActivity::class.java).setup().get().binding.txtCountry.text.toString())
    }
}
