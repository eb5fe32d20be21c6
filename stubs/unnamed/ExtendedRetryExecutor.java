// Stand-in for Google Play Billing: the billing client used with an alternative billing system.
package unnamed;

import android.content.Context;

public final class ExtendedRetryExecutor extends RetryExecutor {
    public ExtendedRetryExecutor(PendingPurchasesConfig pending, Context context, PurchaseClientBuilder.UpdateListener listener,
                                 PurchaseClientBuilder builder) {
        super(pending, context, listener, builder);
    }

    public ExtendedRetryExecutor(PendingPurchasesConfig pending, Context context, PurchaseClientBuilder builder) {
        super(pending, context, builder);
    }
}
