package unnamed;

import android.graphics.Color;
import android.util.Base64;
import android.util.Log;

import androidx.core.view.WindowInsetsControllerCompat;

import java.io.OutputStream;

/**
 * Runs one background or UI step, picked by variant: 6 writes the screen image (a data: URL) to
 * the media entry core.insertedUri, 7 creates an SMB folder, 13 styles the status bar for a colour.
 */
public final class SmbTask implements Runnable {
    public final byte variant;
    public final String text;
    public WebAppController core;
    public SmbNetworkBrowser browser;
    public WindowInsetsControllerCompat controller;

    // 6: text is the data: URL of the screen image
    public SmbTask(WebAppController core, String text, byte variant) {
        this.core = core;
        this.text = text;
        this.variant = variant;
    }

    // 7: text is the SMB URL of the folder to create
    public SmbTask(SmbNetworkBrowser browser, String text, byte variant) {
        this.browser = browser;
        this.text = text;
        this.variant = variant;
    }

    // 13: text is the status bar colour, as Color.parseColor reads it
    public SmbTask(String text, WindowInsetsControllerCompat controller, byte variant) {
        this.controller = controller;
        this.text = text;
        this.variant = variant;
    }

    @Override
    public void run() {
        switch (variant) {
            case 6:
                if (core.insertedUri == null || text == null) {
                    return;
                }
                byte[] image = Base64.decode(text.substring(text.indexOf(',') + 1), Base64.DEFAULT);
                try (OutputStream out = core.activity.getContentResolver().openOutputStream(core.insertedUri)) {
                    out.write(image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case 7:
                try {
                    browser.createDirectory(text);
                } catch (Exception e) {
                    Log.d("Network Browser", "CANT CREATE: " + text);
                    e.printStackTrace();
                }
                return;

            case 13:
                try {
                    int color = Color.parseColor(text);
                    // Dark icons on a light bar, light icons on a dark one.
                    controller.setAppearanceLightStatusBars(Color.luminance(color) > 0.5f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            default:
                throw new IllegalStateException("Unknown task " + variant);
        }
    }
}
