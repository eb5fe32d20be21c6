// Stand-in for Facebook Audience Network: the app's listener of an interstitial.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDismissed(InterstitialAd ad);
}
