// Stand-in for Google Play Billing: answers a purchases query that timed out (variant 13).
package unnamed;

public final class ErrorHandler implements Runnable {
    private final RetryExecutor.PurchasesListener listener;

    public ErrorHandler(RetryExecutor client, RetryExecutor.PurchasesListener listener, byte variant) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.deliver(new TaskResult(TaskResult.SERVICE_TIMEOUT), ErrorCode.FAILURE);
    }
}
