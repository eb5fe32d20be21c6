// Stand-in for Google Mobile Ads: launches a load task in its scope.
package ads_mobile_sdk;

import java.util.concurrent.Executor;

import unnamed.LoadTask;

public final class sy3 {
    public static void a(Executor scope, Object context, LoadTask task, int start) {
        scope.execute(task);
    }
}
