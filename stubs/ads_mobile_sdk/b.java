// Stand-in for Google Mobile Ads: the base part of an ad request; the stand-in loader needs nothing from it.
package ads_mobile_sdk;

public final class b {
    public b(lm0 context, byte variant) {
    }
}
