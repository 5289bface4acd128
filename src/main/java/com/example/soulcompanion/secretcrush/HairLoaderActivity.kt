/*
 * Shows a loader screen with a text and an image for four seconds, then opens HairColorActivity
 * without extras. onCreate inflates the layout, tries the banner, and init posts a runnable on the
 * main thread. When the runnable runs, it either shows the shared home interstitial and lets
 * HairLoaderAdListener navigate on close, or moves on at once. Back and onDestroy both cancel the
 * pending runnable through the shared handler.
 */
package com.example.soulcompanion.secretcrush

import ads.BannerAd
import ads.InterstitialAdListener
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import base.BaseActivity
import com.example.soulcompanion.MyApplication
import databinding.LoaderBinding
import res.DrawableIds
import com.example.soulcompanion.R
import utils.AppInitializer

class HairLoaderActivity : BaseActivity() {
    lateinit var binding: LoaderBinding
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    /**
     * finish() keeps the loader off the back stack.
     */
    private fun startNextScreen() {
        val i = Intent(this@HairLoaderActivity, HairColorActivity::class.java)
        startActivity(i)
        finish()
    }

    /**
     * Skipped unless either ad id is non-empty. A null banner view hides the container, and
     * exceptions are printed so the screen keeps working.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true) ||
                !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)
            ) {
                val view = BannerAd(this@HairLoaderActivity).createView()
                if (view != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(view)
                } else {
                    binding.bannerContainer.setVisibility(View.GONE)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun init() {
        binding.loaderText.setText(this.getString(R.string.hair_loader_text))
        binding.loaderImage.setImageResource(DrawableIds.loader_image)

        // Main-looper handler, so the delayed work runs on the UI thread.
        handler = Handler(Looper.getMainLooper())
        // After the delay, show the interstitial if it is ready, otherwise go straight on
        runnable = Runnable {
            // Increments on each firing, before deciding about the ad.
            MyApplication.getInstance().incrementCounter()
            try {
                if (MyApplication.getInstance().homeInterstitialAd != null &&
                    MyApplication.getInstance().homeInterstitialAd!!.isLoaded() &&
                    MyApplication.getInstance().isDialogLimitReached()
                ) {
                    // Listener set first, so the move to HairColorActivity happens in adIntClose
                    // rather than here.
                    MyApplication.getInstance().homeInterstitialAd!!.listener = HairLoaderAdListener(this@HairLoaderActivity)
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@HairLoaderActivity)
                } else {
                    startNextScreen()
                }
            } catch (e: Exception) {
                // Even on an exception the user still reaches HairColorActivity.
                startNextScreen()
            }
        }
        // 4000 ms delay, four seconds after init runs.
        handler.postDelayed(runnable, 4000)

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Removing the runnable before finish() stops a later jump to HairColorActivity
                // after the user has left.
                handler.removeCallbacks(runnable)
                finish()
            }
        })
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        // binding has to exist before bannerAdsLoadProcess and init touch it.
        binding = LoaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
    }

    override fun onDestroy() {
        // Cancels the pending navigation when the activity goes away early.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    /**
     * Nested class that reaches the private startNextScreen through its explicit activity
     * reference.
     */
    class HairLoaderAdListener(private val activity: HairLoaderActivity) : InterstitialAdListener {
        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            // Reset before navigating so the same ad is not shown twice; a new load is then
            // requested.
            MyApplication.getInstance().homeInterstitialAd = null
            activity.startNextScreen()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            // Clearing the reference makes later checks find null and skip the ad.
            MyApplication.getInstance().homeInterstitialAd = null
        }

        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
        }

        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
        }
    }
}
