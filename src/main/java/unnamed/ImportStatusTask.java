package unnamed;

/**
 * Tells the page how saving into an imported file went: 0 and 1 saveImportFileData (no such file
 * or the write failed, saved), 2 and 3 saveImportFileDataBytes (the same), as
 * saveImportFileDataComplete(id, saved) and saveImportFileDataBytesComplete(id, saved).
 */
public final class ImportStatusTask implements Runnable {
    public final CoreWebViewBridge bridge;
    public final int holderId;
    public final byte variant;

    public ImportStatusTask(CoreWebViewBridge bridge, int holderId, byte variant) {
        this.bridge = bridge;
        this.holderId = holderId;
        this.variant = variant;
    }

    @Override
    public void run() {
        String function = variant < 2 ? "saveImportFileDataComplete" : "saveImportFileDataBytesComplete";
        boolean saved = variant == 1 || variant == 3;
        bridge.core.webView.loadUrl("javascript:" + function + "(" + holderId + ", " + saved + ");");
    }
}
