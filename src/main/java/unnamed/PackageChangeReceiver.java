package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.bravimex.apps.apeappscore.MainActivity;

/**
 * Tells the page that an app was installed or removed (registerForAppChanges):
 * appChanged(action, package).
 */
public final class PackageChangeReceiver extends BroadcastReceiver {
    public MainActivity activity;
    public WebView webView;

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkg = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
        webView.loadUrl("javascript:appChanged('" + DeferredAction.escapeJs(intent.getAction()) + "', '"
                + DeferredAction.escapeJs(pkg) + "');");
    }
}
