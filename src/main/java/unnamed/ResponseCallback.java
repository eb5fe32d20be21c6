package unnamed;

import android.util.Log;

/**
 * 4: the result of consuming the purchase of a request; it is logged.
 */
public final class ResponseCallback implements RetryExecutor.ConsumeListener {
    public final PurchaseRequest request;

    public ResponseCallback(PurchaseRequest request, byte code) {
        this.request = request;
    }

    @Override
    public void onConsumed(TaskResult result, String purchaseToken) {
        Log.d("Billing", "consumed " + request.sku + ", response " + result.code);
    }
}
