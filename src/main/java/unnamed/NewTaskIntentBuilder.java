/*
 * An IntentBuilder whose addNewTaskFlag adds Intent.FLAG_ACTIVITY_NEW_TASK (268435456) to the
 * request's intent in place and returns the same request.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class NewTaskIntentBuilder extends IntentBuilder {

    @Override
    public final IntentRequest addNewTaskFlag(IntentRequest request) {
        ((Intent) request.intent).addFlags(268435456);
        return request;
    }

    public NewTaskIntentBuilder(Context context, String key, Integer code, LaunchOptions options) {
        super(context, key, code, options);
    }

}
