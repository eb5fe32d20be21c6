// Stand-in for Google Mobile Ads: the ad sources beside the stand-in itself; there are none.
package unnamed;

import ads_mobile_sdk.lm0;

public final class SourceProviders {
    public static final lm0 defaultProvider = NullFactory.instance;
}
