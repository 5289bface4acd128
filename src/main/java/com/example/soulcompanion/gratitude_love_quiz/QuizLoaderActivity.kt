/*
 * Shows a quiz-specific loading screen for four seconds, then opens the matching result screen.
 * The "readingArray" extra picks the gratitude or love branch, both in the layout chosen here and
 * in the result screen opened later. When the wait ends, the shared home interstitial is shown
 * first if it is loaded and the dialog limit is reached; closing it opens the result. onDestroy
 * cancels the pending wait so nothing fires after the screen is gone.
 */
package com.example.soulcompanion.gratitude_love_quiz

import com.example.soulcompanion.R
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.example.soulcompanion.MyApplication
import databinding.ActivityQuizLoaderBinding
import utils.AppInitializer

class QuizLoaderActivity : BaseActivity() {

    lateinit var binding: ActivityQuizLoaderBinding
    /**
     * Only tested for containing "GratitudeQuiz". It must be non-null by the time init runs, or
     * the !! throws.
     */
    private var readingArray: String? = ""
    private lateinit var handler: Handler
    /**
     * Kept as fields so onDestroy can remove exactly the callback that init posted.
     */
    private lateinit var runnable: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = ActivityQuizLoaderBinding.inflate(layoutInflater)
        // Read before init, since both init and startNextScreen branch on it.
        readingArray = intent.getStringExtra("readingArray")
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
    }

    private fun bannerAdsLoadProcess() {
        try {
            // The banner is built if either banner ID is non-empty; when both are empty the
            // container is left untouched.
            if (!MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true)
                || !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)) {
                val bannerAd = BannerAd(this)
                val adView = bannerAd.createView()
                if (adView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(adView)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun init() {
        // For example, an extra of "GratitudeQuiz" gets the gratitude title and loader, while any
        // other text, including empty, gets the love ones.
        if (readingArray!!.contains("GratitudeQuiz")) {
            binding.titleText.text = getString(R.string.gratitudeQuizTitle)
            binding.loveLoader.visibility= View.GONE
            binding.gratitudeLoader.visibility= View.VISIBLE
        } else {
            binding.titleText.text = getString(R.string.loveQuizTitle)
            binding.loveLoader.visibility= View.VISIBLE
            binding.gratitudeLoader.visibility= View.GONE
        }

        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            MyApplication.getInstance().incrementCounter()
            val fullScreenAd = MyApplication.getInstance().homeInterstitialAd

            // Show the home interstitial when it is ready, else go straight to the result
            try {
                // All three conditions must hold; otherwise the result opens at once without an
                // ad.
                if (fullScreenAd != null && fullScreenAd.isLoaded() && MyApplication.getInstance().isDialogLimitReached) {
                    fullScreenAd.listener = object : InterstitialAdListener {
                        fun adIntClick() {

                        }
                        // Clears the shared reference so this ad is not shown again, opens the
                        // result, then asks for a fresh ad.
                        override fun adIntClose() {
                            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                            startNextScreen()
                            MyApplication.getInstance().loadHomeInterstitialAd()
                        }
                        override fun adIntFailedToLoad() {
                            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                        }
                        override fun adIntLoaded() {
                            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
                        }
                        override fun adIntOpen() {
                            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
                        }
                    }
                    // On this path the result screen opens only from adIntClose.
                    fullScreenAd.show(this)
                } else {
                    startNextScreen()
                }
            } catch (_: Exception) {
                // Any failure while setting up or showing the ad still moves the user on to the
                // result.
                startNextScreen()
            }
        }
        // Runs on the main looper after 4000 ms.
        handler.postDelayed(runnable, 4000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving by Back or rotating within the wait must not show the ad or open the result.
        handler.removeCallbacks(runnable)
    }

    fun startNextScreen(){
        if (readingArray!!.contains("GratitudeQuiz")) {
            val intent = Intent(this, GratitudeQuizResultActivity::class.java)
            // A missing "resultNumber" defaults to 1 for gratitude but to 0 for love below.
            intent.putExtra("resultNumber",this.intent.getIntExtra("resultNumber", 1))
            startActivity(intent)
        }

        else{
            val intent = Intent(this, LoveQuizResultActivity::class.java)
            intent.putExtra("resultNumber", getIntent().getIntExtra("resultNumber", 0))
            startActivity(intent)
        }
        // Finishing removes the loader, so Back from the result does not return here.
        finish()
    }
}
