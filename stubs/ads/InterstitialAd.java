package ads;

import android.app.Activity;
import android.content.Context;

/**
 * Stands in for the ad SDK's interstitial ad (the object held in MyApplication's ad slots).
 * Ads never load here: isLoaded() stays false, so every caller takes its direct navigation.
 */
public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Requests an ad; the stand-in has none to give, so the ad never becomes loaded. */
    public void load() {
    }

    public boolean isLoaded() {
        return false;
    }

    public InterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Shows a loaded ad; with no ad ever loaded there is nothing to show. */
    public void show(Activity activity) {
    }
}
