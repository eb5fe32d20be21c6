/*
 * Calls the bridge object of a set-up MainActivity as the page would, then checks what reaches
 * Android. That covers started intents, bytes written through the content resolver, pinned
 * shortcuts, speech, vibration, torch state, window and orientation settings, package and usage
 * queries, zip files and log output. JUnit makes a new instance for each test, so the field
 * initialisers give every test its own activity, bridge and activity shadow. Started intents are
 * taken in order from that shadow, and started() unwraps chooser intents so assertions see the
 * inner intent. Tree is a small documents provider over real files, used to test opening a file
 * through a persisted tree grant.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Base64;

import androidx.core.view.WindowInsetsControllerCompat;

import com.bravimex.apps.apeappscore.MainActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** Sharing and other apps, speech, device, app management, zip, the rate window and print, as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeAppsDeviceTest {
    /**
     * Base64 image text used in three ways: as the body of a data: URL, decoded as file contents,
     * and decoded as the expected saved bytes.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final CoreWebViewBridge bridge = (CoreWebViewBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    final ShadowActivity screen = shadowOf(activity);

    /** A document tree of the file system: document ids are paths. */
    public static class Tree extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            File doc = new File(path.get(3));
            MatrixCursor cursor = new MatrixCursor(columns);
            // A fifth segment marks a children query and lists the directory; otherwise the one
            // row describes the document itself.
            for (File file : path.size() > 4 ? doc.listFiles() : new File[]{doc}) {
                // Only the first requested column is filled: the file name for _display_name, and
                // the full path, which is also the document id, for any other column.
                cursor.addRow(new Object[]{columns[0].equals("_display_name") ? file.getName() : file.getPath()});
            }
            return cursor;
        }
        /**
         * Type lookups and all writes return nothing; only query serves data.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Takes the next started intent from the shadow's queue, so each call consumes one. A chooser
     * is replaced by the intent it wraps.
     */
    Intent started() {
        Intent intent = screen.getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /**
     * Parent directories are created first, so names such as "sub/b.txt" work in an empty
     * directory.
     */
    File file(File dir, String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Registers a package labelled "Notes" with a single activity, <pkg>.Main, which answers the
     * given filter and so resolves for intents that match it.
     */
    void install(String pkg, IntentFilter filter) {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = "Notes";
        info.applicationInfo.sourceDir = "/data/app/base.apk";
        packages.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, filter);
    }

    /**
     * The launcher filter makes the package appear in launcher queries, which launchSpecificApp
     * and getInstalledApps depend on.
     */
    void installNotes() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        install("com.example.notes", launcher);
    }

    @Test
    public void sharingAndOtherApps() throws Exception {
        bridge.shareText("hello");
        assertEquals("hello", started().getStringExtra(Intent.EXTRA_TEXT));
        File doc = file(activity.getCacheDir(), "a b.pdf", new byte[]{1});
        // Expected FileProvider URI for the cache file; the space in the name is percent-encoded
        // as %20.
        String provided = "content://com.bravimex.camera.docscan.fileProvider/cache/a%20b.pdf";
        bridge.shareFileFromPath(doc.getPath());
        assertEquals(provided, started().getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Saved to the gallery; shared only when asked (with the text).
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The first MediaStore insert receives this URI, so the saved bytes land in the buffer.
        // Saving happens off the main thread, so the loop polls for up to 9 s of real time.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved);
        bridge.saveScreenFromData("data:image/png;base64," + PNG, false);
        for (long end = System.currentTimeMillis() + 9000; saved.size() == 0 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        assertArrayEquals(Base64.decode(PNG, 0), saved.toByteArray());
        // With the share flag false, saving starts no activity.
        assertNull(screen.getNextStartedActivity());
        bridge.shareImageWithText("data:image/png;base64," + PNG, "look");
        Intent share = started();
        assertEquals("look", share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing saves the image again, so the stream points at the next media URI, with id 2.
        assertEquals("content://media/external/images/media/2", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        bridge.launchFileExternal(doc.getPath());
        Intent view = started();
        assertEquals(provided, view.getDataString());
        // The MIME type is taken from the .pdf extension.
        assertEquals("application/pdf", view.getType());
        bridge.launchCustomTab("https://example.com/x");
        assertEquals("https://example.com/x", started().getDataString());

        installNotes();
        bridge.launchSpecificApp("com.example.notes", "open:7", "cb1");
        // launchSpecificApp starts for a result, and the "open:7" argument travels as the
        // wac_shortcut_intent extra.
        ShadowActivity.IntentForResult launch = screen.getNextStartedActivityForResult();
        assertEquals("open:7", launch.intent.getStringExtra("wac_shortcut_intent"));
        screen.receiveResult(launch.intent, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT, "it's done"));
        // The callback gets the id, the result code -1 (RESULT_OK) and the returned text, with the
        // apostrophe escaped as \' so it stays inside the JavaScript string literal.
        assertEquals("javascript:launchSpecificAppResult('cb1', -1, 'it\\'s done');", shadowOf(activity.webView).getLastLoadedUrl());

        // Picasso loads the third argument and delivers every 200 ms.
        Robolectric.setupContentProvider(PicassoProvider.class);
        File icon = file(activity.getCacheDir(), "icon.png", Base64.decode(PNG, 0));
        bridge.createShortcut("Notes", "open:notes", Uri.fromFile(icon).toString());
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        for (long end = System.currentTimeMillis() + 9000; shortcuts.getPinnedShortcuts().isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Notes", pinned.getShortLabel());
        assertEquals("open:notes", pinned.getIntent().getStringExtra("wac_shortcut_intent"));
    }

    @Test
    public void launchFileExternalThroughATreeGrantSkipsAMissingFile() throws Exception {
        Robolectric.setupContentProvider(Tree.class, "test.tree");
        // A preference keyed "tree-uri-for-" plus the storage root links that root to the granted
        // tree. commit() writes it before the bridge reads it.
        String root = WebAppController.storageRoot(activity, activity.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)[0]);
        File doc = file(new File(root), "docs/a.pdf", new byte[]{1});
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.tree", root);
        activity.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("tree-uri-for-" + root, tree.toString()).commit();
        bridge.launchFileExternal(doc.getPath());
        // The file is opened through the tree as a document URI whose id is its path, matching
        // Tree's scheme, not through FileProvider.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, doc.getPath()), started().getData());
        bridge.launchFileExternal(new File(root, "gone.pdf").getPath());
        // A path with no file behind it starts nothing.
        assertNull(screen.getNextStartedActivity());
    }

    @Test
    public void speech() throws Exception {
        Voice low = new Voice("en-low", Locale.UK, 100, 100, false, null);
        ShadowTextToSpeech.addVoice(low);
        // Called before the engine reports ready.
        bridge.doTTS("one");
        ShadowTextToSpeech tts = shadowOf(activity.webHost.tts);
        // Spoken again once the engine is ready.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        bridge.doTTSWithVoice("two", "en-low");
        assertEquals(low, tts.getCurrentVoice());
        assertEquals(Arrays.asList("one", "one", "two"), tts.getSpokenTextList());
        // Voices are listed as JSON with the name, the locale in Locale.toString form (en_GB) and
        // a default flag.
        assertEquals("[{\"name\":\"en-low\",\"locale\":\"en_GB\",\"default\":false}]", bridge.getTTSVoices());
        bridge.stopTTS();
        assertTrue(tts.isStopped());
    }

    @Test
    public void deviceInformationAndControls() throws Exception {
        bridge.vibratePhone(300);
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        bridge.stopVibration();
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isCancelled());

        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        CameraManager cameras = activity.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        assertTrue(bridge.isFlashSupported());
        bridge.toggleFlash();
        // Turning the torch on sets torch mode on camera "0", the only camera added; the second
        // toggle turns both the bridge flag and the torch off.
        assertTrue(bridge.isFlashOn() && shadowOf(cameras).getTorchMode("0"));
        bridge.toggleFlash();
        assertFalse(bridge.isFlashOn() || shadowOf(cameras).getTorchMode("0"));

        assertTrue(new JSONObject(bridge.getRAMStats()).getLong("total") > 0);
        bridge.lockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        bridge.unlockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView());
        bridge.setFullscreen(true);
        // Full screen lets hidden system bars reappear briefly by swipe.
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
        bridge.setStatusBar("#ffffff");
        // A white status bar colour switches to light appearance (dark icons); black switches it
        // back.
        assertTrue(bars.isAppearanceLightStatusBars());
        bridge.setStatusBar("#000000");
        assertFalse(bars.isAppearanceLightStatusBars());
        // Insets come back as four comma-separated numbers, all zero in this window.
        assertEquals("0,0,0,0", bridge.getInsets());

        bridge.quitApplication("bye");
        assertTrue(activity.isFinishing());
        // Quitting finishes the activity and returns the message as the EXTRA_TEXT of its result
        // intent.
        assertEquals("bye", screen.getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void appManagement() throws Exception {
        installNotes();
        assertTrue(bridge.getInstalledApps().contains("{\"name\":\"Notes\",\"package\":\"com.example.notes\"}"));
        assertTrue(bridge.isPackageInstalled("com.example.notes"));
        // The icon JSON holds the image as a PNG data URL under "base".
        assertTrue(new JSONObject(bridge.getAppIcon("com.example.notes")).getString("base").startsWith("data:image/png;base64,"));
        bridge.uninstallApplication("com.example.notes");
        // Peeking checks the action without consuming the intent; started() then takes the same
        // intent to check its package: URI.
        assertEquals(Intent.ACTION_DELETE, screen.peekNextStartedActivity().getAction());
        assertEquals("package:com.example.notes", started().getDataString());
        bridge.showPackageSystemSettings("com.example.notes");
        assertEquals("package:com.example.notes", started().getDataString());
        bridge.launchUsagePermissionSettings();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", started().getAction());
        bridge.launchWallpaperSettings();
        assertEquals(Intent.ACTION_SET_WALLPAPER, started().getAction());
        bridge.killTask("com.example.notes");
        // killTask is checked through the package that the ActivityManager shadow records as
        // killed in the background.
        assertEquals("com.example.notes", shadowOf(activity.getSystemService(ActivityManager.class)).getBackgroundPackage());

        long now = System.currentTimeMillis();
        shadowOf(activity.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName("com.example.notes").setFirstTimeStamp(now - 9).setLastTimeStamp(now).setLastTimeUsed(now - 1).build());
        JSONObject used = new JSONArray(bridge.getAppUsageStats()).getJSONObject(0);
        assertEquals("Notes", used.getString("name"));
        // The usage entry takes its name from the installed label and its lastUsed value from
        // lastTimeUsed (now - 1), not from the last time stamp.
        assertEquals(now - 1, used.getLong("lastUsed"));

        bridge.registerForAppChanges();
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        // After registration, a package broadcast reaches the page as appChanged with the action
        // and the package taken from the data URI.
        assertEquals("javascript:appChanged('android.intent.action.PACKAGE_REMOVED', 'com.example.notes');", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void zipFolderThenUnzipFileGivesTheSameFilesBack() throws Exception {
        File docs = new File(activity.getCacheDir(), "docs");
        file(docs, "a.txt", "alpha".getBytes());
        file(docs, "sub/b.txt", "beta".getBytes());
        File zip = new File(activity.getCacheDir(), "docs.zip");
        bridge.zipFolder(docs.getPath(), zip.getPath());
        File out = new File(activity.getCacheDir(), "out");
        bridge.unzipFile(zip.getPath(), out.getPath());
        assertEquals("alpha", new String(Files.readAllBytes(new File(out, "docs/a.txt").toPath())));
        // Entries keep the zipped folder's own name as a prefix, so files come back under
        // out/docs/ rather than directly in out/.
        assertEquals("beta", new String(Files.readAllBytes(new File(out, "docs/sub/b.txt").toPath())));
    }

    @Test
    public void rateWindowAndPrint() {
        String page = "details?id=com.bravimex.camera.docscan";
        bridge.presentGplayRateWindow();
        // By default the rate window opens the store app through the market: scheme.
        assertEquals("market://" + page, started().getDataString());
        // No store app: the web store.
        shadowOf(activity.getApplication()).checkActivities(true);
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        install("com.example.browser", browser);
        bridge.presentGplayRateWindow();
        assertEquals("https://play.google.com/store/apps/" + page, started().getDataString());
        // Robolectric has no print service: PrintManager says so.
        bridge.printCalled();
        // Printing is checked through the message PrintManager logs when the print feature is
        // absent.
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").get(0).msg);
    }

    @Test
    public void unsupportedFlashAndAnUnknownPackageStartNothing() {
        // The flash feature is declared but no camera is added, so flash stays unsupported and
        // setFlash(true) leaves it off.
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        bridge.setFlash(true);
        assertFalse(bridge.isFlashOn() || bridge.isFlashSupported());
        assertFalse(bridge.isPackageInstalled("com.example.none"));
        // An unknown package gives an empty JSON object for its icon, and launching it starts no
        // activity.
        assertEquals("{}", bridge.getAppIcon("com.example.none"));
        bridge.launchSpecificApp("com.example.none", "x", "cb");
        assertNull(screen.getNextStartedActivity());
    }
}
