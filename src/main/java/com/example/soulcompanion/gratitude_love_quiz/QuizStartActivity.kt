/*
 * Shows a short intro screen before the quiz questions, picking the gratitude or the default
 * content from the "readingArray" extra and filling the banner slot when an ad id is set. init
 * posts one delayed task on the main looper. After 4000 ms the task either shows the home
 * interstitial and waits for its close callback, or calls startNextScreen directly, which forwards
 * the same extra to QuizQuestionActivity. A back press or onDestroy removes the pending task.
 */
package com.example.soulcompanion.gratitude_love_quiz

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.QuizStartBinding
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener
import utils.EdgeToEdgeHelper

class QuizStartActivity : BaseActivity() {
    lateinit var binding: QuizStartBinding
    /**
     * Filled from the launching intent in init and passed on unchanged to the question screen
     * under the same key.
     */
    private var readingArray: String? = ""
    /**
     * Set in init, which onCreate calls; onDestroy and the back callback use these two to cancel
     * the pending step.
     */
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    private fun bannerAdsLoadProcess() {
        try {
            // The banner is created only if at least one of the two ids is non-empty; when both
            // are empty the container is left as the layout defines it.
            if (MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true) &&
                MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)
            ) {
                // No banner ad configured
            } else {
                // createView can return null, in which case the container is hidden instead of
                // left as blank space.
                val adView: View? = BannerAd(this@QuizStartActivity).createView()
                // Inflate banner ad to the layout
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

    private fun init() {
         readingArray = intent.getStringExtra("readingArray")

        // This is a substring test: any extra that contains "GratitudeQuiz" shows the gratitude
        // pane, anything else shows the default pane, and only one of the two is visible
        // afterwards.
        if (readingArray!!.contains("GratitudeQuiz")){
            binding.defaultContent.visibility=View.GONE
            binding.gratitudeContent.visibility=View.VISIBLE

        }else{
            binding.defaultContent.visibility=View.VISIBLE
            binding.gratitudeContent.visibility=View.GONE
        }
        // Posting on the main looper runs the task on the UI thread, where the activity start and
        // the ad show happen.
        handler = Handler(Looper.getMainLooper())
        // After the delay, show the home interstitial if it is ready, otherwise go straight on
        runnable = Runnable {
            // The counter grows on every run, whether or not an ad ends up shown.
            MyApplication.getInstance().incrementCounter()
            try {
                // The ad is shown only when it exists, reports isLoaded and isDialogLimitReached
                // returns true; each other case, including an exception, goes straight to
                // startNextScreen.
                if (MyApplication.getInstance().homeInterstitialAd != null
                    && MyApplication.getInstance().homeInterstitialAd!!.isLoaded
                ) {
                    if (MyApplication.getInstance().isDialogLimitReached()) {
                        MyApplication.getInstance().homeInterstitialAd!!
                            .listener = object : InterstitialAdListener {
                                override fun adIntLoaded() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdLoad",
                                        Bundle()
                                    )
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdFail",
                                        Bundle()
                                    )
                                    // Clearing the slot makes the next check see null and skip
                                    // straight to the next screen.
                                    MyApplication.getInstance().setHomeInterstitialAd(null)
                                }

                                override fun adIntClose() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdClose",
                                        Bundle()
                                    )
                                    // On this path navigation waits for the close callback; the
                                    // slot is cleared first and a fresh ad is requested after the
                                    // next screen starts.
                                    MyApplication.getInstance().setHomeInterstitialAd(null)
                                    startNextScreen()
                                    MyApplication.getInstance().loadHomeInterstitialAd()
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdShow",
                                        Bundle()
                                    )
                                }

                                fun adIntClick() {
                                }
                            }
                        MyApplication.getInstance().homeInterstitialAd!!
                            .show(this@QuizStartActivity)
                    } else {
                        startNextScreen()
                    }
                } else {
                    startNextScreen()
                }
            } catch (e: Exception) {
                startNextScreen()
            }
        }

        // The question screen opens 4000 ms after setup unless a back press or onDestroy removes
        // this callback first.
        handler.postDelayed(runnable, 4000)

        // Removing the task before finishing stops the question screen from opening after the user
        // has already left.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handler.removeCallbacks(runnable)
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen destroyed within the wait, e.g. by rotation, must not move on as well as its
        // re-created one.
        handler.removeCallbacks(runnable)
    }

     /**
      * Finishing here drops the intro from the back stack, so back from the questions does not
      * return to it.
      */
     fun startNextScreen() {
        startActivity(
            Intent(this@QuizStartActivity, QuizQuestionActivity::class.java).putExtra(
                "readingArray",
                readingArray
            )
        )
        finish()
    }

    /**
     * The binding must be inflated before bannerAdsLoadProcess and init, which both write to its
     * views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this@QuizStartActivity)
        super.onCreate(savedInstanceState)
        binding = QuizStartBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
    }

}
