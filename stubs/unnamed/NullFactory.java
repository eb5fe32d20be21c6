// Stand-in for Google Mobile Ads: the provider of an absent part.
package unnamed;

import ads_mobile_sdk.ak1;

public final class NullFactory {
    public static final ak1 instance = ak1.a(null);
}
