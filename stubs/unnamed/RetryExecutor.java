// Stand-in for Google Play Billing: the billing client. It connects at once and owns nothing, so a
// purchase flow ends unpaid (the user cancelled). Only a test may put purchases into `owned`: the
// client then reports them, and a purchase flow for one of their products answers with it, paid.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class RetryExecutor {
    public interface ConnectListener {
        void onConnected(TaskResult result);
    }

    public interface AcknowledgeListener {
        void onAcknowledged(TaskResult result);
    }

    public interface ConsumeListener {
        void onConsumed(TaskResult result, String purchaseToken);
    }

    public interface PurchasesListener {
        void deliver(TaskResult result, List<PurchaseRecord> purchases);
    }

    final List<PurchaseRecord> owned = new ArrayList<>();
    private final PurchaseClientBuilder.UpdateListener listener;
    private final Handler scheduler = new Handler(Looper.getMainLooper());

    public RetryExecutor(PendingPurchasesConfig pending, Context context, PurchaseClientBuilder.UpdateListener listener,
                         PurchaseClientBuilder builder) {
        this.listener = listener;
    }

    public RetryExecutor(PendingPurchasesConfig pending, Context context, PurchaseClientBuilder builder) {
        this(pending, context, null, builder);
    }

    public void connect(ConnectListener connectListener) {
        // Tells the listener OK at once on the calling thread, whereas the library binds to the
        // Play billing service first and reports the setup result later.
        connectListener.onConnected(new TaskResult(TaskResult.OK));
    }

    // Runs the task and, if it has not finished within the timeout, cancels it and runs onTimeout.
    public static Future<?> runWithRetry(Callable<?> task, long timeoutMillis, Runnable onTimeout, Executor executor, Handler scheduler) {
        FutureTask<?> future = new FutureTask<>(task);
        executor.execute(future);
        scheduler.postDelayed(() -> {
            if (future.cancel(true)) {
                onTimeout.run();
            }
        }, timeoutMillis);
        return future;
    }

    // Billing calls are answered on the main thread, as the library does.
    public Executor getExecutor() {
        return scheduler::post;
    }

    public Handler getScheduler() {
        return scheduler;
    }

    public TaskResult createResult() {
        return new TaskResult(TaskResult.ERROR);
    }

    public void recordResult(int reason, int call, TaskResult result) {
        LogSource.defaultLogger.log(reason, call, result);
    }

    /**
     * Answers the update listener at once and shows no screen, unlike the library, which opens the
     * purchase screen on the given activity and reports the outcome only after the user finishes
     * there.
     */
    public void launchBillingFlow(Activity activity, String productId) {
        for (PurchaseRecord purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                listener.onPurchasesUpdated(new TaskResult(TaskResult.OK), Collections.singletonList(purchase));
                return;
            }
        }
        listener.onPurchasesUpdated(new TaskResult(TaskResult.USER_CANCELED), null);
    }

    public void acknowledge(PurchaseParams params, AcknowledgeListener acknowledgeListener) {
        PurchaseRecord purchase = find(params.purchaseToken);
        if (purchase == null) {
            acknowledgeListener.onAcknowledged(new TaskResult(TaskResult.ITEM_NOT_OWNED));
            return;
        }
        try {
            purchase.json.put("acknowledged", true);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        acknowledgeListener.onAcknowledged(new TaskResult(TaskResult.OK));
    }

    public void consume(PurchaseParams params, ConsumeListener consumeListener) {
        PurchaseRecord purchase = find(params.purchaseToken);
        if (purchase == null) {
            consumeListener.onConsumed(new TaskResult(TaskResult.ITEM_NOT_OWNED), params.purchaseToken);
            return;
        }
        owned.remove(purchase);
        consumeListener.onConsumed(new TaskResult(TaskResult.OK), params.purchaseToken);
    }

    private PurchaseRecord find(String purchaseToken) {
        for (PurchaseRecord purchase : owned) {
            if (purchaseToken.equals(purchase.getToken())) {
                return purchase;
            }
        }
        return null;
    }
}
