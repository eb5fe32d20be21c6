/*
 * Dispatches a page call by its code, using bridge.core and that controller's MainActivity for all
 * shared state. Each case ends the method itself. Any code without its own case, 8 included,
 * reaches the default branch, which opens the achievements screen through a sign-in request.
 */
package unnamed;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.print.PrintManager;

import androidx.core.app.ActivityCompat;

import com.bravimex.apps.apeappscore.MainActivity;
import com.bravimex.camera.docscan.R;

/**
 * Runs one of the page's calls on the main thread: 0 removeBanner (a page that handles native
 * banners is told, removeBannerComplete()); 1 presentGplayRateWindow: the app's store page; 2
 * showInterstitialWithCallback and 6 showInterstitial, once consent allows it (FullscreenTask 1);
 * 3 showBanner, once consent allows it (MainActivityTask 4); 4 the saved screen is shared, with
 * the text of shareImageWithText; 5 requestNotifyPermission; 7 printCalled: the page is printed;
 * 8 showAchievements: the achievements screen.
 */
public final class AdActionTask implements Runnable {
    public final CoreWebViewBridge bridge;
    public final byte code;

    public AdActionTask(CoreWebViewBridge bridge, byte code) {
        this.bridge = bridge;
        this.code = code;
    }

    @Override
    public void run() {
        WebAppController core = bridge.core;
        MainActivity activity = core.activity;
        switch (code) {
            case 0:
                // Removing the banner view frees its space, and refreshInsets lets the layout
                // reclaim it before the page is told.
                activity.adHolder.removeAllViews();
                activity.refreshInsets();
                if (activity.webAppHandlesBanners) {
                    activity.webView.loadUrl("javascript:removeBannerComplete();");
                }
                return;

            case 1:
                // The market: scheme opens the Play Store app. When nothing handles it, the
                // ActivityNotFoundException falls back to the store web page with the same details
                // path.
                String page = "details?id=" + activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + page)));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + page)));
                }
                return;

            case 2:
            case 6:
                // Consent is finalized once; after that the interstitial is shown directly.
                if (activity.consentFinalized) {
                    // code == 2 is true only for showInterstitialWithCallback, so code 6 passes
                    // false to both FullscreenTask and initConsent.
                    new FullscreenTask((byte) 1, activity, code == 2).run();
                } else {
                    activity.initConsent("interstitial", code == 2);
                }
                return;

            case 3:
                // As with interstitials, until consent is final the banner request goes to
                // initConsent under the name "banner" instead of being shown now.
                if (activity.consentFinalized) {
                    new MainActivityTask(activity, (byte) 4).run();
                } else {
                    activity.initConsent("banner", false);
                }
                return;

            case 4:
                // Nothing is shared until a screen has been saved and insertedUri has been set.
                if (core.insertedUri == null) {
                    return;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, core.insertedUri);
                if (core.shareText != null) {
                    share.putExtra(Intent.EXTRA_TEXT, core.shareText);
                    // Cleared after one use, so a later share without shareImageWithText sends the
                    // image alone.
                    core.shareText = null;
                }
                // The read grant lets the receiving app open the content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(share, "Share"));
                return;

            case 5:
                // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so
                // on older versions this does nothing. 242 is the request code the result comes
                // back with.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 242);
                }
                return;

            case 7:
                String jobName = activity.getString(R.string.app_name);
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                // The app name serves as both the print job name and the document name; the
                // WebView's adapter prints the page as rendered.
                printManager.print(jobName, activity.webView.createPrintDocumentAdapter(jobName), null);
                return;

            default:
                // The same initialisation check as AchievementTask: without it the call is logged
                // and dropped.
                if (!PlayGamesState.initialized) {
                    PlayGamesLog.error("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
                    return;
                }
                GamesClientBuilder client = new GamesClientBuilder(GamesContextProvider.contextOf(PlayGamesState.getApplication()));
                // The sign-in result goes to SignInListener variant 4, which is attached before
                // start() launches the request.
                SignInTask screen = client.build(new SignInRequest(null, true));
                screen.task.addListener(new SignInListener(activity, (byte) 4));
                screen.start();
        }
    }
}
