package unnamed;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bravimex.apps.apeappscore.MainActivity;

/**
 * 0 setFullscreen: hides the system bars (they come back for a while on a swipe) or shows them;
 * 1 an interstitial once consent allows it: the Google one if loaded, else the Audience Network
 * one; with no interstitial to show, the page that asked with a callback is told at once,
 * showInterstitialComplete().
 */
public final class FullscreenTask implements Runnable {
    public final byte code;
    public final MainActivity activity;
    public final boolean flag;

    public FullscreenTask(byte code, CoreWebViewBridge bridge, boolean fullscreen) {
        this(code, bridge.core.activity, fullscreen);
    }

    public FullscreenTask(byte code, MainActivity activity, boolean withCallback) {
        this.code = code;
        this.activity = activity;
        this.flag = withCallback;
    }

    @Override
    public void run() {
        if (code == 0) {
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView());
            if (flag) {
                controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                controller.hide(WindowInsetsCompat.Type.systemBars());
            } else {
                controller.show(WindowInsetsCompat.Type.systemBars());
            }
            return;
        }
        if (activity.admobInterstitial != null) {
            activity.admobInterstitial.show();
        } else if (activity.interstitialAd != null && activity.interstitialAd.isAdLoaded()) {
            activity.interstitialAd.show();
        } else if (flag) {
            activity.webView.loadUrl("javascript:showInterstitialComplete();");
        }
    }
}
