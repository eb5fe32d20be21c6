// Stand-in for Google Play Games: the SDK's start-up and the app it runs in.
package unnamed;

import android.app.Application;
import android.content.Context;

public final class PlayGamesState {
    public static boolean initialized;
    private static Application application;

    public static void initialize(Context context) {
        application = (Application) context.getApplicationContext();
        initialized = true;
    }

    public static Application getApplication() {
        return application;
    }

    public static GamesContext current() {
        return GamesContextProvider.contextOf(application);
    }
}
