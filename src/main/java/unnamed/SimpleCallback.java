package unnamed;

import android.util.Log;

/**
 * 13 the parameters of the consent request: the user is not tagged as under the age of consent;
 * 28 the billing client's connection: its result is logged.
 */
public final class SimpleCallback implements ConsentRequestTask.Parameters, RetryExecutor.ConnectListener {
    public final byte code;

    public SimpleCallback(byte code) {
        this.code = code;
    }

    @Override
    public boolean isTagForUnderAgeOfConsent() {
        return false;
    }

    @Override
    public void onConnected(TaskResult result) {
        Log.d("Billing", "connected, response " + result.code);
    }
}
