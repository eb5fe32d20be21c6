package unnamed;

import ads_mobile_sdk.AdView;

import com.bravimex.apps.apeappscore.MainActivity;
import com.bravimex.camera.docscan.R;

/**
 * 1 the activity pauses: the page's timers pause; 2 showRewardedVideo: the loaded rewarded ad is
 * shown, or shown as soon as it has loaded; 3 the activity resumes: the timers resume; 4 the
 * banner, once consent allows it: shown below the page, and a page that handles native banners is
 * told, showBannerComplete(); 12 the ads start (on a thread of its own): the configured
 * interstitial and rewarded ads are loaded.
 */
public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    public final byte code;

    public MainActivityTask(MainActivity activity, byte code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 1:
                activity.webView.pauseTimers();
                // A stream that runs on is resumed (BaseService "5002") when the activity comes back.
                activity.webHost.serviceRequested = activity.webHost.smbStreaming;
                return;

            case 2:
                if (activity.admobRewarded == null) {
                    activity.rewardLoading = true;
                    return;
                }
                activity.rewardLoading = false;
                activity.admobRewarded.show(new AdLoadCallback(activity, (byte) 2));
                return;

            case 3:
                activity.webView.resumeTimers();
                return;

            case 4:
                String adUnitId = activity.getString(R.string.admob_banner);
                if (adUnitId.contentEquals("0") || activity.adHolder.getChildCount() > 0) {
                    return;
                }
                activity.adHolder.addView(new AdView(activity, adUnitId));
                activity.refreshInsets();
                if (activity.webAppHandlesBanners) {
                    activity.webView.loadUrl("javascript:showBannerComplete();");
                }
                return;

            default:
                if (!activity.getString(R.string.admob_interstitial).contentEquals("0")) {
                    activity.loadInterstitial();
                }
                if (!activity.getString(R.string.admob_rewarded).contentEquals("0")) {
                    activity.loadRewarded();
                }
        }
    }
}
