// Stand-in for Google Play Billing: the purchases reported with a failed query (none).
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ErrorCode {
    public static final List<PurchaseRecord> FAILURE = Collections.emptyList();
}
