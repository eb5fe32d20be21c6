package unnamed;

import com.bravimex.apps.apeappscore.MainActivity;

import ads_mobile_sdk.g93;
import ads_mobile_sdk.l93;
import ads_mobile_sdk.tq1;

/**
 * The shell's side of a Google ad, by format: 1 the interstitial, 2 the rewarded ad. A loaded ad is
 * kept until it is shown. Once it is dismissed the page is told, showInterstitialComplete() or,
 * when the web app handles rewards, showRewardedVideoComplete(earned), and the next ad is loaded.
 */
public final class AdLoadCallback implements g93.Callback, l93.RewardListener {
    public final MainActivity activity;
    public final byte format;

    public AdLoadCallback(MainActivity activity, byte format) {
        this.activity = activity;
        this.format = format;
    }

    @Override
    public void onAdLoaded(Object ad) {
        if (format == 1) {
            activity.admobInterstitial = (tq1) ad;
            return;
        }
        activity.admobRewarded = (l93) ad;
        activity.rewardedReady = true;
        // The page asked for the video while it was loading.
        if (activity.rewardLoading) {
            new MainActivityTask(activity, (byte) 2).run();
        }
    }

    @Override
    public void onAdShown() {
        if (format == 1) {
            activity.admobInterstitial = null;
        } else {
            activity.admobRewarded = null;
            activity.rewardedReady = false;
        }
    }

    @Override
    public void onUserEarnedReward() {
        activity.rewardEarned = true;
    }

    @Override
    public void onAdDismissed() {
        if (format == 1) {
            activity.webView.loadUrl("javascript:showInterstitialComplete();");
            activity.loadInterstitial();
            return;
        }
        if (activity.webAppHandlesRewards) {
            activity.webView.loadUrl("javascript:showRewardedVideoComplete(" + activity.rewardEarned + ");");
        }
        activity.loadRewarded();
    }
}
