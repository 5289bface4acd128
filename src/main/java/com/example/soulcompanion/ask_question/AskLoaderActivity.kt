/*
 * Holds a waiting screen for four seconds, then moves to AskAnswerActivity, passing the incoming
 * "z_array2" extra as "z_array_final". The delayed runnable either goes on directly or shows the
 * application's shared home interstitial, whose nested listener calls startNextScreen when the ad
 * closes. Back and onDestroy both cancel the pending runnable so the move cannot fire after the
 * screen is gone.
 */
package com.example.soulcompanion.ask_question

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.ActivityAskLoaderBinding
import utils.AppInitializer
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener

class AskLoaderActivity : BaseActivity() {
    lateinit var binding: ActivityAskLoaderBinding
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = ActivityAskLoaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
    }

    private fun bannerAdsLoadProcess() {
        try {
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
        // The callback uses handler and runnable, which are assigned a few lines later in this
        // same call, before any back press can be handled on the main thread.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handler.removeCallbacks(runnable)
                finish()
            }
        })
        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            // The counter is bumped once per run, before choosing between the ad and direct
            // navigation; any exception falls back to the direct move.
            MyApplication.getInstance().incrementCounter()
            try {
                if (MyApplication.getInstance().homeInterstitialAd != null && (MyApplication.getInstance().homeInterstitialAd!!.isLoaded) && MyApplication.getInstance().isDialogLimitReached) {
                    MyApplication.getInstance().homeInterstitialAd!!
                        .listener = AskLoaderAdListener(this@AskLoaderActivity)
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@AskLoaderActivity)
                } else {
                    startNextScreen()
                }
            } catch (e: Exception) {
                startNextScreen()
            }
        }
        // The 4000 ms delay is the only thing that advances this screen; nothing else posts or
        // triggers the runnable.
        handler.postDelayed(runnable, 4000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen destroyed within the wait, e.g. by rotation, must not move on as well as its
        // re-created one.
        handler.removeCallbacks(runnable)
    }

    /**
     * Private yet called from the nested listener, which Kotlin allows; it finishes this screen so
     * Back from the answer screen does not return to the wait.
     */
    private fun startNextScreen() {
        startActivity(
            Intent(
                this@AskLoaderActivity,
                AskAnswerActivity::class.java
            ).putExtra(
                "z_array_final", intent
                    .getStringExtra("z_array2")
            )
        )
        finish()
    }

    class AskLoaderAdListener(
        private val activity: AskLoaderActivity
    ) : InterstitialAdListener {
        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
        }

        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            // The spent ad is cleared before moving on, and a new one is requested afterwards.
            MyApplication.getInstance().homeInterstitialAd = null
            activity.startNextScreen()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }

        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            // A failed load clears the shared ad, so the next run goes straight on.
            MyApplication.getInstance().homeInterstitialAd = null
        }
    }
}
