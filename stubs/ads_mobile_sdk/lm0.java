// Stand-in for Google Mobile Ads: a provider of one part of the ad loader (MainActivity's loadInterstitial/loadRewarded).
package ads_mobile_sdk;

public interface lm0 {
    Object get();
}
