package ads;

/**
 * Stands in for the ad SDK's native ad callbacks.
 */
public interface NativeAdListener {
    void nativeAdLoadedSuccessfully();

    void nativeAdFailedToLoad();
}
