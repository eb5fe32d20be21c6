package unnamed;

/**
 * Variant 2: tells the page that the result of an SMB call is ready under a key:
 * smbResultReady(callbackId, path, key); the page then fetches it with getSMBResult(key).
 */
public final class CallbackPostTask implements Runnable {
    public final CoreWebViewBridge bridge;
    public final String callbackId;
    public final String path;
    public final String key;
    public final byte variant;

    public CallbackPostTask(CoreWebViewBridge bridge, String callbackId, String path, String key, byte variant) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.path = path;
        this.key = key;
        this.variant = variant;
    }

    @Override
    public void run() {
        switch (variant) {
            case 2:
                bridge.core.webView.loadUrl("javascript:smbResultReady('" + DeferredAction.escapeJs(callbackId) + "', '"
                        + DeferredAction.escapeJs(path) + "', '" + DeferredAction.escapeJs(key) + "');");
                break;
        }
    }
}
