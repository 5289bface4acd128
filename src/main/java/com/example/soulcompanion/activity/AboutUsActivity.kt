/*
 * Shows an onboarding slider built from the application's about list, with Next, Previous, Skip
 * and Done controls, a page indicator and a banner ad. onCreate inflates the binding and loads the
 * banner. init then loads the pages, builds the slider and may jump straight to HomeActivity, and
 * addListener wires the buttons and the page callback. The pages list is the shared state: it
 * sizes the dot array, decides the last-page branch and bounds goToNextPage. Skip, Done and Next
 * on the last page all leave through openUserDetail, which may show the home interstitial before
 * opening UserDetailActivity.
 */
package com.example.soulcompanion.activity

import com.example.soulcompanion.R
import res.DrawableIds
import base.BaseActivity
import adapter.AboutUsAdapter
import ads.BannerAd
import ads.InterstitialAdListener
import ads.PrefsHelper
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.settings.LanguageManager
import databinding.AboutUsBinding
import java.io.File
import utils.AppInitializer
import utils.AppLogger
import utils.AppPrefs

class AboutUsActivity : BaseActivity() {
    lateinit var binding: AboutUsBinding
    lateinit var  dots  : Array<ImageView>
    var isFirstTime = false
    var aboutUsAdapter: AboutUsAdapter? = null
    private var lastPageReached = false
    /**
     * Created in init with createRatingDialog and dismissed once getDataFromJson finds pages.
     */
    var loadingDialog: Dialog? = null
    val context: Context = this
    var pages: ArrayList<AboutUsModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, ahead of any content being set.
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = AboutUsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Order matters: the banner and init both use the binding, and addListener relies on
        // pages, which init fills.
        bannerAdsLoadProcess()
        init()
        addListener()
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is built only when at least one of the two ad ids is non-empty; the
            // comparison ignores case.
            if (!MyApplication.getInstance().bannerAdId.equals("", true) || !MyApplication.getInstance().adxBannerAdId.equals("", true)) {
                val adobBanner = BannerAd(this@AboutUsActivity)
                val view = adobBanner.createView()
                if (view != null) {
                    binding.adContainer.removeAllViews()
                    binding.adContainer.addView(view)
                } else {
                    // BannerAd gave no view, so the container is hidden and takes no space.
                    binding.adContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // A failure while building the banner is only printed, so the screen still opens.
            e.printStackTrace()
        }
    }

    fun addListener() {
        binding.btnSkip.setOnClickListener{
            openUserDetail()
        }
        // The branch order decides the single-page case: with one page, position 0 equals
        // pages.size - 1, so the last-page branch runs and Done shows instead of the first-page
        // setup.
        binding.viewPagerAboutUsSlider.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                when (position) {
                    pages.size - 1 -> {
                        lastPageReached = true
                        binding.btnNext.setText(R.string.nextButtonText)
                        binding.btnDone.visibility = View.VISIBLE

                        binding.btnPrevious.setTextColor(
                            ContextCompat.getColor(
                                this@AboutUsActivity, R.color.enabledText)
                        )
                        binding.btnPrevious.setEnabled(true)


                    }

                    // On the first page Done is hidden and Previous is greyed out and disabled, so
                    // it cannot step to index -1.
                    0 -> {

                        binding.btnDone.visibility = View.INVISIBLE
                        binding.btnPrevious.setEnabled(false)
                        binding.btnNext.setText(getString(R.string.nextButtonText))
                        binding.btnPrevious.visibility = View.VISIBLE
                        binding.btnPrevious.setTextColor(
                            ContextCompat.getColor(
                                this@AboutUsActivity, R.color.disabledText)
                        )
                        binding.btnPrevious.setEnabled(false)

                    }

                    else -> {
                        // On middle pages Previous is enabled and Done stays hidden.
                        lastPageReached = true
                        binding.btnPrevious.setEnabled(true)
                        binding.btnDone.visibility = View.INVISIBLE
                        binding.btnPrevious.setTextColor(
                            ContextCompat.getColor(
                                this@AboutUsActivity, R.color.enabledText
                            )
                        )
                    }
                }
                // Rebuilds the dots for the newly selected page after the buttons are set.
                refreshDots(position)
            }
        })

        binding.btnNext.setOnClickListener{
          goToNextPage()
        }

        binding.btnPrevious.setOnClickListener{
            // Hides Done at once, before the pager reports the new page.
            binding.btnDone.visibility = View.INVISIBLE
            binding.viewPagerAboutUsSlider.setCurrentItem(getPreviousIndex(), true)
        }

        binding.btnDone.setOnClickListener{
            openUserDetail()
        }
    }

    /**
     * Returns the current index minus one, e.g. 2 gives 1; on page 0 it would give -1, but
     * Previous is disabled there.
     */
    fun getPreviousIndex(): Int {
        return binding.viewPagerAboutUsSlider.getCurrentItem() - 1
    }


    /**
     * Reloads the file through MyApplication and takes the refreshed aboutList as pages. If the
     * list has entries, it closes the loading dialog and builds the slider on the UI thread; an
     * empty list or any exception shows a toast instead.
     */
    fun getDataFromJson() {
        try {
            MyApplication.getInstance().loadDataFromFile(this)
            pages!!.clear()
            pages = MyApplication.getInstance().aboutList
            AppLogger.d("Aboutusactivity--getDataFromJson " + pages!!.size)

              if (pages!!.size > 0) {
                loadingDialog?.dismiss()
                runOnUiThread { setupSlider() }
            } else {
                Toast.makeText(this@AboutUsActivity, "Data not found!", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this@AboutUsActivity, "Error loading data: " + e.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Makes the content visible and keeps one page on each side alive offscreen. The adapter and
     * indicator are created only on the first call; later calls pass the new list to the existing
     * adapter.
     */
    private fun setupSlider() {
        this@AboutUsActivity.binding.contentLayout.visibility = View.VISIBLE
        this@AboutUsActivity.binding.viewPagerAboutUsSlider.setOffscreenPageLimit(1)
        if (this@AboutUsActivity.aboutUsAdapter == null) {
            this@AboutUsActivity.aboutUsAdapter = AboutUsAdapter(this@AboutUsActivity, this@AboutUsActivity.pages as ArrayList<AboutUsModel?>)
            this@AboutUsActivity.binding.viewPagerAboutUsSlider.setAdapter(this@AboutUsActivity.aboutUsAdapter)
            this@AboutUsActivity.binding.indicator.attachToPager(this@AboutUsActivity.binding.viewPagerAboutUsSlider)
        } else {
            this@AboutUsActivity.aboutUsAdapter!!.updateList(this@AboutUsActivity.pages as ArrayList<AboutUsModel?>)
        }
    }

    /**
     * Sets up the loading dialog and pages, builds the slider through getDataFromJson, draws the
     * dots for page 0, and then checks the first-time flag.
     */
    fun init() {
        loadingDialog = MyApplication.getInstance().createRatingDialog(context)
        MyApplication.getInstance().loadDataFromFile(this@AboutUsActivity)
        pages = MyApplication.getInstance().aboutList
        getDataFromJson()
        refreshDots(0)
        // openUserDetail writes this flag as true, so once the user has left the slider, later
        // launches go straight to HomeActivity; the rest of init still runs after finish.
        isFirstTime = AppPrefs.getInstance(this)!!.getBoolean("is_about_us_first_time", false)
        if (isFirstTime) {
            startActivity(Intent(this@AboutUsActivity, HomeActivity::class.java))
            finish()
        }
        val languageManager = LanguageManager(this)

        // Copy the data file into preferences under the key of the selected language
        val file = File(filesDir, MyApplication.decryptedDataFileName)
        if (file.exists()) {
            val plainJson = utils.FileUtils.readFileContent(file)
            // Falls back to "en" when no language is stored; the !! throws only if the helper
            // returns null.
            val selectedLang = PrefsHelper.getInstance(this).getString("SELECTED_LANG_CODE", "en")!!
            // The storage key comes from LanguageManager for that language code, so each language
            // keeps its own copy of the content.
            val newEncrypted = languageManager.getStorageKey(selectedLang)
            PrefsHelper.getInstance(this).putString(newEncrypted, plainJson)
        }
    }

     /**
      * Replaces dots with one new ImageView per page and gives each one the active drawable when
      * its index equals activePosition, and the inactive one otherwise; with three pages and
      * activePosition 1, only dots[1] is active.
      */
     fun refreshDots(activePosition: Int) {
         dots = Array(pages.size) { index: Int ->
            ImageView(this@AboutUsActivity)
         }

        for (i in pages.indices) {
            val dot = dots[i]
            val layoutParams = LinearLayout.LayoutParams(-2, -2)
            layoutParams.setMargins(5, 10, 5, 10)
            dot.setImageDrawable(
                ContextCompat.getDrawable(
                    this@AboutUsActivity, if (i == activePosition) DrawableIds.dotActive else DrawableIds.dotInactive)
            )
        }
    }

    /**
     * Marks the slider as seen and increments the application counter before leaving.
     */
    fun openUserDetail() {
        AppPrefs.getInstance(context)?.putBoolean("is_about_us_first_time", true)
        MyApplication.getInstance().incrementCounter()
        try {
            // The home interstitial is shown only if it exists, is loaded and isDialogLimitReached
            // is true; every other case opens UserDetailActivity at once and finishes.
            if (MyApplication.getInstance().homeInterstitialAd != null) {
                if (MyApplication.getInstance()
                        .homeInterstitialAd!!.isLoaded() &&
                    MyApplication.getInstance()
                        .isDialogLimitReached
                ) {
                    // Replaces the ad's listener so that closing the ad performs the navigation;
                    // on a load failure this listener only logs the event and clears the
                    // reference.
                    MyApplication.getInstance()
                        .homeInterstitialAd!!.listener = object : InterstitialAdListener {
                        override fun adIntLoaded() {
                            MyApplication.getInstance()
                                .logEventWithBundle("home_AdLoad", Bundle())
                        }

                        override fun adIntFailedToLoad() {
                            MyApplication.getInstance()
                                .logEventWithBundle("home_AdFail", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                        }

                        override fun adIntOpen() {
                            MyApplication.getInstance()
                                .logEventWithBundle("home_AdShow", Bundle())
                        }

                        override fun adIntClose() {
                            MyApplication.getInstance()
                                .logEventWithBundle("home_AdClose", Bundle())
                            // Clears the used ad, opens UserDetailActivity, finishes this screen
                            // and then asks MyApplication to load a new home ad.
                            MyApplication.getInstance().homeInterstitialAd = null

                            this@AboutUsActivity.startActivity(
                                Intent(
                                    this@AboutUsActivity,
                                    UserDetailActivity::class.java
                                )
                            )
                            this@AboutUsActivity.finish()
                            MyApplication.getInstance()
                                .loadHomeInterstitialAd()
                        }
                    }
                    MyApplication.getInstance()
                        .homeInterstitialAd!!
                        .show(this)
                } else {
                    startActivity(Intent(this, UserDetailActivity::class.java))
                    finish()
                }
            } else {
                startActivity(Intent(this, UserDetailActivity::class.java))
                finish()
            }
        } catch (e: Exception) {
            // Any exception in the ad path falls back to the plain navigation, so leaving the
            // screen does not depend on the ad.
            startActivity(Intent(this, UserDetailActivity::class.java))
            finish()
        }
    }

    /**
     * Advances one page, or leaves the slider when already on the last one: with 3 pages and
     * current index 2, nextItem is 3, which is not below 3, so openUserDetail runs.
     */
    fun goToNextPage() {
        val nextItem = this@AboutUsActivity.binding.viewPagerAboutUsSlider.getCurrentItem() + 1
        if (nextItem < this@AboutUsActivity.pages.size) {
            this@AboutUsActivity.binding.viewPagerAboutUsSlider.setCurrentItem(nextItem)
        } else {
            openUserDetail()
        }
    }

}
