package com.example.soulcompanion.ask_question

import ads.InterstitialAdListener
import android.os.Bundle
import com.example.soulcompanion.MyApplication

class AskPrintNumberAdListener(private val activity: AskPrintNumberActivity) : InterstitialAdListener {

    override fun adIntLoaded() {
        MyApplication.appAccess.getInstance2().logEventWithBundle("home_AdLoad", Bundle())
    }

    override fun adIntFailedToLoad() {
        MyApplication.appAccess.getInstance2().apply {
            logEventWithBundle("home_AdFail", Bundle())
            // Clearing the stored ad makes later checks see null and skip showing it.
            setHomeInterstitialAd(null)
        }
    }

    override fun adIntOpen() {
        MyApplication.appAccess.getInstance2().logEventWithBundle("home_AdShow", Bundle())
    }

    override fun adIntClose() {
        MyApplication.appAccess.getInstance2().run {
            logEventWithBundle("home_AdClose", Bundle())
            // Order matters: drop the shown ad, leave the screen, then request a fresh ad for the
            // next chance.
            setHomeInterstitialAd(null)
            activity.goToNextScreen()
            loadHomeInterstitialAd()
        }
    }
}
