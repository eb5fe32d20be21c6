// Stand-in for Google Mobile Ads: the interstitial loader; it loads a stand-in interstitial (tq1).
package ads_mobile_sdk;

import unnamed.AdRequestConfig;

public final class b23 {
    private final lm0 request;

    b23(lm0 request) {
        this.request = request;
    }

    tq1 load(g93.Callback callback) {
        return new tq1(((AdRequestConfig) request.get()).adUnitId, callback);
    }
}
