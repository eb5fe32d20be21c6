// Stand-in for Google Mobile Ads: the empty optional parts of a loader; the stand-in loader needs nothing from them.
package ads_mobile_sdk;

public final class bp0 {
    public bp0(lm0 first, lm0 second, lm0 third, byte variant) {
    }
}
