/*
 * Shows a waiting screen for four seconds and then opens SecretCrushQuizActivity, sometimes going
 * through the shared home interstitial first. init posts a delayed Runnable on the main looper.
 * The back handler and onDestroy both remove that Runnable, so a closed screen does not navigate
 * later. When the interstitial is shown, processAdListener calls startNextScreen after the ad
 * closes, in place of the activity.
 */
package com.example.soulcompanion.secretcrush

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.OnBackPressedCallback
import com.example.soulcompanion.MyApplication
import databinding.ActivitySecretCrushProcessBinding
import base.BaseActivity
import ads.InterstitialAdListener
import utils.AppInitializer

class SecretCrushProcessActivity : BaseActivity() {

    lateinit var binding: ActivitySecretCrushProcessBinding
    /**
     * The handler and the runnable are both created in init. The same runnable instance must be
     * kept so that removeCallbacks can match what was posted.
     */
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    /**
     * Runs on the main thread when the delay expires. It uses the same ad checks as the tap
     * handler, and returning after show hands navigation to the listener.
     */
    private fun onDelayFinished() {
        MyApplication.getInstance().incrementCounter()
        try {
            // Show the home interstitial when it is ready; otherwise go straight on
            if (MyApplication.getInstance().homeInterstitialAd != null && MyApplication.getInstance().homeInterstitialAd!!.isLoaded && MyApplication.getInstance().isDialogLimitReached) {
                MyApplication.getInstance().homeInterstitialAd!!.listener = processAdListener(this@SecretCrushProcessActivity)
                MyApplication.getInstance().homeInterstitialAd!!.show(this@SecretCrushProcessActivity)
                return
            }
            startNextScreen()
        } catch (e: Exception) {
            startNextScreen()
        }
    }

    private fun addListener() {}
    private fun init() {
        handler = Handler(Looper.getMainLooper())
        runnable = Runnable { onDelayFinished() }
        // The delay is 4000 ms, so onDelayFinished fires four seconds after onCreate unless the
        // runnable is removed first.
        handler.postDelayed(runnable, 4000)
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The pending navigation is cancelled before finishing, so the quiz does not
                    // open after the user has left.
                    handler.removeCallbacks(runnable)
                    finish()
                }
            }
        )
    }

    private fun startNextScreen() {
        // No extras are passed on, and finishing keeps this waiting screen off the back stack.
        startActivity(Intent(this@SecretCrushProcessActivity, SecretCrushQuizActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        binding = ActivitySecretCrushProcessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
        addListener()
    }

    override fun onDestroy() {
        // Removes the runnable when the activity is destroyed for any other reason, so the posted
        // callback never touches a finished activity.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    internal class processAdListener(val signInActivity: SecretCrushProcessActivity) : InterstitialAdListener {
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

        /**
         * Clears the shared ad, moves on to the quiz, and then requests a replacement ad for the
         * next check.
         */
        override fun adIntClose() {
            MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
            MyApplication.getInstance().homeInterstitialAd = null
            signInActivity.startNextScreen()
            MyApplication.getInstance().loadHomeInterstitialAd()
        }
    }
}
