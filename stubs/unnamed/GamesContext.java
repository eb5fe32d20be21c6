// Stand-in for Google Play Games: the games services of one app, with its signed-in stand-in
// player, the achievement steps done and the best score on each leaderboard.
package unnamed;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GamesContext {
    final Application application;
    final String playerId = UUID.randomUUID().toString();
    final Map<String, Integer> achievements = new HashMap<>();
    final Map<String, Long> scores = new HashMap<>();

    GamesContext(Application application) {
        this.application = application;
    }
}
