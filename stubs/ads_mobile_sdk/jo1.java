// Stand-in for Google Mobile Ads: the scope ad loads run in; loads complete on the main thread.
package ads_mobile_sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class jo1 {
    public final Executor b = new Handler(Looper.getMainLooper())::post;
}
