package com.example.soulcompanion.crush_attract

import android.os.Bundle
import com.example.soulcompanion.MyApplication
import ads.InterstitialAdListener

/**
 * Callbacks for the interstitial shown after the last card. Each one logs its own event.
 */
class AttractAdListener : InterstitialAdListener {

    override fun adIntClose() {
        val app = MyApplication.appAccess
        app.instance2.logEventWithBundle("lastItem_AdClose", Bundle())
        // The shown ad is dropped and a new one requested, so a later last-card tap can show
        // again.
        app.instance2.setHomeInterstitialAd(null)
        app.instance2.loadHomeInterstitialAd()
    }

    override fun adIntFailedToLoad() {
        val app = MyApplication.appAccess
        app.instance2.logEventWithBundle("lastItem_AdFail", Bundle())
        // On failure the ad is cleared but not reloaded here.
        app.instance2.setHomeInterstitialAd(null)
    }

    override fun adIntLoaded() {
        val app = MyApplication.appAccess
        app.instance2.logEventWithBundle("lastItem_AdLoad", Bundle())
    }

    override fun adIntOpen() {
        val app = MyApplication.appAccess
        app.instance2.logEventWithBundle("lastItem_AdShow", Bundle())
    }
}
