// Stand-in for Google Play Billing: the query of the purchases the user owns.
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class RetryTask implements Callable<Object> {
    private final RetryExecutor client;
    private final RetryExecutor.PurchasesListener listener;

    public RetryTask(RetryExecutor client, RetryExecutor.PurchasesListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Object call() {
        listener.deliver(new TaskResult(TaskResult.OK), new ArrayList<>(client.owned));
        return null;
    }
}
