/*
 * Reports the home interstitial's lifecycle to analytics while it is shown from
 * AskPrintNumberActivity, and on close drops the used ad, moves that activity on and starts
 * loading a fresh one.
 */
package com.example.soulcompanion.ask_question

import ads.InterstitialAdListener
import android.os.Bundle
import com.example.soulcompanion.MyApplication

class AskPrintNumberAdListener(private val activity: AskPrintNumberActivity) : InterstitialAdListener {

    override fun adIntLoaded() {
        MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
    }

    override fun adIntFailedToLoad() {
        MyApplication.getInstance().apply {
            logEventWithBundle("home_AdFail", Bundle())
            setHomeInterstitialAd(null)
        }
    }

    override fun adIntOpen() {
        MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
    }

    override fun adIntClose() {
        MyApplication.getInstance().run {
            logEventWithBundle("home_AdClose", Bundle())
            // Clearing the shared ad first means the null check in each screen skips it until a
            // new one is set.
            setHomeInterstitialAd(null)
            activity.goToNextScreen()
            loadHomeInterstitialAd()
        }
    }
}
