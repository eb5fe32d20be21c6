// Stand-in for Google Play Billing: logs billing calls that failed.
package unnamed;

import android.util.Log;

public final class TaskLogger {
    public void log(int reason, int call, TaskResult result) {
        Log.w("Billing", "call " + call + " failed (reason " + reason + "): response " + result.code);
    }
}
