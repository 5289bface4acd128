/*
 * Shows the intro for the quiz named by the "r_array" extra and starts that quiz on Play Now. The
 * intro text and image depend only on whether the key contains "GratitudeQuiz". Play Now either
 * shows the shared interstitial and opens QuizStartActivity when it closes, or opens that screen
 * straight away. Either way the key goes on as "readingArray" and this screen finishes. The
 * binding lives in a nullable field that onDestroy clears.
 */
package com.example.soulcompanion.gratitude_love_quiz

import ads.BannerAd
import ads.InterstitialAdListener
import ads.NativeAdManager
import ads.PrefsHelper
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.text.HtmlCompat
import base.BaseActivity
import com.example.soulcompanion.MyApplication
import databinding.ActivityQuizInfoBinding
import res.DrawableIds
import com.example.soulcompanion.R
import utils.AppInitializer

class QuizInfoActivity : BaseActivity() {
    /**
     * Backing field for the binding; the getter below throws once onDestroy has set it to null.
     */
    private var _binding: ActivityQuizInfoBinding? = null
    private val binding: ActivityQuizInfoBinding
        get() = _binding!!

    /**
     * The quiz key from the intent, forwarded unchanged to QuizStartActivity.
     */
    private var readingArray: String? = ""
    private var nativeAdManagerListTile: NativeAdManager? = null
    private lateinit var adSDKPrefs: PrefsHelper

    // --- Lifecycle Methods ---

    public override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)

        _binding = ActivityQuizInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bannerAdsLoadProcess()
        init()
        addListener()
    }

    override fun onDestroy() {
        // Released before super.onDestroy, so nothing may read the binding after this point.
        _binding = null
        super.onDestroy()
    }

    private fun addListener() {
        // Tied to this activity's lifecycle; back simply finishes, with no event logged.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = finish()
        })
        binding.toolbar.ivBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.btnPlayNow.setOnClickListener { handlePlayNowClick() }
    }

    private fun init() {
        // A missing extra leaves the key null, and the non-null assertion on the next line then
        // throws. Any value without "GratitudeQuiz", such as "LoveQuiz", gets the love-quiz text
        // and image.
        readingArray = intent.getStringExtra("r_array")
        val titleRes = if (readingArray!!.contains("GratitudeQuiz")) {
            binding.tvInfo.text = HtmlCompat.fromHtml(
                resources.getString(R.string.gratitudeQuizInfo),
                HtmlCompat.FROM_HTML_MODE_LEGACY,
            )
            DrawableIds.gratitudeQuizImage
        } else {
            binding.tvInfo.text = HtmlCompat.fromHtml(
                resources.getString(R.string.loveQuizInfo),
                HtmlCompat.FROM_HTML_MODE_LEGACY,
            )
            DrawableIds.loveQuizImage
        }
        binding.ivQuiz.setImageResource(titleRes)

        binding.toolbar.ivMenu.visibility = View.GONE
        binding.toolbar.ivBack.visibility = View.VISIBLE
    }

    // --- Ad and Navigation Logic ---

    private fun handlePlayNowClick() {
        // The counter goes up on every tap, before the ad decision.
        MyApplication.getInstance().incrementCounter()

        try {
            val ad = MyApplication.getInstance().homeInterstitialAd
            // The ad is shown only when it exists, is loaded and isDialogLimitReached returns
            // true; otherwise the quiz opens at once.
            if (ad != null && ad.isLoaded() && MyApplication.getInstance().isDialogLimitReached()) {
                // The listener is set before show so the close callback opens the quiz from this
                // screen.
                MyApplication.getInstance().homeInterstitialAd?.listener = createInterstitialCallback()
                MyApplication.getInstance().homeInterstitialAd?.show(this)
            } else {
                navigateToQuizStart()
            }
        } catch (e: Exception) {
            // Any exception in the ad path still opens the quiz.
            navigateToQuizStart()
        }
    }

    private fun navigateToQuizStart() {
        // The key changes its extra name here from "r_array" to "readingArray". Finishing
        // afterwards keeps this intro from staying under the quiz.
        val nextIntent = Intent(this, QuizStartActivity::class.java).putExtra("readingArray", readingArray)
        startActivity(nextIntent)
        finish()
    }

    private fun createInterstitialCallback(): InterstitialAdListener {
        return object : InterstitialAdListener {
            override fun adIntOpen() = MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
            /**
             * Clears the shared reference but opens nothing from this callback.
             */
            override fun adIntFailedToLoad() {
                MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                MyApplication.getInstance().homeInterstitialAd = null
            }
            override fun adIntLoaded() = MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
            fun adIntClick() {}
            /**
             * The reference is cleared and a new ad is requested before the quiz opens and this
             * screen finishes.
             */
            override fun adIntClose() {
                MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                MyApplication.getInstance().homeInterstitialAd = null
                MyApplication.getInstance().loadHomeInterstitialAd()
                navigateToQuizStart()
            }
        }
    }

    // --- Banner Ad ---

    private fun bannerAdsLoadProcess() {
        // A banner is added only when at least one banner ID is not empty; a null view hides the
        // container, and exceptions are only printed.
        try {
            if (!MyApplication.getInstance().bannerAdId.equals("", true) || !MyApplication.getInstance().adxBannerAdId.equals("", true)) {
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
}
