/*
 * Shows a timed loading screen for a discover result, then opens DiscoverResultActivity. onCreate
 * fills the banner slot and calls init. init sets the title and image from the "type" extra and
 * posts a runnable for 4000 ms later. That runnable either shows the shared home interstitial,
 * whose AdEventListener opens the result when the ad closes, or calls startNextScreen directly.
 * Back press and onDestroy both remove the pending runnable, so the result screen does not open
 * after the user leaves.
 */
package com.example.soulcompanion.discover

import res.DrawableIds
import com.example.soulcompanion.R
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener
import androidx.activity.OnBackPressedCallback
import com.bumptech.glide.Glide
import com.example.soulcompanion.MyApplication
import databinding.DiscoverLoaderBinding
import utils.AppInitializer
import utils.AppPrefs
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

class DiscoverLoaderActivity : BaseActivity() {
    lateinit var binding: DiscoverLoaderBinding
    private lateinit var handler: Handler
    /**
     * Read from the "type" intent extra in init and forwarded unchanged to the result screen.
     */
    private var type: String? = ""

    private lateinit var runnable: Runnable

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is created only when at least one of the two banner ids is non-empty;
            // otherwise the container is left as laid out.
            if (!MyApplication.getInstance().bannerAdId.equals(
                    "",
                    ignoreCase = true
                ) || !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)
            ) {
                val bannerAd = BannerAd(this)
                val bannerAdView = bannerAd.createView()
                if (bannerAdView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerAdView)
                } else {
                    // createView returned no view, so the slot is collapsed instead of leaving
                    // blank space.
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        type = intent.getStringExtra("type")

        // Types starting with "item" use the sign name and image stored in AppPrefs. Any other
        // type, such as "custom" from DiscoverNameActivity, gets the generic sign title and the
        // shrine drawable.
        if (type!!.startsWith("item")) {

            binding.signTitle.text =
                AppPrefs.getInstance(this)!!.getString(
                    "discover_sign2",
                    getString(R.string.sign)
                ) + " " + getString(R.string.horoscope)

            // The shrine drawable shows while loading, and also if the stored image fails to load.
            Glide.with(this)
                .load(AppPrefs.getInstance(this)!!.getString("discover_img", ""))
                .placeholder(DrawableIds.shrine)
                .error(DrawableIds.shrine)
                .into(binding.signImage)
        } else {
            binding.signTitle.text = getString(R.string.sign)
            Glide.with(this)
                .load(DrawableIds.shrine)
                .placeholder(DrawableIds.shrine)
                .error(DrawableIds.shrine)
                .into(binding.signImage)
        }

        handler = Handler(Looper.getMainLooper())
        // After the loading delay, show an interstitial if one is ready, otherwise open the result
        runnable = Runnable {
            // The counter goes up on every run, whether or not an ad is shown.
            MyApplication.getInstance().incrementCounter()
            try {
                val interstitialAd = MyApplication.getInstance().homeInterstitialAd
                // The ad is shown only if it exists, has loaded and isDialogLimitReached returns
                // true. In every other case, and on any exception, the user goes straight to the
                // result.
                if (interstitialAd != null && interstitialAd.isLoaded && MyApplication.getInstance().isDialogLimitReached()) {

                    // The listener is set before show so that closing the ad opens the result
                    // screen.
                    interstitialAd.listener = AdEventListener(this@DiscoverLoaderActivity)

                    interstitialAd.show(this@DiscoverLoaderActivity)

                } else {
                    startNextScreen()
                }
            } catch (e: Exception) {
                startNextScreen()
            }
        }
        handler.postDelayed(runnable, 4000)

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Cancelling the runnable keeps the delayed navigation from firing after the user
                // backs out.
                handler.removeCallbacks(runnable)
                finish()
            }
        })
    }

    private fun startNextScreen() {
        val intent = Intent(this@DiscoverLoaderActivity, DiscoverResultActivity::class.java)
        // The sign array comes from this activity's own intent, so the result screen gets what the
        // previous screen sent.
        intent.putExtra("zodiac_sign_array", getIntent().getStringExtra("zodiac_sign_array"))
        intent.putExtra("type", type)
        startActivity(intent)
        // Finishing takes the loader off the back stack, so back from the result does not return
        // here.
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = DiscoverLoaderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bannerAdsLoadProcess()
        // init uses binding, so it runs after setContentView.
        init()
    }

    override fun onDestroy() {
        // Removes the runnable if the activity is destroyed before the 4000 ms have passed.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    private class AdEventListener(private val activity: DiscoverLoaderActivity) : InterstitialAdListener {
        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            // The consumed ad is cleared before navigating, and a new one is requested afterwards.
            MyApplication.getInstance().homeInterstitialAd = null
            activity.startNextScreen()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            // Clearing the shared ad makes later checks fall through to direct navigation.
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
