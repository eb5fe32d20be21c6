// Stand-in for Google UMP (consent): creates the consent state on first use.
package unnamed;

public final class LazyProvider {
    private final ConsentManager manager;
    private ConsentState state;

    LazyProvider(ConsentManager manager) {
        this.manager = manager;
    }

    public synchronized ConsentState obtain() {
        if (state == null) {
            state = new ConsentState(manager);
        }
        return state;
    }
}
