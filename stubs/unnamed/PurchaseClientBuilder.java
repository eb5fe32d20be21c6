// Stand-in for Google Play Billing: the billing client's builder.
package unnamed;

import android.content.Context;

import java.util.List;

public final class PurchaseClientBuilder {
    // Told of the result of each purchase flow and of the purchases it made.
    public interface UpdateListener {
        void onPurchasesUpdated(TaskResult result, List<PurchaseRecord> purchases);
    }

    public UpdateListener listener;
    public PendingPurchasesConfig pendingPurchases;

    public PurchaseClientBuilder(Context context) {
    }

    // Whether an alternative billing system is enabled: never, here.
    public boolean isExtended() {
        return false;
    }
}
