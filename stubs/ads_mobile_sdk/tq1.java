// Stand-in for Google Mobile Ads: a loaded interstitial. Showing it reports shown, then dismissed.
package ads_mobile_sdk;

import android.util.Log;

public final class tq1 {
    private final String adUnitId;
    private final g93.Callback callback;

    tq1(String adUnitId, g93.Callback callback) {
        this.adUnitId = adUnitId;
        this.callback = callback;
    }

    public void show() {
        Log.d("Ads", "stand-in interstitial " + adUnitId);
        callback.onAdShown();
        callback.onAdDismissed();
    }
}
