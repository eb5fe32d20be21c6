/*
 * Drives the bridge that MainActivity's web view exposes as "Android" through Robolectric, calling
 * it the way page script would. Each test starts an activity, with or without a launch uri, and
 * fetches its bridge. It then checks files on disk and the last javascript: url loaded, which is
 * how the bridge answers the page. A small documents-contract provider under "test.docs", rooted
 * in the app's external cache folder, stands for the other app whose files the pickers hand back.
 * The http helper talks to the local file server over loopback.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import androidx.documentfile.provider.DocumentFile;

import com.bravimex.apps.apeappscore.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bridge's file calls as the page makes them (sandbox files, device paths, pickers, tree folders,
 * the launch file, the local file server), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WebFilesTest {
    /** Another app's documents, by the documents contract; a document's id is its path below base. */
    public static class Docs extends ContentProvider {
        /**
         * Root folder for every document id. It is set in registerDocs before each test, so an id
         * such as "r/a.txt" maps to a file below it.
         */
        static File base;
        @Override public boolean onCreate() { return true; }
        /**
         * Serves both a single-document query and a children query. When the last segment is
         * "children", it emits one row per entry of the folder, each with id "parent/name".
         * Otherwise the lone null entry makes one row for the document itself. Example: a children
         * query on "r" holding a.txt yields id "r/a.txt", name "a.txt", type text/plain.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            String id = DocumentsContract.getDocumentId(uri);
            // With no projection only the display name is returned, because MatrixCursor's add by
            // column name skips columns the cursor lacks.
            MatrixCursor c = new MatrixCursor(p != null ? p : new String[]{Document.COLUMN_DISPLAY_NAME});
            for (String name : uri.getLastPathSegment().equals("children") ? file(id).list() : new String[]{null}) {
                String child = name == null ? id : id + "/" + name;
                c.newRow().add(Document.COLUMN_DOCUMENT_ID, child).add(Document.COLUMN_DISPLAY_NAME, file(child).getName())
                        .add(Document.COLUMN_MIME_TYPE, file(child).isDirectory() ? Document.MIME_TYPE_DIR : "text/plain");
            }
            return c;
        }
        /**
         * Handles what the documents contract sends through ContentResolver.call. Delete removes
         * the document's file or whole folder tree. Any other method creates a child named by the
         * display name: a folder when the mime type is the directory type, otherwise an empty
         * file.
         */
        @Override public Bundle call(String method, String arg, Bundle in) {
            Uri uri = in.getParcelable(DocumentsContract.EXTRA_URI);
            String id = DocumentsContract.getDocumentId(uri), child = id + "/" + in.getString(Document.COLUMN_DISPLAY_NAME);
            if (method.equals("android:deleteDocument")) WebAppController.deleteRecursive(file(id));
            else if (Document.MIME_TYPE_DIR.equals(in.getString(Document.COLUMN_MIME_TYPE))) file(child).mkdir();
            else write(file(child), "");
            Bundle out = new Bundle();
            // The answer is built on the incoming tree uri with the child's id, so later calls on
            // the new document stay under the same tree.
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, child));
            return out;
        }
        /**
         * Opens the backing file directly, turning mode strings such as "r", "w" or "wt" into
         * flags with parseMode.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * These give fixed empty answers; document work here goes through query, call and
         * openFile.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /**
     * Must run before each test. It sets base, makes folder "r", which is the tree root and the
     * parent of picked files, then registers the provider under the authority that doc and tree
     * build uris for.
     */
    @Before public void registerDocs() {
        Docs.base = RuntimeEnvironment.getApplication().getExternalCacheDir();
        file("r").mkdir();
        Robolectric.setupContentProvider(Docs.class, "test.docs");
    }

    /**
     * Runs the activity through setup with the launch uri as the intent's data; null means there
     * is no launch file.
     */
    static MainActivity start(Uri launch) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent.setData(launch)).setup().get();
    }

    static CoreWebViewBridge bridge(MainActivity a) {
        // The bridge is the object registered on the web view as the javascript interface named
        // "Android".
        return (CoreWebViewBridge) shadowOf(a.webView).getJavascriptInterface("Android");
    }

    /**
     * The bridge replies by loading javascript: urls. Stripping the scheme leaves the script, e.g.
     * "saveFileBytesComplete(7);".
     */
    static String page(MainActivity a) { return shadowOf(a.webView).getLastLoadedUrl().replace("javascript:", ""); }

    /** The picker the page opened answers with the uri; returns what it was asked. */
    static Intent pick(MainActivity a, Uri uri) {
        // Takes the intent the page's call started for a result and answers it with RESULT_OK and
        // the uri as data, as a system picker would.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        return asked;
    }

    /**
     * A single-document uri, the kind a file picker returns.
     */
    static Uri doc(String id) { return DocumentsContract.buildDocumentUri("test.docs", id); }

    /**
     * A tree uri rooted at "r", the kind the folder picker returns.
     */
    static Uri tree() { return DocumentsContract.buildTreeDocumentUri("test.docs", "r"); }

    static File file(String id) { return new File(Docs.base, id); }

    static String read(File f) throws IOException { return new String(Files.readAllBytes(f.toPath())); }

    static void write(File f, String text) {
        // Wraps the IOException so the provider's call method, which declares no checked
        // exceptions, can use this helper.
        try { Files.write(f.toPath(), text.getBytes()); } catch (IOException ex) { throw new UncheckedIOException(ex); }
    }

    static int freePort() throws IOException {
        // Binding port 0 makes the system choose a free port; the socket is closed so the file
        // server can take that port.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** GET, or POST one named file as a form: the body, or the status if not 200. */
    static String http(String url, String name, String body) throws IOException {
        // Using the numeric loopback address sends the request straight to IPv4 loopback.
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace("localhost", "127.0.0.1")).openConnection();
        if (name != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B0");
            // Builds one multipart part by hand: field "file" with the given filename, boundary
            // B0, closed by "--B0--".
            c.getOutputStream().write(("--B0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: text/plain\r\n\r\n" + body + "\r\n--B0--\r\n").getBytes());
        }
        // A non-200 status comes back as text, so a 404 compares as the string "404".
        return c.getResponseCode() != 200 ? "" + c.getResponseCode() : new String(c.getInputStream().readAllBytes());
    }

    @Test public void sandboxFiles() throws Exception {
        MainActivity a = start(null);
        CoreWebViewBridge b = bridge(a);
        b.saveFile("notes.txt", "milk");
        b.saveFileBytes("raw.bin", new byte[]{1});
        b.saveFileBytesWithCallbackid("two.bin", new byte[]{3}, 7, "onTwoSaved");
        assertEquals("saveFileBytesComplete(7);", page(a));
        // Text reads end in a newline, so "milk" and the single byte 3 read back as "milk\n\3\n".
        assertEquals("milk\n\3\n", b.openFile("notes.txt") + b.openFile("two.bin"));
        b.deleteFile("raw.bin");
        String list = b.openListing();
        // The listing holds quoted names; raw.bin has gone after the delete.
        assertTrue(list, list.contains("\"notes.txt\"") && list.contains("\"two.bin\"") && !list.contains("raw"));
        // An empty name saves nothing, and the page still hears back.
        b.saveFileBytesWithCallbackid(" ", new byte[]{4}, 8, null);
        assertEquals("saveFileBytesComplete(8);", page(a));
    }

    @Test public void sandboxNamesThatLeadOutsideTheFilesFolderAreRefused() throws Exception {
        CoreWebViewBridge b = bridge(start(null));
        // A neighbour whose name starts with the folder's is outside too.
        File neighbour = new File(b.core.filesDir.getPath() + "2/x.txt");
        // Climbs out with ".." into the sibling folder. For example, a files folder named "files"
        // gives "../files2/x.txt".
        String outside = "../" + b.core.filesDir.getName() + "2/x.txt";
        neighbour.getParentFile().mkdirs();
        write(neighbour, "secret");
        b.saveFile(outside, "over");
        b.saveFileBytes(outside, new byte[]{1});
        b.deleteFile(outside);
        assertNull(b.openFile(outside));
        // Neither save nor the delete touched the neighbour, and the open returned null.
        assertEquals("secret", read(neighbour));
    }

    @Test public void devicePaths() throws Exception {
        CoreWebViewBridge b = bridge(start(null));
        String dir = file("r").getPath();
        // The folder name carries a trailing space, yet the file below is written into "sub".
        b.createFolderAtPath(dir + "/sub ");
        b.writeStringToFile(dir + "/sub/a.txt", "alpha");
        // "AAEC" is base64 for the bytes 0, 1, 2, and readFileFromPath returns the same base64
        // text.
        b.writeBase64ToFile(dir + "/b.bin", "AAEC");
        b.copyFile(dir + "/sub/a.txt", dir + "/c.txt");
        // The entries sub, b.bin and c.txt make three.
        assertEquals(3, new JSONArray(b.getDirectoryListing(dir)).length());
        // c.txt is a copy of "alpha", so its size is 5 bytes.
        assertEquals(5, new JSONObject(b.getFileInfoFromPath(dir + "/c.txt")).getInt("size"));
        assertEquals("AAEC", b.readFileFromPath(dir + "/b.bin"));
        b.recursiveDelete(dir + "/sub");
        assertFalse(new File(dir, "sub").exists() || b.getPathFreeSpace(dir) <= 0);
        assertEquals(1, new JSONArray(b.getRootFileDirs()).length());
        // A missing source copies nothing and reads as nothing.
        b.copyFile(dir + "/missing.txt", dir + "/d.txt");
        assertFalse(new File(dir, "d.txt").exists());
        assertNull(b.readFileFromPath(dir + "/missing.txt"));
        assertFalse(new JSONObject(b.getFileInfoFromPath(dir + "/missing.txt")).getBoolean("exists"));
    }

    @Test public void importAndExportThroughThePickers() throws Exception {
        MainActivity a = start(null);
        CoreWebViewBridge b = bridge(a);
        write(file("r/a.txt"), "alpha");
        write(file("r/b.bin"), "\1\2");
        // The second argument, false, asks for a file rather than a folder; the answer names
        // holder id 1.
        b.importFile("text/plain", false);
        pick(a, doc("r/a.txt"));
        assertEquals("importFileComplete(1, false);", page(a));
        b.importFile("*/*", false);
        pick(a, doc("r/b.bin"));
        // Holder ids count up per pick: a.txt is 1 and b.bin is 2. The binary read is base64, so
        // bytes 1 and 2 give "AQI=".
        assertEquals("b.bin alpha\n AQI=", b.getImportName(2) + " " + b.getImportContent(1) + " " + b.getImportContentBinary(2));
        b.saveImportFileData("beta", 1);
        assertEquals("saveImportFileDataComplete(1, true);", page(a));
        b.saveImportFileDataBytes(new byte[]{9}, 2);
        assertEquals("saveImportFileDataBytesComplete(2, true);", page(a));
        // Saves replace the whole content. Byte 9 is a tab, so b.bin reads back as "\t".
        assertEquals("beta \t", read(file("r/a.txt")) + " " + read(file("r/b.bin")));
        b.exportFile("out.txt", "gamma");
        pick(a, doc("r/out.txt"));
        // The export is written once the picker answers. Its id 3 continues the numbering used by
        // the imports.
        assertEquals("exportFileComplete(3, 'out.txt');", page(a));
        b.onTextExport("t", "delta", "text/plain");
        pick(a, doc("r/t.txt"));
        // The data url's payload "QUI=" decodes to "AB", which ends up in p.png.
        b.onBlobExport("p", "data:image/png;base64,QUI=", "image/png");
        pick(a, doc("r/p.png"));
        assertEquals("gamma delta AB", read(file("r/out.txt")) + " " + read(file("r/t.txt")) + " " + read(file("r/p.png")));
        // An unknown holder id is refused, and the page is told so.
        assertNull(b.getImportName(9));
        b.saveImportFileData("x", 9);
        assertEquals("saveImportFileDataComplete(9, false);", page(a));
        b.saveImportFileDataBytes(new byte[]{1}, 9);
        assertEquals("saveImportFileDataBytesComplete(9, false);", page(a));
        // A write that fails is told as failed, and an export that could not be written is not told at all.
        file("r/a.txt").delete();
        // With a folder in its place, writes to holder 1 fail.
        file("r/a.txt").mkdir();
        b.saveImportFileData("x", 1);
        assertEquals("saveImportFileDataComplete(1, false);", page(a));
        b.exportFile("a.txt", "x");
        pick(a, doc("r/a.txt"));
        // The page still shows the previous reply, so the failed export sent nothing.
        assertEquals("saveImportFileDataComplete(1, false);", page(a));
    }

    @Test public void folderAccessThroughTheTreePicker() throws Exception {
        MainActivity a = start(null);
        CoreWebViewBridge b = bridge(a);
        write(file("r/a.txt"), "alpha");
        file("r/sub").mkdir();
        b.pickDirectory();
        // The folder picker's answer ends in true, where a picked file ends in false.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick(a, tree()).getAction());
        assertEquals("importFileComplete(1, true);", page(a));
        String list = b.getDirectoryFiles(1);
        // Each entry carries its name and an isDirectory flag drawn from the provider's mime
        // types.
        assertTrue(list, list.contains("\"a.txt\",\"isDirectory\":false") && list.contains("\"sub\",\"isDirectory\":true"));
        // The third argument creates the missing file. The reply's "id" is a new holder that the
        // write calls take.
        int id = new JSONObject(b.getDirectoryFile(1, "sub/new.txt", true, false)).getInt("id");
        assertTrue(b.writeDirectoryFileContent(id, "hello"));
        assertEquals("hello", read(file("r/sub/new.txt")));
        assertTrue(b.writeDirectoryFileBytes(new byte[]{65}, id));
        // The byte write replaced "hello" rather than appending to it.
        assertEquals("A", read(file("r/sub/new.txt")));
        assertTrue(b.doesDirectoryFileExist(1, "sub") && b.doesDirectoryFileExist(1, "sub/new.txt"));
        assertTrue(b.deleteDirectoryFile(1, "a.txt"));
        assertFalse(file("r/a.txt").exists());
        b.saveFolderReference("docs", 1);
        // The reference outlives its activity: a fresh activity restores it by name and gets
        // folder "r".
        assertEquals("r", new JSONObject(bridge(start(null)).restoreFolderReference("docs")).getString("name"));
        // A name that leads outside the folder, and an unknown holder, are refused.
        assertNull(b.getDirectoryFile(1, "../x.txt", true, false));
        assertFalse(b.writeDirectoryFileContent(99, "x"));
        assertNull(b.restoreFolderReference("other"));
    }

    @Test public void folderPathsAreCreatedSegmentBySegmentAndOddSegmentsRefused() {
        MainActivity a = start(null);
        CoreWebViewBridge b = bridge(a);
        b.pickDirectory();
        pick(a, tree());
        // A leading slash is dropped and a backslash splits segments, so the file lands at
        // r/x/y/z.txt with its folders made.
        assertNotNull(b.getDirectoryFile(1, "/x\\y/z.txt", true, false));
        assertTrue(file("r/x/y/z.txt").isFile());
        // Refused: an empty segment, ".", "..", a blank name, and a path running through a file.
        for (String path : new String[]{"x//z.txt", "x/./z.txt", "x/y/../z.txt", " ", "x/y/z.txt/w"}) {
            assertNull(path, b.getDirectoryFile(1, path, true, false));
        }
        // Without the third argument nothing is created, so a missing name gives null.
        assertNull(b.getDirectoryFile(1, "q.txt", false, false));
        // The fourth argument asks for a folder: "x/y" is a folder and is found only when that
        // argument is true.
        assertNull(b.getDirectoryFile(1, "x/y", false, false));
        assertNotNull(b.getDirectoryFile(1, "x/y", false, true));
        // None of the refused paths left anything behind in r.
        assertArrayEquals(new String[]{"x"}, file("r").list());
        // A picked file is no folder to look into.
        b.importFile("*/*", false);
        pick(a, doc("r/x/y/z.txt"));
        // Holder 2 is a single picked file.
        assertNull(b.getDirectoryFile(2, "z.txt", true, false));
    }

    @Test public void documentsNoProviderNamesTakeTheirUriNameElseUntitledAndKeepTheirId() throws Exception {
        WebAppController core = bridge(start(null)).core;
        // No provider answers this authority, so the name comes from the uri's last segment.
        DocumentFile report = DocumentFile.fromSingleUri(core.activity, Uri.parse("content://nobody/f/report.pdf"));
        JSONObject first = core.describeDocument(report, false);
        assertEquals("report.pdf", first.getString("name"));
        // Describing the same document again gives back the same id.
        assertEquals(first.getInt("id"), core.describeDocument(report, false).getInt("id"));
        DocumentFile blank = DocumentFile.fromSingleUri(core.activity, Uri.parse("content://nobody/"));
        // A uri with no last segment is named "Untitled".
        assertEquals("Untitled", core.describeDocument(blank, false).getString("name"));
    }

    @Test public void theLaunchFile() throws Exception {
        File launched = file("list.txt");
        write(launched, "milk");
        CoreWebViewBridge b = bridge(start(Uri.fromFile(launched)));
        // The port is set before the launch file is served, and the server is stopped at the end.
        b.setFileServerPort(freePort());
        assertTrue(b.doesLaunchFileExist());
        assertEquals("list.txt", b.getLaunchFileName());
        // Like sandbox reads, the text read ends in a newline.
        assertEquals("milk\n", b.openLaunchFile());
        b.saveLaunchFile("eggs");
        assertEquals("eggs", read(launched));
        // "ZWdncw==" is the base64 of "eggs", the content just saved.
        assertEquals("ZWdncw==", b.openLaunchFileBinary());
        assertEquals("eggs", http(b.serveLaunchFile(), null, null));
        b.core.fileServer.stop();
        // No launch file: nothing to open, save or serve.
        b = bridge(start(null));
        assertFalse(b.doesLaunchFileExist());
        b.saveLaunchFile("x");
        // With no launch file, open gives an empty string and serve gives null.
        assertEquals("", b.openLaunchFile());
        assertNull(b.serveLaunchFile());
    }

    @Test public void theLocalFileServer() throws Exception {
        File launched = file("list.txt");
        MainActivity a = start(Uri.fromFile(launched));
        CoreWebViewBridge b = bridge(a);
        int port = freePort();
        b.setFileServerPort(port);
        String endpoint = b.getUploadFileEndpoint(), get = "http://localhost:" + port + "/getfile?fileId=";
        // Each upload answers with the id of its file in the cache folder.
        String one = http(endpoint, "one.txt", "first"), two = http(endpoint, "two.txt", "second");
        assertEquals("second", http(get + two, null, null));
        b.getLaunchFileName();
        b.writeImportFileFromUpload(-999, one);
        // Holder id -999 writes the upload to the launch file, as the content check below shows.
        assertEquals("writeImportFileFromUploadComplete(-999, true);", page(a));
        assertEquals("first", read(launched));
        // A cache name that leads outside the cache folder is refused.
        b.writeImportFileFromUpload(-999, "../" + two);
        assertEquals("writeImportFileFromUploadComplete(-999, false);", page(a));
        // Only the second upload remains: the first left the cache when it was written to the
        // launch file, and the refused name moved nothing.
        assertArrayEquals(new String[]{two}, b.core.cacheDir.list());
        b.clearCacheStorage();
        assertArrayEquals(new String[0], b.core.cacheDir.list());
        // A missing file, or a name outside the cache, is not found.
        write(new File(b.core.filesDir, "p.txt"), "secret");
        // "%2F" encodes a slash, so the second request asks for "../p.txt". Both the cleared file
        // and the outside name give 404.
        assertEquals("404 404", http(get + two, null, null) + " " + http(get + "..%2Fp.txt", null, null));
        b.core.fileServer.stop();
    }
}
