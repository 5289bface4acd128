/*
 * Resets the stored dice numbers and moves on to AskQuestionActivity, either when the user taps
 * Next or after a four-second timeout. Both paths use the same gate: they show the shared home
 * interstitial when it is loaded and allowed, and otherwise go straight on. The inline adListener
 * then advances once the ad closes. The handler's pending runnable is the shared state here, so
 * tapping Next, pressing back and destruction each cancel it.
 */
package com.example.soulcompanion.ask_question

import ads.BannerAd
import ads.InterstitialAdListener
import base.BaseActivity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.SecretCrushStartBinding
import helper.DiceNumberHelper
import utils.AppInitializer

class AskStartActivity : BaseActivity() {

    private lateinit var binding: SecretCrushStartBinding
    private var totalDeck = 0
    private lateinit var handler: Handler
    private lateinit var skipRunnable: Runnable
    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this);
        super.onCreate(savedInstanceState)
        binding = SecretCrushStartBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
        addListener()
    }

    private fun onNextClicked(v: View) {
        // Cancelling first keeps the timeout from running the same step again while the ad is up
        // or after the screen has moved on.
        handler.removeCallbacks(skipRunnable)


        MyApplication.getInstance().incrementCounter()

        try {
            if (MyApplication.getInstance().getHomeInterstitialAd() != null && MyApplication.getInstance().getHomeInterstitialAd()!!.isLoaded &&
                MyApplication.getInstance().isDialogLimitReached()
            ) {

                MyApplication.getInstance().getHomeInterstitialAd()!!.listener = adListener
                MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
            } else {

                startNextScreen()
            }
        } catch (e: Exception) {

            startNextScreen()
        }
    }

    /**
     * Same ad gate as onNextClicked, run from the main-thread handler; the runnable has already
     * fired, so nothing needs cancelling.
     */
    private fun onTimeout() {

        MyApplication.getInstance().incrementCounter()

        try {
            if (MyApplication.getInstance().getHomeInterstitialAd() != null && MyApplication.getInstance().getHomeInterstitialAd()!!.isLoaded &&
                MyApplication.getInstance().isDialogLimitReached()
            ) {

                MyApplication.getInstance().getHomeInterstitialAd()!!.listener = adListener
                MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
            } else {

                startNextScreen()
            }
        } catch (e: Exception) {

            startNextScreen()
        }
    }

    private fun addListener() {
        binding.btnNext.setOnClickListener { onNextClicked(it) }
        onBackPressedDispatcher.addCallback(object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Cancels at once, before onDestroy runs, so the timeout cannot open the next
                // screen after the user has left.
                handler.removeCallbacks(skipRunnable)
                finish()
            }
        })
    }

    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals("", true) ||
                !MyApplication.getInstance().adxBannerAdId.equals(
                    "",
                    true
                )
            ) {
                val adView = BannerAd(this).createView()
                if (adView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(adView)
                } else {
                    binding.bannerContainer.setVisibility(View.GONE)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Held as a field so onNextClicked and onTimeout attach the same listener; its close handler
     * advances through startNextScreen.
     */
    private var adListener: InterstitialAdListener = object : InterstitialAdListener {
        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().apply {
                logEventWithBundle("home_AdFail", Bundle())
                setHomeInterstitialAd(null)
            }
        }

        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
        }

        override fun adIntClose() {
            MyApplication.getInstance().run {
                logEventWithBundle("home_AdClose", Bundle())
                // Dropping the used ad before loading another means later checks see no ad until
                // one is set again.
                setHomeInterstitialAd(null)
                startNextScreen()
                loadHomeInterstitialAd()
            }
        }
    }

    private fun init() {
        totalDeck = intent.getIntExtra("totalDeck", 0)
        // Bound to the main looper so onTimeout runs on the UI thread.
        handler = Handler(Looper.getMainLooper())
        // moves on by itself after 4 seconds unless the user taps first
        skipRunnable = Runnable { onTimeout() }
        handler.postDelayed(skipRunnable, 4000L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen destroyed within the wait, e.g. by rotation, must not move on as well as its
        // re-created one.
        handler.removeCallbacks(skipRunnable)
    }

    private fun startNextScreen() {
        // Resets the stored dice numbers before AskQuestionActivity reads them back to choose
        // which slot to roll.
        DiceNumberHelper.resetNumbers(this)
        startActivity(
            Intent(this, AskQuestionActivity::class.java)
                .putExtra("zodiac_array", intent.getStringExtra("zodiac_array"))
        )
        finish()
    }
}
