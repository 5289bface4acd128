/*
 * Shows one zodiac sign, either as a single card picked by a stored preference or as a pager
 * opened on the sign whose date range holds the stored birth date, and can read the sign's detail
 * text aloud by synthesizing it to a file. onCreate reads the "type" extra, loads the banner, then
 * init picks the mode; in pager mode setupViewPager must run before refreshContent, which calls
 * updateZodiacDisplay to match the birth date with isDateInZodiacRange. The speech engine is
 * created in onResume, onInit records its status and attaches the progress listener through
 * setTts, and the speak button writes a file that onDone hands to a dialog. The feature cards go
 * through onInterFullAds, which may show an interstitial before opening the chosen screen.
 */
package com.example.soulcompanion.discover

import res.DrawableIds
import com.example.soulcompanion.R
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener
import ads.PrefsHelper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.discover.model.ZodiacSignDisItem
import com.example.soulcompanion.gratitude_love_quiz.QuizInfoActivity
import com.example.soulcompanion.secretcrush.SecretCrushInfoActivity
import com.example.soulcompanion.soulcompanion.SoulCompInfoActivity
import dialogs.InfoDialogFragment
import databinding.DiscoverResultBinding
import adapter.ZodiacPagerAdapter
import utils.AppLogger
import utils.AppPrefs
import utils.EdgeToEdgeHelper
import utils.LoadingDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DiscoverResultActivity : BaseActivity(), TextToSpeech.OnInitListener {

    lateinit var binding: DiscoverResultBinding
    var loadingDialog: LoadingDialog? = null
        private set
    private var prefs: AppPrefs? = null
    private var adapter: ZodiacPagerAdapter? = null
    private var ttsText: String? = null
    private var tts: TextToSpeech? = null
    private var ttsStatus: Int = 0
    private var ttsDone: Boolean = false
    private var zodiacSignArray = ""
    private var type = ""

    private val ttsFileName = "speak_tts.wav"
    private var zodiacSigns: List<ZodiacSignDisItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = DiscoverResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The "type" extra must be present, since the !! throws without it; "item" selects the
        // single-card layout and any other value selects the pager layout.
        type = intent.getStringExtra("type")!!

        bannerAdsLoadProcess()
        init()
        addListener()
    }

    fun updateZodiacDisplay() {
        try {

            val res =
                MyApplication.getInstance().loadDataFromFile(this@DiscoverResultActivity)
            AppLogger.d("Res :: $res")
            AppLogger.d("ZodicTest ${zodiacSigns.size}")
            val userDob = Calendar.getInstance()
            // Missing keys fall back to today's day, month and year, so with no stored birth date
            // today's date is the one matched.
            val dayInt =
                prefs!!.getInt("dob_an_day", userDob[Calendar.DAY_OF_MONTH])
            // The stored month is zero-based like Calendar.MONTH, so 1 is added for the "MM"
            // field: a stored 2 (March) becomes "3", giving a string such as "5-3-1990".
            val month = prefs!!.getInt("dob_an_month", userDob[Calendar.MONTH]) + 1
            val yearInt = prefs!!.getInt("dob_an_year", userDob[Calendar.YEAR])
            AppLogger.d("birthDate :: $dayInt")
            AppLogger.d("birthMonth :: $month")
            AppLogger.d("birthYear :: $yearInt")
            val dob: String = "$dayInt-$month-$yearInt"

            val format = SimpleDateFormat("dd-MM-yyyy")
            // The parsed date is midnight in the default time zone, the same way
            // isDateInZodiacRange parses the range ends, so the equality checks there compare
            // exact instants.
            val tempDate = format.parse(dob)

            val calendarToCheck = Calendar.getInstance()
            calendarToCheck.time = tempDate

            val birthYear = yearInt.toString()
            val isLeapYear = isBirthInLeapYear(yearInt)
            // Signs are tried in list order and the first range that matches wins, so if two
            // ranges overlap, the earlier entry takes the date.
            for (element in zodiacSigns.indices) {
                val date = zodiacSigns[element].born.toString()
                AppLogger.d("tempDate Zodic$date")

                if (isDateInZodiacRange(
                        tempDate, birthYear, isLeapYear, date
                    )
                ) {
                    binding.detailText.text = HtmlCompat.fromHtml(
                        zodiacSigns[element].detail.toString(),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                    // Jumping without smooth scrolling puts the pager straight onto the matched
                    // sign; swiping is off, so this is how the page changes.
                    binding.viewPager.setCurrentItem(element, false)
                    if (type != "item") {
                        binding.toolbar.titleText.text = zodiacSigns[element].zodiacDisplay + " " + getString(
                            R.string.zodiacLabel
                        )
                    }
                    break
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a null prefs, an unparseable date or a bad range, is logged and
            // leaves the detail text, page and title as they were.
            e.printStackTrace()
            AppLogger.d("error in catch")
        }
    }

    /**
     * Gregorian rule: 2000 is a leap year, 1900 is not, 2024 is.
     */
    fun isBirthInLeapYear(yearInt: Int): Boolean {
        return (yearInt % 400 == 0) ||
                (yearInt % 100 != 0) && (yearInt % 4 == 0)
    }

    /**
     * Expects ranges written "day,month-day,month", for example "22,12-19,1". Both ends are placed
     * in the birth year: for a birth on 5 Jan 1990 the start is 22 Dec 1990 and the end is 19 Jan
     * 1990, so the end comes before the start; 5 Jan is before the end, so the method returns
     * true.
     */
    fun isDateInZodiacRange(
        date: Date,
        birthYear: String,
        isLeapYear: Boolean,
        born_date: String
    ): Boolean {
        try {
            // A range without a "-" or a side without a "," throws an index error here, which the
            // catch turns into false, so that sign is skipped.
            val zodiacDate = born_date.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            val startSplit = zodiacDate[0].split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            val endSplit = zodiacDate[1].split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()

            // Trimming every character up to the space strips blanks and control characters, so
            // "21, 3 - 20, 4" gives the same parts as "21,3-20,4".
            val startDay = startSplit[0].trim { it <= ' ' }
            val startMonth = startSplit[1].trim { it <= ' ' }
            val endDay = endSplit[0].trim { it <= ' ' }
            // The February check below compares strings, so it only matches a day of "29" with an
            // unpadded month "2"; a month written "02" is left unchanged.
            val endMonth = endSplit[1].trim { it <= ' ' }
            // A range ending on 29 February ends on the 28th outside leap years
            val adjustedEndDay = if (!isLeapYear && endDay == "29" && endMonth == "2") {
                "28"
            } else {
                endDay
            }

            val format = SimpleDateFormat("dd-MM-yyyy")
            val startDate = format.parse("$startDay-$startMonth-$birthYear")
            // SimpleDateFormat is lenient by default, so "29-2-1990" would roll over to 1 March
            // 1990 and widen the range by a day; the 28th adjustment above keeps the end inside
            // February.
            val endDate = format.parse("$adjustedEndDay-$endMonth-$birthYear")
            AppLogger.d("startDate :: $startDate")
            AppLogger.d("endDate :: $endDate")
            AppLogger.d("DOB :: $date")
            // Both ends are inclusive: a birth date equal to the start or end date counts as
            // inside. A range over the new year (end before start) holds the dates outside the gap.
            return date == startDate || date == endDate || if (endDate.before(startDate)) date.after(startDate) || date.before(endDate) else date.after(startDate) && date.before(endDate)
        } catch (ignored: Exception) {
        }
        // Any malformed range counts as no match.
        return false
    }

    private fun addListener() {
        binding.moreFeatures.featuresLayout.isVisible = true
        // The system back gesture logs the back event and closes the screen; the toolbar back
        // button goes through the same dispatcher, so it logs too.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    PrefsHelper.getInstance(this@DiscoverResultActivity).logEvent("All_Back", "back_all")
                    finish()
                }
            })
        val context = this@DiscoverResultActivity
        binding.toolbar.backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.viewPager.registerOnPageChangeCallback(PageChangeCallback())

        // The speak button shows only when the stored language code is "en", which is also the
        // default when none is stored.
        binding.toolbar.speakButton.isVisible =
            PrefsHelper.getInstance(this).getString("SELECTED_LANG_CODE", "en") ==
                    "en"
        // Taken once, after init has filled the detail text for either mode; later changes to the
        // text are not picked up for speaking.
        ttsText = """
             ${binding.detailText.text}
             """.trimIndent()
        binding.toolbar.speakButton.setOnClickListener {
            binding.toolbar.speakButton.isEnabled = false
            // Synthesis starts only when onInit reported success; otherwise a toast is shown.
            if (ttsStatus == TextToSpeech.SUCCESS) {
                loadingDialog?.show()
                val map = HashMap<String, String?>()
                // The utterance id is what the progress listener's callbacks receive for this
                // request.
                map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "speakTts"
                // The file goes into the app's own data directory; onDone builds the same path to
                // hand the file to the dialog, so the two must stay in step.
                val filepath: String = "/data/data/" + this.packageName + "/" + ttsFileName
                val myToSpeak = ttsText!!
                binding.toolbar.speakButton.isEnabled = true
                // Synthesis runs asynchronously; the loading dialog shown above stays until the
                // listener's onDone or onError dismisses it.
                tts!!.synthesizeToFile(myToSpeak, map, filepath)
            } else {
                Toast.makeText(
                    context,
                    "TextToSpeech Engine is not initialized",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Each card and its button pass the same key; onInterFullAds uses the key to choose the
        // screen to open.
        binding.moreFeatures.gratitudeQuizCard.setOnClickListener { onInterFullAds("GratitudeQuiz") }
        binding.moreFeatures.loveQuizCard.setOnClickListener { onInterFullAds("LoveQuiz") }
        binding.moreFeatures.soulmateCard.setOnClickListener { onInterFullAds("Soulmate") }
        binding.moreFeatures.secretCrushCard.setOnClickListener { onInterFullAds("Secret") }
        binding.moreFeatures.gratitudeQuizButton.setOnClickListener { onInterFullAds("GratitudeQuiz") }
        binding.moreFeatures.loveQuizButton.setOnClickListener { onInterFullAds("LoveQuiz") }
        binding.moreFeatures.soulmateButton.setOnClickListener { onInterFullAds("Soulmate") }
        binding.moreFeatures.secretCrushButton.setOnClickListener { onInterFullAds("Secret") }
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is built only when at least one of the two banner ids is set; if BannerAd
            // returns no view, the container is hidden.
            if (!MyApplication.getInstance().bannerAdId.equals("", true) ||
                !MyApplication.getInstance().adxBannerAdId.equals("", true)
            ) {
                val view: View? = BannerAd(this).createView()
                if (view != null) {
                    binding.adContainer.removeAllViews()
                    binding.adContainer.addView(view)
                } else {
                    binding.adContainer.isVisible = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        // Fields are set here before the layout is chosen: zodiacSigns must be ready for the
        // adapter and the item lookup, and prefs for updateZodiacDisplay.
        loadingDialog = LoadingDialog(this)
        zodiacSigns = MyApplication.getInstance().zodiacSignList
        prefs = AppPrefs.getInstance(applicationContext)
        // This extra is also required; the !! throws when it is absent.
        zodiacSignArray = intent.getStringExtra("zodiac_sign_array")!!
        binding.toolbar.menuButton.isVisible = false
        binding.toolbar.backButton.isVisible = true
        binding.toolbar.titleText.isVisible = true
        if (type == "item") {
            binding.itemLayout.isVisible = true
            binding.pagerLayout.isVisible = false
            val appPrefs = AppPrefs.getInstance(this)
            val discoverSign = appPrefs?.getString("discover_sign", "")
            // With no stored sign, or with no list entry whose zodiac equals it, the card layout
            // keeps no text, image or title.
            if (discoverSign.isNullOrEmpty()) return

            val zodiacData = zodiacSigns.find { it.zodiac == discoverSign }
            zodiacData?.let {
                binding.detailText.text = HtmlCompat.fromHtml(it.detail.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                Glide.with(this)
                    .load(it.cardUrl)
                    .placeholder(DrawableIds.placeholder)
                    .error(DrawableIds.placeholder)
                    .into(binding.cardImage)
                binding.toolbar.titleText.text = "${it.zodiacDisplay}  ${getString(R.string.zodiacLabel)}"
            }
        } else {
            binding.itemLayout.isVisible = false
            binding.pagerLayout.isVisible = true
            // setupViewPager must come first, because refreshContent dereferences the adapter it
            // creates.
            setupViewPager()
            refreshContent()
        }
    }

    /**
     * Selects the matching page and detail text first, then makes the adapter rebind its pages.
     */
    fun refreshContent() {
        updateZodiacDisplay()
        adapter!!.notifyDataSetChanged()
    }


    override fun onResume() {
        super.onResume()
        // The engine is made on the first resume and kept while the screen is away, so a
        // synthesis still running then ends normally; onDestroy shuts it down. onInit records
        // its status and attaches the progress listener.
        if (tts == null) tts = TextToSpeech(this, this)
    }

    override fun onDestroy() {
        tts?.shutdown()
        super.onDestroy()
    }

    /**
     * The status is stored before the listener is attached; the speak button checks it on each
     * tap.
     */
    override fun onInit(status: Int) {
        ttsStatus = status
        tts?.let { setTts(it) }
    }

    /**
     * Stores the engine and attaches the progress listener. Its callbacks arrive off the main
     * thread, so all view work is posted with runOnUiThread.
     */
    fun setTts(tts: TextToSpeech?) {
        this.tts = tts
        try {
            if (this.tts != null) {
                this.tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(s: String) {
                        ttsDone = false
                    }

                    override fun onDone(s: String) {
                        runOnUiThread {
                            ttsDone = true
                            loadingDialog?.dismiss()
                            // The dialog gets the URI of the file written by the speak button,
                            // along with the dialog title.
                            InfoDialogFragment.newInstance(
                                Uri.fromFile(File("/data/data/" + this@DiscoverResultActivity.packageName + "/" + ttsFileName))
                                    .toString(),
                                getString(R.string.dialog_title)
                            )
                                // Added allowing state loss: when synthesis ends after the user
                                // left, the dialog opens on return instead of crashing.
                                .let { supportFragmentManager.beginTransaction().add(it, InfoDialogFragment.TAG).commitAllowingStateLoss() }
                            // The button stays disabled for 2000 ms after the dialog appears
                            // before it can be tapped again.
                            binding.toolbar.speakButton.isEnabled = false
                            binding.toolbar.speakButton.postDelayed({ binding.toolbar.speakButton.isEnabled = true }, 2000)
                        }
                    }

                    // On failure no dialog is shown; the loading dialog closes and the button is
                    // enabled again.
                    override fun onError(s: String) {
                        runOnUiThread {
                            loadingDialog?.dismiss()
                            binding.toolbar.speakButton.isEnabled = true
                        }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setupViewPager() {
        // The adapter receives the type and the same list that updateZodiacDisplay searches, so a
        // list index is also a page index.
        adapter = ZodiacPagerAdapter(this, type, zodiacSigns)
        // User swiping is off, so the page changes only through setCurrentItem in
        // updateZodiacDisplay.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.adapter = adapter
        binding.dotsIndicator.attachToPager(binding.viewPager)
        // MarginPageTransformer adds a 40-pixel gap between neighbouring pages.
        binding.viewPager.setPageTransformer(MarginPageTransformer(40))
    }

    class PageChangeCallback : ViewPager2.OnPageChangeCallback()

    /**
     * Routes the key to its screen: "Soulmate" opens SoulCompInfoActivity, "Secret" opens
     * SecretCrushInfoActivity with a "totalDeck" count that defaults to 3, and any other key opens
     * QuizInfoActivity with the key as "r_array". The counter goes up on every tap, whether or not
     * an ad is shown.
     */
    fun onInterFullAds(from: String) {
        MyApplication.getInstance().incrementCounter()
        try {
            // The interstitial is shown only when the shared ad exists, is loaded, and
            // isDialogLimitReached returns true; otherwise the screen opens at once.
            if (MyApplication.getInstance().homeInterstitialAd != null &&
                MyApplication.getInstance().homeInterstitialAd!!.isLoaded() &&
                MyApplication.getInstance().isDialogLimitReached()
            ) {
                // This replaces any listener set before on the shared ad, so its callbacks now
                // route to this screen's key.
                MyApplication.getInstance().homeInterstitialAd!!.listener = object : InterstitialAdListener {
                    override fun adIntOpen() {
                        MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
                    }

                    override fun adIntFailedToLoad() {
                        MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                        MyApplication.getInstance().homeInterstitialAd = null
                    }

                    // Closing the ad clears the shared reference, opens the screen chosen by the
                    // key, and then asks for the next ad to load.
                    override fun adIntClose() {
                        MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                        MyApplication.getInstance().homeInterstitialAd = null
                        if (from == "Soulmate") {
                            startActivity(
                                Intent(
                                    this@DiscoverResultActivity,
                                    SoulCompInfoActivity::class.java
                                )
                            )
                        } else if (from == "Secret") {
                            startActivity(
                                Intent(
                                    this@DiscoverResultActivity,
                                    SecretCrushInfoActivity::class.java
                                )
                                    .putExtra(
                                        "totalDeck",
                                        AppPrefs.getInstance(this@DiscoverResultActivity)!!.getInt(
                                            "total_deskss",
                                            3
                                        )
                                    )
                            )
                        } else {
                            startActivity(
                                Intent(
                                    this@DiscoverResultActivity,
                                    QuizInfoActivity::class.java
                                )
                                    .putExtra("r_array", from)
                            )
                        }
                        MyApplication.getInstance().loadHomeInterstitialAd()
                    }

                    override fun adIntLoaded() {
                        MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
                    }
                }

                MyApplication.getInstance().homeInterstitialAd!!.show(this)
            } else if (from == "Soulmate") {
                startActivity(
                    Intent(
                        this@DiscoverResultActivity,
                        SoulCompInfoActivity::class.java
                    )
                )
            } else if (from == "Secret") {
                startActivity(
                    Intent(this@DiscoverResultActivity, SecretCrushInfoActivity::class.java)
                        .putExtra(
                            "totalDeck",
                            AppPrefs.getInstance(this@DiscoverResultActivity)!!.getInt("total_deskss", 3)
                        )
                )
            } else {
                startActivity(
                    Intent(this@DiscoverResultActivity, QuizInfoActivity::class.java)
                        .putExtra("r_array", from)
                )
            }
        } catch (_: Exception) {
            // Any exception in the ad path falls back to the same routing without an ad; the three
            // copies of this routing must stay in step.
            if (from == "Soulmate") {
                startActivity(Intent(this, SoulCompInfoActivity::class.java))
            } else if (from == "Secret") {
                startActivity(
                    Intent(this, SecretCrushInfoActivity::class.java)
                        .putExtra(
                            "totalDeck",
                            AppPrefs.getInstance(this)!!.getInt("total_deskss", 3)
                        )
                )
            } else {
                startActivity(
                    Intent(this, QuizInfoActivity::class.java)
                        .putExtra("r_array", from)
                )
            }
        }
    }
}
