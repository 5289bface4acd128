/*
 * Shows a loader screen with a text and an image for four seconds, then opens ZodicsSignActivity
 * and passes on the "Id" int extra this screen was started with. onCreate inflates the layout,
 * tries to fill the banner slot, and then init schedules a main-thread runnable. When that
 * runnable fires, it either shows the shared home interstitial held by MyApplication, leaving
 * navigation to FindLoaderAdListener.adIntClose, or it navigates at once. The handler and runnable
 * are shared by init, the back callback and onDestroy. Both of those remove the pending runnable,
 * so no navigation happens after the screen is gone.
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

class FindLoaderActivity : BaseActivity() {
    lateinit var binding: LoaderBinding
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    /**
     * If the starting intent had no "Id", getIntExtra yields 0 and 0 is forwarded. finish()
     * removes the loader, so Back from the next screen does not land here again.
     */
    private fun startNextScreen() {
        val i = Intent(this@FindLoaderActivity, ZodicsSignActivity::class.java)
        i.putExtra("Id", intent.getIntExtra("Id", 0))
        startActivity(i)
        finish()
    }

    /**
     * A banner is built only when bannerAdId or adxBannerAdId is not empty; otherwise the
     * container stays as laid out. A null view from createView hides the container. Any exception
     * is printed and swallowed, so the loader still runs without a banner.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true) ||
                !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)
            ) {
                val view = BannerAd(this@FindLoaderActivity).createView()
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
        binding.loaderText.setText(this.getString(R.string.find_loader_text))
        binding.loaderImage.setImageResource(DrawableIds.loader_image)

        // Bound to the main looper, so the runnable starts activities and shows the ad on the UI
        // thread.
        handler = Handler(Looper.getMainLooper())
        // After the delay, show the interstitial if it is ready, otherwise go straight on
        runnable = Runnable {
            // Counted on every firing, before the decision and whether or not an ad is shown.
            MyApplication.getInstance().incrementCounter()
            try {
                if (MyApplication.getInstance().homeInterstitialAd != null &&
                    MyApplication.getInstance().homeInterstitialAd!!.isLoaded() &&
                    MyApplication.getInstance().isDialogLimitReached()
                ) {
                    // The listener is attached before show() so that the close callback, not this
                    // runnable, opens the next screen.
                    MyApplication.getInstance().homeInterstitialAd!!.listener = FindLoaderAdListener(this@FindLoaderActivity)
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@FindLoaderActivity)
                } else {
                    startNextScreen()
                }
            } catch (e: Exception) {
                // Any failure while checking or showing the ad still moves on, so an exception
                // never leaves the user on the loader.
                startNextScreen()
            }
        }
        handler.postDelayed(runnable, 4000)

        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Cancels the pending runnable so it cannot open the next screen after Back
                    // has closed this one.
                    handler.removeCallbacks(runnable)
                    finish()
                }
            },
        )
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        // The lateinit binding must be set before bannerAdsLoadProcess and init, which both read
        // it.
        binding = LoaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
    }

    override fun onDestroy() {
        // Drops the runnable if the activity is destroyed before the four seconds have passed.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    /**
     * A nested, not inner, class that holds the activity explicitly; Kotlin still lets it call the
     * private startNextScreen.
     */
    class FindLoaderAdListener(private val activity: FindLoaderActivity) : InterstitialAdListener {
        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            // Cleared before navigating so the ad already shown is not reused;
            // loadHomeInterstitialAd is then called for the next one.
            MyApplication.getInstance().homeInterstitialAd = null
            activity.startNextScreen()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            // Only the shared reference is cleared here, so later checks see null and take the
            // direct path.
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
