/*
 * A Runnable that calls into the page; only variant 0 does anything, and other variants run to
 * nothing.
 */
package unnamed;

/**
 * Variant 0: tells the page that saveFileBytesWithCallbackid is done: saveFileBytesComplete(callbackId).
 */
public final class FileOpCallback implements Runnable {
    public final WebAppController core;
    public final int callbackId;
    public final byte variant;

    public FileOpCallback(WebAppController core, int callbackId, byte variant) {
        this.core = core;
        this.callbackId = callbackId;
        this.variant = variant;
    }

    @Override
    public void run() {
        switch (variant) {
            case 0:
                // The int id goes in unquoted: 7 gives saveFileBytesComplete(7);.
                core.webView.loadUrl("javascript:saveFileBytesComplete(" + callbackId + ");");
                break;
        }
    }
}
