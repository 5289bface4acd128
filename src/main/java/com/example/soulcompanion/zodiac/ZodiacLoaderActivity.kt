/*
 * Shows a loading screen for four seconds, then opens ZodiacResultActivity, sometimes with the
 * app-wide home interstitial ad shown first. onCreate inflates the layout and calls init. init
 * creates a main-thread Handler, posts the delayed runnable and registers a back-press callback.
 * Both the back press and onDestroy remove that same runnable, so the screen does not navigate
 * after the user has left. When the ad is shown, navigation waits for the ad's close callback;
 * otherwise the runnable navigates at once.
 */
package com.example.soulcompanion.zodiac

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.ActivityZodiacLoaderBinding
import utils.EdgeToEdgeHelper
import base.BaseActivity
import ads.InterstitialAdListener

class ZodiacLoaderActivity : BaseActivity() {
    lateinit var binding: ActivityZodiacLoaderBinding
    private lateinit var handler: Handler
    /**
     * Kept as a field so that init, the back-press callback and onDestroy all refer to the same
     * instance, which removeCallbacks needs.
     */
    private lateinit var runnable: Runnable
    private fun init() {

        // Bound to the main looper so the runnable runs on the UI thread, where startActivity and
        // showing the ad happen.
        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            // The counter is incremented on every run, before the ad decision.
            MyApplication.getInstance().incrementCounter()


            try {
                // Show the home interstitial before moving on when it is loaded and allowed
                if (MyApplication.getInstance().getHomeInterstitialAd() != null &&
                    MyApplication.getInstance().getHomeInterstitialAd()!!.isLoaded &&
                    MyApplication.getInstance().isDialogLimitReached()
                ) {

                    // The listener is set before show so that the ad's callbacks reach this
                    // screen.
                    MyApplication.getInstance().getHomeInterstitialAd()!!.listener = object :
                        InterstitialAdListener {
                        override fun adIntFailedToLoad() {
                            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
                            // Clearing the stored ad makes later null checks skip showing it.
                            MyApplication.getInstance().setHomeInterstitialAd(null)
                        }

                        override fun adIntOpen() {
                            MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
                        }

                        fun adIntClick() {
                        }

                        override fun adIntLoaded() {
                            MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
                        }

                        // Clears the used ad, navigates, then requests a fresh load for the next
                        // time.
                        override fun adIntClose() {
                            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
                            MyApplication.getInstance().setHomeInterstitialAd(null)
                            startNextScreen()
                            MyApplication.getInstance().loadHomeInterstitialAd()
                        }
                    }
                    MyApplication.getInstance().getHomeInterstitialAd()!!.show(this)
                } else {
                    startNextScreen()
                }
            } catch (e: Exception) {
                startNextScreen()
            }


        }
        // 4000 ms, so the loader stays up for four seconds before the runnable runs.
        handler.postDelayed(runnable, 4000) // "duration" in milliseconds


        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Cancelling before finish stops the pending navigation from opening the result
                // screen after the user backed out.
                handler.removeCallbacks(runnable)
                finish()
            }
        })
    }

    fun startNextScreen()
    {
        val intent = Intent(this@ZodiacLoaderActivity, ZodiacResultActivity::class.java)
        startActivity(intent)
        // Finishing removes the loader from the back stack, so pressing back on the result screen
        // skips it.
        finish()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        binding = ActivityZodiacLoaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    override fun onDestroy() {
        // Removes the pending runnable if the activity is destroyed before the four seconds pass.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }
}
