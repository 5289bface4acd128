/*
 * Holds a loading screen for four seconds, then opens PartialResultActivity and passes on the "Id"
 * and "finish" extras it received. The finish flag chooses the loading text. After the delay, the
 * same home-interstitial gate as the result screen decides whether an ad is shown first. If it is,
 * AdListener moves on when the ad closes. Back and onDestroy both remove the pending runnable, so
 * the delay cannot open the next screen after this one has gone.
 */
package com.example.soulcompanion.soulcompanion

import com.example.soulcompanion.R
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.PartialLoaderBinding
import utils.AppInitializer

class PartialLoaderActivity : BaseActivity() {
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    private var finishFlag: String? = ""
    lateinit var binding: PartialLoaderBinding
    public override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = PartialLoaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
    }

    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals(
                    "",
                    true
                ) || !MyApplication.getInstance().adxBannerAdId.equals(
                    "",
                    true
                )
            ) {
                val mBanner = BannerAd(this).createView()
                if (mBanner != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(mBanner)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        // This is null when the extra is absent, and null is treated like "no 1" below. The "2"
        // sent from the element result screen gives the default text.
        finishFlag = intent.getStringExtra("finish")
        val stageLoadingText =
            if (finishFlag?.contains("1") == true) R.string.loaderTextForFinishOne
            else R.string.loaderTextDefault

        binding.loadingText.text =
            resources.getString(
                stageLoadingText
            )
        // Handler for the delay
        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            // The runnable is created inside the activity, so `this` below is the activity that
            // shows the ad and owns the listener.
            MyApplication.getInstance().incrementCounter()
            try {
                // Show the interstitial first when it is ready and allowed, otherwise open the next screen directly
                if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded && MyApplication.getInstance().isDialogLimitReached) {
                    MyApplication.getInstance().homeInterstitialAd!!.listener = AdListener(this)
                    MyApplication.getInstance().homeInterstitialAd!!.show(this)
                } else {
                    startNextScreen()
                }
            } catch (e: Exception) {
                startNextScreen()
            }
        }
        // The 4000 ms wait runs on the main looper, so the runnable can touch views and start
        // activities.
        handler.postDelayed(runnable, 4000)
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Cancelling first keeps a later tick from opening the next screen after the user
                // has left.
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

    /*
    * Start Next Screen
    * */
    private fun startNextScreen() {
        val id = intent.getIntExtra("Id", 0)
        val intent = Intent(this, PartialResultActivity::class.java)
        intent.putExtra("Id", id)
        // The flag is forwarded as received, so it may be null.
        intent.putExtra("finish", finishFlag)
        startActivity(intent)
        finish()
    }

    /*
    *AdListener
    * */
    class AdListener(private val activity: PartialLoaderActivity) : InterstitialAdListener {
        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            MyApplication.getInstance().homeInterstitialAd = null
        }

        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
        }

        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            MyApplication.getInstance().homeInterstitialAd = null
            // Moves on only after the ad closes. The shared ad is cleared just before this, and a
            // new load is requested just after.
            activity.startNextScreen()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }
    }
}
