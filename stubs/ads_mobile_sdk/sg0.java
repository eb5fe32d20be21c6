// Stand-in for Google Mobile Ads: the SDK's component. The providers other than E3 are parts the
// stand-in loaders do not use, so they stay unset.
package ads_mobile_sdk;

public final class sg0 {
    public final lm0 E3 = ak1.a(new jo1());
    public final sg0 c = this;
    public lm0 I0, a1, h, t, I, d, r4, s4, t4, k0, u;
}
