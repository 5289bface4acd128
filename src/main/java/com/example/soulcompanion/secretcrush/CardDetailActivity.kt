/*
 * Decodes the drawn cards from the launching intent into a pager and shows a banner when an ad id
 * is set. Next goes through the home interstitial or straight to the processing screen. onCreate
 * inflates the binding first because every later step reads it, and each Next click is counted on
 * the app object before the ad decision.
 */
package com.example.soulcompanion.secretcrush

import adapter.CardPagerAdapter
import ads.BannerAd
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import base.BaseActivity
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import com.example.soulcompanion.secretcrush.model.CardModel
import com.google.gson.Gson
import databinding.ActivityCardDetailBinding
import utils.AppInitializer

/**
 * Shows, face up, the cards drawn on CardListActivity (the "Detail" extra, Gson JSON of the
 * cards). Next opens SecretCrushProcessActivity, through CardDetailAdListener when the home
 * interstitial is shown.
 */
class CardDetailActivity : BaseActivity() {

    lateinit var binding: ActivityCardDetailBinding
    val cards: ArrayList<CardModel> = ArrayList()

    private fun onNextClick() {
        MyApplication.getInstance().incrementCounter()
        try {
            // The counter was bumped just before, so with three clicks per interstitial the ad can
            // appear on clicks 3, 6, 9 and so on, and only if it has loaded; clicks 1 and 2 go
            // straight on.
            if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded && MyApplication.getInstance().isDialogLimitReached) {
                // CardDetailAdListener opens the processing screen once the ad closes.
                MyApplication.getInstance().homeInterstitialAd!!.listener = CardDetailAdListener(this)
                MyApplication.getInstance().homeInterstitialAd!!.show(this)
                return
            }
            startNextScreen()
        } catch (e: Exception) {
            startNextScreen()
        }
    }

    private fun startNextScreen() {
        startActivity(Intent(this, SecretCrushProcessActivity::class.java))
        // Finishing removes this screen, so back from the processing screen does not return to the
        // cards.
        finish()
    }

    private fun addListener() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        // The toolbar arrow goes through the dispatcher so it runs the same callback as the system
        // back.
        binding.includeToolbarTitle.rlBackView.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.btnNext.setOnClickListener { onNextClick() }
    }

    private fun bannerAdsLoadProcess() {
        try {
            // With both ad ids empty the container is left untouched; with one set but no view
            // built, it is hidden.
            if (!MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true) || !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)) {
                val bannerView = BannerAd(this).createView()
                if (bannerView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerView)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        val detail = intent.getStringExtra("Detail")
        if (detail != null) {
            // Without the extra the list stays empty and the pager shows no pages.
            cards.addAll(Gson().fromJson<ArrayList<CardModel>>(detail, CardModelListType().type))
        }
        binding.includeToolbarTitle.rlToolRightView.visibility = View.GONE
        binding.includeToolbarTitle.rlBackView.visibility = View.VISIBLE
        binding.includeToolbarTitle.tvToolTitle.text = getString(R.string.secretcrush_cards_title)
        binding.viewPager.adapter = CardPagerAdapter(this, cards)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = ActivityCardDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
        addListener()
    }
}
