package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for the ad SDK's native ad loader. Loading starts in the constructor and, as ads never
 * load here, ends in nativeAdFailedToLoad(), posted to the main thread like the SDK's own callback.
 */
public class NativeAdManager {
    private final View nativeAdView;

    public NativeAdManager(Activity activity, String adUnitId, NativeAdStyle style, NativeAdListener listener) {
        nativeAdView = new FrameLayout(activity);
        new Handler(Looper.getMainLooper()).post(listener::nativeAdFailedToLoad);
    }

    /** The ad's view; empty, as no ad is ever loaded. */
    public View getNativeAdView() {
        return nativeAdView;
    }
}
