/*
 * Shows an affirmation or facts loading view for four seconds, then opens TodayFactsActivity with
 * the same "ArrayName" extra and finishes itself. onCreate reads the extra, fills the banner and
 * calls init, which picks the loader view, posts a delayed runnable on a main-looper Handler and
 * registers a back callback that cancels it. startNextScreen, run by that runnable, goes through
 * MyApplication's shared interstitial when it is loaded and isDialogLimitReached holds. It opens
 * the facts screen directly otherwise, or on any exception.
 */
package com.example.soulcompanion.affirmation_facts

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.TodayLoaderBinding
import utils.AppInitializer
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener

class TodayLoaderActivity : BaseActivity() {

    lateinit var binding: TodayLoaderBinding

    /**
     * Kept as fields because removeCallbacks matches the exact Runnable instance that was posted,
     * both in the back callback and in onDestroy.
     */
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    private var arrayName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = TodayLoaderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The !! means a launch without the "ArrayName" extra throws NullPointerException during
        // onCreate.
        arrayName = intent.getStringExtra("ArrayName")!!

        bannerAdsLoadProcess()
        init()
    }

    private fun bannerAdsLoadProcess() {

        try {

            // A banner is attempted only when at least one of the two banner ids is non-empty; a
            // null view collapses the container.
            if (!MyApplication.getInstance().bannerAdId.equals("", true) || !MyApplication.getInstance().adxBannerAdId.equals("", true)) {

                val bannerAdView = BannerAd(this).createView()

                if (bannerAdView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerAdView)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {

        // Any array name containing "AffirmationInfo" shows the affirmation loader, and every
        // other name shows the facts loader.
        if (arrayName.contains("AffirmationInfo")) {


            binding.affirmationLoader.visibility = View.VISIBLE
            binding.factsLoader.visibility = View.GONE

        } else {

            binding.affirmationLoader.visibility = View.GONE
            binding.factsLoader.visibility = View.VISIBLE

        }

        // The main looper runs the delayed step on the UI thread, where startActivity and the ad
        // show are called.
        handler = Handler(Looper.getMainLooper())

        // postDelayed below waits 4000 ms, so the next screen opens four seconds after init.
        runnable = Runnable {
            startNextScreen()
        }

        // move on to the next screen after the loading delay
        handler.postDelayed(runnable, 4000)

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

               // Cancelled before finishing so the pending step cannot open the facts screen after
               // the user has left.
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

    private fun startNextScreen() {
        // Advances once per completed wait, before the ad check.
        MyApplication.getInstance().incrementCounter()
        try {
            // show the interstitial first when one is ready, otherwise open the facts directly
            if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded() && MyApplication.getInstance().isDialogLimitReached) {
                // Closing the ad opens the facts screen, finishes the loader, clears the used ad
                // and then requests the next one.
                MyApplication.getInstance().homeInterstitialAd!!.listener =
                    object : InterstitialAdListener {
                        override fun adIntClose() {
                            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                            MyApplication.getInstance().homeInterstitialAd = null
                            startActivity(Intent(this@TodayLoaderActivity, TodayFactsActivity::class.java).putExtra("ArrayName", arrayName))
                            // Finishing means back from the facts screen skips the loader.
                            finish()
                            MyApplication.getInstance().loadHomeInterstitialAd()
                        }
                        override fun adIntFailedToLoad() {
                            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                            // Clearing the reference makes the next check take the direct branch
                            // until a new ad is assigned.
                            MyApplication.getInstance().homeInterstitialAd = null
                        }

                        override fun adIntLoaded() { MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle()) }

                        override fun adIntOpen() { MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle()) }

                    }
                MyApplication.getInstance().homeInterstitialAd!!.show(this@TodayLoaderActivity)
            } else {
                startActivity(Intent(this@TodayLoaderActivity, TodayFactsActivity::class.java).putExtra("ArrayName", arrayName))
                finish()
            }
        }catch (e:Exception){
            // Any exception in the ad path still opens the facts screen and finishes the loader.
            startActivity(Intent(this@TodayLoaderActivity, TodayFactsActivity::class.java).putExtra("ArrayName", arrayName))
            finish()
        }
    }
}
