/*
 * Shows a fixed HTML info text under a banner and passes the incoming "zodiac_array" extra on to
 * AskStartActivity. The Next button either goes there directly or hands navigation to the
 * application's shared home interstitial. The nested listener makes the same move when the ad
 * closes and then reloads the ad.
 */
package com.example.soulcompanion.ask_question

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.text.HtmlCompat
import helpers.ScreenHelper
import com.example.soulcompanion.MyApplication
import databinding.ActivityAskInfoBinding
import utils.AppInitializer
import com.example.soulcompanion.R
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener

class AskInfoActivity : BaseActivity() {
    lateinit var binding: ActivityAskInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = ActivityAskInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
        addListener()
    }

    private fun addListener() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            // Unlike the answer screen, Back here only finishes, with no screen preparation or
            // event logging; the toolbar button below routes through this same callback.
            override fun handleOnBackPressed() {
                finish()
            }
        })
        binding.toolbar.backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // Every tap bumps the shared counter first; the ad is shown only if it exists, is loaded
        // and the limit flag is set, and any exception falls back to direct navigation.
        binding.nextButton.setOnClickListener {
            ScreenHelper.prepare(this@AskInfoActivity)
            MyApplication.getInstance().incrementCounter()
            try {
                if (MyApplication.getInstance().homeInterstitialAd != null && (MyApplication.getInstance().homeInterstitialAd!!.isLoaded) && MyApplication.getInstance().isDialogLimitReached) {
                    MyApplication.getInstance().homeInterstitialAd!!
                        .listener = AskInfoAdListener(this@AskInfoActivity)
                    MyApplication.getInstance().homeInterstitialAd!!.show(this@AskInfoActivity)
                } else {
                    // The extra is forwarded as received; if this screen was started without it,
                    // getStringExtra returns null on the next screen too.
                    startActivity(
                        Intent(
                            this@AskInfoActivity,
                            AskStartActivity::class.java
                        ).putExtra(
                            "zodiac_array", intent.getStringExtra(
                                "zodiac_array"
                            )
                        )
                    )
                    finish()
                }
            } catch (e: Exception) {
                startActivity(
                    Intent(
                        this@AskInfoActivity,
                        AskStartActivity::class.java
                    ).putExtra(
                        "zodiac_array", intent.getStringExtra(
                            "zodiac_array"
                        )
                    )
                )
                finish()
            }
        }
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is made only if at least one ad id is non-empty; a null view hides the
            // container.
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
        binding.toolbar.menuButton.visibility = View.GONE
        binding.toolbar.backButton.visibility = View.VISIBLE
        // Mode 0 is the legacy HTML mode, so markup in the string resource is rendered rather than
        // shown as text.
        binding.infoText.text = HtmlCompat.fromHtml(
            resources.getString(R.string.ASK_INFO_TEXT), 0
        )
    }

    class AskInfoAdListener(
        private val activity: AskInfoActivity
    ) : InterstitialAdListener {
        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
        }

        /**
         * Reads the extra from the activity's intent at close time, so the forwarded value matches
         * the direct route; the shared ad is cleared before navigating and reloaded after finish.
         */
        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            MyApplication.getInstance().homeInterstitialAd = null
            activity.startActivity(
                Intent(activity, AskStartActivity::class.java)
                    .putExtra(
                        "zodiac_array", activity.intent.getStringExtra(
                            "zodiac_array"
                        )
                    )
            )
            activity.finish()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }

        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            // Dropping the failed ad makes later Next taps use the direct route.
            MyApplication.getInstance().homeInterstitialAd = null
        }
    }
}
