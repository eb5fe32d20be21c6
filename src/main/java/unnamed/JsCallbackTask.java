package unnamed;

/**
 * Answers the page's SMB file calls: 0 openSMBFile found no session, smbOpenFileFailed(callbackId,
 * path); 1 the stream of streamSMBFile is served, smbStreamFileReady(callbackId, url).
 */
public final class JsCallbackTask implements Runnable {
    public final CoreWebViewBridge bridge;
    public final String callbackId;
    public final String value;
    public final byte variant;

    public JsCallbackTask(CoreWebViewBridge bridge, String callbackId, String value, byte variant) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.value = value;
        this.variant = variant;
    }

    @Override
    public void run() {
        String function = variant == 0 ? "smbOpenFileFailed" : "smbStreamFileReady";
        bridge.core.webView.loadUrl("javascript:" + function + "('" + DeferredAction.escapeJs(callbackId) + "', '"
                + DeferredAction.escapeJs(value) + "');");
    }
}
