/*
 * Logs an analytics event at each stage of the home interstitial's life, and clears the shared ad
 * on close or on load failure.
 */
package com.example.soulcompanion.crush_attract

import android.os.Bundle
import com.example.soulcompanion.MyApplication
import ads.InterstitialAdListener

class AttractAdListener : InterstitialAdListener {

    override fun adIntClose() {
        MyApplication.getInstance().logEventWithBundle("lastItem_AdClose", Bundle())
        // Clearing before reloading keeps a closed ad from being shown again; after a load failure
        // no reload is requested here.
        MyApplication.getInstance().setHomeInterstitialAd(null)
        MyApplication.getInstance().loadHomeInterstitialAd()
    }

    override fun adIntFailedToLoad() {
        MyApplication.getInstance().logEventWithBundle("lastItem_AdFail", Bundle())
        MyApplication.getInstance().setHomeInterstitialAd(null)
    }

    override fun adIntLoaded() {
        MyApplication.getInstance().logEventWithBundle("lastItem_AdLoad", Bundle())
    }

    override fun adIntOpen() {
        MyApplication.getInstance().logEventWithBundle("lastItem_AdShow", Bundle())
    }
}
