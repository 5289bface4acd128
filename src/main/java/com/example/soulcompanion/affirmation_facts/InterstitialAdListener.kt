/*
 * Receives the shared home interstitial's callbacks for TodayCateDetailsActivity and logs each
 * event; on close, it clears the shared ad, starts the held intent and requests a new ad. The
 * imported callback interface is aliased because this class has the same simple name.
 */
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

    override fun adIntClose() {
        MyApplication.getInstance().logEventWithBundle("home_AdClose", Bundle())
        MyApplication.getInstance().homeInterstitialAd = null
        activity.startActivity(intent)
        MyApplication.getInstance().loadHomeInterstitialAd()
    }

    override fun adIntFailedToLoad() {
        MyApplication.getInstance().logEventWithBundle("home_AdFail", Bundle())
        // A failed load only clears the shared ad; the held intent is not started here.
        MyApplication.getInstance().homeInterstitialAd = null
    }

    override fun adIntLoaded() {
        MyApplication.getInstance().logEventWithBundle("home_AdLoad", Bundle())
    }

    override fun adIntOpen() {
        MyApplication.getInstance().logEventWithBundle("home_AdShow", Bundle())
    }
}
