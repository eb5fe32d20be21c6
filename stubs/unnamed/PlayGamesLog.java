// Stand-in for Google Play Games: the SDK's log.
package unnamed;

import android.util.Log;

public final class PlayGamesLog {
    public static void error(String message) {
        Log.e("PlayGamesSdk", message);
    }
}
