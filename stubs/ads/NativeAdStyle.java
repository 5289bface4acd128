package ads;

/**
 * Stands in for the ad SDK's native ad layout styles.
 */
public enum NativeAdStyle {
    Default
}
