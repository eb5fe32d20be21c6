package com.bravimex.apps.apeappscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.CoreWebViewBridge;

/** The shell starts, loads the packaged page with the bridge and hands the launch to the page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Another app's document, as a content:// uri. */
    public static class DocumentProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The display name carries a folder part, but the cached copy is expected to be named
            // only "list.txt".
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"notes/list.txt"});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                File file = File.createTempFile("doc", ".txt");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // There is no trailing newline here, yet openLaunchFile is expected to return
                    // "milk\neggs\n", so each line comes back ending in a newline.
                    out.write("milk\neggs".getBytes());
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception ex) {
                // openFile may only throw FileNotFoundException, so the IOException from the temp
                // file is wrapped.
                throw new IllegalStateException(ex);
            }
        }
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        // setup runs create, start and resume, so the page has been loaded by the time the test
        // reads it.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private static CoreWebViewBridge bridge(MainActivity activity) {
        // The bridge is read back from the shadow under its interface name, the name the page's
        // script uses.
        return (CoreWebViewBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    @Test
    public void startLoadsThePackagedPageAndHandsTheLaunchExtrasToIt() {
        MainActivity activity = start(intent().putExtra("launch_path", "folder/a.pdf")).get();
        assertEquals("file:///android_asset/packaged/index.html", shadowOf(activity.webView).getLastLoadedUrl());
        // The page's script reaches neither other local files nor other origins through its file origin.
        assertFalse(activity.webView.getSettings().getAllowFileAccessFromFileURLs() || activity.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals("launch_path=folder/a.pdf", bridge(activity).getLaunchParm());
        // A shortcut's value wins and is handed on as it is.
        activity = start(intent().putExtra("launch_path", "a").putExtra("wac_shortcut_intent", "open:b")).get();
        assertEquals("open:b", bridge(activity).getLaunchParm());
        activity = start(intent().setData(Uri.parse("https://example.com/page?x=1"))).get();
        assertEquals("https://example.com/page?x=1", bridge(activity).getLaunchURL());
        // A link is only the launch URL, no launch file.
        assertFalse(bridge(activity).doesLaunchFileExist());
    }

    @Test
    public void anOpenedDocumentIsCopiedToTheCacheAsTheLaunchFile() {
        // Registers the provider under the authority used in the uri below, so the content
        // resolver reaches it.
        Robolectric.setupContentProvider(DocumentProvider.class, "test.documents");
        MainActivity activity = start(intent().setData(Uri.parse("content://test.documents/7"))).get();
        CoreWebViewBridge bridge = bridge(activity);
        assertEquals(new File(activity.getCacheDir(), "list.txt"), activity.cachedFile);
        assertTrue(bridge.doesLaunchFileExist());
        assertEquals("list.txt", bridge.getLaunchFileName());
        assertEquals("milk\neggs\n", bridge.openLaunchFile());
    }

    @Test
    public void backGoesToThePageHandlerAndDestroyStopsTheFileServer() {
        ActivityController<MainActivity> controller = start(intent());
        MainActivity activity = controller.get();
        CoreWebViewBridge bridge = bridge(activity);
        bridge.setOnBackHandler("onBackKey");
        // Both the down and the up event are sent; the activity stays open because the page has
        // registered a back handler.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:onBackKey();", shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // getUploadFileEndpoint is the call the test makes to bring the file server up before
        // checking that it is alive.
        bridge.setFileServerPort(0);
        bridge.getUploadFileEndpoint();
        assertTrue(activity.webHost.fileServer.isAlive());
        // Runs pause, stop and destroy in order; the server must be stopped by the end of destroy.
        controller.pause().stop().destroy();
        assertFalse(activity.webHost.fileServer.isAlive());
    }
}
