// Stand-in for Google Play Games: the options of a sign-in; the stand-in has none to set.
package unnamed;

public final class GamesApiOptions {
}
