/*
 * Shows the summary for one gratitude result and leads on to GratitudeFinalDetailsActivity. init
 * reads the stored "resultNumbers" value from PrefsHelper, finds the matching entry in the
 * application's gratitudeResultList and puts its heading and HTML summary on screen. The next
 * button carries the "resultNumber" extra from the launching intent to the details screen. It goes
 * through the home interstitial when one is ready and otherwise starts that screen straight away.
 * Back, from the system or the header button, only finishes.
 */
package com.example.soulcompanion.gratitude_love_quiz

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.model.GratitudeResultModel
import databinding.WayToGratitudeBinding
import base.BaseActivity
import ads.InterstitialAdListener
import ads.NativeAdManager
import ads.PrefsHelper
import ads.BannerAd
import androidx.core.text.HtmlCompat
import utils.AppLogger
import utils.EdgeToEdgeHelper

class WayToGratitudeActivity : BaseActivity() {
    lateinit var binding: WayToGratitudeBinding
    var nativeAdManagerListTile: NativeAdManager? = null
    /**
     * init points this at the application's gratitudeResultList, which it then searches by id.
     */
    private var gratitudeShortResultArrayList: ArrayList<GratitudeResultModel> = arrayListOf()
    private var adSDKPrefs: PrefsHelper? = null

    private fun addListener() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        binding.headerLayout.backButton.setOnClickListener {
            // Going through the dispatcher makes the header button run the same callback as system
            // back.
            onBackPressedDispatcher.onBackPressed()
        }
        binding.nextButton.setOnClickListener {
            // Defaults to 1 when the launching intent carries no such extra.
            val resultNumber = intent.getIntExtra("resultNumber", 1)
            // The activity's own intent property is replaced by the details intent, which the
            // close callback below later starts.
            intent = Intent(this,GratitudeFinalDetailsActivity::class.java)
            intent.putExtra("resultNumber",resultNumber)
            MyApplication.getInstance().incrementCounter()
            try {
                if (MyApplication.getInstance().homeInterstitialAd != null
                    && MyApplication.getInstance().homeInterstitialAd!!.isLoaded
                ) {
                    // The ad shows only when it is present, loaded and isDialogLimitReached
                    // returns true; all other cases and any exception start the details screen
                    // directly.
                    if (MyApplication.getInstance().isDialogLimitReached()) {
                        MyApplication.getInstance().homeInterstitialAd!!
                            .listener = object : InterstitialAdListener {
                                override fun adIntLoaded() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdLoad",
                                        Bundle()
                                    )
                                }

                                override fun adIntFailedToLoad() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdFail",
                                        Bundle()
                                    )
                                    MyApplication.getInstance().setHomeInterstitialAd(null)
                                }

                                override fun adIntClose() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdClose",
                                        Bundle()
                                    )
                                    // On close the slot is cleared, the details screen is started
                                    // and this one finished, then a new ad is requested.
                                    MyApplication.getInstance().setHomeInterstitialAd(null)
                                    startActivity(intent)
                                    finish()
                                    MyApplication.getInstance().loadHomeInterstitialAd()
                                }

                                override fun adIntOpen() {
                                    MyApplication.getInstance().logEventWithBundle(
                                        "home_AdShow",
                                        Bundle()
                                    )
                                }

                                fun adIntClick() {
                                }
                            }
                        MyApplication.getInstance().homeInterstitialAd!!
                            .show(this@WayToGratitudeActivity)
                    } else {
                        startActivity(intent)
                        finish()
                    }
                } else {
                    startActivity(intent)
                    finish()
                }
            } catch (e: Exception) {
                startActivity(intent)
                finish()
            }

        }

    }
    private fun bannerAdsLoadProcess() {
        try {
            // No banner is built when both ids are empty; otherwise a null view hides the
            // container and any exception is only printed.
            if (MyApplication.getInstance().bannerAdId
                    .equals(
                        "",
                        ignoreCase = true
                    ) && MyApplication.getInstance().adxBannerAdId.equals(
                    "",
                    ignoreCase = true
                )
            ) {
                // No banner ad configured
            } else {
                val adView: View? = BannerAd(this).createView()
                // Inflate banner ad to the layout
                if (adView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(adView)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        // An unset preference gives 1, so the entry with id 1 is looked up by default.
        val resultValue: Int = PrefsHelper.getInstance(this).getInteger(
                "resultNumbers", 1
            )

        AppLogger.d("resultValue----> $resultValue")

        gratitudeShortResultArrayList =
            MyApplication.getInstance().gratitudeResultList

        // Every entry is checked, and each one whose id parses to resultValue writes the views.
        // With resultValue 3 and ids "1", "2", "3", only the third entry's text appears; with no
        // match the layout's own text stays.
        for (i in gratitudeShortResultArrayList.indices) {
            if (gratitudeShortResultArrayList[i].id.toInt() == resultValue) {
                binding.headerLayout.headingText.text =
                    gratitudeShortResultArrayList[i].secHeading

                // The summary is HTML; legacy mode turns it into styled text with block elements
                // separated by blank lines.
                binding.summaryText.setText(
                    HtmlCompat.fromHtml(
                        gratitudeShortResultArrayList[i].summary, HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                )
            }
        }
    }


    /**
     * Views are populated after the binding is set, and listeners are attached last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this@WayToGratitudeActivity)
        super.onCreate(savedInstanceState)
        binding = WayToGratitudeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
        addListener()
    }
}
