/*
 * Shows a loading picture and caption for four seconds, then opens either the sign pager or the
 * attract screen, passing on the list name and title. init picks the artwork from the list name,
 * posts the delayed runnable on the main looper and hooks the back button. When the delay ends,
 * startNextScreen may show the shared interstitial and moves on only when it closes; every other
 * path moves on at once. Back and onDestroy both remove the pending runnable, so no launch runs
 * after this screen closes.
 */
package com.example.soulcompanion.crush_attract

import res.DrawableIds
import com.example.soulcompanion.R
import ads.BannerAd
import ads.InterstitialAdListener
import base.BaseActivity
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.LoaderBinding
import utils.EdgeToEdgeHelper

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

class LoaderActivity : BaseActivity() {

    lateinit var binding: LoaderBinding
    /**
     * Both are set in init, which onCreate always calls, so onDestroy can remove the runnable
     * without a check.
     */
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    private var arrayName: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = LoaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        arrayName = intent.getStringExtra("ArrayName")
        bannerAdsLoadProcess()
        init()
    }

    override fun onDestroy() {
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    private fun init() {
        // equals on the nullable extra returns false for null, so a missing name takes the attract
        // artwork, like any other name.
        if (arrayName.equals("CrusingSignInfo")) {
            binding.loaderImage.setImageResource(DrawableIds.crushSignLoader)
            binding.loaderText.text = getString(R.string.crushSignLoading)
        } else {
            binding.loaderImage.setImageResource(DrawableIds.attractLoader)
            binding.loaderText.text = getString(R.string.attractLoading)
        }

        handler = Handler(Looper.getMainLooper())
        runnable = Runnable { startNextScreen() }
        handler.postDelayed(runnable, 4000)


        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handler.removeCallbacks(runnable)
                finish()
            }
        })

    }

    /**
     * The step is counted first. When an ad is held, loaded and isDialogLimitReached is true, the
     * next screen opens from adIntClose, after the shared ad is cleared and before a new one
     * loads. Any exception opens the next screen directly.
     */
    private fun startNextScreen() {
        MyApplication.getInstance().incrementCounter()
        try {
            if (MyApplication.getInstance().homeInterstitialAd != null) {
                if (MyApplication.getInstance().homeInterstitialAd!!.isLoaded()) {
                    if (MyApplication.getInstance().isDialogLimitReached()) {
                        MyApplication.getInstance().homeInterstitialAd!!.listener = object : InterstitialAdListener {
                            override fun adIntLoaded() {
                                MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
                            }

                            override fun adIntFailedToLoad() {
                                MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                                MyApplication.getInstance().setHomeInterstitialAd(null)
                            }

                            override fun adIntOpen() {
                                MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
                            }

                            override fun adIntClose() {
                                MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                                MyApplication.getInstance().setHomeInterstitialAd(null)
                                launchNextActivity()
                                MyApplication.getInstance().loadHomeInterstitialAd()
                            }
                        }
                        MyApplication.getInstance().homeInterstitialAd!!.show(this@LoaderActivity)
                    } else launchNextActivity()
                } else launchNextActivity()
            } else launchNextActivity()
        } catch (e: Exception) {
            launchNextActivity()
        }
    }

    /**
     * The target follows the same list-name test as init; the title is copied from this screen's
     * intent, and finish drops the loader from the back stack.
     */
    fun launchNextActivity() {
        val intent = if (arrayName.equals("CrusingSignInfo"))
            Intent(this, CrushSignActivity::class.java)
        else
            Intent(this, AttractActivity::class.java)

        startActivity(
            intent.putExtra("ArrayName", arrayName)
                .putExtra("title", getIntent().getStringExtra("title"))
        )
        finish()
    }

    /**
     * A banner is tried only when either id is non-empty; the container is hidden when no view
     * comes back, and errors are printed.
     */
    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals("", true) ||
                !MyApplication.getInstance().adxBannerAdId.equals("", true)
            ) {
                val bannerAd = BannerAd(this@LoaderActivity).createView()
                if (bannerAd != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerAd)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }
}
