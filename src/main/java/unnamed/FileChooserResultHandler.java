/*
 * A single callback class serves every picker launcher, each with its own variant. Each variant
 * reads state that the launching code left on the shared controller. Variant 2 is handled before
 * any checks because the page's file input needs an answer even on cancel. Every other variant
 * does nothing unless the result is OK and carries a uri.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.OutputStream;

/**
 * Results of the system pickers the controller launches: 0 a picked document is imported,
 * 1 a picked folder is kept (persisted grant) and imported, 2 the page's file input gets its
 * files, 3 a created document receives the pending blob or text, 4 a created document receives
 * the pending export bytes.
 */
public final class FileChooserResultHandler implements ActivityResultCallback<ActivityResult> {
    public final WebAppController core;
    public final byte variant;

    public FileChooserResultHandler(WebAppController core, byte variant) {
        this.core = core;
        this.variant = variant;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (variant == 2) {
            if (core.fileCallback != null) {
                // parseResult gives null on cancel, which still answers the input.
                core.fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), data));
                // Cleared so that onShowFileChooser does not answer the same callback again.
                core.fileCallback = null;
            }
            return;
        }
        if (result.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        switch (variant) {
            case 0:
                core.importUri(uri, false);
                break;
            case 1:
                // A persistable read and write grant keeps the folder uri usable after the app
                // restarts; true marks the import as a folder.
                core.activity.getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                core.importUri(uri, true);
                break;
            case 3:
                try (OutputStream out = core.activity.getContentResolver().openOutputStream(uri)) {
                    // A pending stream is preferred over cached bytes; with neither, the created
                    // document stays empty.
                    if (core.inputStream != null) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = core.inputStream.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } else if (core.cachedBytes != null) {
                        out.write(core.cachedBytes);
                    }
                } catch (Exception ex) {
                    // A failed write is only logged, and the document may be left partly written.
                    ex.printStackTrace();
                }
                break;
            case 4:
                // The copy is handed to the controller's writeBytesTo.
                core.writeBytesTo(uri);
                break;
        }
    }
}
