/*
 * Holds the state and helpers behind a WebView-hosted web app. The constructor configures the
 * WebView, installs its chrome client, page client and a JavaScript bridge named "Android", and
 * registers five activity-result launchers that all report to FileChooserResultHandler, told apart
 * by a byte tag. Picked, imported or written documents are kept in the files list as PendingFile
 * entries, and the page refers to them by integer id; findFile looks an entry up, and
 * resolveDocument walks a relative path beneath a registered folder. prefs, cachedPackageManager
 * and cacheDir are filled on first use, and startFileServer creates cacheDir before serving from
 * it. The string-keyed SMB, TCP and fetch maps start empty, and the methods below do not read
 * them.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.webkit.WebViewAssetLoader;

import com.bravimex.apps.apeappscore.MainActivity;
import com.bravimex.camera.docscan.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebAppController {
    public final MainActivity activity;
    public final WebView webView;

    public Uri fileUri;
    /**
     * Port that startFileServer binds the LocalFileServer to.
     */
    public int port;


    public final HashMap<String, String> cachedValues;
    public final HashMap<String, String> cachedNames;
    public SharedPreferences prefs;
    /**
     * Filled lazily by packageManager().
     */
    public PackageManager cachedPackageManager;
    public final ExecutorService executor;
    public ByteArrayInputStream inputStream;
    public byte[] cachedBytes;
    /**
     * Read and cleared by requestServiceAction and cleared by stopStreaming; while it is true,
     * requestServiceAction sends an action to BaseService.
     */
    public boolean serviceRequested;
    /**
     * Stays null until ensureCacheDir runs; startFileServer calls ensureCacheDir when this is
     * still null.
     */
    public File cacheDir;
    public int nextFileId;
    public LocalFileServer fileServer;
    /**
     * Bytes that writeBytesTo copies into a chosen Uri; writeBytesTo leaves them in place after
     * writing.
     */
    public byte[] pendingBytes;
    /**
     * Registry of documents the page can address by id. It stays null until the first
     * registration, and importUri, describeDocument and writeBytesTo each create it if needed.
     */
    public ArrayList<PendingFile> files;
    public WebViewAssetLoader assetLoader;
    public boolean dirty;
    public boolean busy;

    public PackageChangeReceiver packageReceiver;
    public String lastPath;
    public boolean importing;
    public String label;

    public int permissionRequestCode;
    /**
     * WebView permission request that requestPermission grants in full once the Android permission
     * is already held.
     */
    public PermissionRequest pendingPermission;
    public ValueCallback fileCallback;
    public PendingFile activeFile;

    public final HashMap<Integer,Uri> pendingDocs;
    public final HashMap<Uri, Uri> pendingUris;
    public final HashMap<Uri, String> documentIds;
    public final ActivityResultLauncher<Intent> pickFileLauncher;
    public final ActivityResultLauncher<Intent> pickFolderLauncher;
    public final ActivityResultLauncher<Intent> createFileLauncher;
    public final ActivityResultLauncher<Intent> saveLauncher;
    public final ActivityResultLauncher<Intent> exportLauncher;

    public int nextRequestCode;
    public int nextId;
    public TextToSpeech tts;
    public Vibrator vibrator;

    public CameraManager cameraManager;

    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    public PendingFile launchFile;
    public final HashMap<String, SmbNetworkBrowser> smbSessions;
    public int sessionCounter;
    public final HashMap<String, String> smbResults;
    public int resultCounter;
    public final HashMap<String, TcpClient> tcpClients;
    public final HashMap<String, TcpServerEntry> tcpServers;
    public final HashMap<String, String> finalResponses;
    public final HashMap<String, String> externalFetches;
    public int dlCounter;
    public boolean flashOn;
    public boolean flashUnsupported;
    public String cameraId;
    public Uri insertedUri;
    public String shareText;
    public boolean externalLaunch;
    public boolean smbStreaming;


    public WebAppController(MainActivity activity, WebView webView) {

        // Default port for the local file server.
        this.port = 8080;
        this.cachedValues = new HashMap<>();
        this.cachedNames = new HashMap<>();
        this.prefs = null;
        this.cachedPackageManager = null;
        // Fixed pool of four worker threads.
        this.executor = Executors.newFixedThreadPool(4);
        this.inputStream = null;
        this.cachedBytes = null;
        this.serviceRequested = false;
        this.cacheDir = null;
        this.nextFileId = 1;
        this.fileServer = null;
        this.files = null;
        this.assetLoader = null;
        this.dirty = false;
        this.busy = false;
        this.lastPath = null;
        this.importing = false;
        // Default request code for permission requests.
        this.permissionRequestCode = 101;
        this.pendingDocs = new HashMap<>();
        this.pendingUris = new HashMap<>();
        this.documentIds = new HashMap<>();
        this.nextRequestCode = 1;
        this.nextId = 1;
        this.launchFile = null;
        this.smbSessions = new HashMap<>();
        this.sessionCounter = 1;
        this.smbResults = new HashMap<>();
        this.resultCounter = 1;
        this.tcpClients = new HashMap<>();
        this.tcpServers = new HashMap<>();
        this.finalResponses = new HashMap<>();
        this.externalFetches = new HashMap<>();
        this.dlCounter = 1;
        this.flashOn = false;
        this.flashUnsupported = false;
        this.cameraId = null;
        this.insertedUri = null;
        this.shareText = null;
        this.externalLaunch = false;
        this.smbStreaming = false;
        this.activity = activity;
        this.webView = webView;

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setAllowContentAccess(true);
        s.setAllowFileAccess(true);
        // Pages loaded from file URLs cannot read other file URLs or other origins.
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setSafeBrowsingEnabled(false);
        s.setOffscreenPreRaster(true);

        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        s.setNeedInitialFocus(true);
        // Remote debugging of web contents is turned on only when the app is built with the
        // debuggable flag.
        if (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // A suffix is appended to the user agent, with a separate one for television, so page
        // scripts reading navigator.userAgent can tell which host variant they run in.
        String userAgent = s.getUserAgentString();
        if (activity.isTelevision) {
            s.setUserAgentString(userAgent + " ApeAppsCoreTV");
        } else {
            s.setUserAgentString(userAgent + " ApeAppsCore");
        }

        // serve the packaged assets on https://appassets.androidplatform.net (CoreWebViewClient intercepts)
        if (activity.getString(R.string.serve_local).contentEquals("1")) {
            // The asset loader is built only when the serve_local string resource equals "1";
            // otherwise assetLoader stays null.
            assetLoader = new WebViewAssetLoader.Builder()
                    .addPathHandler("/", new WebViewAssetLoader.AssetsPathHandler(activity)).build();
        }

        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.webView.setHapticFeedbackEnabled(false);


        // The chrome client and page client both get this controller, so they share its fields,
        // such as pendingPermission and assetLoader.
        this.webView.setWebChromeClient(new CoreChromeClient(this));
        this.webView.setWebViewClient(new CoreWebViewClient(this, (byte) 0));
        // Page scripts reach the bridge as window.Android.
        this.webView.addJavascriptInterface(new CoreWebViewBridge(this), "Android");
        this.webView.setFocusable(true);
        // On television, focus in touch mode is turned off; elsewhere it stays on.
        if (activity.isTelevision) {
            this.webView.setFocusableInTouchMode(false);
        } else {
            this.webView.setFocusableInTouchMode(true);
        }
        this.webView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        this.webView.requestFocus();


        // Resolves the app-private files directory once and keeps it in the final filesDir field.
        String filesDirPath = this.activity.getFilesDir().getAbsolutePath();
        this.filesDir = new File(filesDirPath);

        // registerForActivityResult must run while the activity is being created, before it is
        // started, so this controller has to be built during activity setup. Tags 0 to 4 select
        // the picker, folder, create, save and export behaviour in the shared handler.
        this.pickFileLauncher = this.activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultHandler(this, (byte) 0));
        this.pickFolderLauncher = this.activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultHandler(this, (byte) 1));
        this.createFileLauncher = this.activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultHandler(this, (byte) 2));
        this.saveLauncher = this.activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultHandler(this, (byte) 3));
        this.exportLauncher = this.activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultHandler(this, (byte) 4));
    }


    /**
     * App-private files directory, set once in the constructor.
     */
    public final File filesDir;

    /**
     * Joins signed byte values with commas, so {1, -2, 127} gives "1,-2,127" and null gives "".
     * The initial capacity assumes about four characters per byte.
     */
    public static String joinBytes(byte[] arr) {
        if (arr == null) {
            return "";
        }
        StringBuilder a = new StringBuilder(arr.length << 2);

        for(int b = 0; b < arr.length; ++b) {
            if (b > 0) {
                a.append(",");
            }

            a.append(arr[b]);
        }

        return a.toString();
    }


    /**
     * Reads with the platform default charset and adds "\n" after every line. A last line without
     * a newline therefore gains one, and "\r\n" endings become "\n". Returns null if reading
     * fails.
     */
    public static String readStream(InputStream is) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * directory. A plain file has no listing and is deleted directly.
     */
    public static void deleteRecursive(final File fileOrDirectory) {
        final File[] children = fileOrDirectory.listFiles();

        if (children != null) {
            for (final File current : children) {
                if (current.isDirectory()) {
                    deleteRecursive(current);
                } else {
                    current.delete();
                }
            }
        }

        fileOrDirectory.delete();
    }


    /**
     * Turns any drawable into a PNG data URL. Bitmap drawables are used as they are. Other
     * drawables are painted onto a canvas of their intrinsic size, or onto a 1x1 canvas when a
     * dimension is not positive, as with a colour drawable reporting -1.
     */
    public static String drawableToDataUrl(Drawable d) {
        Bitmap bitmap;
        if ((d instanceof BitmapDrawable) && ((BitmapDrawable) d).getBitmap() != null) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        } else {
            bitmap = (d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0)
                ? Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            d.setBounds(0, 0, c.getWidth(), c.getHeight());
            d.draw(c);
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bo);
        byte[] result = bo.toByteArray();
        try {
            // Base64.DEFAULT wraps lines. URLEncoder then percent-encodes those newlines along
            // with '+', '/' and '=' (as %0A, %2B, %2F and %3D), so the payload is URL-encoded
            // base64.
            String encoded = Base64.encodeToString(result, Base64.DEFAULT);
            String resultString = "data:image/png;base64,"+URLEncoder.encode(encoded, "UTF-8");
            return resultString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * "exists" and "path" are always present. Size, dates, space figures and the directory flag
     * are added only for existing files, and "subfiles" only when the directory listing succeeds.
     * Returns null if building the JSON throws.
     */
    public static JSONObject fileInfo(File file) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("exists", file.exists());
            ret.put("path", file.getPath());
            if(file.exists()) {
                ret.put("name", file.getName());
                ret.put("size", file.length());
                ret.put("modified", file.lastModified());
                ret.put("totalspace", file.getTotalSpace());
                ret.put("freespace", file.getFreeSpace());
                if(file.isDirectory()) {
                    ret.put("directory", true);
                    if(file.listFiles() != null) ret.put("subfiles", file.listFiles().length);
                } else {
                    ret.put("directory", false);
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Strips the app-specific external files suffix, so
     * "/storage/emulated/0/Android/data/<package>/files" becomes "/storage/emulated/0". replaceAll
     * treats the text as a regular expression, so the dots in the package name match any
     * character.
     */
    public static String storageRoot(Context ctx, File filepath) {
        if (filepath == null) return null;
        String withoutDataDir = filepath.getAbsolutePath().replaceAll("/Android/data/"+ctx.getPackageName()+"/files", "");
        return withoutDataDir;
    }

    /**
     * If the permission is missing, a request is made only when no rationale is due, and nothing
     * else happens. If it is already held, the pending WebView request is granted, so
     * pendingPermission must already be set.
     */
    public final void requestPermission(int requestCode, String permission) {
        Context ctx = this.activity.getApplicationContext();
        if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
            MainActivity act = this.activity;
            boolean shouldShow = true;
            // Below API 33, POST_NOTIFICATIONS forces shouldShow to false, so the request goes
            // ahead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                shouldShow = false;
            } else if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2)) {
                // On API 31 exactly, PackageManager.shouldShowRequestPermissionRationale is called
                // by reflection, with the activity method as a fallback if reflection fails. Below
                // 31 the activity method is used directly.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
                    try {
                        PackageManager packageManager = act.getApplication().getPackageManager();
                        shouldShow = (Boolean) PackageManager.class.getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class})
                                .invoke(packageManager, permission);
                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        shouldShow = act.shouldShowRequestPermissionRationale(permission);
                    }
                } else {
                    shouldShow = act.shouldShowRequestPermissionRationale(permission);
                }
            } else {
                // API 32 and newer use the activity's rationale check.
                shouldShow = act.shouldShowRequestPermissionRationale(permission);
            }
            if (!shouldShow) {
                ActivityCompat.requestPermissions(act, new String[]{permission}, requestCode);
            }
            return;
        }
        PermissionRequest p = this.pendingPermission;
        p.grant(p.getResources());
    }

    /**
     * Registers the Uri as a new PendingFile and then reports it on the UI thread through
     * ImportWriteResultTask. If construction fails, a toast is shown and nothing is added.
     */
    public final void importUri(Uri uri, boolean isDirectory) {
        final Activity act = this.activity;
        final int id;
        // Register the file
        if (this.files == null) this.files = new ArrayList<>();
        try {
            PendingFile pending = new PendingFile(this, uri);
            pending.isDirectory = isDirectory;
            id = pending.id;
            this.files.add(pending);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(act, "Import Failed ex2", Toast.LENGTH_LONG).show();
            return;
        }
        // Report the result on the UI thread
        act.runOnUiThread(new ImportWriteResultTask(this, isDirectory, id));
    }

    /**
     * Reuses an existing registry entry whose Uri string matches exactly and updates its directory
     * flag; otherwise it registers a new entry. Returns {id, name, isDirectory}.
     */
    public final JSONObject describeDocument(DocumentFile d, boolean isDirectory) throws JSONException {
        Uri uri = d.getUri();
        // Match by Uri, not by filename
        PendingFile pending = null;
        if (this.files != null) {
            String uriStr = uri.toString();
            for (PendingFile f : this.files) {
                if (f.uri != null && f.uri.toString().equals(uriStr)) {
                    pending = f;
                    break;
                }
            }
        }
        if (pending != null) {
            pending.isDirectory = isDirectory;
        } else {
            if (this.files == null) this.files = new ArrayList<>();
            pending = new PendingFile(this, uri);
            pending.isDirectory = isDirectory;
            this.files.add(pending);
        }
        // Name from the display name, falling back to the registered name or "Untitled"
        String doc = FileUtils.queryForString(this.activity, uri, OpenableColumns.DISPLAY_NAME);
        // Fallback order for the name: provider display name, then the entry's own name, then
        // "Untitled"; blank strings count as missing.
        if (doc == null || doc.trim().isEmpty()) doc = pending.name;
        if (doc == null || doc.trim().isEmpty()) doc = "Untitled";
        JSONObject out = new JSONObject();
        out.put("id", pending.id);
        out.put("name", doc);
        out.put("isDirectory", isDirectory);
        return out;
    }

    /**
     * Walks relPath beneath the registered folder rootId, one display-name match per segment. With
     * create set, missing segments are made as folders, except the last one, which becomes a file
     * unless wantDir is set. Returns null on any mismatch.
     */
    public final DocumentFile resolveDocument(int rootId, String relPath, boolean create, boolean wantDir) {
        // Find the registered file by id
        PendingFile pf = findFile(rootId);

        // Open the root only if it is a folder
        DocumentFile root =
            (pf != null && pf.isDirectory)
                ? DocumentFile.fromTreeUri(this.activity, pf.uri) // true folder
                : null;

        if (root == null || relPath == null || relPath.trim().isEmpty()) return null;

        // Normalize and split, remove leading slash(es)
        String p = relPath.replace('\\', '/');
        while (p.startsWith("/")) p = p.substring(1);
        String[] parts = p.split("/");

        DocumentFile cur = root;

        for (int i = 0; i < parts.length; i++) {
            String seg = parts[i];
            // Reject empty/dot/traversal
            if (seg.isEmpty() || seg.equals(".") || seg.equals("..")) return null;

            // Try to find child by exact displayName
            DocumentFile found = null;
            // Linear scan that queries the provider once per child. The first child whose display
            // name equals the segment wins when names repeat.
            for (DocumentFile ch : cur.listFiles()) {
                String name = FileUtils.queryForString(this.activity, ch.getUri(), OpenableColumns.DISPLAY_NAME);
                if (seg.equals(name)) { found = ch; break; }
            }

            boolean isLast = (i == parts.length - 1);

            if (found == null) {
                if (!create) return null;

                // Create the missing node: a file for the last segment unless wantDir, otherwise a folder
                if (isLast && !wantDir) {
                    // create a file with a generic mime type
                    Context ctx = this.activity;
                    Uri parentUri = cur.getUri();
                    Uri created;
                    try {
                        created = DocumentsContract.createDocument(
                            ctx.getContentResolver(), parentUri, "application/octet-stream", seg);
                    } catch (Exception e) {
                        created = null;
                    }
                    if (created == null) return null;
                    // The created document is wrapped as a single Uri. The type check below then
                    // compares its directory flag with wantDir.
                    cur = DocumentFile.fromSingleUri(ctx, created);
                } else {
                    // create folder
                    DocumentFile child = cur.createDirectory(seg);
                    if (child == null) return null;
                    cur = child;
                }
            } else {
                cur = found;
            }
            // Type check for directories
            boolean isDir = cur.isDirectory();
            if (!isLast) {
                if (!isDir) return null; // traversal inside a file is invalid
            } else {
                // final node type must match wantDir
                if (wantDir != isDir) return null;
            }
        }
        return cur;
    }

    /**
     * Does nothing when there are no pending bytes. The Uri is registered and reported through
     * HighScoreTask with tag 3 only after the write succeeds, and a failed write returns before
     * registration.
     */
    public final void writeBytesTo(Uri uri) {
        Activity act = this.activity;
        if (this.pendingBytes == null) return;
        // 1) Write the pending bytes into the provided Uri
        try (OutputStream os = act.getContentResolver().openOutputStream(uri)) {
            os.write(this.pendingBytes);
            os.flush();
        }catch (Exception ex) {ex.printStackTrace(); return;}
        // 2) Register the file, once it was written
        if (this.files == null) this.files = new ArrayList<>();
        try {
            PendingFile pending = new PendingFile(this, uri);
            int id = pending.id;
            this.files.add(pending);
            // 3) Report the new file on the UI thread
            act.runOnUiThread(new HighScoreTask(this, id, pending, (byte) 3));
        } catch (Exception ex) {ex.printStackTrace();}
    }


    public final SharedPreferences prefs() {

        // Opened once and cached. "<package>_preferences" is the name that default shared
        // preferences use, so both refer to the same store.
        if (this.prefs != null) return this.prefs;

        String name = this.activity.getPackageName() + "_preferences";
        return this.prefs = this.activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    /**
     * Linear search that returns the first entry with the id, or null when none matches or the
     * registry does not exist yet.
     */
    public final PendingFile findFile(int id) {
        if (this.files == null) return null;
        for (PendingFile f : this.files) if (f.id == id) return f;
        return null;
    }


    public final PackageManager packageManager() {

        PackageManager pm = this.cachedPackageManager;
        if (pm == null) {
            pm = this.activity.getPackageManager();
            this.cachedPackageManager = pm;
        }
        return pm;
    }


    public final String displayName(Uri uri) {
        String result = null;
        Log.d("A LOG HERE", "getURIFileName for " + uri.toString());
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            ContentResolver contentResolver = this.activity.getContentResolver();
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (columnIndex >= 0) {
                        result = cursor.getString(columnIndex);
                    }
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
            return result;
        }
        return result;
    }


    public final void ensureCacheDir() {

        // Builds "<filesDir>/.cache/" and creates it with its parents if it is absent; each call
        // replaces the File object.
        String cacheDir = this.activity.getFilesDir().getAbsolutePath() + "/.cache/";
        this.cacheDir = new File(cacheDir);
        if (!this.cacheDir.exists()) this.cacheDir.mkdirs();
    }


    /**
     * fileServer is assigned before start(), so it refers to the server object even when start
     * throws IOException, which is only logged.
     */
    public final void startFileServer() {
        if (this.cacheDir == null) this.ensureCacheDir();
        try {
            LocalFileServer server = new LocalFileServer(this.port);
            server.folder = this.cacheDir;
            this.fileServer = server;
            server.start();
            Log.d("FileServer", "Local server started on port " + this.port);
        } catch (IOException ex) {
            Log.e("FileServer", "Couldn't start server", ex);
        }
    }


    /**
     * Sends action "5002" to BaseService as a foreground service only when serviceRequested is
     * set. It clears serviceRequested and importing in every case, so a second call sends nothing.
     */
    public final void requestServiceAction() {

        if (this.serviceRequested) {
            try {
                Intent intent = new Intent(this.activity, BaseService.class);
                intent.setAction("5002");
                this.activity.startForegroundService(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.serviceRequested = false;
        this.importing = false;

    }

    // Ends the SMB stream: stops BaseService and forgets that it ran.
    public final void stopStreaming() {
        this.activity.stopService(new Intent(this.activity, BaseService.class));
        this.smbStreaming = false;
        this.serviceRequested = false;
    }

    /**
     * NO_WRAP yields a single line without breaks, unlike the wrapped encoding used in
     * drawableToDataUrl.
     */
    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

}
