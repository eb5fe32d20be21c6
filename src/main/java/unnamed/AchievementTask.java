/*
 * Runnable that forwards one achievement update to a games client built from the application held
 * in PlayGamesState.
 */
package unnamed;

/**
 * unlockAchievement: unlocks the achievement or, when incremental, adds the steps to it.
 */
public final class AchievementTask implements Runnable {
    public final CoreWebViewBridge bridge;
    public final String achievementId;
    public final int steps;
    public final boolean incremental;

    public AchievementTask(CoreWebViewBridge bridge, String achievementId, int steps, boolean incremental) {
        this.bridge = bridge;
        this.achievementId = achievementId;
        this.steps = steps;
        this.incremental = incremental;
    }

    @Override
    public void run() {
        // Before the SDK is initialised the update is dropped with a logged error, not queued for
        // later.
        if (!PlayGamesState.initialized) {
            PlayGamesLog.error("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
            return;
        }
        GamesClientBuilder client = new GamesClientBuilder(GamesContextProvider.contextOf(PlayGamesState.getApplication()));
        // Incremental achievements advance by steps; otherwise steps is ignored and the
        // achievement is unlocked outright.
        if (incremental) {
            client.increment(achievementId, steps);
        } else {
            client.unlock(achievementId);
        }
    }
}
