// Stand-in for Google Mobile Ads: a loaded rewarded ad. Showing it reports shown, the reward, then dismissed.
package ads_mobile_sdk;

import android.util.Log;

public final class l93 {
    // Told when the user has earned the reward.
    public interface RewardListener {
        void onUserEarnedReward();
    }

    private final String adUnitId;
    private final g93.Callback callback;

    l93(String adUnitId, g93.Callback callback) {
        this.adUnitId = adUnitId;
        this.callback = callback;
    }

    public void show(RewardListener listener) {
        Log.d("Ads", "stand-in rewarded ad " + adUnitId);
        callback.onAdShown();
        listener.onUserEarnedReward();
        callback.onAdDismissed();
    }
}
