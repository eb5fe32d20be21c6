// Stand-in for Google Play Games: a call whose result its task hands to the listeners, once started.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SignInTask {
    // The pending result; a listener added after completion is told at once.
    public static final class Task {
        private final List<ListenerTask> listeners = new ArrayList<>();
        private boolean done;
        private Object result;

        public synchronized void addListener(ListenerTask listener) {
            if (done) {
                listener.deliver(result);
            } else {
                listeners.add(listener);
            }
        }

        public void addListener(ListenerTask.Listener listener) {
            addListener(new ListenerTask(ExecutorSource.holder, listener));
        }

        synchronized void complete(Object result) {
            this.result = result;
            done = true;
            for (ListenerTask listener : listeners) {
                listener.deliver(result);
            }
        }
    }

    public final Task task = new Task();
    private final Object result;

    SignInTask(Object result) {
        this.result = result;
    }

    public void start() {
        task.complete(result);
    }
}
