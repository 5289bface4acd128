/*
 * Shows loading text and an image for four seconds, then moves on to EyeColorActivity, after an
 * interstitial ad if one is ready. init sets up a main-looper Handler and a single Runnable that
 * calls showInterstitialThenNext. That method either shows the ad and waits for its close callback
 * or calls startNextScreen at once. Back press and onDestroy both remove the pending runnable, so
 * leaving before the delay ends does not start the next screen.
 */
package com.example.soulcompanion.secretcrush

import res.DrawableIds
import com.example.soulcompanion.R
import ads.BannerAd
import ads.InterstitialAdListener
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.ActivityEyesLoaderBinding
import utils.AppInitializer
import base.BaseActivity

class EyesLoaderActivity : BaseActivity() {
    lateinit var binding: ActivityEyesLoaderBinding
    /**
     * Set in init, and used again by the back callback and by onDestroy.
     */
    lateinit var handler: Handler
    lateinit var runnable: Runnable
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is switched on before super.onCreate, ahead of any content view.
        AppInitializer.EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = ActivityEyesLoaderBinding.inflate(getLayoutInflater())
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
    }

    /**
     * Same banner rule as the eye colour screen: no banner when both ids are empty, the container
     * is hidden when no view is made, and errors are printed.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if ((MyApplication.getInstance().bannerAdId.equals(
                    "",
                    true
                ) && MyApplication.getInstance().adxBannerAdId.equals(
                    "",
                    true
                ))
            ) {
            } else {
                val bannerAd = BannerAd(this)
                val view = bannerAd.createView()

                if (view != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(view)
                } else {
                    binding.bannerContainer.setVisibility(View.GONE)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        binding.tvLoading.setText(getString(R.string.eyesLoading))
        binding.ivLoader.setImageResource(DrawableIds.eyesLoader)

        handler = Handler(Looper.getMainLooper())
        runnable = Runnable { showInterstitialThenNext() }
        // The 4000 ms delay runs on the main looper, so the runnable's UI work happens on the UI
        // thread.
        handler.postDelayed(runnable, 4000)

        getOnBackPressedDispatcher().addCallback(object : OnBackPressedCallback(true) {
            public override fun handleOnBackPressed() {
                // Cancels the pending timer first, so finishing here does not also open the next
                // screen.
                handler.removeCallbacks(runnable)
                finish()
            }
        })
    }

    override fun onDestroy() {
        // Removes the runnable if it is still pending, so it cannot fire on a destroyed activity;
        // removing one that has already run does nothing.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    private fun showInterstitialThenNext() {
        // The counter goes up once per timer run, whether or not an ad shows.
        MyApplication.getInstance().incrementCounter()
        try {
            if (MyApplication.getInstance().getHomeInterstitialAd() != null) {
                // The ad is shown only when it exists, has loaded and isDialogLimitReached is
                // true; in every other case control falls through to startNextScreen below.
                if (MyApplication.getInstance().getHomeInterstitialAd()!!.isLoaded() && MyApplication.getInstance().isDialogLimitReached) {
                    MyApplication.getInstance().getHomeInterstitialAd()!!.listener =
                        object : InterstitialAdListener {
                            override fun adIntFailedToLoad() {
                                MyApplication.getInstance().logEventWithBundle(
                                    "home_AdFail",
                                    Bundle()
                                )
                                MyApplication.getInstance().setHomeInterstitialAd(null)
                            }

                            override fun adIntLoaded() {
                                MyApplication.getInstance().logEventWithBundle(
                                    "home_AdLoad",
                                    Bundle()
                                )
                            }

                            override fun adIntOpen() {
                                MyApplication.getInstance().logEventWithBundle(
                                    "home_AdShow",
                                    Bundle()
                                )
                            }

                            // When the ad is shown, navigation happens only here. The spent ad is
                            // cleared first, and a new one is loaded after the next screen starts.
                            override fun adIntClose() {
                                MyApplication.getInstance().logEventWithBundle(
                                    "home_AdClose",
                                    Bundle()
                                )
                                MyApplication.getInstance().setHomeInterstitialAd(null)
                                startNextScreen()
                                MyApplication.getInstance()
                                    .loadHomeInterstitialAd()
                            }
                        }
                    MyApplication.getInstance().getHomeInterstitialAd()!!
                        .show(this)
                    // Returns so startNextScreen below does not also run while the ad is up.
                    return
                }
            }
            startNextScreen()
        } catch (ignored: Exception) {
            // Any exception in the ad path still moves on to the next screen.
            startNextScreen()
        }
    }

    private fun startNextScreen() {
        val intent = Intent(this, EyeColorActivity::class.java)
        startActivity(intent)
        // finish drops this loader from the back stack, so pressing back on the next screen does
        // not return here.
        finish()
    }
}
