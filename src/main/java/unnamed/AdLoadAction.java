/*
 * Turns any input into a signal-collection future; the input is ignored. apply() fetches the
 * SignalCollector from the host's components on each call and resolves it for the stored context,
 * ad unit id, view and activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AdLoadAction implements FutureTransform {

    public final byte mode;
    public final Context context;
    public final String adUnitId;
    public final View view;
    public final Activity activity;
    public final ads_mobile_sdk.AdServices host;

    public AdLoadAction(ads_mobile_sdk.AdServices host, Context context, String adUnitId, View view, Activity activity, byte mode) {
        this.mode = mode;
        this.host = host;
        this.context = context;
        this.adUnitId = adUnitId;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final ResultFuture apply(Object input) {
        byte mode = this.mode;
        Activity activity = this.activity;
        View view = this.view;
        String adUnitId = this.adUnitId;
        Context context = this.context;
        ads_mobile_sdk.AdServices host = this.host;
        // Mode 0 uses resolveDefault, and every other mode value, not only 1, uses
        // resolveAlternate. The same four stored arguments go to both.
        switch(mode) {
        case 0:
            return ((SignalCollector)host.components.signalCollector.get()).resolveDefault(context, adUnitId, view, activity);
        default:
            return ((SignalCollector)host.components.signalCollector.get()).resolveAlternate(context, adUnitId, view, activity);
        }
    }


}
