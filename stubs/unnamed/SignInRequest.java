// Stand-in for Google Play Games: a request for a games screen, the leaderboard `id` or, with
// `achievements`, the achievements.
package unnamed;

public final class SignInRequest {
    final String id;
    final boolean achievements;

    public SignInRequest(String id, boolean achievements) {
        this.id = id;
        this.achievements = achievements;
    }
}
