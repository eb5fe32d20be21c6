// Stand-in for Google Play Games: the sign-in client. Sign-in always succeeds with the stand-in
// player, and its result is the player's id.
package unnamed;

import java.util.function.Supplier;

public final class GamesSignInClient {
    public final GamesContext client;
    public final Supplier<GamesApiOptions> optionsProvider = GamesApiOptions::new;

    GamesSignInClient(GamesContext client) {
        this.client = client;
    }

    public static SignInTask.Task createTask(GamesContext client, GamesApiOptions options) {
        SignInTask signIn = new SignInTask(client.playerId);
        signIn.start();
        return signIn.task;
    }
}
