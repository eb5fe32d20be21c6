// Stand-in for Google UMP (consent): the app's consent manager. Consent is never required here.
package unnamed;

import android.content.Context;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

public final class ConsentManager {
    private static ConsentManager instance;

    private final Context context;
    public final LazyProvider infoProvider = new LazyProvider(this);
    public final SerialExecutor executor = new SerialExecutor();
    // When each consent request was made.
    public final AtomicReference<Queue<Long>> requestTimes = new AtomicReference<>(new ConcurrentLinkedQueue<>());

    private ConsentManager(Context context) {
        this.context = context;
    }

    public static synchronized ConsentManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ConsentManager(app);
        }
        return instance;
    }
}
