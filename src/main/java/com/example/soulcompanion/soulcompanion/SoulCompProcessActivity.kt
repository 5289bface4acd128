/*
 * Shows the process text for four seconds, then moves to SoulCompQuizActivity, possibly after the
 * shared home interstitial. init builds a single main-thread Runnable and posts it with a 4000 ms
 * delay. Back and onDestroy both remove that Runnable, so a screen that is leaving never starts
 * the quiz. The ad decision matches the info screen: when the ad is shown, ProcessAdListener opens
 * the quiz after it closes.
 */
package com.example.soulcompanion.soulcompanion

import ads.InterstitialAdListener
import base.BaseActivity
import androidx.core.text.HtmlCompat
import com.example.soulcompanion.R
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.SoulCompProcessBinding
import utils.AppInitializer

class SoulCompProcessActivity : BaseActivity() {

    lateinit var binding: SoulCompProcessBinding
    /**
     * Both are set in init, which must run before the back callback or onDestroy reads them.
     */
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = SoulCompProcessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
        addListener()
    }

    private fun addListener() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Cancelling the pending Runnable before finishing stops it from opening the quiz
                // after the user has left.
                handler.removeCallbacks(runnable)
                finish()
            }
        })
    }

    private fun init(){
        binding.processTextView.text = HtmlCompat.fromHtml( resources.getString(R.string.soulCompProcess),
            HtmlCompat.FROM_HTML_MODE_LEGACY)
        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            MyApplication.getInstance().incrementCounter()
            try {
                // Show the interstitial first when it is loaded and allowed, otherwise move on directly
                MyApplication.getInstance().homeInterstitialAd?.apply {
                    // The quiz opens directly unless the ad is loaded and isDialogLimitReached is
                    // true.
                    if (!isLoaded() || !MyApplication.getInstance().isDialogLimitReached()) {
                        startNextScreen()
                    } else {
                        // This replaces any earlier listener on the shared ad, so closing it opens
                        // the quiz from this screen.
                        MyApplication.getInstance().homeInterstitialAd?.listener =
                            ProcessAdListener(this@SoulCompProcessActivity)
                        MyApplication.getInstance().homeInterstitialAd?.show(this@SoulCompProcessActivity)
                    }
                }?:run{
                    startNextScreen()
                }
            } catch (_: Exception) {
                startNextScreen()
            }
        }
        // Running on the main looper lets the Runnable start activities after the four-second
        // wait.
        handler.postDelayed(runnable,4000L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen destroyed within the wait, e.g. by rotation, must not move on as well as its
        // re-created one.
        handler.removeCallbacks(runnable)
    }

    /**
     * Called from every Runnable path and from ProcessAdListener; finishing here keeps the process
     * screen out of the back stack.
     */
    fun startNextScreen(){
        startActivity(Intent(this@SoulCompProcessActivity, SoulCompQuizActivity::class.java))
        finish()
    }

    private class ProcessAdListener(private val activity: SoulCompProcessActivity) :
        InterstitialAdListener {
        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            MyApplication.getInstance().homeInterstitialAd = null
            // The shared ad is cleared before moving on, then a fresh load is requested.
            activity.startNextScreen()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }

        override fun adIntFailedToLoad() {
            MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
            // On a load failure only the reference is cleared, and no screen is opened.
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
