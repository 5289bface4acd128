/*
 * Logs each stage of the splash interstitial's life cycle as an analytics event with an empty
 * bundle. It clears the application's splash ad reference when loading fails and again when the ad
 * closes, so a used or failed ad is not kept.
 */
package com.example.soulcompanion

import ads.InterstitialAdListener
import android.os.Bundle

// ---------------- Splash ad listener ----------------
class SplashAdListener : InterstitialAdListener {
    override fun adIntLoaded() {
        MyApplication.getInstance().logEventWithBundle("splash_int_load_admob", Bundle())
    }

    override fun adIntFailedToLoad() {
        MyApplication.getInstance().logEventWithBundle("splash_int_failed_admob", Bundle())
        MyApplication.getInstance().splashInterstitialAd = null
    }

    override fun adIntOpen() {
        MyApplication.getInstance().logEventWithBundle("splash_int_open_admob", Bundle())
    }

    override fun adIntClose() {
        MyApplication.getInstance().logEventWithBundle("splash_int_close_admob", Bundle())
        MyApplication.getInstance().splashInterstitialAd = null
    }
}
