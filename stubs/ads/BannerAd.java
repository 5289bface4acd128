package ads;

import android.content.Context;
import android.view.View;

/**
 * Stands in for the ad SDK's banner builder. Ads never load here: createView() gives no view, so
 * callers hide their banner container.
 */
public class BannerAd {
    private final Context context;

    public BannerAd(Context context) {
        this.context = context;
    }

    /** The banner's view, or null when no banner could be loaded (always, with this stand-in). */
    public View createView() {
        return null;
    }
}
