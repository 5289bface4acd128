package ads;

/**
 * Stands in for the ad SDK's interstitial callbacks (the SDK itself is not part of this build).
 * The stand-in never loads an ad, so none of these is ever called by it.
 */
public interface InterstitialAdListener {
    void adIntLoaded();

    void adIntFailedToLoad();

    void adIntOpen();

    void adIntClose();
}
