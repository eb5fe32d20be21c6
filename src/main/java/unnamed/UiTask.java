package unnamed;

import com.bravimex.apps.apeappscore.MainActivity;

/**
 * Tells the page that a product was bought, purchaseSKUComplete(sku, purchaseToken): 4 a purchase
 * that came without a request of the page, 5 the purchase of a request.
 */
public final class UiTask implements Runnable {
    public final MainActivity activity;
    public final String sku;
    public final PurchaseRecord purchase;

    public UiTask(MainActivity activity, String sku, PurchaseRecord purchase, byte code) {
        this.activity = activity;
        this.sku = sku;
        this.purchase = purchase;
    }

    public UiTask(MainActivity activity, PurchaseRequest request, PurchaseRecord purchase, byte code) {
        this(activity, request.sku, purchase, code);
    }

    @Override
    public void run() {
        activity.webView.loadUrl("javascript:purchaseSKUComplete('" + DeferredAction.escapeJs(sku) + "', '"
                + DeferredAction.escapeJs(purchase.getToken()) + "');");
    }
}
