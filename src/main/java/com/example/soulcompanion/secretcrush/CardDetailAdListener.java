/*
 * Handles interstitial ad callbacks for CardDetailActivity, logging each event through the
 * application instance under "home_" event names.
 */
package com.example.soulcompanion.secretcrush;

import ads.InterstitialAdListener;

import android.content.Intent;
import android.os.Bundle;

import com.example.soulcompanion.MyApplication;

public final class CardDetailAdListener implements InterstitialAdListener {
    public final CardDetailActivity activity;

    public CardDetailAdListener(CardDetailActivity cardDetailActivity) {
        this.activity = cardDetailActivity;
    }

    @Override
    public void adIntClose() {
        // On close, the shown ad is dropped from the application before moving on, and a new one
        // is requested only after the next screen has been started.
        MyApplication.Companion.getInstance().logEventWithBundle("home_AdClose", new Bundle());
        MyApplication.Companion.getInstance().setHomeInterstitialAd(null);
        CardDetailActivity cardDetailActivity = this.activity;
        cardDetailActivity.startActivity(new Intent(cardDetailActivity, SecretCrushProcessActivity.class));
        // Finishing removes the detail screen from the back stack, so Back from the next screen
        // does not return here.
        cardDetailActivity.finish();
        MyApplication.Companion.getInstance().loadHomeInterstitialAd();
    }

    @Override
    public void adIntFailedToLoad() {
        MyApplication.Companion.getInstance().logEventWithBundle("home_AdFail", new Bundle());
        // A failed load clears the stored ad but does not request another one.
        MyApplication.Companion.getInstance().setHomeInterstitialAd(null);
    }

    @Override
    public void adIntLoaded() {
        MyApplication.Companion.getInstance().logEventWithBundle("home_AdLoad", new Bundle());
    }

    @Override
    public void adIntOpen() {
        MyApplication.Companion.getInstance().logEventWithBundle("home_AdShow", new Bundle());
    }
}
