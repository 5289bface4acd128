/*
 * Shows the stored answer whose number matches the saved zodiac number, then leads on to the
 * question start screen. In onCreate the screen builds the banner, runs init to pick the answer
 * from the application-wide question list, and wires the buttons. The answer itself is drawn in a
 * posted step after a loading dialog appears. The Next button and the nested listener share one
 * route onward: either straight to AskStartActivity, or through the application's shared home
 * interstitial, whose close callback makes the same move and reloads the ad.
 */
package com.example.soulcompanion.ask_question

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.text.HtmlCompat
import helpers.ScreenHelper
import com.example.soulcompanion.MyApplication
import dialogs.EnjoyBottomSheet
import databinding.ActivityAskAnswerBinding
import utils.AppInitializer
import utils.AppPrefs
import utils.LoadingDialog
import com.example.soulcompanion.R
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener
import ads.NativeAdManager
import ads.PrefsHelper

class AskAnswerActivity : BaseActivity() {
    lateinit var binding: ActivityAskAnswerBinding
    private var progressDialog: LoadingDialog? = null
    private var context: Context = this
    private var nativeAdManager: NativeAdManager? = null
    private var tag = ""
    /**
     * Filled by init with the first matching answer; it stays empty when nothing matches, which
     * makes showAnswer show the empty text.
     */
    private var answerText = ""
    private var answers: ArrayList<AskAnswer> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = ActivityAskAnswerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
        addListener()
    }

    private fun addListener() {
        // The toolbar Back button below goes through this dispatcher too, so both paths log the
        // same event and finish.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                ScreenHelper.prepare(this@AskAnswerActivity)
                PrefsHelper.getInstance(this@AskAnswerActivity)
                    .logEvent("All_Back", "back_all")
                finish()
            }
        })
        binding.toolbar.backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        binding.askButton.setOnClickListener {
            val bottomSheetFragment = EnjoyBottomSheet(
                this@AskAnswerActivity,
                "Ask Questions"
            )
            bottomSheetFragment.show(supportFragmentManager, "waitEnjoyBottomSheetDialog")
        }
        // The counter is bumped on every tap before the check, whether or not an ad shows. An ad
        // shows only if the shared interstitial exists, is loaded and the limit flag is set;
        // otherwise, or if anything throws, the screen goes straight to AskStartActivity and
        // finishes.
        binding.nextButton.setOnClickListener {
            ScreenHelper.prepare(this@AskAnswerActivity)
            MyApplication.getInstance().incrementCounter()
            try {
                if (MyApplication.getInstance().homeInterstitialAd != null && (MyApplication.getInstance().homeInterstitialAd!!.isLoaded) && MyApplication.getInstance().isDialogLimitReached) {
                    // The shared ad takes this screen's listener so that its close callback, not
                    // this handler, does the navigation.
                    MyApplication.getInstance().homeInterstitialAd!!
                        .listener = AskAnswerAdListener(this@AskAnswerActivity)
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@AskAnswerActivity)
                } else {
                    startActivity(
                        Intent(
                            this@AskAnswerActivity,
                            AskStartActivity::class.java
                        ).putExtra(
                            "zodiac_array",
                            "AskQuestionInfo"
                        )
                    )
                    finish()
                }
            } catch (e: Exception) {
                startActivity(
                    Intent(
                        this@AskAnswerActivity,
                        AskStartActivity::class.java
                    ).putExtra(
                        "zodiac_array",
                        "AskQuestionInfo"
                    )
                )
                finish()
            }
        }
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is built when at least one of the two ad ids is non-empty; with both empty
            // the container is left as laid out.
            if (!MyApplication.getInstance().bannerAdId.equals("", true) || !MyApplication.getInstance().adxBannerAdId.equals("", true)
            ) {
                val adView = BannerAd(this).createView()
                if (adView != null) {
                    binding.adContainer.removeAllViews()
                    binding.adContainer.addView(adView)
                } else {
                    binding.adContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        try {
            if (progressDialog == null) {
                progressDialog = LoadingDialog(this)
            }
            // The list is taken as the application holds it; an empty list leaves answerText
            // empty.
            answers = MyApplication.getInstance().askQuestionList
            binding.toolbar.menuButton.visibility = View.GONE
            binding.toolbar.backButton.visibility = View.VISIBLE
            binding.toolbar.titleText.text = getString(R.string.ZODIAC_ANSWER_TITLE)
            binding.zodiacText.text = AppPrefs.getInstance(this)!!
                .getString("pref_zodiac_no", "")
            Log.e("TagFileVersion", "init: $tag")
            if (!this.isFinishing) {
                progressDialog?.show()
            }
            val handler = Handler(Looper.getMainLooper())
            val zodiacNo = AppPrefs.getInstance(this)!!
                .getString("pref_zodiac_no", "")
            // The search stops at the first match: with saved number "7" and entries numbered "3",
            // "7", "7", the second entry's answer is used.
            for (i in answers.indices) {
                val numbers = answers[i].numbers
                val answer = answers[i].answer
                if (numbers == zodiacNo) {
                    answerText = answer ?: ""
                    break
                }
            }
            // Posting defers the drawing until after onCreate returns, so the loading dialog shown
            // above can appear before showAnswer dismisses it.
            handler.post {
                showAnswer(zodiacNo)
            }
        } catch (e: Exception) {
            safelyDismissProgress()
        }
    }

    // ---------- Interstitial Listener ----------
    class AskAnswerAdListener(
        private val activity: AskAnswerActivity
    ) : InterstitialAdListener {
        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
        }

        /**
         * Clearing the shared reference before moving on keeps the next screen from reusing this
         * spent ad; a fresh load is started only after this screen has finished.
         */
        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            MyApplication.getInstance().homeInterstitialAd = null
            activity.startActivity(
                Intent(activity, AskStartActivity::class.java)
                    .putExtra(
                        "zodiac_array",
                        "AskQuestionInfo"
                    )
            )
            activity.finish()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }

        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            // A failed load drops the reference, so later Next taps take the direct route until a
            // new ad is loaded elsewhere.
            MyApplication.getInstance().homeInterstitialAd = null
        }
    }

    override fun onDestroy() {
        // Only hides the dialog, not dismisses it, then drops the references so the dialog and
        // manager are not held past this screen.
        progressDialog?.let { if (it.isShowing) it.hide() }
        progressDialog = null
        nativeAdManager = null
        super.onDestroy()
    }

    private fun showAnswer(zodiacNo: String?) {
        safelyDismissProgress()
        if (answerText.isNotEmpty()) {
            binding.answerLayout.visibility = View.VISIBLE
            binding.emptyText.visibility = View.GONE
            // The stored answer holds a "$s" placeholder for the zodiac number
            val finalAnswer: String = answerText.replace("\$s", zodiacNo!!)
            // Mode 0 is the legacy HTML mode, which separates block-level elements with blank
            // lines.
            binding.answerView.setText(HtmlCompat.fromHtml(finalAnswer, 0))
        } else {
            // With no match the answer area is hidden and the text cleared, so nothing from an
            // earlier draw stays visible.
            binding.answerLayout.visibility = View.GONE
            binding.emptyText.visibility = View.VISIBLE
            binding.answerView.setText("")
        }
    }

    /**
     * Skips a finishing screen and swallows any exception, so init's failure path and showAnswer
     * can call it without their own checks.
     */
    fun safelyDismissProgress() {
        try {
            if (!this.isFinishing && progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
