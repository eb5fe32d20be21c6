package unnamed;

import com.bravimex.apps.apeappscore.MainActivity;

import java.util.List;

/**
 * Answers checkSKU from the purchases the store reports: checkSKUComplete(sku, owned).
 */
public final class ResultCallback implements RetryExecutor.PurchasesListener {
    public final MainActivity activity;
    public final String sku;

    public ResultCallback(MainActivity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public void deliver(TaskResult result, List<PurchaseRecord> purchases) {
        boolean owned = false;
        for (PurchaseRecord purchase : purchases) {
            owned |= purchase.getProducts().contains(sku);
        }
        activity.webView.loadUrl("javascript:checkSKUComplete('" + DeferredAction.escapeJs(sku) + "', " + owned + ");");
    }
}
