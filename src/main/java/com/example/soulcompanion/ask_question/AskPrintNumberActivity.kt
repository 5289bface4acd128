/*
 * Shows the dice number just rolled for one of the three slots, then returns to the question
 * screen. The slot arrives as the position extra and its digit is read back through
 * DiceNumberHelper. The Next button either goes straight on or first shows the shared home
 * interstitial, in which case AskPrintNumberAdListener calls goToNextScreen once the ad closes.
 * The zodiac_array extra is carried through unchanged so AskQuestionActivity receives it again.
 */
package com.example.soulcompanion.ask_question

import ads.BannerAd
import com.example.soulcompanion.R
import base.BaseActivity
import com.example.soulcompanion.MyApplication
import databinding.AskPrintNumberBinding
import helper.DiceNumberHelper
import utils.AppInitializer
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback

class AskPrintNumberActivity : BaseActivity() {

    private lateinit var binding: AskPrintNumberBinding
    /**
     * Slot index 1 to 3; the extra's default of 1 applies when none is sent.
     */
    private var position = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this);
        super.onCreate(savedInstanceState)
        binding = AskPrintNumberBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bannerAdsLoadProcess()
        position = intent.getIntExtra("position", 1)
        initView()
        addClickListener()

        onBackPressedDispatcher.addCallback(object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }


    /**
     * Public so AskPrintNumberAdListener can continue the flow after the interstitial closes.
     */
    fun goToNextScreen() {
        startNextScreen()
    }

    private fun onNextClicked(v: View) {

        // The counter goes up on every tap, whether or not an ad is then shown.
        MyApplication.getInstance().incrementCounter()

        try {
            // An ad is shown only when one exists, has loaded and isDialogLimitReached is true;
            // otherwise, or if any of these calls throws, the user moves on at once so the screen
            // never stalls.
            if (MyApplication.getInstance().getHomeInterstitialAd() != null && MyApplication.getInstance().getHomeInterstitialAd()!!.isLoaded
                && MyApplication.getInstance().isDialogLimitReached()
            ) {

                MyApplication.getInstance().getHomeInterstitialAd()!!.listener = AskPrintNumberAdListener(this)
                MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
            } else {

                startNextScreen()
            }
        } catch (e: Exception) {

            startNextScreen()
        }

    }

    private fun addClickListener() {
        binding.btnNext.setOnClickListener {
            onNextClicked(it)
        }
    }

    private fun bannerAdsLoadProcess() {
        try {
            if (!MyApplication.getInstance().bannerAdId.equals("", true) ||
                !MyApplication.getInstance().adxBannerAdId.equals("", true)
            ) {

                val adView = BannerAd(this).createView()
                if (adView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(adView)
                } else {
                    binding.bannerContainer.setVisibility(View.GONE)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        val number = DiceNumberHelper.getNumber(this, position)
        binding.tvNumber.setText(number.toString())

        // Position 2 gives the second-number title; any value outside 1 to 3 leaves the title
        // empty.
        val status = when (position) {
            1 -> resources.getString(R.string.firstNumberTitle)
            2 -> resources.getString(R.string.secondNumberTitle)
            3 -> resources.getString(R.string.thirdNumberTitle)
            else -> ""
        }
        binding.tvNumberTitle.setText(status)
    }

    private fun startNextScreen() {

        MyApplication.getInstance().updateDiceClickCount()
        startActivity(
            Intent(this, AskQuestionActivity::class.java)
                .putExtra("zodiac_array", intent.getStringExtra("zodiac_array"))
        )
        finish()
    }
}
