/*
 * Shows the result of a gratitude quiz picked by the "resultNumber" intent extra. It looks up the
 * matching entry in the application's gratitude result list, renders its title and short text from
 * HTML, and picks an image and one of four panels. In English only, a speak button synthesizes
 * that text to a WAV file in the app's data directory, and the engine's done callback opens the
 * file in an info dialog. A "way to gratitude" button waits two seconds behind a progress dialog,
 * then opens the next screen, passing through the home interstitial when one is ready. Back opens
 * a completion dialog, and a native ad fills its container unless the device is offline or the
 * user is premium.
 */
package com.example.soulcompanion.gratitude_love_quiz

import ads.InterstitialAdListener
import ads.NativeAdListener
import ads.NativeAdManager
import ads.NativeAdStyle
import ads.PrefsHelper

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.text.HtmlCompat

import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.activity.HomeActivity
import com.example.soulcompanion.model.GratitudeResultModel

import dialogs.InfoDialogFragment

import databinding.ActivityGratitudeResultBinding
import databinding.CompleteDialogBinding

import java.io.File

import utils.AppLogger
import utils.AppPrefs
import utils.EdgeToEdgeHelper

import base.BaseActivity

/**
 * Acts as its own init listener, so the engine created in onResume reports readiness to onInit on
 * this activity.
 */
class GratitudeQuizResultActivity : BaseActivity(), TextToSpeech.OnInitListener {
    lateinit var binding: ActivityGratitudeResultBinding
    var context: Context = this

    /**
     * Replaced by printShortData with the application's gratitude result list before it is
     * searched.
     */
    private var gratitudeShortResultArrayList = ArrayList<GratitudeResultModel>()

    private var mTts: TextToSpeech? = null
    /**
     * Holds the status passed to onInit, and the speak button compares it with
     * TextToSpeech.SUCCESS before synthesizing.
     */
    private var mStatus = 0
    /**
     * The click handler writes to /data/data/<package>/ plus this name, and onDone builds the same
     * path to hand the file on, so both must use this field.
     */
    private val FILENAME = "speak_tts.wav"
    private var mProcessed = false
    /**
     * Kept so the load-success callback can fetch the ad view from the same manager; a failed load
     * sets it to null.
     */
    var nativeAdManagerListTile: NativeAdManager? = null
    /**
     * Built by printShortData from the rendered title and short text; it stays null when no result
     * entry's id matches.
     */
    private var textToSpeechs:String? = null

    /**
     * Created in init; shown before synthesis and before navigating, and dismissed by onDone,
     * onError or the two-second navigation runnable.
     */
    private var customDialogProgress: MyApplication.FullScreenDialog? = null
    private lateinit var adSDKPrefs: PrefsHelper
    private var isAppPause = false

    /**
     * The native ad request starts before the result is filled in; customDialogProgress is null
     * until init runs, and addListener comes after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = ActivityGratitudeResultBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        loadNativeAd()
        init()
        addListener()
    }

    /**
     * Called once the engine is ready (or has failed); it records the status, then attaches the
     * progress listener through setTts.
     */
    override fun onInit(status: Int) {
        mStatus = status
        if (mTts != null) {
            setTts(mTts!!)
        }
    }
    override fun onResume() {
        super.onResume()
        // The engine is made on the first resume and kept while the screen is away, so a
        // synthesis still running then ends normally; onDestroy shuts it down. onInit records
        // its status and attaches the progress listener.
        if (mTts == null) mTts = TextToSpeech(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the engine created in onResume.
        mTts?.shutdown()
    }
    /**
     * Stores the engine and registers the utterance callbacks; an exception while registering is
     * printed and the engine is still kept in mTts.
     */
    fun setTts(tts: TextToSpeech?) {
        mTts = tts
        try {
            if (mTts != null) {
                mTts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String) {
                        mProcessed = false
                    }

                    // Runs once synthesizeToFile has finished writing the file. The file is then
                    // handed to InfoDialogFragment. The engine calls this on its own thread, so
                    // dialogs and views are touched on the main thread.
                    override fun onDone(utteranceId: String) {
                        mProcessed = true
                        runOnUiThread {
                            if (customDialogProgress != null) {
                                customDialogProgress!!.dismiss()
                            }
                            val infoDialogFragment = InfoDialogFragment.newInstance(
                                Uri.fromFile(File("/data/data/$packageName/$FILENAME")).toString(),
                                getString(R.string.dialog_title)
                            )
                            // Added allowing state loss: when synthesis ends after the user left,
                            // the dialog opens on return instead of crashing.
                            supportFragmentManager.beginTransaction().add(infoDialogFragment, InfoDialogFragment.TAG).commitAllowingStateLoss()

                            // The speak button stays disabled for 2000 ms after the dialog is
                            // added, so a quick second tap cannot start another synthesis at once.
                            binding.toolbar.ivSpeak.setEnabled(false)
                            binding.toolbar.ivSpeak.postDelayed({ binding.toolbar.ivSpeak.setEnabled(true) }, 2000)
                        }
                    }

                    // A failed synthesis closes the progress dialog, which cannot be cancelled.
                    override fun onError(utteranceId: String) {
                        runOnUiThread { customDialogProgress?.dismiss() }
                    }
                })
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    private fun addListener() {
        // Enabled from the start, this callback replaces the default back action: back stops any
        // speech and shows the completion dialog rather than finishing the screen.
        getOnBackPressedDispatcher().addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mTts != null) {
                    mTts!!.stop()
                }
                gratitudeQuizCompleteDialog()
            }
        })

        binding.toolbar.ivBack.setOnClickListener(View.OnClickListener {
            // The toolbar arrow goes through the dispatcher, so it takes the same path as system
            // back.
            onBackPressedDispatcher.onBackPressed()
        })

        binding.btnWayToGratitude.setOnClickListener(View.OnClickListener {
            // The progress dialog stays up for the 2000 ms delay below, and navigation happens
            // only when that runnable runs.
            if (customDialogProgress != null) customDialogProgress!!.show()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(Runnable {
                if (customDialogProgress != null) customDialogProgress!!.dismiss()
                // Read before the next line, because that line replaces the activity's intent; a
                // missing extra gives 1.
                val resultNumber = getIntent().getIntExtra("resultNumber", 1)
                // Assigns the activity's intent property, so this same navigation intent is what
                // adIntClose and both fallback branches start.
                intent = Intent(
                    this@GratitudeQuizResultActivity,
                    WayToGratitudeActivity::class.java
                )
                intent.putExtra(
                    "resultNumber",
                    resultNumber
                )
                // The counter goes up on every tap, whether or not an ad is shown afterwards.
                MyApplication.getInstance().incrementCounter()
                try {
                    // The ad is shown only when it exists, is loaded and isDialogLimitReached
                    // returns true; otherwise the next screen opens at once.
                    if (MyApplication.getInstance().getHomeInterstitialAd() != null &&
                        MyApplication.getInstance()
                            .getHomeInterstitialAd()!!
                            .isLoaded && MyApplication.getInstance()
                            .isDialogLimitReached()
                    ) {
                        // A fresh listener is set on each tap; with an ad shown, navigation waits
                        // for adIntClose.
                        MyApplication.getInstance().getHomeInterstitialAd()!!.listener =
                            object : InterstitialAdListener {
                                fun adIntClick() {
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdShow", Bundle())
                                }

                                override fun adIntLoaded() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdLoad", Bundle())
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdFail", Bundle())
                                    // Clearing the shared ad means the next tap skips the ad
                                    // branch until another ad is set.
                                    MyApplication.getInstance().setHomeInterstitialAd(null)
                                }

                                override fun adIntClose() {
                                    MyApplication.getInstance()
                                        .logEventWithBundle("home_AdClose", Bundle())
                                    // After close the ad is dropped, the next screen starts, this
                                    // one finishes and a new home ad is requested.
                                    MyApplication.getInstance().setHomeInterstitialAd(null)
                                    startActivity(intent)
                                    finish()
                                    MyApplication.getInstance().loadHomeInterstitialAd()
                                }
                            }
                        MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
                    } else {
                        startActivity(intent)
                        finish()
                    }
                } catch (e: Exception) {
                    startActivity(intent)
                    finish()
                }
            }, 2000)
        })

        // The speak button is shown only for language code "en", which is also the value used when
        // none is stored.
        if (PrefsHelper.getInstance(this).getString("SELECTED_LANG_CODE", "en") == "en") {
            binding.toolbar.ivSpeak.setVisibility(View.VISIBLE)
        } else {
            binding.toolbar.ivSpeak.setVisibility(View.GONE)
        }

        binding.toolbar.ivSpeak.setOnClickListener(View.OnClickListener {
            binding.toolbar.ivSpeak.setEnabled(false)
            if (mStatus == TextToSpeech.SUCCESS) {
                if (customDialogProgress != null) {
                    customDialogProgress!!.show()
                }
                val hash = HashMap<String, String>()
                // The listener ignores utterance ids, so this id only labels the request.
                hash[android.speech.tts.TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] =
                    "speakTts"
                val wavpath =
                    "/data/data/" + this@GratitudeQuizResultActivity.getPackageName() + "/" + FILENAME
                binding.toolbar.ivSpeak.setEnabled(true)
                // The outcome arrives on the listener set in setTts: onDone opens the file, and
                // onError closes the progress dialog.
                mTts!!.synthesizeToFile(textToSpeechs!!, hash, wavpath)
            } else {
                // Reached whenever the recorded status is not SUCCESS, for example after an engine
                // init failure.
                Toast.makeText(
                    this@GratitudeQuizResultActivity,
                    "TextToSpeech Engine is not initialized",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Builds a new completion dialog on each back press; only its three buttons close it.
     */
    private fun gratitudeQuizCompleteDialog() {
        val quizCompleteDialog =
            Dialog(context, R.style.Theme_App_Dialog)
        val window = quizCompleteDialog.getWindow()
        if (quizCompleteDialog.getWindow() != null) {
            // A transparent window background lets the inflated layout draw its own shape.
            quizCompleteDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Android requires window features to be requested before content is set, so this precedes
        // setContentView.
        quizCompleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches do not dismiss the dialog.
        quizCompleteDialog.setCancelable(false)

        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent, so the dialog window decides the root view's final size.
        val bindingc = CompleteDialogBinding.bind(inflater.inflate(R.layout.dialog_quiz_complete, null))
        quizCompleteDialog.setContentView(bindingc.root)

        // Close only dismisses the dialog and leaves the user on this result screen.
        bindingc.btnClose.setOnClickListener(View.OnClickListener { quizCompleteDialog.dismiss() })

        // Home opens HomeActivity, then dismisses the dialog and finishes this screen.
        bindingc.btnHome.setOnClickListener(View.OnClickListener {
            startActivity(
                Intent(
                    this@GratitudeQuizResultActivity,
                    HomeActivity::class.java
                )
            )
            quizCompleteDialog.dismiss()
            finish()
        })

        // Retake restarts the question screen with readingArray set to "GratitudeQuiz", then
        // finishes this screen.
        bindingc.btnRetake.setOnClickListener(View.OnClickListener {
            quizCompleteDialog.dismiss()
            startActivity(
                Intent(
                    this@GratitudeQuizResultActivity,
                    QuizQuestionActivity::class.java
                ).putExtra("readingArray", "GratitudeQuiz")
            )
            finish()
        })
        quizCompleteDialog.show()
    }

    /**
     * Sets the title, fills the result views and speech text, then creates the progress dialog
     * used by the listeners.
     */
    private fun init() {
        binding.toolbar.tvTitle.text = (resources.getText(
            R.string.result_title
        ))

        printShortData()
        customDialogProgress = MyApplication.getInstance().createRatingDialog(context)
    }

    private fun loadNativeAd() {
        adSDKPrefs = PrefsHelper.getInstance(this)
        // An ad is requested only when the network is available and the user is not premium;
        // otherwise the container is hidden below.
        if (MyApplication.getInstance().isNetworkAvailable(this) &&
            !AppPrefs.getInstance(this)!!.isPremium()
        ) {
            adSDKPrefs = PrefsHelper.getInstance(this)
            // The stored tag switches this ad: any value but "off" loads it, and a missing tag
            // counts as "on".
            if (adSDKPrefs.getString("tag_app_admob_native_quiz_screen_tag", "on") != "off") {
                try {
                    this.nativeAdManagerListTile = NativeAdManager(
                        this, MyApplication.getInstance().quizNativeAdId,
                        NativeAdStyle.Default, object : NativeAdListener {
                            // Replaces whatever the container holds with the ad view, at full
                            // width and wrapped height.
                            override fun nativeAdLoadedSuccessfully() {
                                val nativeAdView: View =
                                    nativeAdManagerListTile!!.getNativeAdView()
                                binding.nativeAdContainer.removeAllViews()
                                nativeAdView.setLayoutParams(
                                    ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                )
                                binding.nativeAdContainer.addView(nativeAdView)
                            }

                            fun nativeAdClick() {
                            }

                            override fun nativeAdFailedToLoad() {
                                // Dropping the manager reference leaves the container as it is.
                                nativeAdManagerListTile = null
                            }

                            fun nativeAdClickError() {
                            }
                        }
                    )
                } catch (e: Exception) {
                }
            }
        } else {
            binding.nativeAdContainer.setVisibility(View.GONE)
        }
    }
    private fun printShortData() {
        // The same extra drives both the text lookup and the image and panel choice below; it
        // defaults to 1.
        val resultValue = intent.getIntExtra("resultNumber", 1)
        AppLogger.d("resultValue----> $resultValue")
        gratitudeShortResultArrayList =
            MyApplication.getInstance().gratitudeResultList
        // Every entry is checked and none stops the loop, so if two entries share the id, the
        // later one's text wins.
        for (i in gratitudeShortResultArrayList.indices) {
            if (Integer.parseInt(gratitudeShortResultArrayList[i].id) == resultValue) {
                // The matched number is stored under "resultNumbers" in the shared preferences.
                PrefsHelper.getInstance(this).putInt("resultNumbers", resultValue)
                binding.tvResultTitle.setText(
                    HtmlCompat.fromHtml(
                        gratitudeShortResultArrayList[i].title, 0
                    )
                )
                binding.tvResultShort.setText(
                    HtmlCompat.fromHtml(
                        gratitudeShortResultArrayList[i].short, 0
                    )
                )

                // trimIndent removes the first and last blank lines and the shared 13-space
                // indent, so title "Grateful Heart" and short "You notice small gifts" become
                // "Grateful Heart\nYou notice small gifts".
                textToSpeechs = (
                    "\n             " +
                            binding.tvResultTitle.getText() + "\n" +
                            "             " + binding.tvResultShort.getText() + "\n" +
                            "             "
                ).trimIndent()
            }
        }

        // Values 1 to 4 choose an image and a panel; any other value leaves the layout's defaults.
        // The mapping runs in reverse: 1 shows rlFour, 2 rlThree, 3 rlTwo and 4 rlOne.
        when (resultValue) {
            1 -> {
                binding.ivResult.setImageResource(R.drawable.gratitude_result_image_1)
                setAnimVisibility(binding.rlFour, binding.rlTwo, binding.rlThree, binding.rlOne)
            }

            2 -> {
                binding.ivResult.setImageResource(R.drawable.gratitude_result_image_2)
                setAnimVisibility(binding.rlThree, binding.rlTwo, binding.rlOne, binding.rlFour)
            }

            3 -> {
                binding.ivResult.setImageResource(R.drawable.gratitude_result_image_3)
                setAnimVisibility(binding.rlTwo, binding.rlOne, binding.rlThree, binding.rlFour)
            }

            4 -> {
                binding.ivResult.setImageResource(R.drawable.gratitude_result_image_4)
                setAnimVisibility(binding.rlOne, binding.rlTwo, binding.rlThree, binding.rlFour)
            }
        }
    }

    /**
     * Shows only the first layout; the other three become INVISIBLE, so they keep their space in
     * the layout.
     */
    private fun setAnimVisibility(
        relativeLayout1: RelativeLayout, relativeLayout2: RelativeLayout,
        relativeLayout3: RelativeLayout, relativeLayout4: RelativeLayout
    ) {
        relativeLayout1.visibility = View.VISIBLE
        relativeLayout2.visibility = View.INVISIBLE
        relativeLayout3.visibility = View.INVISIBLE
        relativeLayout4.visibility = View.INVISIBLE
    }


}
