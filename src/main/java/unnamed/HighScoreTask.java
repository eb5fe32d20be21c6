package unnamed;

/**
 * 3 a file the page exported was written and registered: the page is told its id and name,
 * exportFileComplete(id, name); 4 submitHighScore: the score is submitted to the leaderboard.
 */
public final class HighScoreTask implements Runnable {
    public final WebAppController core;
    public final String leaderboardId;
    public final int value;
    public final PendingFile file;
    public final byte code;

    public HighScoreTask(CoreWebViewBridge bridge, String leaderboardId, int score, byte code) {
        this.core = bridge.core;
        this.leaderboardId = leaderboardId;
        this.value = score;
        this.file = null;
        this.code = code;
    }

    public HighScoreTask(WebAppController core, int id, PendingFile file, byte code) {
        this.core = core;
        this.leaderboardId = null;
        this.value = id;
        this.file = file;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 3) {
            core.webView.loadUrl("javascript:exportFileComplete(" + value + ", '" + DeferredAction.escapeJs(file.name) + "');");
        } else if (PlayGamesState.initialized) {
            new GamesClientBuilder(GamesContextProvider.contextOf(PlayGamesState.getApplication())).submitScore(leaderboardId, value);
        } else {
            PlayGamesLog.error("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
        }
    }
}
