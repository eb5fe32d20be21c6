// Stand-in for Google Play Games: hands out the games services of the app.
package unnamed;

import android.app.Application;

public final class GamesContextProvider {
    private static GamesContext context;

    public static synchronized GamesContext contextOf(Application application) {
        if (context == null || context.application != application) {
            context = new GamesContext(application);
        }
        return context;
    }

    public static GamesSignInClient getSignInClient(GamesContext context) {
        return new GamesSignInClient(context);
    }
}
