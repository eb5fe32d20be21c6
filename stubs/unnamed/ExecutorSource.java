// Stand-in for Google Play Games: where the main-thread executor comes from.
package unnamed;

public final class ExecutorSource {
    public static final ExecutorHolder holder = new ExecutorHolder();
}
