package unnamed;

/**
 * Argument and state checks that end the call with an exception.
 */
public final class Checks {
    private Checks() {
    }

    public static void failState(String message) {
        throw new IllegalStateException(message);
    }

    public static void failArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
