// Stand-in for Google Play Billing: the result of a billing call, with the library's response codes.
package unnamed;

public final class TaskResult {
    public static final int SERVICE_TIMEOUT = -3;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;
    public static final int ITEM_NOT_OWNED = 8;

    public final int code;

    public TaskResult(int code) {
        this.code = code;
    }
}
