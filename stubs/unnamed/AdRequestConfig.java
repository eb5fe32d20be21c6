// Stand-in for Google Mobile Ads: an ad request's configuration; the stand-in uses only the ad unit id.
package unnamed;

import android.os.Bundle;

import java.util.Map;
import java.util.Set;

public final class AdRequestConfig {
    public final String adUnitId;

    public AdRequestConfig(String adUnitId, Set<?> keywords, String contentUrl, Map<?, ?> networkExtras, Bundle extras,
                           Set<?> neighboringUrls, Set<?> categoryExclusions, Map<?, ?> customTargeting, Object requestAgent) {
        this.adUnitId = adUnitId;
    }
}
