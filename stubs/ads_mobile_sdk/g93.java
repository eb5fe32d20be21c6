// Stand-in for Google Mobile Ads: one ad load; it hands the callback the loaded stand-in ad.
package ads_mobile_sdk;

public final class g93 {
    // The app's side of an ad: told when the ad is loaded, shown and dismissed.
    public interface Callback {
        void onAdLoaded(Object ad);

        void onAdShown();

        void onAdDismissed();
    }

    private final b23 interstitial;
    private final f33 rewarded;
    private final Callback callback;

    public g93(b23 loader, Callback callback, Object options, byte variant) {
        this.interstitial = loader;
        this.rewarded = null;
        this.callback = callback;
    }

    public g93(f33 loader, Callback callback, Object options, byte variant) {
        this.interstitial = null;
        this.rewarded = loader;
        this.callback = callback;
    }

    public void load() {
        callback.onAdLoaded(interstitial != null ? interstitial.load(callback) : rewarded.load(callback));
    }
}
