// Stand-in for Google UMP (consent): the consent information. Ads may be requested once a request has completed.
package unnamed;

public final class ConsentState {
    // Told when a consent request has completed (or, for the failure listener, failed).
    public interface UpdateListener {
        void onConsentInfoUpdated();
    }

    public final Object lock = new Object();
    public final ConsentManager manager;
    public final ConsentManager tracker;
    public boolean requestInProgress;
    boolean canRequestAds;

    ConsentState(ConsentManager manager) {
        this.manager = manager;
        this.tracker = manager;
    }

    public boolean canRequestAds() {
        synchronized (lock) {
            return canRequestAds;
        }
    }
}
