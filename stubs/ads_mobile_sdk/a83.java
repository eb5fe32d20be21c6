// Stand-in for Google Mobile Ads: the ad formats MainActivity loads.
package ads_mobile_sdk;

public enum a83 {
    INTERSTITIAL,
    REWARDED
}
