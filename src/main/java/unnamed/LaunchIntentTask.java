package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Starts another app on the UI thread: 0 a stream URL handed to a player (launchFileExternal), a
 * toast when no app takes it; 1 an app's launch intent (launchSpecificApp).
 */
public final class LaunchIntentTask implements Runnable {
    public final CoreWebViewBridge bridge;
    public final Intent intent;
    public final byte variant;

    public LaunchIntentTask(CoreWebViewBridge bridge, Intent intent, byte variant) {
        this.bridge = bridge;
        this.intent = intent;
        this.variant = variant;
    }

    @Override
    public void run() {
        try {
            bridge.core.activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            if (variant == 0) {
                new DeferredAction(bridge, intent.getDataString(), (byte) 7).run();
            } else {
                ex.printStackTrace();
            }
        }
    }
}
