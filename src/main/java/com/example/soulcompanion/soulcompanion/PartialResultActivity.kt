/*
 * Shows a reading screen for the reading chosen by the "Id" intent extra and offers a button that
 * reveals one random description from that reading. init reads the extras and calls
 * populateReading, which takes the matching reading from the shared MyApplication list and fills
 * the text, images and zodiac labels. addListener then wires buttons that go through
 * onInterFullAds or onFinishClick, which show the shared home interstitial when it is ready and
 * otherwise navigate straight away. A TextToSpeech engine made in onResume writes the current
 * ttsText to a WAV file, and its progress listener opens an InfoDialogFragment with that file.
 * Both populateReading and the reveal button overwrite ttsText, so the speak button always uses
 * the latest text shown.
 */
package com.example.soulcompanion.soulcompanion

import base.BaseActivity
import res.DrawableIds
import com.example.soulcompanion.R
import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import utils.AppInitializer
import utils.AppLogger
import utils.AppPrefs
import utils.LoadingDialog
import ads.BannerAd
import ads.InterstitialAdListener
import ads.PrefsHelper
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.gratitude_love_quiz.QuizInfoActivity
import com.example.soulcompanion.model.ReadingDescModel
import com.example.soulcompanion.model.ReadingsModel
import com.example.soulcompanion.secretcrush.SecretCrushInfoActivity
import dialogs.InfoDialogFragment
import databinding.PartialResultBinding
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import android.widget.Toast
import java.io.File
import java.util.Random

/**
 * The activity is its own TextToSpeech.OnInitListener, so onResume passes this as the engine
 * callback and onInit receives the engine status.
 */
class PartialResultActivity : BaseActivity(), TextToSpeech.OnInitListener {


    /**
     * Created in init, shown by onSpeakClick, and dismissed by the utterance listener's onDone or
     * onError. Other classes can read it but only this activity can replace it.
     */
    var loadingDialog: LoadingDialog? = null
        private set
    lateinit var binding: PartialResultBinding

    /**
     * Comes from the "Id" extra and defaults to 0 when the extra is missing. With 0, the when
     * block in populateReading sets no images.
     */
    private var readingId = 0
    /**
     * Holds the text that onSpeakClick synthesizes: the short description after populateReading,
     * then the revealed description after onRandomReadingClick.
     */
    private var ttsText: String? = null
    private var tts: TextToSpeech? = null
    /**
     * Holds the status that onInit receives, and onSpeakClick compares it with
     * TextToSpeech.SUCCESS before synthesizing.
     */
    private var ttsStatus: Int = 0
    private var isSpeaking = false
    /**
     * onSpeakClick and onDone each build "/data/data/<packageName>/" plus this name, so the file
     * that is written and the URI handed to the dialog always point to the same place.
     */
    private val ttsFileName = "speak_tts.wav"
    private var readings: ArrayList<ReadingsModel> = ArrayList()
    /**
     * Stays empty until populateReading finds a reading whose id equals readingId;
     * onRandomReadingClick picks from this list.
     */
    private var readingDescs: ArrayList<ReadingDescModel> = ArrayList()
    /**
     * A comma-separated string that is split into up to three zodiac labels at the end of
     * populateReading.
     */
    private var zodiacSigns: String = ""
    /**
     * Only the value "1" puts the screen into finish mode. A null or any other value gives the
     * "next" label and makes onFinishClick just close the screen.
     */
    private var finishFlag: String? = ""


    /**
     * The banner is loaded first, then init reads the extras and fills the content, and only after
     * that are the click listeners and back handling attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)

        binding = PartialResultBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        bannerAdsLoadProcess()
        init()
        addListener()
    }


    private fun addListener() {
        // Every system back press logs the "All_Back" event and then finishes, so this screen
        // never falls through to the default back behaviour.
        onBackPressedDispatcher.addCallback(object: OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                PrefsHelper.getInstance(this@PartialResultActivity).logEvent("All_Back","back_all")
                finish()
            }
        })

        // The toolbar back button goes through the dispatcher, so it runs the same callback and
        // logs the same event as a system back press.
        binding.toolbar.backButton.setOnClickListener { onBackClick() }

            // The speak button appears only when the saved language code is "en", and an unset
            // preference counts as "en"; with any other language there is no way to reach
            // onSpeakClick.
            if(PrefsHelper.getInstance(this).getString("SELECTED_LANG_CODE","en").equals("en")){
                binding.toolbar.speakButton.visibility=View.VISIBLE
            }
            else{
                binding.toolbar.speakButton.visibility=View.GONE
            }

        binding.toolbar.speakButton.setOnClickListener { onSpeakClick() }
        binding.revealButton.setOnClickListener { onRandomReadingClick() }
            binding.nextButton.setOnClickListener { onFinishClick() }

            // Only the secret, gratitude and love cards are shown; the soulmate card is hidden but
            // still gets a click listener below.
            binding.suggestions.secretCard.visibility=View.VISIBLE
            binding.suggestions.gratitudeCard.visibility=View.VISIBLE
            binding.suggestions.loveCard.visibility=View.VISIBLE
            binding.suggestions.soulmateCard.visibility=View.GONE
            binding.suggestions.gratitudeCard.setOnClickListener { onGratitudeClick() }
            binding.suggestions.loveCard.setOnClickListener { onLoveClick() }

            binding.suggestions.soulmateCard.setOnClickListener { onSoulmateCardClick() }
            binding.suggestions.secretCard.setOnClickListener { onSecretCardClick() }
            // Each banner leads to the same destination as its card. For example, secretCard and
            // secretBanner both end in onInterFullAds("Secret").
            binding.suggestions.gratitudeBanner.setOnClickListener { onGratitudeCardClick() }
            binding.suggestions.loveBanner.setOnClickListener { onLoveCardClick() }

            binding.suggestions.soulmateBanner.setOnClickListener { onSoulmateClick() }
            binding.suggestions.secretBanner.setOnClickListener { onSecretClick() }

    }

    /**
     * Hands the tap to the dispatcher instead of calling finish directly, so the logging callback
     * registered in addListener runs.
     */
    private fun onBackClick(){
        onBackPressedDispatcher.onBackPressed()
    }
    private fun onSoulmateCardClick() {
        onInterFullAds("Soulmate")
    }

    private fun onSecretCardClick() {
        onInterFullAds("Secret")
    }

    private fun onGratitudeCardClick() {
        onInterFullAds("GratitudeQuiz")
    }

    private fun onLoveCardClick() {
        onInterFullAds("LoveQuiz")
    }

    private fun onSoulmateClick() {
        onInterFullAds("Soulmate")
    }

    private fun onSecretClick() {
        onInterFullAds("Secret")
    }

    private fun onGratitudeClick() {
        onInterFullAds("GratitudeQuiz")
    }

    private fun onLoveClick() {
        onInterFullAds("LoveQuiz")
    }

    /**
     * Disables the button while the request is set up. If the engine status is SUCCESS, it shows
     * the loading dialog and asks the engine to write ttsText to a file; otherwise it shows a
     * toast. The dialog is closed by onDone or onError in setTts.
     */
    private fun onSpeakClick() {
        binding.toolbar.speakButton.isEnabled = false
        if (ttsStatus == TextToSpeech.SUCCESS) {
            loadingDialog?.show()
            val params: HashMap<String, String?> = HashMap()
            // In the HashMap form of synthesizeToFile, this utterance ID is what lets the engine
            // report the request to the UtteranceProgressListener attached in setTts.
            params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "speakTts"
            // This path must match the one rebuilt in onDone, because the dialog is given that
            // path rather than a value returned from this call.
            val path = "/data/data/" + packageName + "/" + ttsFileName
            binding.toolbar.speakButton.isEnabled = true
            // The reading is written to a WAV file and shared once synthesis is done
            tts!!.synthesizeToFile(
                ttsText!!, params,
                path
            )
        } else {
            // Reached whenever onInit has reported anything other than SUCCESS; nothing is written
            // and the loading dialog is not shown.
            Toast.makeText(
                this@PartialResultActivity,
                "TextToSpeech Engine is not initialized",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Hides the reveal button and the suggestion cards first, so they are already gone whether the
     * screen closes, an ad covers it, or a new screen starts.
     */
    private fun onFinishClick() {
        binding.revealButton.visibility = View.GONE
        binding.suggestions.cardsContainer.visibility = View.GONE

        // In finish mode the user moves on to SoulCompQuizActivity; in any other mode the method
        // goes straight to finish at the end.
        if (finishFlag.equals("1")) {

            MyApplication.getInstance().incrementCounter()
            try {
                // The ad is shown only when three checks all pass: it exists, it is loaded, and
                // isDialogLimitReached is true. In that case this method returns without
                // finishing, because QuizAdListener starts the quiz and finishes when the ad
                // closes.
                if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded() && MyApplication.getInstance().isDialogLimitReached) {
                    MyApplication.getInstance().homeInterstitialAd!!.listener = QuizAdListener(this@PartialResultActivity)
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@PartialResultActivity)
                    // QuizAdListener finishes the activity once the ad is closed
                    return
                } else {
                    startActivity(
                        Intent(
                            this@PartialResultActivity,
                            SoulCompQuizActivity::class.java
                        )
                    )
                    finish()
                    return
                }
            } catch (_: Exception) {
                // After an exception the quiz is started here, and execution then falls through to
                // the finish call below, so the screen still closes.
                startActivity(
                    Intent(
                        this@PartialResultActivity,
                        SoulCompQuizActivity::class.java
                    )
                )
            }
        }

        // Reached when the mode is not "1", or after the exception path; in the mode-not-"1" case
        // the screen closes with no navigation.
        finish()
    }

    /**
     * Swaps the reveal button for the next button and shows the suggestion cards, then replaces
     * the short description with one random entry from readingDescs.
     */
    private fun onRandomReadingClick() {
        binding.revealButton.visibility = View.GONE
        binding.nextButton.visibility = View.VISIBLE
        binding.suggestions.cardsContainer.visibility = View.VISIBLE

        val rand = Random()
        // nextInt needs a positive bound: with 4 descriptions it returns an index from 0 to 3. If
        // the matched reading has no descriptions, nextInt throws, and if no reading matched,
        // readingDescs is still empty.
        val singleReading = readingDescs.get(rand.nextInt(readingDescs.size))
        binding.descriptionText.text = HtmlCompat.fromHtml(singleReading.desc, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Reads the text back from the view, which is the plain text after HTML parsing, so the
        // speech engine gets no markup. The raw string and trimIndent drop the blank first and
        // last lines around it.
        ttsText = """
             ${binding.descriptionText.text}
             """.trimIndent()
    }

    /**
     * Runs before addListener. It creates the loading dialog, sets the toolbar for a back-only
     * screen, stores the extras, and picks labels from finishFlag before populateReading fills the
     * content.
     */
    private fun init() {
        loadingDialog = LoadingDialog(this@PartialResultActivity)
        binding.toolbar.menuButton.visibility = View.GONE
        binding.toolbar.backButton.visibility = View.VISIBLE

        readingId = intent.getIntExtra("Id", 0)
        finishFlag = intent.getStringExtra("finish")
        // String?.equals returns false for null, so a missing "finish" extra selects the
        // next-button labels without throwing.
        if (finishFlag.equals("1")) {
            binding.nextButton.setText(getString(R.string.finishButtonLabel))
            binding.toolbar.titleText.text = resources.getString(R.string.finishTitle)
        } else {
            binding.nextButton.text = getString(R.string.nextButtonLabel)
            binding.toolbar.titleText.text = resources.getString(R.string.nextTitle)
        }
        populateReading()
    }

    /**
     * Tries to add a banner only if at least one of the two banner ad IDs is non-empty; if both
     * are empty, the container keeps its layout state. Any exception is printed so the screen
     * still opens.
     */
    private fun bannerAdsLoadProcess() {
        try {

            if (!MyApplication.getInstance().bannerAdId.equals(
                    "",
                    ignoreCase = true
                )
                || !MyApplication.getInstance()
                    .adxBannerAdId.equals("", ignoreCase = true)
            ) {
                val adView = BannerAd(this@PartialResultActivity).createView()
                // A null view from createView hides the container completely instead of leaving an
                // empty slot.
                if (adView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(adView)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the user to one of three screens, selected by an exact string match: "Soulmate",
     * "Secret", or anything else. Each branch shows the shared interstitial under the same three
     * checks as onFinishClick and navigates when the ad closes; when the ad is not ready, or if an
     * exception occurs, it navigates at once. This activity is never finished here, so it stays on
     * the back stack.
     */
    private fun onInterFullAds(destinationArray: String) {

        // The counter is incremented before the ad checks, on every path, whether or not an ad is
        // then shown.
        MyApplication.getInstance().incrementCounter()

        if (destinationArray == "Soulmate") {
            try {
                if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded() && MyApplication.getInstance().isDialogLimitReached) {
                    // The listener is set on the shared application ad object, so it replaces any
                    // listener attached earlier by another screen or by an earlier tap.
                    MyApplication.getInstance()
                        .homeInterstitialAd!!.listener = object : InterstitialAdListener {
                            override fun adIntLoaded() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdLoad", Bundle())
                            }

                            override fun adIntOpen() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdShow", Bundle())
                            }

                            // A load failure logs the event and clears the shared ad but starts no
                            // screen; navigation happens only on close or on the fallback paths.
                            override fun adIntFailedToLoad() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdFail", Bundle())
                                MyApplication.getInstance()
                                    .setHomeInterstitialAd(null)
                            }

                            // On close, the shared ad is cleared before the destination starts,
                            // and a new home interstitial is requested afterwards, so the next
                            // check sees either null or a freshly loaded ad.
                            override fun adIntClose() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdClose", Bundle())
                                MyApplication.getInstance()
                                    .setHomeInterstitialAd(null)
                                startActivity(
                                    Intent(
                                        this@PartialResultActivity,
                                        SoulCompInfoActivity::class.java
                                    )
                                )
                                MyApplication.getInstance()
                                    .loadHomeInterstitialAd()
                            }
                        }
                    // Once the ad is shown, navigation is left to adIntClose; nothing else happens
                    // in this method.
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@PartialResultActivity)
                } else {
                    startActivity(
                        Intent(
                            this@PartialResultActivity,
                            SoulCompInfoActivity::class.java
                        )
                    )
                }
            } catch (_: Exception) {
                startActivity(
                    Intent(
                        this@PartialResultActivity,
                        SoulCompInfoActivity::class.java
                    )
                )
            }
        } else if (destinationArray == "Secret") {
            try {
                if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded() && MyApplication.getInstance().isDialogLimitReached) {
                    MyApplication.getInstance()
                        .homeInterstitialAd!!.listener = object : InterstitialAdListener {
                            override fun adIntLoaded() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdLoad", Bundle())
                            }

                            override fun adIntOpen() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdShow", Bundle())
                            }

                            override fun adIntFailedToLoad() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdFail", Bundle())
                                MyApplication.getInstance()
                                    .setHomeInterstitialAd(null)
                            }

                            override fun adIntClose() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdClose", Bundle())
                                MyApplication.getInstance()
                                    .setHomeInterstitialAd(null)
                                startActivity(
                                    Intent(
                                        this@PartialResultActivity,
                                        SecretCrushInfoActivity::class.java
                                    ).also {
                                        // The count comes from AppPrefs under "total_deskss" and
                                        // defaults to 3 when unset. The same lookup is repeated on
                                        // the direct and exception paths, so all three routes pass
                                        // the same extra.
                                        it.putExtra(
                                            "totalDeck",
                                            AppPrefs.getInstance(this@PartialResultActivity)!!.getInt(
                                                "total_deskss",
                                                3
                                            )
                                        )
                                    })
                                MyApplication.getInstance()
                                    .loadHomeInterstitialAd()
                            }
                        }
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@PartialResultActivity)
                } else {
                    startActivity(
                        Intent(
                            this@PartialResultActivity,
                            SecretCrushInfoActivity::class.java
                        ).also {
                            it.putExtra(
                                "totalDeck",
                                AppPrefs.getInstance(this@PartialResultActivity)!!
                                    .getInt("total_deskss", 3)
                            )
                        }
                    )
                }
            } catch (_: Exception) {
                startActivity(
                    Intent(
                        this@PartialResultActivity,
                        SecretCrushInfoActivity::class.java
                    ).also {
                        it.putExtra(
                            "totalDeck",
                            AppPrefs.getInstance(this@PartialResultActivity)!!.getInt(
                                "total_deskss",
                                3
                            )
                        )
                    })
            }
        } else {
            // The gratitude and love handlers pass "GratitudeQuiz" and "LoveQuiz", and both reach
            // this branch; QuizInfoActivity tells them apart by the "r_array" extra.
            try {
                if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded() && MyApplication.getInstance().isDialogLimitReached) {
                    MyApplication.getInstance()
                        .homeInterstitialAd!!.listener = object : InterstitialAdListener {
                            override fun adIntLoaded() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdLoad", Bundle())
                            }

                            override fun adIntOpen() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdShow", Bundle())
                            }

                            override fun adIntFailedToLoad() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdFail", Bundle())
                                MyApplication.getInstance()
                                    .setHomeInterstitialAd(null)
                            }

                            override fun adIntClose() {
                                MyApplication.getInstance()
                                    .logEventWithBundle("home_AdClose", Bundle())
                                MyApplication.getInstance()
                                    .setHomeInterstitialAd(null)
                                // The string passed in is forwarded unchanged as "r_array". For
                                // example, onLoveClick leads to an extra value of "LoveQuiz".
                                startActivity(
                                    Intent(
                                        this@PartialResultActivity,
                                        QuizInfoActivity::class.java
                                    ).putExtra("r_array", destinationArray)
                                )
                                MyApplication.getInstance()
                                    .loadHomeInterstitialAd()
                            }
                        }
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@PartialResultActivity)
                } else {
                    startActivity(
                        Intent(
                            this@PartialResultActivity,
                            QuizInfoActivity::class.java
                        ).putExtra("r_array", destinationArray)
                    )
                }
            } catch (_: Exception) {
                startActivity(
                    Intent(
                        this@PartialResultActivity,
                        QuizInfoActivity::class.java
                    ).putExtra("r_array", destinationArray)
                )
            }
        }
    }

    /**
     * Fills the screen from the shared readings list by matching readingId, loads one fixed set of
     * three images for ids 1 to 4, splits the zodiac string into labels, and sets ttsText to the
     * short description.
     */
    private fun populateReading() {
        readings = MyApplication.getInstance().readingsList

        for (i in readings.indices) {
            // The loop does not stop at the first match, so if several readings share the id, the
            // last one supplies the zodiac signs, the descriptions and the text.
            if (readings[i].id.toInt() == readingId) {
                zodiacSigns = readings[i].zodiacSigns
                readingDescs = readings[i].readingArrayList
                AppLogger.d("zodiacSigns------> " + readings[i].zodiacSigns)
                binding.descriptionText.text = HtmlCompat.fromHtml(readings[i].shortDiscription, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }

        // Only ids 1 to 4 have image sets; any other id leaves the three images as they are in the
        // layout.
        when (readingId) {
            1 -> {
                binding.firstImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.reading1First,
                        theme
                    )
                )
                binding.secondImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.reading1Second,
                        theme
                    )
                )
                binding.thirdImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.reading1Third,
                        theme
                    )
                )
            }

            2 -> {
                binding.firstImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.reading2First,
                        theme
                    )
                )
                binding.secondImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.reading2Second,
                        theme
                    )
                )
                binding.thirdImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.reading2Third,
                        theme
                    )
                )
            }

            3 -> {
                binding.firstImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.reading3First,
                        theme
                    )
                )
                binding.secondImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.reading3Second,
                        theme
                    )
                )
                binding.thirdImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.reading3Third,
                        theme
                    )
                )
            }

            4 -> {
                binding.firstImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.reading4First,
                        theme
                    )
                )
                binding.secondImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.reading4Second,
                        theme
                    )
                )
                binding.thirdImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        DrawableIds.reading4Third,
                        theme
                    )
                )
            }
        }

        // For example, "Aries, Leo, or Virgo" splits into "Aries", " Leo" and " or Virgo". The
        // second label becomes "Leo" after all spaces are removed, and the third becomes " Virgo",
        // which keeps its leading space. Labels past the available parts keep their layout text.
        try {
            val readingsSplit = zodiacSigns.split(",").toTypedArray()

            AppLogger.d("shortDetail---> " + readingsSplit)
            if (readingsSplit.isNotEmpty())
                binding.zodiacFirstText.text = readingsSplit.get(0)
            if (readingsSplit.size > 1) {
                val last1 = readingsSplit.get(1).replace(" ", "")
                binding.zodiacSecondText.text = last1
            }
            if (readingsSplit.size > 2) {
                // Only the exact text "or " is removed here, and spaces elsewhere are left as they
                // are, unlike the second label.
                val last2 = readingsSplit.get(2).replace("or ", "")
                binding.zodiacThirdText.text = last2
            }
        } catch (_: Exception) {

        }

        // Makes the short description the default text to speak, so the speak button works before
        // anything is revealed.
        ttsText = """
             ${binding.descriptionText.text}
             """.trimIndent()
    }

    /**
     * A nested class, not an inner one, so it reaches the activity only through the reference
     * passed in. It is used only by onFinishClick's ad path.
     */
    class QuizAdListener(private val activity: PartialResultActivity) : InterstitialAdListener {
        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
        }

        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            MyApplication.getInstance().setHomeInterstitialAd(null)
        }

        /**
         * Clears the shared ad, opens the quiz, finishes this screen and then preloads the next
         * home interstitial, which is the finish-mode step that onFinishClick skips by returning
         * early.
         */
        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            MyApplication.getInstance().setHomeInterstitialAd(null)
            activity.startActivity(Intent(activity, SoulCompQuizActivity::class.java))
            activity.finish()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }
    }

    /**
     * The engine calls this once it is ready. The status is stored first so onSpeakClick can check
     * it, and the listener is attached only if the engine reference was already assigned in
     * onResume.
     */
    override fun onInit(status: Int) {
        this.ttsStatus = status
        if (tts != null) {
            setTts(tts)
        }
    }

    /**
     * Stores the engine reference and attaches the progress listener that closes the loading
     * dialog and opens the result; attaching it is wrapped so a failure here is only printed.
     */
    fun setTts(tts: TextToSpeech?) {
        this.tts = tts
        if (tts != null) {
            try {
                tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    // The flag is cleared when synthesis starts and set in onDone.
                    override fun onStart(utteranceId: String) {
                        isSpeaking = false
                    }

                    // Synthesis has finished writing the WAV file, so the loading dialog shown in
                    // onSpeakClick is dismissed and the file URI is handed to the dialog. The
                    // engine calls this on its own thread, so this is done on the main thread.
                    override fun onDone(utteranceId: String) {
                        isSpeaking = true
                        runOnUiThread {
                            loadingDialog?.dismiss()
                            val infoDialog = InfoDialogFragment.newInstance(
                                Uri.fromFile(File("/data/data/" + packageName + "/" + ttsFileName))
                                    .toString(), getString(R.string.tts_dialog_title)
                            )
                            // Added allowing state loss: when synthesis ends after the user left,
                            // the dialog opens on return instead of crashing.
                            supportFragmentManager.beginTransaction().add(infoDialog, InfoDialogFragment.TAG).commitAllowingStateLoss()
                            // Locks the speak button for 2000 ms after the dialog opens, so a tap
                            // during those two seconds cannot start another synthesis.
                            binding.toolbar.speakButton.isEnabled = false
                            binding.toolbar.speakButton.postDelayed(
                                { binding.toolbar.speakButton.isEnabled = true },
                                2000
                            )
                        }
                    }

                    // A failed synthesis closes the loading dialog, which cannot be cancelled.
                    override fun onError(utteranceId: String) {
                        runOnUiThread { loadingDialog?.dismiss() }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The engine is made on the first resume and kept while the screen is away, so a
        // synthesis still running then ends normally; onDestroy shuts it down. onInit records
        // its status and attaches the progress listener.
        if (tts == null) tts = TextToSpeech(this, this)
    }

    /**
     * Shutting down the engine releases it after the activity is gone; any synthesis that is still
     * running ends with it.
     */
    override fun onDestroy() {
        super.onDestroy()
        tts?.shutdown()
    }
}
