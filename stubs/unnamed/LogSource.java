// Stand-in for Google Play Billing: where the billing client's logger comes from.
package unnamed;

public final class LogSource {
    public static final TaskLogger defaultLogger = new TaskLogger();
}
