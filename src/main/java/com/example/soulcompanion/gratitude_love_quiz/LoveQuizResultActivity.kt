/*
 * Shows the love-quiz outcome for the score passed in the starting intent and can read that
 * outcome aloud into an audio file. init loads the result list from the application object, finds
 * the entry whose range holds the score, fills the headers and description, and keeps the spoken
 * text. A TextToSpeech engine created in onResume calls back onInit, which records the status and
 * uses setTts to attach a progress listener. The speak button writes the text to a WAV file in the
 * app's data folder, and when synthesis is done a dialog gets that file's URI. The more-options
 * rows and buttons go through onInterFullAds, which shows the shared interstitial first when it
 * may and otherwise navigates at once.
 */
package com.example.soulcompanion.gratitude_love_quiz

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
import base.BaseActivity
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.secretcrush.SecretCrushInfoActivity
import com.example.soulcompanion.soulcompanion.SoulCompInfoActivity
import databinding.ActivityLoveQuizResultBinding
import dialogs.InfoDialogFragment
import com.example.soulcompanion.R
import utils.AppInitializer
import utils.AppPrefs
import java.io.File
import java.util.HashMap

/**
 * The activity is its own OnInitListener, so onResume can pass "this" both as the context and as
 * the listener when it builds the engine.
 */
class LoveQuizResultActivity : BaseActivity(), TextToSpeech.OnInitListener {
    /**
     * Null until the first onResume, and shut down in onDestroy; the speak click and setTts both
     * reach the engine through this field.
     */
    private var mTts: TextToSpeech? = null
    /**
     * Holds the status the engine last reported to onInit; the speak button compares it with
     * TextToSpeech.SUCCESS before synthesizing.
     */
    private var mStatus = 0
    private var mProcessed: Boolean = false
    /**
     * Stays null unless getLoveResultData found a matching result, so a null here means there is
     * nothing to speak.
     */
    private var textToSpeechs: String? = null
    lateinit var binding: ActivityLoveQuizResultBinding
    /**
     * Replaced in init by the application's list before any lookup runs.
     */
    private var loveQuizResult: ArrayList<LoveQuizResult> = ArrayList()
    /**
     * The quiz score from the "resultNumber" extra, matched against each result's range.
     */
    private var totalWeightage = 0
    /**
     * Created in init, shown when synthesis starts, and dismissed in the listener's onDone or
     * onError.
     */
    private var customDialogProgress: MyApplication.ProgressDialogHelper? = null
    /**
     * Joined to "/data/data/<package>/" both when synthesizing and when building the dialog URI in
     * onDone, so the two paths always name the same file.
     */
    private val FILENAME = "speak_tts.wav"

    /**
     * Order matters: the binding must exist before the banner and views are filled, and init fills
     * the result views, the spoken text and the progress dialog that the speak listener later
     * uses.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        // Inflated before setContentView so every later step writes to views that are already on
        // screen.
        binding = ActivityLoveQuizResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bannerAdsLoadProcess()
        init()
        addListener()
    }

    private fun addListener() {
        // The more-options panel is forced visible here, whatever the layout sets.
        binding.moreOptions.layoutMoreOptions.visibility = View.VISIBLE
        // System back and the toolbar's back click both go through this callback, so "All_Back" is
        // logged once before finishing on either route.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    PrefsHelper.getInstance(this@LoveQuizResultActivity).logEvent("All_Back", "back_all")
                    finish()
                }
            },
        )
        // Going through the dispatcher sends the toolbar arrow to the same callback as system
        // back, so both log the event and finish.
        binding.toolbar.ivBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // The speak button is visible only for "en", which is also used when no language code is saved.
        // Its click listener is attached either way.
        val language =
            PrefsHelper.getInstance(this@LoveQuizResultActivity).getString("SELECTED_LANG_CODE", "en")
        if (language.equals("en")) {
            binding.toolbar.ivSpeak.visibility = View.VISIBLE
        } else {
            binding.toolbar.ivSpeak.visibility = View.GONE
        }
        binding.toolbar.ivSpeak.setOnClickListener {
            // Disabled at once; the success branch turns it back on just before synthesis, and
            // onDone disables it again for two seconds.
            binding.toolbar.ivSpeak.isEnabled = false
            // With no matching result there is no text to speak, which is handled like an engine
            // that is not ready.
            if (mStatus == TextToSpeech.SUCCESS && textToSpeechs != null) {
                customDialogProgress?.show()
                // The utterance ID placed here comes back as the string argument of the progress
                // listener's onStart, onDone and onError.
                val myHashRender: HashMap<String, String> = HashMap()
                myHashRender[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "speakTts"
                // Built from the package name the same way as in onDone, so the file written here
                // is the file the dialog later opens.
                val destFileName = "/data/data/" + packageName + "/" + FILENAME

                binding.toolbar.ivSpeak.isEnabled = true
                // Uses the overload that takes a HashMap of parameters; the call only queues the
                // work, and completion reaches the listener that setTts attached.
                mTts!!.synthesizeToFile(textToSpeechs!!, myHashRender, destFileName)
            } else {
                // Shown both when the engine has not reported success and when no result text
                // exists.
                Toast.makeText(this@LoveQuizResultActivity, "TextToSpeech Engine is not initialized", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        // Each quiz's row and button go to that quiz: GratitudeQuiz, LoveQuiz, Soulmate and Secret.
        // Of the four rows only the LoveQuiz row is hidden, though its listener is still attached.
        binding.moreOptions.layoutSecretCrush.visibility = View.VISIBLE
        binding.moreOptions.layoutGratitudeQuiz.visibility = View.VISIBLE
        binding.moreOptions.layoutLoveQuiz.visibility = View.GONE
        binding.moreOptions.layoutSoulmate.visibility = View.VISIBLE

        // Each row and button passes a key: "Soulmate" and "Secret" have their own branches in
        // onInterFullAds, and every other key goes to QuizInfoActivity as the "r_array" extra.
        binding.moreOptions.layoutGratitudeQuiz.setOnClickListener {
            onInterFullAds("GratitudeQuiz")
        }
        binding.moreOptions.layoutLoveQuiz.setOnClickListener {
            onInterFullAds("LoveQuiz")
        }
        binding.moreOptions.layoutSoulmate.setOnClickListener {
            onInterFullAds("Soulmate")
        }
        binding.moreOptions.layoutSecretCrush.setOnClickListener {
            onInterFullAds("Secret")
        }

        binding.moreOptions.btnGratitudeQuiz.setOnClickListener {
            onInterFullAds("GratitudeQuiz")
        }
        binding.moreOptions.btnLoveQuiz.setOnClickListener {
            onInterFullAds("LoveQuiz")
        }
        binding.moreOptions.btnSoulmate.setOnClickListener {
            onInterFullAds("Soulmate")
        }
        binding.moreOptions.btnSecretCrush.setOnClickListener {
            onInterFullAds("Secret")
        }
    }

    /**
     * A banner is built only when at least one of the two banner IDs is not empty. If the view
     * comes back null the container is hidden; if both IDs are empty the container is left as the
     * layout defines it. Any exception is only printed.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true) ||
                !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)
            ) {
                val bannerAdView: View? = BannerAd(this).createView()
                if (bannerAdView != null) {
                    // Clears the container first so it holds just the new banner.
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerAdView)
                } else {
                    binding.bannerContainer.setVisibility(View.GONE)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each weightageCount is read as "start-end" with both ends inclusive, and the first entry in
     * list order whose range contains the score is returned. For example, with "0-10" and "11-20",
     * a score of 10 matches the first and 20 the second. An empty list or no covering range gives
     * null. A range without "-" or with non-numeric ends throws here, because nothing catches the
     * parse.
     */
    private fun findMatchingResult(weightage: Int): LoveQuizResult? {
        for (result in loveQuizResult) {
            val range = result.weightageCount.split("-")
            val start = range[0].toInt()
            val end = range[1].toInt()
            if (weightage in start..end) {
                return result
            }
        }
        return null
    }

    /**
     * When no result matches, the views keep their layout text and textToSpeechs stays null, which
     * makes the speak button show its toast.
     */
    private fun getLoveResultData() {
        val matchingResult = findMatchingResult(totalWeightage)

        if (matchingResult != null) {
            val headersVal = matchingResult.firstLetter
            // Splits on a comma plus any following whitespace, so "A, B,C" gives ["A", "B", "C"].
            // Up to five parts fill tvHeader1 to tvHeader5 in that order. Extra parts are ignored,
            // and views with no matching part keep their previous text.
            val headers = Regex(",\\s*").split(headersVal)

            if (headers.isNotEmpty()) binding.tvHeader1.text = headers[0] // Header 1
            if (headers.size >= 2) binding.tvHeader2.text = headers[1] // Header 2
            if (headers.size >= 3) binding.tvHeader3.text = headers[2] // Header 3
            if (headers.size >= 4) binding.tvHeader4.text = headers[3] // Header 4
            if (headers.size >= 5) binding.tvHeader5.text = headers[4] // Header 5

            // Each "<br>" or "</br>" tag becomes a space before the HTML is parsed, so
            // "calm<br>kind" shows as "calm kind". Other tag spellings, such as "<br/>", do not
            // match the pattern and are left for the HTML parser.
            binding.tvDescription.text = HtmlCompat.fromHtml(
                Regex("</?br>").replace(matchingResult.loveDescription, " "),
                HtmlCompat.FROM_HTML_MODE_LEGACY,
            )
            // Joins the heading, the subheading and the rendered description on separate lines.
            // trimIndent drops the shared indentation and the blank first and last lines.
            val tts =
                """
             ${binding.tvHeading.text}
             ${binding.tvSubheading.text}
             ${binding.tvDescription.text}
             """.trimIndent()
            // The only place the spoken text is set, so it always mirrors what the three views
            // show after this method.
            textToSpeechs = tts
        }
    }

    /**
     * Runs once from onCreate. The list must be assigned before getLoveResultData runs, because
     * the lookup walks it.
     */
    private fun init() {
        // The progress dialog comes from createRatingDialog on the application object and is kept
        // for the speak flow.
        customDialogProgress = MyApplication.getInstance().createRatingDialog(this)
        binding.toolbar.ivMenu.visibility = View.GONE
        binding.toolbar.ivBack.visibility = View.VISIBLE
        binding.toolbar.tvTitle.setText(resources.getText(R.string.loveQuizResultTitle))
        // Defaults to 0 when the extra is missing, so only a range that includes 0 can match then.
        totalWeightage = intent.getIntExtra("resultNumber", 0)
        loveQuizResult = MyApplication.getInstance().loveQuizResultList
        getLoveResultData()
    }

    /**
     * Every call bumps the shared counter first. Each branch shows the interstitial only when it
     * is loaded and isDialogLimitReached returns true; otherwise, or on any exception, it opens
     * the target screen directly. After a shown ad closes, the listener clears the app's ad
     * reference, opens the target and asks for a new ad. If the ad fails, the reference is cleared
     * and this callback opens nothing.
     */
    private fun onInterFullAds(check: String) {
        MyApplication.getInstance().incrementCounter()
        when (check) {
            "Soulmate" -> {
                try {
                    // A null ad makes the safe call yield null, which is not true, so the direct
                    // route runs without touching the ad.
                    if (MyApplication.getInstance().homeInterstitialAd?.isLoaded() == true &&
                        MyApplication.getInstance().isDialogLimitReached()
                    ) {
                        // The listener is replaced before show so this display's callbacks act for
                        // this screen, whatever listener an earlier screen set.
                        MyApplication.getInstance().homeInterstitialAd!!
                            .listener = object : InterstitialAdListener {

                                override fun adIntOpen() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdShow", Bundle())
                                }

                                override fun adIntClose() {

                                    MyApplication.getInstance()
                                        .logEventWithBundle(
                                            "home_AdClose",
                                            Bundle(),
                                        )
                                    // Cleared before the next load so a later check does not find
                                    // the ad that was just shown.
                                    MyApplication.getInstance()
                                        .homeInterstitialAd = null
                                    val intent =
                                        Intent(
                                            this@LoveQuizResultActivity,
                                            SoulCompInfoActivity::class.java,
                                        )
                                    startActivity(intent)
                                    // The next ad is requested only after navigation has started.
                                    MyApplication.getInstance()
                                        .loadHomeInterstitialAd()
                                }

                                // Clears the reference so later checks take the direct route; no
                                // screen is opened from this callback.
                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdFail", Bundle())
                                    MyApplication.getInstance()
                                        .homeInterstitialAd = null
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdLoad", Bundle())
                                }

                                fun adIntClick() {
                                }
                            }
                        MyApplication.getInstance().homeInterstitialAd!!.show(this)
                    } else {
                        val intent =
                            Intent(this, SoulCompInfoActivity::class.java)
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                    val intent =
                        Intent(this, SoulCompInfoActivity::class.java)
                    startActivity(intent)
                }
            }

            "Secret" -> {
                try {
                    if (MyApplication.getInstance().homeInterstitialAd?.isLoaded() == true &&
                        MyApplication.getInstance().isDialogLimitReached()
                    ) {
                        MyApplication.getInstance().homeInterstitialAd!!
                            .listener = object : InterstitialAdListener {

                                override fun adIntOpen() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdShow",
                                        Bundle(),
                                    )
                                }

                                override fun adIntClose() {

                                    MyApplication.getInstance()
                                        .logEventWithBundle(
                                            "home_AdClose",
                                            Bundle(),
                                        )
                                    MyApplication.getInstance()
                                        .homeInterstitialAd = null
                                    // The deck count is read from AppPrefs under "total_deskss",
                                    // falling back to 3, and passed on as "totalDeck"; the direct
                                    // and fallback routes below pass the same extra.
                                    val storeNextScreen =
                                        AppPrefs.getInstance(this@LoveQuizResultActivity)!!
                                    val intent =
                                        Intent(
                                            this@LoveQuizResultActivity,
                                            SecretCrushInfoActivity::class.java,
                                        )
                                    startActivity(
                                        intent.putExtra(
                                            "totalDeck",
                                            storeNextScreen.getInt("total_deskss", 3),
                                        ),
                                    )
                                    MyApplication.getInstance()
                                        .loadHomeInterstitialAd()
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdFail", Bundle())
                                    MyApplication.getInstance()
                                        .homeInterstitialAd = null
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdLoad", Bundle())
                                }

                                fun adIntClick() {
                                }
                            }
                        MyApplication.getInstance().homeInterstitialAd!!.show(this)
                    } else {
                        val storeNextScreen = AppPrefs.getInstance(this)!!
                        val intent =
                            Intent(this, SecretCrushInfoActivity::class.java)
                        startActivity(intent.putExtra("totalDeck", storeNextScreen.getInt("total_deskss", 3)))
                    }
                } catch (e: Exception) {
                    val storeNextScreen = AppPrefs.getInstance(this)!!
                    val intent =
                        Intent(this, SecretCrushInfoActivity::class.java)
                    startActivity(intent.putExtra("totalDeck", storeNextScreen.getInt("total_deskss", 3)))
                }
            }

            else -> {
                try {
                    if (MyApplication.getInstance().homeInterstitialAd?.isLoaded() == true &&
                        MyApplication.getInstance().isDialogLimitReached()
                    ) {
                        MyApplication.getInstance().homeInterstitialAd!!
                            .listener = object : InterstitialAdListener {

                                override fun adIntOpen() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdShow",
                                        Bundle(),
                                    )
                                }

                                override fun adIntClose() {

                                    MyApplication.getInstance()
                                        .logEventWithBundle(
                                            "home_AdClose",
                                            Bundle(),
                                        )
                                    MyApplication.getInstance()
                                        .homeInterstitialAd = null

                                    val intent =
                                        Intent(
                                            this@LoveQuizResultActivity,
                                            QuizInfoActivity::class.java,
                                        )
                                    // QuizInfoActivity picks the gratitude intro when this key
                                    // contains "GratitudeQuiz" and the love intro otherwise, so
                                    // "LoveQuiz" gets the love text.
                                    intent.putExtra("r_array", check)
                                    startActivity(intent)
                                    MyApplication.getInstance()
                                        .loadHomeInterstitialAd()
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdFail", Bundle())
                                    MyApplication.getInstance()
                                        .homeInterstitialAd = null
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdLoad", Bundle())
                                }

                                fun adIntClick() {
                                }
                            }
                        MyApplication.getInstance().homeInterstitialAd!!.show(this)
                    } else {
                        val intent = Intent(this, QuizInfoActivity::class.java)
                        intent.putExtra("r_array", check)
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                    val intent = Intent(this, QuizInfoActivity::class.java)
                    intent.putExtra("r_array", check)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Stores the reported status for the speak check, then reuses setTts with the same engine so
     * the progress listener is attached only once the engine exists.
     */
    override fun onInit(status: Int) {
        mStatus = status
        if (mTts != null) {
            setTts(mTts)
        }
    }

    override fun onResume() {
        super.onResume()
        // The engine is made on the first resume and kept while the screen is away, so a
        // synthesis still running then ends normally; onDestroy shuts it down. onInit records
        // its status and attaches the progress listener.
        if (mTts == null) mTts = TextToSpeech(this, this)
    }

    /**
     * Shutting down releases the engine. The field is not cleared, so only this teardown follows
     * it.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTts?.shutdown()
    }

    /**
     * Replaces the engine field with the argument and attaches the progress listener to it;
     * passing null clears the field and attaches nothing. Any exception from the attach is only
     * printed.
     */
    fun setTts(tts: TextToSpeech?) {
        mTts = tts
        if (mTts != null) {
            try {
                mTts!!.setOnUtteranceProgressListener(
                    object : UtteranceProgressListener() {
                        // A failed synthesis closes the progress dialog, which cannot be cancelled.
                        override fun onError(s: String) {
                            runOnUiThread { customDialogProgress?.dismiss() }
                        }

                        override fun onStart(s: String) {
                            // Set false at the start of each synthesis and true in onDone.
                            mProcessed = false
                        }

                        // The engine calls this on its own thread, so dialogs and views are
                        // touched on the main thread.
                        override fun onDone(s: String) {
                            mProcessed = true
                            runOnUiThread {
                                customDialogProgress?.dismiss()
                                // Rebuilt from the same parts as the synthesis target, and
                                // Uri.fromFile turns it into a file URI string for the dialog,
                                // along with the dialog title.
                                val path = "/data/data/" + packageName + "/" + FILENAME
                                val file = File(path)
                                val uri = Uri.fromFile(file)
                                val infoDialogFragment =
                                    InfoDialogFragment.newInstance(
                                        uri.toString(),
                                        getString(R.string.tts_dialog_title),
                                    )
                                // Added allowing state loss: when synthesis ends after the user left,
                                // the dialog opens on return instead of crashing.
                                supportFragmentManager.beginTransaction().add(infoDialogFragment, InfoDialogFragment.TAG).commitAllowingStateLoss()
                                // The button stays off for 2000 ms after the dialog opens, then
                                // turns back on. For example, if synthesis ends at time t, taps
                                // before t+2s are ignored.
                                binding.toolbar.ivSpeak.isEnabled = false
                                binding.toolbar.ivSpeak.postDelayed({ binding.toolbar.ivSpeak.isEnabled = true }, 2000)
                            }
                        }
                    },
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
