/*
 * Shows an intro screen that moves on to the deck list either when the user taps Next or, if no
 * tap comes first, after a 4-second timer. Both paths run the same steps: bump the app-wide
 * counter, then show the shared home interstitial only if it is loaded and isDialogLimitReached is
 * true, otherwise open the next screen at once. When the ad is shown, adListener finishes the move
 * in adIntClose and asks for a fresh ad. The pending timer is cancelled on tap, back and destroy,
 * so it cannot navigate a second time or after the screen is gone.
 */
package com.example.soulcompanion.secretcrush

import ads.BannerAd
import ads.InterstitialAdListener
import base.BaseActivity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.SecretCrushStartBinding
import utils.EdgeToEdgeHelper

class SecretCrushStartActivity : BaseActivity() {
    private lateinit var binding: SecretCrushStartBinding

    /**
     * Deck count from the "totalDeck" extra (0 when missing). It is not used here, only forwarded
     * to SelectDeckActivity.
     */
    private var totalDeck = 0
    /**
     * Both are set in init, which onCreate calls before any listener can fire and before onDestroy
     * can run.
     */
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    private fun addListener() {
        binding.btnNext.setOnClickListener {
            // Cancels the auto-advance first so the timer cannot start a second navigation or a
            // second ad after this tap.
            handler.removeCallbacks(runnable)
            MyApplication.getInstance().incrementCounter()
            try {
                // A null ad goes straight on, as does a loaded ad when the limit check is false;
                // any exception while showing also falls back to plain navigation, so the user is
                // never left stuck here.
                MyApplication.getInstance().getHomeInterstitialAd()?.let { ad ->
                    if (ad.isLoaded() && MyApplication.getInstance().isDialogLimitReached()) {
                        // The listener is attached right before showing so that closing the ad
                        // continues to the deck list.
                        ad.setListener(adListener)
                        ad.show(this)
                    } else {
                        startNextScreen()
                    }
                } ?: run {
                    startNextScreen()
                }
            } catch (e: Exception) {
                startNextScreen()
            }

        }

        // Back cancels the timer and leaves without opening the deck list.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handler.removeCallbacks(runnable)
                finish()
            }
        })
    }

    /**
     * Each callback logs an analytics event. Failure and close both clear the shared ad, so the
     * next getHomeInterstitialAd returns null and later screens skip straight to navigation until
     * a new ad is loaded.
     */
    private val adListener = object : InterstitialAdListener {
        override fun adIntLoaded() {
            MyApplication.getInstance().logEventWithBundle("home_AdLoad", android.os.Bundle())
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", android.os.Bundle())
            MyApplication.getInstance().setHomeInterstitialAd(null)
        }

        override fun adIntOpen() {
            MyApplication.getInstance().logEventWithBundle("home_AdShow", android.os.Bundle())
        }

        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", android.os.Bundle())
            MyApplication.getInstance().setHomeInterstitialAd(null)

            startNextScreen()

            // The replacement ad is requested only after navigation has started.
            MyApplication.getInstance().loadHomeInterstitialAd()
        }
    }

    private fun bannerAdsLoadProcess() {
        try {
            // A banner is attempted only when at least one of the two banner ids is non-empty;
            // otherwise the container is left as the layout defines it.
            if (!MyApplication.getInstance().bannerAdId.equals("", true) || !MyApplication.getInstance().adxBannerAdId.equals("", true)) {
                // เรียกใช้ BannerAd จาก common
                val bannerAd = BannerAd(this)
                val bannerView = bannerAd.createView()

                if (bannerView != null) {
                    binding.bannerContainer.removeAllViews()
                    binding.bannerContainer.addView(bannerView)
                } else {
                    // No view was made, so the container is hidden instead of leaving empty space.
                    binding.bannerContainer.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // Any failure is only printed; the screen keeps working without a banner.
            e.printStackTrace()
        }
    }

    private fun init() {
        totalDeck = getIntent().getIntExtra("totalDeck", 0)

        // Moves on by itself after 4 seconds unless the user taps first
        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            MyApplication.getInstance().incrementCounter()
            try {
                MyApplication.getInstance().getHomeInterstitialAd()?.let { ad ->
                    if (ad.isLoaded() && MyApplication.getInstance().isDialogLimitReached()) {
                        ad.setListener(adListener)
                        ad.show(this)
                    } else {
                        startNextScreen()
                    }
                } ?: run {
                    startNextScreen()
                }
            } catch (e: Exception) {
                startNextScreen()
            }
        }
        // Posted on the main looper, so the runnable runs on the UI thread 4000 ms from now.
        handler.postDelayed(runnable, 4000L)
    }

    /**
     * finish removes this intro from the back stack, so back from the deck list does not return
     * here.
     */
    private fun startNextScreen() {
        val intent = Intent(this, SelectDeckActivity::class.java)
        intent.putExtra("totalDeck", totalDeck)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)

        binding = SecretCrushStartBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bannerAdsLoadProcess()
        init()
        addListener()
    }

    override fun onDestroy() {
        // Removes the pending runnable so it cannot start an activity after this one is destroyed.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }
}
