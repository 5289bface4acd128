/*
 * Logs the home interstitial's load, failure, show and close events while AskQuestionActivity
 * shows it, and on close clears the used ad, opens AskLoaderActivity from that activity and starts
 * loading another ad.
 */
package com.example.soulcompanion.ask_question

import ads.InterstitialAdListener
import android.content.Intent
import android.os.Bundle
import com.example.soulcompanion.MyApplication

class AskQuestionAdListener(private val activity: AskQuestionActivity) : InterstitialAdListener {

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
            setHomeInterstitialAd(null)

            val intent = Intent(activity, AskLoaderActivity::class.java)
            // Forwards zodiac_array under the z_array2 key, the same extra the activity sends when
            // no ad is shown.
            intent.putExtra("z_array2", activity.intent.getStringExtra("zodiac_array"))

            activity.startActivity(intent)
            activity.finish()

            loadHomeInterstitialAd()
        }
    }
}
