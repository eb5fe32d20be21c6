package unnamed;

import com.bravimex.apps.apeappscore.MainActivity;

/**
 * purchaseSKU: the request is kept under its product, then the store's purchase flow starts; its
 * answer comes to the purchases listener (SignInListener 6).
 */
public final class PurchaseTask implements Runnable {
    public final CoreWebViewBridge bridge;
    public final String sku;
    public final boolean consumable;

    public PurchaseTask(CoreWebViewBridge bridge, String sku, boolean consumable) {
        this.bridge = bridge;
        this.sku = sku;
        this.consumable = consumable;
    }

    @Override
    public void run() {
        MainActivity activity = bridge.core.activity;
        // Billing is set up only when platform_code is "2".
        if (activity.retryExecutor != null) {
            activity.extraParams.put(sku, new PurchaseRequest(sku, consumable));
            activity.retryExecutor.launchBillingFlow(activity, sku);
        }
    }
}
