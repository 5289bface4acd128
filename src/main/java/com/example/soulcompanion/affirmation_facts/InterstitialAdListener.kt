package com.example.soulcompanion.affirmation_facts

import android.content.Intent
import android.os.Bundle
import com.example.soulcompanion.MyApplication
import ads.InterstitialAdListener as InterstitialAdCallback

// Listener for handling interstitial ad callbacks
class InterstitialAdListener(
    private val activity: TodayCateDetailsActivity,
    private val intent: Intent
) : InterstitialAdCallback {

    /**
     * Clearing the shared ad sends later taps straight through until a new ad loads. The held
     * intent is started before the reload is requested.
     */
    override fun adIntClose() {
        MyApplication.appAccess.instance2.logEventWithBundle("home_AdClose", Bundle())
        MyApplication.appAccess.instance2.homeInterstitialAd = null
        activity.startActivity(intent)
        MyApplication.appAccess.instance2.loadHomeInterstitialAd()
    }

    /**
     * Only the shared ad is cleared here. The held intent is started only from adIntClose, never
     * from this callback.
     */
    override fun adIntFailedToLoad() {
        MyApplication.appAccess.instance2.logEventWithBundle("home_AdFail", Bundle())
        MyApplication.appAccess.instance2.homeInterstitialAd = null
    }

    override fun adIntLoaded() {
        MyApplication.appAccess.instance2.logEventWithBundle("home_AdLoad", Bundle())
    }

    override fun adIntOpen() {
        MyApplication.appAccess.instance2.logEventWithBundle("home_AdShow", Bundle())
    }
}
