/*
 * Shows one randomly picked entry from the JSON array named by the "ArrayName" extra, under a
 * header and a line with today's weekday and date, and lets the user share it, open an
 * EnjoyBottomSheet or move on to the category list. onCreate fills the banner, then init switches
 * between the affirmation and facts layouts, records today's date and calls loadFact. loadFact
 * keeps the chosen entry's details in factDetails, which the share button reads later. The next
 * button opens TodayCategoryActivity with the same array name and finishes this screen, through
 * MyApplication's shared interstitial when it is loaded and isDialogLimitReached holds.
 */
package com.example.soulcompanion.affirmation_facts

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.text.HtmlCompat
import com.example.soulcompanion.MyApplication
import dialogs.EnjoyBottomSheet
import databinding.TodayFactsBinding
import org.json.JSONException
import org.json.JSONObject
import utils.AppInitializer
import com.example.soulcompanion.R
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

class TodayFactsActivity : BaseActivity() {

    lateinit var binding: TodayFactsBinding

    private var todayDate: String? = null
    private var headerTitle = ""
    private var arrayName = ""
    /**
     * Raw "details" string of the shown entry; the share text uses it unconverted, so any HTML
     * markup in it is sent as plain characters.
     */
    private var factDetails = ""
    private var todayDay = 0
    private var todayMonth = 0
    private var todayYear = 0
    /**
     * Set by loadFact from the device clock at the time it runs.
     */
    var currentDay = 0
    var currentMonth = 0
    var currentYear = 0

    fun loadFact() {
        val c = Calendar.getInstance()
        currentYear = c[Calendar.YEAR]
        currentDay = c[Calendar.DAY_OF_MONTH]
        // Calendar.MONTH is zero-based (January is 0); it is only fed back into a Calendar here,
        // so the formatted name comes out right.
        currentMonth = c[Calendar.MONTH]
        // Both formatters use the default locale, so month and weekday names follow the device
        // language.
        val month_date = SimpleDateFormat("MMMM")
        val cal = Calendar.getInstance()
        cal[Calendar.MONTH] = currentMonth
        val month_name = month_date.format(cal.time)

        val dowDateFormat: DateFormat = SimpleDateFormat("EEEE")
        val calDow = Calendar.getInstance()
        // calDow already holds today, so this keeps the same day and the weekday shown is today's.
        calDow[Calendar.DAY_OF_MONTH] = currentDay
        val dow = dowDateFormat.format(calDow.time)

        // Produces the pattern "<weekday>, <day> <month name>, <year>", with the day unpadded.
        val dateText = "$dow, $currentDay $month_name, $currentYear"

        binding.dateText.text = dateText

        val jsonString = MyApplication.getInstance().loadDataFromFile(this)

        try {
            val jsonObject = JSONObject(jsonString)
            val jsonArray = jsonObject.getJSONArray(arrayName)
            // pick a random entry as today's fact
            val randomIndex = (0 until jsonArray.length()).random()
            val factObject = jsonArray.getJSONObject(randomIndex)
            // Both keys are required; if either is missing, JSONException skips both setText calls
            // and leaves the layout's texts.
            factDetails = factObject.getString("details")
            val factTitle = factObject.getString("cate_title")

            // Both texts are parsed as HTML, so stored markup is rendered rather than shown
            // literally.
            binding.categoryText.text = HtmlCompat.fromHtml(factTitle, HtmlCompat.FROM_HTML_MODE_LEGACY)
            binding.detailsText.text = HtmlCompat.fromHtml(factDetails, HtmlCompat.FROM_HTML_MODE_LEGACY)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun addListener() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        binding.header.backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.shareButton.setOnClickListener {
            // Joins the share message, a store link built from this app's packageName, and the
            // fact, separated by blank lines.
            val shareText = (getString(R.string.SHARE_TEXT) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName + "\n\n" + factDetails)

            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, shareText)
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.SHARE_SUBJECT))
                intent.type = "text/plain"

                // A chooser always asks the user which app receives the text; any failure to start
                // it is only printed.
                startActivity(Intent.createChooser(intent, "choose one"))

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.enjoyButton.setOnClickListener {
            // The same "Today Facts" label is passed in both affirmation and facts mode.
            val bottomSheet = EnjoyBottomSheet(this, "Today Facts")
            bottomSheet.show(supportFragmentManager, "waitEnjoyBottomSheetDialog")
        }

        binding.nextButton.setOnClickListener {
            // Advances twice per tap, whereas a category tap in TodayCategoryActivity advances it
            // once.
            MyApplication.getInstance().incrementCounter()
            MyApplication.getInstance().incrementCounter()
            try {
                // show the interstitial first when one is ready, otherwise open the categories directly
                if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded() && MyApplication.getInstance().isDialogLimitReached) {
                    // Closing the ad opens the categories, finishes this screen, clears the used
                    // ad and then requests the next one.
                    MyApplication.getInstance().homeInterstitialAd!!.listener =
                        object : InterstitialAdListener {
                            override fun adIntClose() {
                                MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                                MyApplication.getInstance().homeInterstitialAd = null
                                startActivity(Intent(this@TodayFactsActivity, TodayCategoryActivity::class.java).putExtra("ArrayName", arrayName))
                                // Finishing means back from the category list skips this screen.
                                finish()
                                MyApplication.getInstance().loadHomeInterstitialAd()
                            }
                            override fun adIntFailedToLoad() {
                                MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                                // With the reference cleared, later taps take the direct branch
                                // until a new ad is assigned.
                                MyApplication.getInstance().homeInterstitialAd = null
                            }

                            override fun adIntLoaded() { MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle()) }

                            override fun adIntOpen() { MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle()) }

                        }
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@TodayFactsActivity)
                } else {
                    startActivity(Intent(this@TodayFactsActivity, TodayCategoryActivity::class.java).putExtra("ArrayName", arrayName))
                    finish()
                }
            }catch (e:Exception){
                // Any exception in the ad path still moves on to the categories.
                startActivity(Intent(this@TodayFactsActivity, TodayCategoryActivity::class.java).putExtra("ArrayName", arrayName))
                finish()
            }
        }

    }

    private fun bannerAdsLoadProcess() {

        try {

            // A banner is attempted only when at least one of the two banner ids is non-empty; a
            // null view collapses the container.
            if (!MyApplication.getInstance().bannerAdId.equals("", true) || !MyApplication.getInstance().adxBannerAdId.equals("", true)) {

                val bannerAdView = BannerAd(this).createView()

                if (bannerAdView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerAdView)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {

        // The !! means a launch without the "ArrayName" extra throws NullPointerException during
        // onCreate.
        arrayName = intent.getStringExtra("ArrayName")!!


        // The same substring test as the other screens chooses both the header title and which of
        // the two layouts is visible.
        if (arrayName.contains("AffirmationInfo")) {

            headerTitle = getString(R.string.AFFIRMATION_TODAY_TITLE)

            binding.affirmationLayout.visibility = View.VISIBLE
            binding.factsLayout.visibility = View.GONE


        } else {

            headerTitle = getString(R.string.FACTS_TODAY_TITLE)

            binding.affirmationLayout.visibility = View.GONE
            binding.factsLayout.visibility = View.VISIBLE

        }

        //  initialize header
        binding.header.headerIcon.visibility = View.GONE
        binding.header.backButton.visibility = View.VISIBLE
        binding.header.titleText.text = headerTitle

        val calendar = Calendar.getInstance()

        todayDay = calendar[Calendar.DAY_OF_MONTH]
        // Calendar.MONTH is zero-based, so todayDate stores January as 0.
        todayMonth = calendar[Calendar.MONTH]
        todayYear = calendar[Calendar.YEAR]

        todayDate = "$todayDay/$todayMonth/$todayYear"

        // Runs last, after the layout mode and header are set.
        loadFact()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = TodayFactsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bannerAdsLoadProcess()
        // init must follow setContentView because it writes into the bound views, and addListener
        // comes after it.
        init()
        addListener()

    }

}
