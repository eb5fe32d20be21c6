package unnamed;

/**
 * Tells the page about an imported file: a picked file or folder was registered under its id,
 * importFileComplete(id, isDirectory); or writeImportFileFromUpload ended,
 * writeImportFileFromUploadComplete(id, written).
 */
public final class ImportWriteResultTask implements Runnable {
    public final WebAppController core;
    public final int holderId;
    public final boolean value;
    public final boolean fromUpload;

    public ImportWriteResultTask(CoreWebViewBridge bridge, int holderId, boolean written) {
        this.core = bridge.core;
        this.holderId = holderId;
        this.value = written;
        this.fromUpload = true;
    }

    public ImportWriteResultTask(WebAppController core, boolean isDirectory, int id) {
        this.core = core;
        this.holderId = id;
        this.value = isDirectory;
        this.fromUpload = false;
    }

    @Override
    public void run() {
        String function = fromUpload ? "writeImportFileFromUploadComplete" : "importFileComplete";
        core.webView.loadUrl("javascript:" + function + "(" + holderId + ", " + value + ");");
    }
}
