package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.bravimex.apps.apeappscore.MainActivity;

import java.io.File;

/**
 * Downloads an SMB file into the cache folder, off the UI thread. Variant 0 (view) opens it in
 * another app, or shows that no app can open it, and then tells the page smbViewFileDone; variant 1
 * (open) tells the page's callback the URL of the copy on the local file server, or the failed path.
 */
public final class SmbDownloadTask implements Runnable {
    public final CoreWebViewBridge host;
    public final String localPath;
    public final SmbNetworkBrowser browser;
    public final String remotePath;
    // view: the extension of the file, then the callback; open: the callback, then the served URL
    public final String first;
    public final String second;
    public final byte variant;

    public SmbDownloadTask(CoreWebViewBridge host, String localPath, SmbNetworkBrowser browser, String remotePath, String first, String second, byte variant) {
        this.host = host;
        this.localPath = localPath;
        this.browser = browser;
        this.remotePath = remotePath;
        this.first = first;
        this.second = second;
        this.variant = variant;
    }

    @Override
    public void run() {
        MainActivity activity = host.core.activity;
        File file = new File(localPath);
        browser.downloadToFile(file, remotePath);

        switch (variant) {
            case 0:
                if (file.exists()) {
                    Intent view = new Intent(Intent.ACTION_VIEW);
                    view.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(first.toLowerCase()));
                    if (view.resolveActivity(activity.getPackageManager()) == null) {
                        activity.runOnUiThread(new DeferredAction(host, localPath, (byte) 7));
                    } else {
                        host.launchFileExternal(localPath);
                    }
                }
                if (second != null) {
                    activity.runOnUiThread(new DeferredAction(host, second, (byte) 8));
                }
                return;

            case 1:
                if (first != null) {
                    if (file.exists()) {
                        activity.runOnUiThread(new JsCallbackTask(host, first, second, (byte) 1));
                    } else {
                        activity.runOnUiThread(new JsCallbackTask(host, first, remotePath, (byte) 0));
                    }
                }
                return;

            default:
                throw new IllegalStateException("Unknown download " + variant);
        }
    }
}
