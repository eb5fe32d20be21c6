package unnamed;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.List;

import org.json.JSONArray;

/**
 * Answers the page's callbackId on the UI thread: for a LAN scan, scanLANComplete(callbackId,
 * JSON array of the addresses found); for an app started by launchSpecificApp,
 * launchSpecificAppResult(callbackId, resultCode, text the app returned or null).
 */
public final class ScanCallback implements ActivityResultCallback<ActivityResult> {
    public final CoreWebViewBridge host;
    public final String callbackId;

    public ScanCallback(CoreWebViewBridge host, String callbackId) {
        this.host = host;
        this.callbackId = callbackId;
    }

    public void onResults(List results) {
        EventDispatcher.post(host, "scanLANComplete('" + DeferredAction.escapeJs(callbackId) + "', '" + DeferredAction.escapeJs(new JSONArray(results).toString()) + "');");
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        String text = null;
        if (data != null) {
            text = data.getStringExtra(Intent.EXTRA_TEXT);
            if (text == null) {
                text = data.getDataString();
            }
        }
        EventDispatcher.post(host, "launchSpecificAppResult('" + DeferredAction.escapeJs(callbackId) + "', " + result.getResultCode() + ", "
                + EventDispatcher.quote(text) + ");");
    }
}
