// Stand-in for Google Mobile Ads: the rewarded loader; it loads a stand-in rewarded ad (l93).
package ads_mobile_sdk;

import unnamed.AdRequestConfig;

public final class f33 {
    private final lm0 request;

    f33(lm0 request) {
        this.request = request;
    }

    l93 load(g93.Callback callback) {
        return new l93(((AdRequestConfig) request.get()).adUnitId, callback);
    }
}
