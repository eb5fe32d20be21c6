// Stand-in for Google Mobile Ads: the mediation adapters of a loader; the stand-in has none.
package ads_mobile_sdk;

public final class cg {
    public cg(lm0 core, lm0 sources, byte variant) {
    }
}
