/*
 * Tests MainActivity through the CoreWebViewBridge object that the activity registers on its
 * WebView as "Android", which is the object the page calls. Each test calls start() for a fresh
 * activity, calls bridge methods, and then checks activity fields or the last URL loaded into the
 * WebView, because results reach the page as javascript: URLs. Work posted to the main looper runs
 * only when idle() drains it. So an assertion before idle() checks what happens at once, and one
 * after it checks deferred work. Purchases are staged by adding PurchaseRecord entries to the
 * retry executor's owned list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.bravimex.apps.apeappscore.MainActivity;
import com.facebook.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ads and consent, purchases and games: the page's calls on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsPurchasesGamesTest {
    /**
     * Both fields are null until start() runs, so every test calls start() first.
     */
    private MainActivity activity;
    private CoreWebViewBridge bridge;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getJavascriptInterface returns Object; the cast holds only while the activity registers
        // a CoreWebViewBridge under "Android".
        bridge = (CoreWebViewBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    /**
     * Tests often load about:blank just before a call, so if this still returns about:blank
     * afterwards, the call sent nothing to the page.
     */
    private String told() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ads start on a thread of their own and load on the main thread. */
    private void awaitAds() throws InterruptedException {
        // Loops until the Google interstitial, its activity field and the rewarded ad are all
        // ready. Each pass sleeps 10 ms of real time so the loading thread can post work, then
        // drains the main looper to run it.
        long end = SystemClock.uptimeMillis() + 10000;
        while (!(bridge.isInterstitialAvailable() && activity.admobInterstitial != null && bridge.isRewardedReady())) {
            assertTrue("ads loaded", SystemClock.uptimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Product and token are spliced in unescaped, so they must hold no quotes; purchase("pro",
     * "tok", false) yields {"productIds":["pro"],"purchaseToken":"tok","acknowledged":false}.
     */
    private static PurchaseRecord purchase(String product, String token, boolean acknowledged) throws Exception {
        return new PurchaseRecord("{\"productIds\":[\"" + product + "\"],\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":" + acknowledged + "}");
    }

    @Test
    public void bannerWaitsForConsentWhichIsAskedForOnce() {
        start();
        bridge.setWebAppHandlesNativeBanners();
        bridge.showBanner();
        // Nothing is added at once: the banner waits for the consent flow, which finishes only
        // when the looper is drained.
        assertEquals(0, activity.adHolder.getChildCount());
        idle();
        assertTrue(activity.consentFinalized);
        assertEquals(1, activity.adHolder.getChildCount());
        assertEquals("javascript:showBannerComplete();", told());
        // Asked twice, one banner.
        bridge.showBanner();
        assertEquals(1, activity.adHolder.getChildCount());
        bridge.removeBanner();
        assertEquals(0, activity.adHolder.getChildCount());
        assertEquals("javascript:removeBannerComplete();", told());
        // Once consent is final, ads are shown without asking again.
        bridge.showBanner();
        bridge.showInterstitial();
        idle();
        assertEquals(1, activity.adHolder.getChildCount());
        // Across two banners and an interstitial, consent was requested exactly once, since
        // consentFinalized stays set after the first answer.
        assertEquals(1, ConsentManager.getInstance(activity).requestTimes.get().size());
        // A later consent answer finalizes nothing.
        bridge.removeBanner();
        // With the banner removed, a further consent result for "banner" adds no view back.
        activity.initConsent("banner", false);
        idle();
        assertEquals(0, activity.adHolder.getChildCount());
    }

    @Test
    public void interstitialIsShownAndTheAudienceNetworkOneStandsInWhileTheNextLoads() throws Exception {
        start();
        awaitAds();
        // Resetting the URL first means the next told() reflects only this call's callback.
        activity.webView.loadUrl("about:blank");
        bridge.showInterstitialWithCallback();
        idle();
        assertEquals("javascript:showInterstitialComplete();", told());
        assertTrue(bridge.isInterstitialAvailable());
        activity.webView.loadUrl("about:blank");
        bridge.showInterstitial();
        assertEquals("javascript:showInterstitialComplete();", told());
        // Asked again at once, before the next Google ad has loaded: the Audience Network one is shown.
        InterstitialAd facebook = activity.interstitialAd;
        activity.webView.loadUrl("about:blank");
        bridge.showInterstitial();
        assertEquals("javascript:showInterstitialComplete();", told());
        // After the InterstitialAd shown in place of the unloaded one, the field holds a new
        // instance that is already loaded for the next request.
        assertNotSame(facebook, activity.interstitialAd);
        assertTrue(activity.interstitialAd.isAdLoaded());
    }

    @Test
    public void rewardedVideoReportsTheRewardAndOneAskedForWhileLoadingIsShownOnceLoaded() throws Exception {
        start();
        awaitAds();
        // Told only once the web app says it handles rewards.
        activity.webView.loadUrl("about:blank");
        bridge.showRewardedVideo();
        // Until setWebAppHandlesNativeRewards is called, the reward is not reported to the page.
        assertEquals("about:blank", told());
        idle();
        bridge.setWebAppHandlesNativeRewards();
        bridge.showRewardedVideo();
        assertEquals("javascript:showRewardedVideoComplete(true);", told());
        // The ad just shown is used up, so none is ready until the next one loads.
        assertFalse(bridge.isRewardedReady());
        activity.webView.loadUrl("about:blank");
        bridge.showRewardedVideo();
        assertEquals("about:blank", told());
        idle();
        // A request made while loading is held, then shown and reported with true once idle() lets
        // the new ad load, leaving one ready again.
        assertEquals("javascript:showRewardedVideoComplete(true);", told());
        assertTrue(bridge.isRewardedReady());
    }

    @Test
    public void anUnpaidPurchaseGrantsNothing() {
        start();
        bridge.purchaseSKU("pro", false);
        // With nothing in the owned list, the failure callback is called with code 1 and no extra
        // parameters are recorded.
        assertEquals("javascript:purchaseSKUFailed('pro', 1);", told());
        assertTrue(activity.extraParams.isEmpty());
        bridge.checkSKU("pro");
        idle();
        assertEquals("javascript:checkSKUComplete('pro', false);", told());
    }

    @Test
    public void aPaidPurchaseIsAcknowledgedOrConsumedOnceAndReportedToThePage() throws Exception {
        start();
        RetryExecutor store = activity.retryExecutor;
        store.owned.add(purchase("pro", "tok", false));
        bridge.checkSKU("pro");
        idle();
        assertEquals("javascript:checkSKUComplete('pro', true);", told());
        bridge.purchaseSKU("pro", false);
        assertEquals("javascript:purchaseSKUComplete('pro', 'tok');", told());
        // The acknowledgement is written back into the stored record's JSON, which is why the next
        // request finds it acknowledged.
        assertTrue(store.owned.get(0).json.getBoolean("acknowledged"));
        // Already acknowledged: left alone, even when asked for as consumable.
        activity.webView.loadUrl("about:blank");
        // An already acknowledged purchase asked for again as consumable sends no callback and
        // stays in the owned list.
        bridge.purchaseSKU("pro", true);
        assertEquals("about:blank", told());
        assertEquals(1, store.owned.size());

        store.owned.add(purchase("coins", "tok2", false));
        bridge.purchaseSKU("coins", true);
        assertEquals("javascript:purchaseSKUComplete('coins', 'tok2');", told());
        // The unacknowledged consumable is reported and then removed, so the list drops from two
        // entries back to one.
        assertEquals(1, store.owned.size());
    }

    @Test
    public void aPurchaseWithoutARequestIsAcknowledgedForItsLastProduct() throws Exception {
        start();
        RetryExecutor store = activity.retryExecutor;
        PurchaseRecord bundle = new PurchaseRecord(
                "{\"productIds\":[\"a\",\"b\"],\"purchaseToken\":\"t\",\"acknowledged\":false}");
        store.owned.add(bundle);
        // With a null request, the callback names the last product id of the bundle, "b", not the
        // first.
        activity.handlePurchase(bundle, null);
        assertEquals("javascript:purchaseSKUComplete('b', 't');", told());
        assertTrue(bundle.json.getBoolean("acknowledged"));
        // One with no "acknowledged" field counts as acknowledged.
        activity.webView.loadUrl("about:blank");
        // A record whose JSON lacks "acknowledged" counts as acknowledged, so nothing is reported.
        activity.handlePurchase(new PurchaseRecord("{\"productIds\":[\"c\"],\"purchaseToken\":\"u\"}"), null);
        assertEquals("about:blank", told());
    }

    @Test
    public void gamesSignInAtStartAchievementsAndLeaderboard() {
        start();
        idle();
        // Sign-in runs on its own at start and completes during idle(), after which a player id is
        // available.
        assertNotNull(bridge.getPlayGamesId());
        bridge.unlockAchievement("first", 0, false);
        bridge.unlockAchievement("steps", 2, true);
        // Incremental steps add up, so "steps" reaches 2 + 3 = 5; the plain unlock of "first" is
        // recorded as 1.
        bridge.unlockAchievement("steps", 3, true);
        bridge.showAchievements();
        idle();
        // The achievements screen carries one int extra per achievement id, holding its recorded
        // count.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamesClientBuilder.SHOW_ACHIEVEMENTS, screen.getAction());
        assertEquals(1, screen.getIntExtra("first", 0));
        assertEquals(5, screen.getIntExtra("steps", 0));
        bridge.submitHighScore("best", 42);
        bridge.showLeaderboard("best");
        idle();
        screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamesClientBuilder.SHOW_LEADERBOARD, screen.getAction());
        assertEquals("best", screen.getStringExtra("leaderboardId"));
        assertEquals(42L, screen.getLongExtra("score", 0));
    }
}
