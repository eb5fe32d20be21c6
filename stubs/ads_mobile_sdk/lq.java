// Stand-in for Google Mobile Ads: builds the loader of one format, b23 (variant 1, interstitial) or f33 (variant 3, rewarded).
package ads_mobile_sdk;

public final class lq implements lm0 {
    private final lm0 request;
    private final byte variant;

    // The two variants take the same parts in a different order: the request is the 11th part of
    // variant 1 and the 10th of variant 3.
    public lq(lm0 p0, lm0 p1, lm0 p2, lm0 p3, lm0 p4, lm0 p5, lm0 p6, lm0 p7, lm0 p8, lm0 p9, lm0 p10,
              lm0 p11, lm0 p12, lm0 p13, byte variant) {
        this.request = variant == 1 ? p10 : p9;
        this.variant = variant;
    }

    @Override
    public Object get() {
        if (variant == 1) {
            return new b23(request);
        }
        return new f33(request);
    }
}
