package unnamed;

import com.bravimex.apps.apeappscore.MainActivity;

/**
 * Told when the consent request of initConsent has completed or failed: if ads may be requested,
 * the consent is finalized for the message that asked.
 */
public final class ConsentListener implements ConsentState.UpdateListener {
    public final MainActivity activity;
    public final String webViewMessage;
    public final boolean withCallback;

    public ConsentListener(MainActivity activity, String webViewMessage, boolean withCallback) {
        this.activity = activity;
        this.webViewMessage = webViewMessage;
        this.withCallback = withCallback;
    }

    @Override
    public void onConsentInfoUpdated() {
        if (activity.consentInfo.canRequestAds()) {
            activity.finalizeConsent(webViewMessage, withCallback);
        }
    }
}
