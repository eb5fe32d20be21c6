// Stand-in for Google Play Games: tells one listener a task's result on the listener's executor.
package unnamed;

import java.util.concurrent.Executor;

public final class ListenerTask implements Runnable {
    // The app's listener of a task's result.
    public interface Listener {
        void onComplete(Object result);
    }

    private final Executor executor;
    private final Listener listener;
    private Object result;

    public ListenerTask(Executor executor, Listener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void deliver(Object result) {
        this.result = result;
        executor.execute(this);
    }

    @Override
    public void run() {
        listener.onComplete(result);
    }
}
