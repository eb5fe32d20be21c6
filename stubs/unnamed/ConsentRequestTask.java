// Stand-in for Google UMP (consent): one consent information request. It completes at once:
// consent is not required and ads may be requested.
package unnamed;

import android.app.Activity;
import android.util.Log;

public final class ConsentRequestTask implements Runnable {
    // The request's parameters.
    public interface Parameters {
        boolean isTagForUnderAgeOfConsent();
    }

    private final ConsentManager manager;
    private final Parameters parameters;
    private final ConsentState.UpdateListener success;

    // Variant 0 is the consent information request, the only one there is.
    public ConsentRequestTask(ConsentManager manager, Activity activity, Parameters parameters,
                              ConsentState.UpdateListener success, ConsentState.UpdateListener failure, byte variant) {
        this.manager = manager;
        this.parameters = parameters;
        this.success = success;
    }

    @Override
    public void run() {
        Log.d("Consent", "not required (under age of consent: " + parameters.isTagForUnderAgeOfConsent() + ")");
        ConsentState state = manager.infoProvider.obtain();
        synchronized (state.lock) {
            state.requestInProgress = false;
            state.canRequestAds = true;
        }
        success.onConsentInfoUpdated();
    }
}
