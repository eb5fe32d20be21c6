// Stand-in for Google Play Games: the achievements and leaderboards client. Its screens are
// intents with a stand-in action that nothing resolves, carrying what was recorded.
package unnamed;

import android.content.Intent;

import java.util.Map;

public final class GamesClientBuilder {
    public static final String SHOW_LEADERBOARD = "stand-in.games.SHOW_LEADERBOARD";
    public static final String SHOW_ACHIEVEMENTS = "stand-in.games.SHOW_ACHIEVEMENTS";

    private final GamesContext context;

    public GamesClientBuilder(GamesContext context) {
        this.context = context;
    }

    public SignInTask build(SignInRequest request) {
        Intent intent;
        if (request.achievements) {
            intent = new Intent(SHOW_ACHIEVEMENTS);
            for (Map.Entry<String, Integer> achievement : context.achievements.entrySet()) {
                intent.putExtra(achievement.getKey(), achievement.getValue().intValue());
            }
        } else {
            intent = new Intent(SHOW_LEADERBOARD).putExtra("leaderboardId", request.id);
            if (context.scores.containsKey(request.id)) {
                intent.putExtra("score", context.scores.get(request.id).longValue());
            }
        }
        return new SignInTask(intent);
    }

    // An achievement without steps counts as one step done.
    public void unlock(String achievementId) {
        context.achievements.merge(achievementId, 1, Math::max);
    }

    public void increment(String achievementId, int steps) {
        context.achievements.merge(achievementId, steps, Integer::sum);
    }

    public void submitScore(String leaderboardId, long score) {
        context.scores.merge(leaderboardId, score, Math::max);
    }
}
