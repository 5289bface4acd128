/*
 * Explains the companion test before it starts and passes on the deck count it was launched with
 * to SoulCompProcessActivity. onCreate inflates the layout first, because the banner, init and
 * listener steps all use binding. Pressing Continue either opens the next screen at once or shows
 * the shared home interstitial. In the second case InfoAdListener opens the next screen once the
 * ad closes. Every path that moves forward also finishes this screen, so going back from the next
 * screen does not return here.
 */
package com.example.soulcompanion.soulcompanion

import ads.BannerAd
import ads.InterstitialAdListener
import base.BaseActivity
import androidx.core.text.HtmlCompat
import com.example.soulcompanion.R
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.SoulCompInfoBinding
import utils.AppInitializer

class SoulCompInfoActivity : BaseActivity() {

    lateinit var binding: SoulCompInfoBinding
    /**
     * Taken from the launching intent's "totalDeck" extra, defaulting to 0 when absent. Only init
     * sets it, and InfoAdListener reads it to forward the same value.
     */
    var totalDeck: Int = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = SoulCompInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
        addListener()
    }

    /**
     * Routing through the dispatcher means the toolbar button and system back share the callback
     * registered in addListener, which finishes the screen.
     */
    private fun onBackClick(v: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onProceedClick(v: View) {
        MyApplication.getInstance().incrementCounter()
        try {
            // Show the interstitial first when it is loaded and allowed, otherwise move on directly
            MyApplication.getInstance().homeInterstitialAd?.apply {
                // The ad is shown only when it is both loaded and isDialogLimitReached returns
                // true. For example, a loaded ad whose limit is not reached still opens the next
                // screen directly.
                if (!isLoaded() || !MyApplication.getInstance().isDialogLimitReached()) {
                    startActivity(Intent(this@SoulCompInfoActivity, SoulCompProcessActivity::class.java)
                        .putExtra("totalDeck", totalDeck))
                    finish()
                } else {
                    // This branch never opens the next screen itself, so the listener must be set
                    // before show for the close callback to do it.
                    MyApplication.getInstance().homeInterstitialAd?.listener =
                        InfoAdListener(this@SoulCompInfoActivity)
                    MyApplication.getInstance().homeInterstitialAd?.show(this@SoulCompInfoActivity)
                }
            }?:run{
                startActivity(Intent(this@SoulCompInfoActivity, SoulCompProcessActivity::class.java)
                    .putExtra("totalDeck", totalDeck))
                finish()
            }
        } catch (_: Exception) {
            startActivity(Intent(this@SoulCompInfoActivity, SoulCompProcessActivity::class.java)
                .putExtra("totalDeck", totalDeck))
            finish()
        }
    }

    private fun addListener() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        binding.toolbar.backButton.setOnClickListener { onBackClick(it) }
        binding.continueButton.setOnClickListener{ onProceedClick(it) }
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner view is built when at least one of the two ad unit ids is non-empty;
            // otherwise the container is left untouched.
            if (!MyApplication.getInstance().bannerAdId.equals("", true) ||
                        !MyApplication.getInstance().adxBannerAdId.equals("", true)) {
                val nativeAd = BannerAd(this).createView()
                if (nativeAd != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(nativeAd)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init(){
        totalDeck = intent.getIntExtra("totalDeck",0)
        binding.toolbar.endIcon.visibility = View.GONE
        binding.toolbar.backButton.visibility = View.VISIBLE
        binding.infoTextView.text = HtmlCompat.fromHtml( resources.getString(R.string.soulCompInfo),
            HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Keeps the activity so the close callback can read totalDeck, start the next screen from it
     * and finish it.
     */
    private class InfoAdListener(private val activity: SoulCompInfoActivity) :
        InterstitialAdListener {
        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            // Clearing the shared reference first makes later Continue checks take the direct path
            // until a new ad is set.
            MyApplication.getInstance().homeInterstitialAd = null
            activity.startActivity(Intent(activity, SoulCompProcessActivity::class.java)
                .putExtra("totalDeck", activity.totalDeck))
            activity.finish()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            // Only the ad reference is cleared here; no screen is opened.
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
