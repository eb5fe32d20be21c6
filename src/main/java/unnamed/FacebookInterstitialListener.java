package unnamed;

import com.bravimex.apps.apeappscore.MainActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * The shell's side of the Audience Network interstitial: once it is dismissed the page is told,
 * showInterstitialComplete(), and the next one is loaded.
 */
public final class FacebookInterstitialListener implements InterstitialAdListener {
    public final MainActivity activity;

    public FacebookInterstitialListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialDismissed(InterstitialAd ad) {
        activity.webView.loadUrl("javascript:showInterstitialComplete();");
        ad.destroy();
        activity.loadFacebookInterstitial();
    }
}
