/*
 * Shows an info screen for the secret crush feature and passes the deck count it was started with
 * on to SecretCrushStartActivity. onCreate inflates the binding, fills the banner slot, reads the
 * extra and wires the buttons, in that order. Tapping next either moves on at once or first shows
 * the shared home interstitial. In the second case infoAdListener does the same navigation after
 * the ad closes.
 */
package com.example.soulcompanion.secretcrush

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.text.HtmlCompat
import com.example.soulcompanion.MyApplication
import com.example.soulcompanion.R
import databinding.ActivitySecretCrushInfoBinding
import base.BaseActivity
import ads.BannerAd
import ads.InterstitialAdListener
import utils.AppInitializer

class SecretCrushInfoActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any method that reads it, because reading a lateinit property
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivitySecretCrushInfoBinding
    /**
     * Copied from the "totalDeck" extra in init, or 0 when that extra is absent, and forwarded
     * unchanged under the same key.
     */
    var totalDeck = 0
    /**
     * Goes through the dispatcher, so the callback registered in addListener runs and finishes
     * this activity.
     */
    private fun onBackClick() {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onNextClick() {

        // The counter goes up on every tap, whether or not an ad ends up being shown.
        MyApplication.getInstance().incrementCounter()
        try {
            // Show the home interstitial when it is ready; otherwise go straight on
            if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded && MyApplication.getInstance().isDialogLimitReached) {
                // The listener is set before show so that closing the ad can reach this activity
                // and navigate for it.
                MyApplication.getInstance().homeInterstitialAd!!.listener = infoAdListener(this@SecretCrushInfoActivity)
                MyApplication.getInstance().homeInterstitialAd!!.show(this@SecretCrushInfoActivity)
                // Returning here leaves navigation to adIntClose, so the next screen is not
                // started twice.
                return
            }
            startActivity(
                Intent(this@SecretCrushInfoActivity, SecretCrushStartActivity::class.java).putExtra("totalDeck", totalDeck)
            )
            finish()
        } catch (e: Exception) {
            // If any step of the ad path throws, the user still moves on to the next screen.
            startActivity(
                Intent(this@SecretCrushInfoActivity, SecretCrushStartActivity::class.java).putExtra("totalDeck", totalDeck)
            )
            finish()
        }
    }

    private fun addListener() {
        // An enabled callback replaces the default back handling with a plain finish.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }
            }
        )
        binding.toolbar.ivBack.setOnClickListener { onBackClick() }
        binding.btnNext.setOnClickListener { onNextClick() }
    }

    private fun bannerAdsLoadProcess() {
        try {
            // The banner is built when at least one of the two ad unit ids is non-empty. When both
            // are empty, the container is left as it is.
            if (!MyApplication.getInstance().bannerAdId.equals("", ignoreCase = true) || !MyApplication.getInstance().adxBannerAdId.equals("", ignoreCase = true)) {
                val bannerAd1 = BannerAd(this@SecretCrushInfoActivity).createView()
                if (bannerAd1 != null) {
                    // Old children are cleared first so that repeated loads do not stack banners.
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerAd1)
                } else {
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        totalDeck = intent.getIntExtra("totalDeck", 0)
        binding.toolbar.ivAction.visibility = View.GONE
        binding.toolbar.ivBack.visibility = View.VISIBLE
        // Flag 0 is the legacy HTML mode, so markup in the string resource is shown as styled
        // text.
        binding.tvInfo.text = HtmlCompat.fromHtml(resources.getString(R.string.secret_crush_info), 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate. The binding is then inflated before the three setup calls,
        // because each of them reads it.
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = ActivitySecretCrushInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bannerAdsLoadProcess()
        init()
        addListener()
    }

    /**
     * Keeps the activity so it can navigate once the ad ends. Failure and close both clear the
     * shared ad, so later checks see null until a new one is loaded.
     */
    internal class infoAdListener(val signInActivity: SecretCrushInfoActivity) : InterstitialAdListener {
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
            // Closing the ad runs the same steps as the direct path, and a fresh ad load is
            // requested after this activity finishes.
            signInActivity.startActivity(
                Intent(signInActivity, SecretCrushStartActivity::class.java).putExtra("totalDeck", signInActivity.totalDeck)
            )
            signInActivity.finish()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }
    }
}
