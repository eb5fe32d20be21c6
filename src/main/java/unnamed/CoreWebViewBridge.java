/*
 * Exposes device, storage, networking, speech, ad and purchase features to JavaScript in a
 * WebView; methods marked @JavascriptInterface are callable from the page, and each delegates to
 * the WebAppController held in core. All shared state lives on core: id counters, the maps of SMB
 * sessions, TCP clients and servers and parked results, the TTS engine, flash state and the launch
 * file. Page calls arrive on a thread other than the main thread, so UI work is posted with
 * runOnUiThread, and slow SMB, fetch and image-saving work goes to core.executor or WorkManager.
 * Asynchronous answers travel with a callback id, and larger results are parked in maps on core
 * and removed when the page reads them. Picked files are referred to by integer holder ids
 * resolved through core.findFile, while bare names for the private file store are confined to
 * core.filesDir or core.cacheDir by resolveInside.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bravimex.apps.apeappscore.MainActivity;
import com.bravimex.apps.apeappscore.SMBDownloadWorker;
import com.bravimex.apps.apeappscore.SMBUploadWorker;
import com.bravimex.camera.docscan.R;
import com.facebook.ads.InterstitialAd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own besides core, so bridges built on the same controller share every map
 * and counter.
 */
public final class CoreWebViewBridge {
    /**
     * Controller owning everything this bridge reads and writes, including the activity, WebView,
     * executor, file server port and id counters.
     */
    public final WebAppController core;

    public CoreWebViewBridge(WebAppController webAppController) {
        core = webAppController;
    }

    /**
     * Returns true unconditionally, so a page that can make this call knows the bridge is
     * attached.
     */
    @JavascriptInterface public boolean checkForWAC() {
        return true;
    }

    // Resolves a name below a base folder and rejects names that lead outside of it.
    private static File resolveInside(File base, String name) throws IOException {
        // Both paths are canonicalised, so '..' segments and symbolic links are resolved before
        // the comparison; for base /b, the name 'x/y.txt' passes, while '../z' becomes /z and is
        // rejected.
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Requiring basePath plus a separator stops a sibling such as /bother from passing the
        // prefix test for base /b; a name that resolves to the base itself, like '.', is accepted.
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Path outside base folder: " + name);
        }
        return file;
    }

    /**
     * Always builds a new engine and overwrites core.tts, so callers invoke it only while core.tts
     * is null. Engine setup is asynchronous, so the object may not be ready when the caller speaks
     * right after.
     */
    public final void initTts(String utterance) {
        core.tts = new TextToSpeech(core.activity, new TtsInitListener(this, utterance));
    }

    /**
     * Parks the result under a fresh decimal key from core.resultCounter and posts a main-thread
     * task with that key instead of the text. The page then fetches the text once through
     * getSMBResult, which removes it. With the counter at 7, the result is stored as "7" and the
     * counter becomes 8.
     */
    public final void postCallback(String callbackId, String path, String result) {
        String num = Integer.toString(core.resultCounter++);
        core.smbResults.put(num, result);
        core.activity.runOnUiThread(new CallbackPostTask(this, callbackId, path, num, (byte) 2));
    }

    // Copies the file into the cache folder and returns its URL on the local file server.
    public final String serveCachedFile(PendingFile pendingFile) {
        String url = null;

        // A null file, which serveLaunchFile passes when no launch file is set, yields null
        // without starting the server.
        if (pendingFile == null) {
            url = null;
        } else {
            // The file server and the cache folder are both created lazily on first use.
            if (core.fileServer == null) {
                core.startFileServer();
            }
            if (core.cacheDir == null) {
                core.ensureCacheDir();
            }
            String name = pendingFile.name;
            String ext = "";
            // Splits the name into base name and extension: 'docs/Scan.PDF' gives 'Scan' and
            // 'PDF'. If the last slash comes after the last dot, substring throws, and the catch
            // leaves the whole name with an empty extension.
            if (name.contains(".")) {
                try {
                    String original = name;
                    name = original.substring(original.lastIndexOf("/") + 1, original.lastIndexOf("."));
                    ext = original.substring(original.lastIndexOf(".") + 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The millisecond timestamp keeps repeated copies of the same name apart; with a clock
            // value of 1234 the example becomes 'Scan_1234.pdf'. With no dot in the name, ext
            // stays empty and the cached name ends in a bare dot.
            String cachedName = name + "_" + System.currentTimeMillis() + "." + ext.toLowerCase();
            String absPath = new File(core.cacheDir, cachedName).getAbsolutePath();
            // The URL is built before the copy, but it is returned only if reading and writing
            // both succeed; otherwise the method returns null.
            String fileUrl = "http://localhost:" + core.port + "/getfile?fileId=" + Uri.encode(cachedName);

            try {
                // The whole file is read into memory before the cache copy is written.
                byte[] bytes = pendingFile.readBytes();

                File cacheFile = new File(absPath);
                FileOutputStream fos = new FileOutputStream(cacheFile);
                fos.write(bytes);
                fos.close();
                url = fileUrl;
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }

        return url;
    }

    /**
     * The SKU check runs as a task on the main thread, and this method returns at once.
     */
    @JavascriptInterface public void checkSKU(String sku) {
        core.activity.runOnUiThread(new DeferredAction(this, sku, (byte) 3));
    }

    @JavascriptInterface public boolean checkIfPackaged() {
        // True when the remote_host resource is exactly "0" or the serve_local resource is exactly
        // "1".
        return core.activity.getString(R.string.remote_host).contentEquals("0") || core.activity.getString(R.string.serve_local).contentEquals("1");
    }

    /**
     * Empties the cache folder but keeps the folder itself. Directories go through deleteRecursive
     * and plain files are deleted directly; delete failures are ignored.
     */
    @JavascriptInterface public void clearCacheStorage() {
        if (core.cacheDir == null) {
            core.ensureCacheDir();
        }

        File[] listFiles = core.cacheDir.listFiles();

        if (listFiles != null) {
            for (File file : listFiles) {

                if (file.isDirectory()) {
                    WebAppController.deleteRecursive(file);
                } else {
                    file.delete();
                }
            }
        }
    }

    @JavascriptInterface public void clearSplash() {
    }

    /**
     * shutdownNow interrupts the client's running read task before the socket is closed. The map
     * entry is removed even if a step throws, and an unknown id does nothing.
     */
    @JavascriptInterface public void closeTCPClient(final String id) {
        if (core.tcpClients.containsKey(id)) {
            try {
                TcpClient client = core.tcpClients.get(id);
                Socket socket = client.socket;
                client.executor.shutdownNow();
                if (socket != null) {
                    try {
                        if (!socket.isClosed()) {
                            socket.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                client.connection = null;
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            core.tcpClients.remove(id);
        }
    }

    /**
     * running is cleared before the server socket is closed, and the entry is dropped from
     * core.tcpServers whatever happens; an unknown id is ignored.
     */
    @JavascriptInterface public void closeTCPServer(String serverId) {
        if (core.tcpServers.containsKey(serverId)) {
            try {
                TcpServerEntry entry = core.tcpServers.get(serverId);
                TcpServerThread server = entry.server;

                server.running = false;
                try {
                    server.socket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                entry.listener = null;
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            core.tcpServers.remove(serverId);
        }
    }

    /**
     * Runs on core.executor so the request stays off the calling thread; callbackId travels with
     * the task.
     */
    @JavascriptInterface public void cookiedFetch(String url, String method, String headers, String body, String cookies, final String callbackId) {
        core.executor.execute(new CookieFetchTask(this, url, cookies, method, callbackId, headers, body));
    }

    /**
     * Copies through a 1 KiB buffer until read returns 0 or -1. An existing target is overwritten,
     * and errors are only logged.
     */
    @JavascriptInterface public void copyFile(String sourcePath, String targetPath) {
        File src = new File(sourcePath);
        File dst = new File(targetPath);

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;

            while (((len = in.read(buf)) > 0)) {
                out.write(buf, 0, len);
            }
            try {
                in.close();
                out.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();

            try {
                in.close();
                out.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Throwable th2) {
            try {
                in.close();
                out.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            throw th2;
        }
    }

    /**
     * mkdir creates only the last path element, so the parent must already exist; surrounding
     * whitespace is trimmed first.
     */
    @JavascriptInterface public void createFolderAtPath(String path) {
        new File(path.trim()).mkdir();
    }

    /**
     * Does nothing for an unknown session; otherwise the directory is created in the background on
     * core.executor.
     */
    @JavascriptInterface public void createSMBDirectory(String sessionId, String path) {

        SmbNetworkBrowser browser = core.smbSessions.get(sessionId);

        if (browser != null) {
            core.executor.execute(new SmbTask(browser, path, (byte) 7));
        }
    }

    /**
     * Sessions get consecutive decimal ids from core.sessionCounter, such as "0" and then "1".
     * Credentials are added to the stored browser later through smbAuthenticate.
     */
    @JavascriptInterface public String createSMBOperation(int smbVersion, String ip) {
        SmbNetworkBrowser browser = new SmbNetworkBrowser(smbVersion, ip);

        String sessionId = Integer.toString(core.sessionCounter++);

        core.smbSessions.put(sessionId, browser);
        return sessionId;
    }

    @JavascriptInterface public void createShortcut(String label, String launchValue, String imagePath) {
        // The page calls in on its own thread; Picasso takes requests on the main thread only.
        core.activity.runOnUiThread(() -> core.activity.loadImage(label, launchValue, imagePath));
    }

    @JavascriptInterface
    public String createTCPServer(int port) {
        // Each server gets its own EventDispatcher bound to this bridge.
        EventDispatcher listener = new EventDispatcher(this);
        TcpServerEntry entry = new TcpServerEntry();
        entry.id = null;
        entry.listener = listener;

        String uuid = UUID.randomUUID().toString();
        entry.id = uuid;

        // The entry is registered under its random UUID before its thread starts, so
        // closeTCPServer and sendTCPServerMessage can find it as soon as the id is returned.
        core.tcpServers.put(entry.id, entry);
        entry.server = new TcpServerThread(entry, port, entry.listener);
        entry.server.start();

        return uuid;
    }

    @JavascriptInterface
    public String createTCPSocket(String host, int port) {


        // The id comes from the TcpClient object, which is stored in core.tcpClients before its
        // read task is submitted.
        TcpClient client = new TcpClient(host, port, new EventDispatcher(this));
        core.tcpClients.put(client.id, client);

        TcpReadTask readTask = new TcpReadTask(client, (byte) 18);

        // The read task runs on the client's own executor, which closeTCPClient shuts down.
        client.executor.submit(readTask);

        return client.id;
    }

    /**
     * Looks the document up first with the last argument false and, failing that, with it true.
     * Returns true only when DocumentsContract reports the deletion, and false for a missing
     * document or any exception.
     */
    @JavascriptInterface public boolean deleteDirectoryFile(int holderId, String path) {
        boolean isDeleted = false;

        DocumentFile folder = null;

        try {
            folder = core.resolveDocument(holderId, path, false, false);
            if (folder == null) {
                folder = core.resolveDocument(holderId, path, false, true);
            }

            if (folder == null) {
                isDeleted = false;
            } else {
                if (folder != null) {

                    isDeleted = false;

                    try {
                        isDeleted = DocumentsContract.deleteDocument(core.activity.getContentResolver(), folder.getUri());
                    } catch (Exception ex) {
                    }
                }

                if (isDeleted) {
                    isDeleted = true;
                } else {
                    isDeleted = false;
                }
            }


        } catch (Exception ex2) {
            ex2.printStackTrace();
            isDeleted = false;
        }
        return isDeleted;
    }

    /**
     * Null or blank names are ignored. The name is resolved inside core.filesDir, so '../x' throws
     * in resolveInside and nothing is deleted.
     */
    @JavascriptInterface public void deleteFile(String name) {
        if (name != null) {
            if (name.trim().length() != 0) {
                try {
                    resolveInside(core.filesDir, name).delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The text also serves as the utterance id, and QUEUE_FLUSH drops anything still being spoken.
     * An engine created just now may not be ready yet; any exception from speak is swallowed.
     */
    @JavascriptInterface public void doTTS(String text) {
        if (core.tts == null) {
            initTts(text);
        }
        try {
            core.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        } catch (Exception ex) {
        }
    }

    @JavascriptInterface public void doTTSWithVoice(String message, final String voiceName) {

        if (core.tts == null) {
            initTts(message);
        }

        try {
            // Searches the engine's voices for an exact name match. With no match the current
            // voice stays, and a null voiceName skips the search.
            if (voiceName != null) {
                Voice targetVoice = null;
                Iterator<Voice> vIter = core.tts.getVoices().iterator();

                while (true) {

                    if (vIter.hasNext()) {
                        Voice v = vIter.next();
                        if (!v.getName().equals(voiceName)) {

                        } else {
                            targetVoice = v;
                            break;
                        }
                    } else {
                        break;
                    }
                }

                if (targetVoice != null) {
                    core.tts.setVoice(targetVoice);
                }
            }
            core.tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, message);
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the same two-step lookup as deleteDirectoryFile and answers true as soon as either
     * lookup finds a document.
     */
    @JavascriptInterface public boolean doesDirectoryFileExist(int holderId, String path) {

        DocumentFile document = core.resolveDocument(holderId, path, false, false);
        if (document == null) {
            document = core.resolveDocument(holderId, path, false, true);
        }

        if (document == null) {
            return false;
        }

        return true;
    }

    /**
     * True when the activity holds a cached launch file; this does not build core.launchFile,
     * which getLaunchFileName does.
     */
    @JavascriptInterface public boolean doesLaunchFileExist() {
        return core.activity.cachedFile != null;
    }

    /**
     * Nothing happens unless the session exists, holderId is positive and the id resolves to a
     * holder. The work request carries the session's address and credentials, the source path and
     * the target URI. dlId takes core.dlCounter before it is incremented.
     */
    @JavascriptInterface public void downloadSMBToExportFile(String sessionId, String exportPath, String srcPath, int holderId) {

        SmbNetworkBrowser smbOperation = core.smbSessions.get(sessionId);

        if (smbOperation != null) {
            if (holderId > 0) {
                PendingFile target = core.findFile(holderId);
                if (target != null) {
                    LinkedHashMap inputData = new LinkedHashMap();
                    inputData.put("smbLevel", smbOperation.smbVersion);
                    inputData.put("dlId", core.dlCounter++);
                    inputData.put("ip", smbOperation.baseUrl);
                    inputData.put("username", smbOperation.username);
                    inputData.put("password", smbOperation.password);
                    inputData.put("domain", smbOperation.domain);
                    inputData.put("path", srcPath);
                    inputData.put("uri", target.uri.toString());
                    inputData.put("isDirectory", target.isDirectory);

                    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SMBDownloadWorker.class).setInputData(new Data.Builder().putAll(inputData).build()).build();

                    WorkManager.getInstance(core.activity).enqueue(request);
                }
            }
        }
    }

    @JavascriptInterface public void endSMBStream() {
        core.stopStreaming();
    }

    /**
     * Encodes the text with the platform default charset and reuses the byte export.
     */
    @JavascriptInterface public void exportFile(String name, String content) {
        exportFileBytes(name, content.getBytes());
    }

    @JavascriptInterface public void exportFileBytes(String name, byte[] bytes) {

        try {
            core.pendingBytes = bytes;
            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");

            if (name == null) {
                intent.setType("*/*");
            } else {
                intent.setType(FileUtils.mimeOf(name));
                intent.putExtra("android.intent.extra.TITLE", name);
            }

            intent.addCategory("android.intent.category.OPENABLE");

            core.exportLauncher.launch(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the soft keyboard with SHOW_FORCED, so a call while the keyboard is already shown
     * hides it.
     */
    @JavascriptInterface public void forceOpenKeyboard() {
        InputMethodManager imm = (InputMethodManager) core.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(core.webView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Returns JSON with data URLs for the full icon and, for adaptive icons only, its background
     * and foreground layers. bg and fg are empty strings for other icons, and a missing package, a
     * missing icon or any failure gives "{}".
     */
    @JavascriptInterface public String getAppIcon(String pkgName) {
        String result;

        try {
            PackageManager pm = core.packageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);

            if (pi != null) {
                Drawable drawable = pi.applicationInfo.loadIcon(pm);
                if (drawable != null) {

                    String iconPng = WebAppController.drawableToDataUrl(drawable);
                    String back = "";

                    if (iconPng == null) {
                        iconPng = "";
                    }

                    String fore = "";

                    if (drawable instanceof AdaptiveIconDrawable) {
                        Drawable background = ((AdaptiveIconDrawable) drawable).getBackground();
                        Drawable foreground = ((AdaptiveIconDrawable) drawable).getForeground();

                        back = WebAppController.drawableToDataUrl(background);
                        fore = WebAppController.drawableToDataUrl(foreground);

                        if (back == null) {
                            back = "";
                        }
                        if (fore == null) {
                            fore = "";
                        }
                    }

                    // Built by concatenation; null conversions were replaced by empty strings
                    // above, so all three keys are always present.
                    result = "{\"base\":\"" + iconPng + "\",\"bg\":\"" + back + "\",\"fg\":\"" + fore + "\"}";
                } else {
                    result = "{}";
                }
            } else {
                result = "{}";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "{}";
        }
        return result;
    }

    /**
     * Queries daily usage buckets for the last 30 days and adds one JSON object per returned
     * entry, with no merging by package. Entries whose package cannot be found are skipped
     * silently.
     */
    @JavascriptInterface public String getAppUsageStats() {
        JSONArray array = new JSONArray();
        Context activity = core.activity;

        PackageManager pm = activity.getPackageManager();
        UsageStatsManager usageStatsManager = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar calendar = Calendar.getInstance();

        long end = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        long start = calendar.getTimeInMillis();

        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, end);
        String returnString = null;
        // An empty or null list, as returned without usage access, gives null rather than "[]";
        // launchUsagePermissionSettings opens the screen where that access is granted.
        if (usageStatsList == null || usageStatsList.isEmpty()) {
            System.out.println("No usage stats available. Ensure permissions are granted.");
            returnString = null;
        } else {
            Iterator<UsageStats> iterStats = usageStatsList.iterator();

            while (true) {

                if (iterStats.hasNext()) {
                    UsageStats usageStats = iterStats.next();

                    try {

                        ApplicationInfo ai = pm.getApplicationInfo(usageStats.getPackageName(), 0);
                        try {
                            JSONObject json = new JSONObject();
                            json.put("package", usageStats.getPackageName());
                            json.put("lastUsed", usageStats.getLastTimeUsed());
                            json.put("firstUsed", usageStats.getFirstTimeStamp());
                            json.put("name", ai.loadLabel(pm));

                            // system mirrors FLAG_SYSTEM, and apkSize is the byte length of the
                            // base APK at sourceDir.
                            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                json.put("system", false);
                            } else {
                                json.put("system", true);
                            }

                            String sourceDir = ai.sourceDir;
                            json.put("apkSize", new File(sourceDir).length());
                            array.put(json);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    System.out.println("Package: " + usageStats.getPackageName());
                    System.out.println("Total Time in Foreground: " + usageStats.getTotalTimeInForeground() + " ms");
                } else {
                    returnString = array.toString();
                    break;
                }
            }
        }

        return returnString;
    }

    @JavascriptInterface public String getDeviceName() {
        String model;

        model = Build.MODEL;

        return model;
    }

    /**
     * Returns describeDocument's JSON for the resolved document, or null when nothing matches or
     * an exception occurs.
     */
    @JavascriptInterface public String getDirectoryFile(int holderId, String path, boolean isPackage, boolean shouldScan) {
        String result;

        try {
            DocumentFile folder = core.resolveDocument(holderId, path, isPackage, shouldScan);
            if (folder == null) {
                result = null;
            } else {
                result = core.describeDocument(folder, folder.isDirectory()).toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Lists children only when the holder is a directory, opening it as a tree. A missing or
     * non-directory holder, or any failure, gives "[]", and a child that cannot be described is
     * left out.
     */
    @JavascriptInterface public String getDirectoryFiles(int holderId) {

        String result;

        Log.d("A LOG HERE", "getAndroidDirectoryFiles for " + Integer.toString(holderId));
        JSONArray array = new JSONArray();

        try {

            PendingFile target = core.findFile(holderId);

            DocumentFile folder = null;
            if (target == null) {
                folder = null;
            } else if (target.isDirectory) {
                folder = DocumentFile.fromTreeUri(core.activity, target.uri);
            }

            if (folder != null) {
                DocumentFile[] listChildren = folder.listFiles();
                int lLen = listChildren.length;

                for (int lIdx = 0; lIdx < lLen; lIdx++) {
                    DocumentFile child = listChildren[lIdx];

                    try {
                        array.put(core.describeDocument(child, child.isDirectory()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }

        Log.d("A LOG HERE", "getAndroidDirectoryFiles result: " + array.toString());

        result = array.toString();

        return result;
    }

    /**
     * Plain file-system listing. A missing path or a non-directory gives "[]", and entries for
     * which fileInfo returns null are skipped.
     */
    @JavascriptInterface public String getDirectoryListing(String path) {
        JSONArray array = new JSONArray();

        File directory = new File(path);
        if (directory.exists()) {
            if (directory.isDirectory()) {
                File[] listFiles = directory.listFiles();
                if (listFiles != null) {
                    File[] subfiles = directory.listFiles();
                    int slen = subfiles.length;
                    for (int sidx = 0; sidx < slen; sidx++) {
                        File subFile = subfiles[sidx];
                        if (subFile != null) {
                            try {
                                JSONObject json = WebAppController.fileInfo(subFile);
                                if (json != null) {
                                    array.put(json);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return array.toString();
    }

    @JavascriptInterface public String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Returns null when fileInfo returns null for the path.
     */
    @JavascriptInterface public String getFileInfoFromPath(String path) {
        JSONObject json = WebAppController.fileInfo(new File(path));
        String result = null;

        if (json != null) {
            result = json.toString();
        }

        return result;
    }

    /**
     * Read-once: the stored response is removed as it is returned, so a second call with the same
     * id gives null.
     */
    @JavascriptInterface public String getFinalCookiedResponse(String fileId) {
        String result;

        if (core.finalResponses.containsKey(fileId)) {
            result = core.finalResponses.get(fileId);
            core.finalResponses.remove(fileId);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Reads the holder's content as text through the content resolver. Non-positive ids and
     * unknown holders give null, and a failure that has a message also shows that message in a
     * toast.
     */
    @JavascriptInterface public String getImportContent(int holderId) {
        String result;

        if (holderId <= 0) {
            result = null;
        } else {

            try {
                PendingFile target = core.findFile(holderId);
                if (target != null) {

                    result = WebAppController.readStream(target.owner.activity.getContentResolver().openInputStream(target.uri));
                } else {
                    result = null;
                }
            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    Toast.makeText(core.activity, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                ex.printStackTrace();
                result = null;
            }

        }

        return result;
    }

    /**
     * Uses the same lookup and error handling as getImportContent, but returns the raw bytes as
     * base64.
     */
    @JavascriptInterface public String getImportContentBinary(int holderId) {
        String result;

        Log.d("readAndroidFile", "getImportContentBinary for " + holderId);
        if (holderId <= 0) {

            result = null;
        } else {

            try {
                PendingFile target = core.findFile(holderId);

                if (target != null) {

                    result = WebAppController.encodeBase64(target.readBytes());
                } else {
                    result = null;
                }
            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    Toast.makeText(core.activity, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                ex.printStackTrace();
                result = null;
            }

        }

        return result;
    }

    /**
     * Returns the holder's display name, or null for a non-positive id, an unknown holder or an
     * exception.
     */
    @JavascriptInterface public String getImportName(int holderId) {
        String result;

        Log.d("getImportName", "GOT getImportName: " + holderId);
        if (holderId <= 0) {

            result = null;
        } else {

            try {
                PendingFile target = core.findFile(holderId);
                if (target != null) {

                    String name = target.name;
                    Log.d("A LOG HERE", "returning " + name);
                    result = name;
                } else {
                    result = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }

        }

        return result;
    }

    // Display cutout insets in dp; the third value is replaced by the system bar inset when the app is not fullscreen or frameless.
    @JavascriptInterface public String getInsets() {

        String result;

        MainActivity activity = core.activity;
        View decorView = activity.getWindow().getDecorView();

        WindowInsetsCompat snapshot = ViewCompat.getRootWindowInsets(decorView);

        // Insets are unavailable before the decor view is attached, and all four values are then
        // 0.
        if (snapshot == null) {
            result = "0,0,0,0";
        } else {

            DisplayCutoutCompat cutout = snapshot.getDisplayCutout();
            float density = activity.getResources().getDisplayMetrics().density;

            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            if (cutout != null) {
                int leftInset = cutout.getSafeInsetLeft();
                int topInset = cutout.getSafeInsetTop();
                int rightInset = cutout.getSafeInsetRight();
                int bottomInset = cutout.getSafeInsetBottom();

                // Converts pixels to dp and rounds: a 96 px inset at density 3.0 becomes 32.
                left = Math.round(leftInset / density);
                top = Math.round(topInset / density);
                right = Math.round(rightInset / density);
                bottom = Math.round(bottomInset / density);
            }

            if (activity.getString(R.string.go_fullscreen).contentEquals("0") && activity.getString(R.string.handles_frameless).contentEquals("0")) {
                right = Math.round(snapshot.getInsets(WindowInsetsCompat.Type.systemBars()).right / density);
            }

            result = left + "," + top + "," + right + "," + bottom;
        }

        return result;

    }

    /**
     * Lists launcher activities sorted by display label as a JSON array of name and package pairs.
     * An app with several launcher activities appears once per activity.
     */
    @JavascriptInterface public String getInstalledApps() {
        Log.d("getInstalledApps", "getInstalledApps");

        PackageManager pm = core.packageManager();

        Intent intent = new Intent("android.intent.action.MAIN", (Uri) null);
        intent.addCategory("android.intent.category.LAUNCHER");

        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

        Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));
        StringBuilder builder = new StringBuilder("[");

        Iterator<ResolveInfo> iterInfos = infos.iterator();

        int count = 0;
        while (true) {

            String concat = null;
            if (iterInfos.hasNext()) {
                ResolveInfo info = iterInfos.next();

                // The comma goes before every entry except the first.
                if (count > 0) {
                    builder.append(",");
                }

                String labelText = info.loadLabel(pm).toString();
                String packageText = info.activityInfo.packageName;

                Log.d("getInstalledApps", "getInstalledApps: " + labelText + " " + packageText);

                // The label is quoted and escaped so it cannot break the JSON text.
                concat = "{\"name\":" + JSONObject.quote(labelText) + ",\"package\":\"" + packageText + "\"}";

                builder.append(concat);
                count = count + 1;
            } else {
                concat = "]";

                builder.append(concat);
                concat = builder.toString();

                Log.d("getInstalledApps", "getInstalledApps: " + concat);

                return concat;
            }
        }
    }

    @JavascriptInterface public boolean getIsTv() {
        return core.activity.isTelevision;
    }

    @JavascriptInterface public String getLANIpAddress() {
        return LanScanner.localAddress();
    }

    /**
     * Wraps the activity's cached launch file in a PendingFile and stores it in core.launchFile.
     * openLaunchFile, openLaunchFileBinary, serveLaunchFile and saveLaunchFile find nothing until
     * core.launchFile is set, and in this class that happens only here. On failure core.launchFile
     * is cleared and null is returned.
     */
    @JavascriptInterface public String getLaunchFileName() {
        String result;
        File launch = core.activity.cachedFile;

        PendingFile file = null;
        String name = null;

        if (launch != null) {
            try {
                Uri uri = Uri.fromFile(launch);
                file = new PendingFile(core, uri);
                core.launchFile = file;
            } catch (Exception ex) {
                ex.printStackTrace();
                core.launchFile = null;

                file = null;
            }
        }

        if (file != null) {
            name = file.name;
        }

        result = name;

        return result;

    }

    @JavascriptInterface public String getLaunchParm() {
        return core.activity.launchPath;
    }

    @JavascriptInterface public String getLaunchURL() {
        return core.activity.deepLinkUrl;
    }

    @JavascriptInterface public String getPackageName() {
        return core.activity.getPackageName();
    }

    /**
     * Free bytes on the partition holding the path; File.getFreeSpace gives 0 for a path that does
     * not exist.
     */
    @JavascriptInterface public long getPathFreeSpace(String path) {
        return new File(path).getFreeSpace();
    }

    @JavascriptInterface public String getPhoneAccentColor() {
        return null;
    }

    @JavascriptInterface public String getPlatform() {
        return core.activity.getString(R.string.platform_code);
    }

    @JavascriptInterface public String getPlayGamesId() {
        return core.activity.playGamesId;
    }

    /**
     * Combines kB figures from /proc/meminfo, the system's available memory and the size of
     * external storage into one JSON object. Figures not found in /proc/meminfo stay "0".
     */
    @JavascriptInterface public String getRAMStats() {
        String result;

        String memFree = "0";
        String memTotal = "0";
        String memAvailable = "0";
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");

            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                } else {
                    // A line such as 'MemTotal:   3845000 kB' splits on whitespace into the label,
                    // the number and the unit, so index 1 is the number.
                    if (line.contains("MemTotal")) {
                        memTotal = line.split("\\s+")[1];
                    }
                    if (line.contains("MemFree")) {
                        memFree = line.split("\\s+")[1];
                    }
                    if (line.contains("MemAvailable")) {
                        memAvailable = line.split("\\s+")[1];
                    }
                }
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ActivityManager manager = (ActivityManager) core.activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        manager.getMemoryInfo(memoryInfo);
        // availMem is in bytes and is divided by 1000, not 1024: 2,000,000,000 bytes give
        // 2,000,000.
        Long avail = memoryInfo.availMem;
        avail = Long.valueOf(avail / 1000);

        JSONObject json = new JSONObject();

        String publicDocs = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(publicDocs);
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long freeBlocks = stat.getAvailableBlocksLong();

        // Block count times block size gives bytes, and dividing by 1024 gives KiB: 1000 blocks of
        // 4096 bytes give 4000.
        long totalSize = totalBlocks * blockSize / 1024;
        long availableSize = freeBlocks * blockSize / 1024;
        try {
            // total, availableRaw and free are strings taken from /proc/meminfo, while available,
            // storageTotal and storageFree are numbers.
            json.put("total", memTotal);
            json.put("availableRaw", memAvailable);
            json.put("free", memFree);
            json.put("available", avail);
            json.put("storageTotal", totalSize);
            json.put("storageFree", availableSize);
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }

        result = json.toString();

        return result;
    }

    /**
     * Returns this app's versionCode, or 0 when the package info cannot be read.
     */
    @JavascriptInterface public int getReleaseCode() {
        try {
            PackageInfo packageInfo = core.packageManager().getPackageInfo(core.activity.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Makes one entry per app-specific external files directory, one per storage volume, each
     * mapped to its storage root. Volumes that fail to map or describe are skipped.
     */
    @JavascriptInterface public String getRootFileDirs() {
        JSONArray array = new JSONArray();

        Activity activity = core.activity;
        File[] known = activity.getExternalFilesDirs(null);
        List<File> listFiles = new ArrayList();
        int klen = known.length;
        for (int kidx = 0; kidx < klen; kidx++) {
            File file = known[kidx];
            try {
                listFiles.add(new File(WebAppController.storageRoot(activity, file)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Iterator<File> iterListFiles = listFiles.iterator();
        while (iterListFiles.hasNext()) {
            File parentFile = iterListFiles.next();
            if (parentFile != null) {
                try {
                    JSONObject json = WebAppController.fileInfo(parentFile);
                    if (json != null) {
                        array.put(json);
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }

        return array.toString();
    }

    /**
     * An unknown session answers at once with an empty list through postCallback; otherwise the
     * listing runs on core.executor.
     */
    @JavascriptInterface public void getSMBListing(String sessionId, String callbackId, String dirPath) {


        SmbNetworkBrowser browser = core.smbSessions.get(sessionId);
        if (browser == null) {
            postCallback(callbackId, dirPath, "[]");
        } else {
            core.executor.execute(new SmbOperationTask(this, browser, dirPath, callbackId, (byte) 0));
        }
    }

    /**
     * Read-once companion of postCallback: the value is removed as it is returned, so later calls
     * with the same key give null.
     */
    @JavascriptInterface public String getSMBResult(String keyId) {
        String result;

        if (core.smbResults.containsKey(keyId)) {
            result = core.smbResults.get(keyId);
            core.smbResults.remove(keyId);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Creates the engine on first use. Because setup is asynchronous, getVoices can still be null
     * right after, and the answer is then "[]". The default voice is listed first with default
     * true and appears again in the full list with default false.
     */
    @JavascriptInterface public String getTTSVoices() {
        String result;

        if (core.tts == null) {
            initTts(null);
        }

        Set<Voice> voices = core.tts.getVoices();

        if (voices == null) {
            result = "[]";
        } else {

            JSONArray array = new JSONArray();
            Voice defaultVoice = core.tts.getDefaultVoice();

            if (defaultVoice != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("name", defaultVoice.getName());
                    json.put("locale", defaultVoice.getLocale().toString());
                    json.put("default", true);
                    array.put(json);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            Iterator<Voice> iterVoices = voices.iterator();

            while (true) {
                if (iterVoices.hasNext()) {
                    Voice voice = iterVoices.next();
                    try {
                        JSONObject json = new JSONObject();
                        json.put("name", voice.getName());
                        json.put("locale", voice.getLocale().toString());
                        json.put("default", false);
                        array.put(json);
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                } else {
                    result = array.toString();
                    break;
                }
            }

        }

        return result;
    }

    /**
     * Starts the file server if needed and returns the upload URL on core.port.
     */
    @JavascriptInterface public String getUploadFileEndpoint() {

        if (core.fileServer == null) {
            core.startFileServer();
        }

        return new StringBuilder("http://localhost:").append(core.port).append("/upload").toString();
    }

    @JavascriptInterface public String getVersionString() {
        try {
            PackageInfo packageInfo = core.packageManager().getPackageInfo(core.activity.getPackageName(), 0);
            String versionName;
            versionName = packageInfo.versionName;
            return versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "0.0.0";
        }
    }

    /**
     * Before API 33 posting notifications needs no runtime permission, so the answer there is
     * true.
     */
    @JavascriptInterface public boolean hasNotifyPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(core.activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    @JavascriptInterface public boolean hostHandlesGamepad() {
        return false;
    }

    @JavascriptInterface public void importFile(String mimeTypes, boolean isMultiple) {
        Log.d("CoreWebViewManager", "DO IMPORT FILES: " + mimeTypes);
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.split(","));

        core.pickFileLauncher.launch(intent);
    }

    @JavascriptInterface public boolean isFlashOn() {
        return core.flashOn;
    }

    /**
     * Once setFlash has marked the flash unsupported, this answers false whatever the hardware
     * feature says.
     */
    @JavascriptInterface public boolean isFlashSupported() {
        if (core.flashUnsupported) {
            return false;
        }
        return core.activity.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }

    /**
     * True when the first interstitial field is non-null; otherwise true only when the second
     * interstitial object exists and reports a loaded ad.
     */
    @JavascriptInterface public boolean isInterstitialAvailable() {
        if (core.activity.admobInterstitial == null) {

            InterstitialAd currentInterstitial = core.activity.interstitialAd;
            if (currentInterstitial != null) {
                if (currentInterstitial.isAdLoaded()) {

                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Any installed package counts, not only launchable ones; a missing package gives false.
     */
    @JavascriptInterface public boolean isPackageInstalled(String pkgName) {
        PackageManager pm = core.activity.getPackageManager();

        try {
            pm.getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @JavascriptInterface public boolean isRewardedReady() {
        return core.activity.rewardedReady;
    }

    @JavascriptInterface public void killTask(String pkgName) {

        Log.d("killTask", "killTask: " + pkgName);
        ((ActivityManager) core.activity.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(pkgName);
    }

    @JavascriptInterface public void launchCustomTab(String url) {
        new CustomTabsIntent.Builder().build().launchUrl(core.activity, Uri.parse(url));
    }

    /**
     * Opens a local file or an http URL in another app. A given installed package with a launch
     * intent is used, with VIEW for URLs and EDIT for files; otherwise a plain VIEW intent is
     * built. Local files get a document URI from a stored tree grant when possible, else a
     * file-provider URI. Paths that neither exist nor start with http are ignored.
     */
    @JavascriptInterface public void launchFileExternal(String path, String pkgName) {
        MainActivity activity = core.activity;
        File file = new File(path);
        // indexOf("http") == 0 is a prefix test, so https URLs take the same route.
        if (file.exists() || path.indexOf("http") == 0) {
            Intent launchIntent;
            if (pkgName != null && isPackageInstalled(pkgName)) {
                launchIntent = core.packageManager().getLaunchIntentForPackage(pkgName);
                if (launchIntent != null) {
                    if (path.indexOf("http") == 0) {
                        launchIntent.setAction("android.intent.action.VIEW");
                    } else {
                        launchIntent.setAction("android.intent.action.EDIT");
                    }
                }
            } else {
                launchIntent = null;
            }
            if (launchIntent == null) {
                launchIntent = new Intent();
                launchIntent.setAction("android.intent.action.VIEW");
            }
            String mimeType = FileUtils.mimeOf(path);
            launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            launchIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri;
            if (path.indexOf("http") == 0) {
                Log.d("STREAMER", "BASE PATH ".concat(path));
                // Only spaces are escaped, so 'a b.mp4' becomes 'a%20b.mp4'. The videoName extra
                // carries the last path segment.
                String escapedPath = path.replaceAll(" ", "%20");
                Log.d("STREAMER", "TRYING PATH " + escapedPath);
                launchIntent.putExtra("videoName", file.getName());
                uri = Uri.parse(escapedPath);
            } else {
                String filePath = file.getPath();
                String storageRoot;
                if (filePath == null) {
                    storageRoot = null;
                } else {
                    // Picks the storage root that prefixes the path from the roots of the
                    // app-specific download folders, one per volume. When several match the last
                    // one wins, and with none storageRoot stays null.
                    File[] downloadDirs = activity.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
                    storageRoot = null;
                    for (File downloadDir : downloadDirs) {
                        String root = WebAppController.storageRoot(activity, downloadDir);
                        if (root != null && filePath.startsWith(root)) {
                            storageRoot = root;
                        }
                    }
                }
                // The saved tree grant is looked up per root. "0" is the default for no saved
                // grant, and it sends the file to the file provider.
                String treeUri = PreferenceManager.getDefaultSharedPreferences(activity).getString("tree-uri-for-" + storageRoot, "0");
                uri = null;
                // Prefer a document URI from a persisted tree grant on this storage volume, else the file provider.
                resolve:
                {
                    try {
                        if (treeUri.contentEquals("0")) {
                            uri = FileProvider.getUriForFile(activity, activity.getString(R.string.wac_file_provider), file);
                            break resolve;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break resolve;
                    }
                    Uri treeRoot = Uri.parse(treeUri);
                    boolean permitted = false;
                    // The grant counts only if a persisted permission with the same path is still
                    // held; otherwise the file provider URI is used further down.
                    for (UriPermission permission : activity.getContentResolver().getPersistedUriPermissions()) {
                        if (permission.getUri().getPath().contentEquals(treeRoot.getPath())) {
                            permitted = true;
                        }
                    }
                    if (permitted) {
                        DocumentFile current = DocumentFile.fromTreeUri(activity, Uri.parse(treeUri));
                        // Strips the root from the path: root /r and file /r/Docs/a.pdf give
                        // 'Docs/a.pdf'. If nothing remains, the file provider URI is used.
                        String relativePath = file.getPath().replace(storageRoot + "/", "").trim().replace(storageRoot, "").trim();
                        if (relativePath.isEmpty()) {
                            uri = FileProvider.getUriForFile(activity, activity.getString(R.string.wac_file_provider), file);
                            break resolve;
                        }
                        String[] parts = relativePath.split("/");
                        DocumentFile lastFound = null;
                        // Walks one path part per level, matching children by display name;
                        // lastFound keeps the deepest folder matched so far.
                        for (String part : parts) {
                            DocumentFile[] children = current.listFiles();
                            current = null;
                            for (DocumentFile child : children) {
                                if (part.equals(FileUtils.queryForString(activity, child.getUri(), "_display_name"))) {
                                    current = child;
                                    break;
                                }
                            }
                            if (current != null) {
                                lastFound = current;
                            }
                        }
                        // If the final part was not found but a parent was, an empty document with
                        // the file's name and MIME type is created there. A creation error leaves
                        // current null.
                        if (current == null && lastFound != null) {
                            String childMime = FileUtils.mimeOf(file.getName());
                            String name = file.getName();
                            Context context = activity;
                            Uri parentUri = lastFound.getUri();
                            Uri created = null;
                            try {
                                created = DocumentsContract.createDocument(context.getContentResolver(), parentUri, childMime, name);
                            } catch (Exception ex) {
                            }
                            if (created != null) {
                                current = DocumentFile.fromSingleUri(context, created);
                            } else {
                                current = null;
                            }
                        }
                        // With no document found or created, uri stays null and the toast below is
                        // shown.
                        if (current == null) {
                            break resolve;
                        }
                        uri = current.getUri();
                    }
                    if (uri == null) {
                        uri = FileProvider.getUriForFile(activity, activity.getString(R.string.wac_file_provider), file);
                    }
                }
                if (uri == null) {
                    Toast.makeText(activity, "You do not have any apps that can open this type of file: ".concat(mimeType), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            launchIntent.setDataAndType(uri, mimeType);
            // URLs are started from the main thread and set core.externalLaunch. Local files are
            // started directly, and a missing handler is only logged.
            if (path.indexOf("http") == 0) {
                core.externalLaunch = true;
                activity.runOnUiThread(new LaunchIntentTask(this, launchIntent, (byte) 0));
            } else {
                try {
                    activity.startActivity(launchIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @JavascriptInterface public void launchFileExternal(String path) {
        launchFileExternal(path, null);
    }

    /**
     * Nothing happens when the package has no launch intent. Extra text is sent both as EXTRA_TEXT
     * and as wac_shortcut_intent. Without callbackId the intent is posted to the main thread; with
     * one, a result launcher is registered under that key, and ScanCallback receives the result.
     */
    @JavascriptInterface public void launchSpecificApp(String pkgName, String extraText, String callbackId) {
        PackageManager pm = core.packageManager();

        Intent in = pm.getLaunchIntentForPackage(pkgName);

        if (in != null) {
            if (extraText != null) {
                in.putExtra("android.intent.extra.TEXT", extraText);
                in.putExtra("wac_shortcut_intent", extraText);
            }

            final MainActivity targetActivity = core.activity;
            if (callbackId == null) {

                targetActivity.runOnUiThread(new LaunchIntentTask(this, in, (byte) 1));
            } else {
                ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
                targetActivity.getActivityResultRegistry().register(callbackId, contract, new ScanCallback(this, callbackId)).launch(in);
            }

        }
    }

    @JavascriptInterface public void launchUsagePermissionSettings() {
        Log.d("launchUsagePermissionSettings", "launchUsagePermissionSettings");
        Intent settingsIntent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        Activity activity = core.activity;
        String pkgName = activity.getPackageName();
        settingsIntent.setData(Uri.parse("package:" + pkgName));
        activity.startActivity(settingsIntent);
    }

    @JavascriptInterface public void launchWallpaperSettings() {
        Intent settingsIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
        core.activity.startActivity(settingsIntent);
    }

    /**
     * Locks the current orientation only on screens under 600 dp in their smallest width and
     * outside multi-window mode; anywhere else the call does nothing.
     */
    @JavascriptInterface public void lockOrientation() {
        MainActivity activity = core.activity;
        Resources metrics = activity.getResources();
        int swdp = metrics.getConfiguration().smallestScreenWidthDp;

        if (swdp < 600) {
            if (!activity.isInMultiWindowMode()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }
    }

    /**
     * Both pending sources are cleared first, so only the one set here is pending when the save
     * picker returns. A data URL that does not split into exactly two parts on ';base64,' is
     * dropped, and no picker opens.
     */
    @JavascriptInterface public void onBlobExport(final String name, String dataUrl, final String mimeType) {
        core.inputStream = null;
        core.cachedBytes = null;

        String[] pieces = dataUrl.split(";base64,");
        if (pieces.length != 2) {

        } else {

            // Base64 never contains spaces, so each space is turned back into '+' before decoding.
            String piece = pieces[1].replace(" ", "+");
            core.inputStream = new ByteArrayInputStream(Base64.decode(piece.getBytes(), Base64.DEFAULT));

            Intent in = new Intent("android.intent.action.CREATE_DOCUMENT");
            in.addCategory("android.intent.category.OPENABLE");
            in.setType(mimeType);
            // Without a name, FileUtils.defaultNameFor suggests a title from the MIME type.
            in.putExtra("android.intent.extra.TITLE", name != null ? name : FileUtils.defaultNameFor(mimeType));
            core.saveLauncher.launch(in);

        }
    }

    /**
     * Text counterpart of onBlobExport: the text's bytes in the platform default charset go into
     * core.cachedBytes, and core.inputStream is cleared.
     */
    @JavascriptInterface public void onTextExport(String name, String text, String mimeType) {
        core.inputStream = null;
        core.cachedBytes = null;
        core.cachedBytes = text.getBytes();

        Intent in = new Intent("android.intent.action.CREATE_DOCUMENT");
        in.addCategory("android.intent.category.OPENABLE");
        in.setType(mimeType);
        in.putExtra("android.intent.extra.TITLE", name != null ? name : FileUtils.defaultNameFor(mimeType));
        core.saveLauncher.launch(in);
    }

    /**
     * Reads a text file by name from core.filesDir. Names that escape that folder, blank names and
     * read errors give null.
     */
    @JavascriptInterface public String openFile(String name) {
        String result;

        if (name != null) {
            if (name.trim().length() != 0) {
                try {
                    FileInputStream fis = new FileInputStream(resolveInside(core.filesDir, name));
                    String text = WebAppController.readStream(fis);
                    fis.close();
                    result = text;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = null;
                }
            } else {
                result = null;
            }
        } else {

            result = null;
        }

        return result;
    }

    /**
     * Reads core.launchFile as text. Returns an empty string, not null, when there is no launch
     * file or reading fails.
     */
    @JavascriptInterface public String openLaunchFile() {
        String result;

        PendingFile target = core.launchFile;

        if (target != null) {
            try {

                result = WebAppController.readStream(target.owner.activity.getContentResolver().openInputStream(target.uri));
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    e.printStackTrace();
                }
                result = "";
            }
        } else {

            result = "";
        }

        return result;
    }

    /**
     * Base64 of the launch file's bytes, or an empty string when there is none or reading fails.
     */
    @JavascriptInterface public String openLaunchFileBinary() {
        String result;

        PendingFile target = core.launchFile;

        if (target != null) {
            try {

                result = WebAppController.encodeBase64(target.readBytes());
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    e.printStackTrace();
                }
                result = "";
            }
        } else {

            result = "";
        }

        return result;
    }

    /**
     * Returns the names of the entries directly inside core.filesDir, files and folders alike. If
     * listing fails, including a null result from listFiles, "[]" is returned.
     */
    @JavascriptInterface public String openListing() {
        String listing;

        try {
            JSONArray jsonArray = new JSONArray();
            File f = core.filesDir;
            File[] listFiles = f.listFiles();

            for (int i = 0; i < listFiles.length; i++) {
                jsonArray.put(listFiles[i].getName());
            }
            listing = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            listing = "[]";
        }

        return listing;
    }

    /**
     * Starts the file server, then downloads the remote file into the cache under a timestamped
     * name on core.executor. fileUrl is where the cached copy will be served. An unknown session
     * answers the callback at once, if one was given.
     */
    @JavascriptInterface public void openSMBFile(String sessionId, String path, String callbackId) {
        if (core.fileServer == null) {
            core.startFileServer();
        }
        SmbNetworkBrowser operation = core.smbSessions.get(sessionId);
        if (operation == null) {
            if (callbackId != null) {
                core.activity.runOnUiThread(new JsCallbackTask(this, callbackId, path, (byte) 0));
            }
        } else {
            if (core.cacheDir == null) {
                core.ensureCacheDir();
            }
            String ext = "";
            String name = path;

            // Same name and extension split as serveCachedFile, but a failed split keeps the full
            // remote path as the name.
            if (path.contains(".")) {
                try {
                    name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                    ext = path.substring(path.lastIndexOf(".") + 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    name = path;
                }
            }

            String cacheName = name + "_" + System.currentTimeMillis() + "." + ext.toLowerCase();
            String absolutePath = new File(core.cacheDir, cacheName).getAbsolutePath();
            String fileUrl = "http://localhost:" + core.port + "/getfile?fileId=" + Uri.encode(cacheName);

            core.executor.execute(new SmbDownloadTask(this, absolutePath, operation, path, callbackId, fileUrl, (byte) 1));
        }
    }

    @JavascriptInterface public void pickDirectory() {
        Log.d("A LOG HERE", "got pickDirectory");
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        core.pickFolderLauncher.launch(intent);
    }

    @JavascriptInterface public void presentGplayRateWindow() {

        MainActivity activity = core.activity;

        activity.runOnUiThread(new AdActionTask(this, (byte) 1));
    }

    @JavascriptInterface public void printCalled() {

        MainActivity activity = core.activity;

        activity.runOnUiThread(new AdActionTask(this, (byte) 7));
    }

    @JavascriptInterface public void purchaseSKU(String sku, boolean isConsumable) {
        core.activity.runOnUiThread(new PurchaseTask(this, sku, isConsumable));
    }

    /**
     * A non-blank result is returned to the calling app as EXTRA_TEXT with RESULT_OK. A null or
     * blank result finishes without setting a result.
     */
    @JavascriptInterface public void quitApplication(String result) {
        final MainActivity activity = core.activity;
        Log.d("CORE WEB VIEW", "Quit Called");
        if (result == null) {

        } else if (result.trim().isEmpty()) {

        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("android.intent.extra.TEXT", result);
            activity.setResult(Activity.RESULT_OK, resultIntent);
        }
        activity.finish();
    }

    /**
     * Reads the file with a single read into an array sized from its length and returns it as
     * unwrapped base64; any error gives null.
     */
    @JavascriptInterface public String readFileFromPath(String path) {
        String result;
        File file = new File(path);

        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] fileData = new byte[(int) file.length()];
            fis.read(fileData);
            fis.close();
            result = Base64.encodeToString(fileData, Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Depth first: children are removed before their folder, because File.delete fails on a
     * non-empty directory.
     */
    @JavascriptInterface public void recursiveDelete(String path) {

        File targetFile = new File(path);
        if (targetFile.isDirectory()) {
            if (targetFile.listFiles() != null) {
                if (targetFile.listFiles().length > 0) {
                    File[] children = targetFile.listFiles();
                    int cLen = children.length;
                    for (int cIdx = 0; cIdx < cLen; cIdx++) {
                        File child = children[cIdx];
                        recursiveDelete(child.getPath());
                    }
                }
            }
        }

        targetFile.delete();
    }

    /**
     * While core.packageReceiver is set, later calls do nothing. The receiver is given the
     * activity and the WebView before registration.
     */
    @JavascriptInterface public void registerForAppChanges() {
        MainActivity activity = core.activity;

        if (core.packageReceiver != null) {

        } else {

            Log.d("registerForAppChanges", "APP CHANGE REGISTRATION CALLED");
            WebView webView = core.webView;

            PackageChangeReceiver receiver = new PackageChangeReceiver();
            receiver.activity = activity;
            receiver.webView = webView;
            core.packageReceiver = receiver;

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.INSTALL_PACKAGE");
            filter.addAction("android.intent.action.UNINSTALL_PACKAGE");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            // Package broadcasts carry a package: data URI, so the filter must name that scheme to
            // match them.
            filter.addDataScheme("package");

            ContextCompat.registerReceiver(activity, core.packageReceiver, filter, null, null, ContextCompat.RECEIVER_EXPORTED);
        }

    }

    @JavascriptInterface public void removeBanner() {

        MainActivity activity = core.activity;

        activity.runOnUiThread(new AdActionTask(this, (byte) 0));
    }

    @JavascriptInterface public void requestNotifyPermission() {
        core.activity.runOnUiThread(new AdActionTask(this, (byte) 5));
    }

    /**
     * Returns the description of a folder saved by saveFolderReference if its tree still exists.
     * Gives null when nothing was saved, the folder is gone or an error occurs.
     */
    @JavascriptInterface public String restoreFolderReference(String identifier) {

        String result;

        Log.d("A LOG HERE", "got restoreAndroidFolderReference for " + identifier);
        SharedPreferences pref = core.prefs();
        String prefString = pref.getString("filesystem-folder-reference-" + identifier, null);
        try {
            if (prefString != null) {

                Uri projected = Uri.parse(prefString);
                DocumentFile retFile = DocumentFile.fromTreeUri(core.activity, projected);
                if (retFile.exists()) {
                    Log.d("A LOG HERE", "returning " + core.describeDocument(retFile, true).toString());
                    result = core.describeDocument(retFile, true).toString();
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Writes text into a file inside core.filesDir, replacing earlier content. Blank names are
     * ignored, and names that escape the folder fail in resolveInside.
     */
    @JavascriptInterface public void saveFile(String name, String content) {
        if (name != null) {
            if (name.trim().length() != 0) {
                Log.d("save file", "try save name: " + name);
                Log.d("save file", "try save content " + content);
                File file = null;
                try {
                    file = resolveInside(core.filesDir, name);
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    FileOutputStream fileOut = new FileOutputStream(file);
                    fileOut.write(content.getBytes());
                    fileOut.flush();
                    fileOut.close();

                    Log.d("save file", "saved " + name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @JavascriptInterface public void saveFileBytes(String name, byte[] bytes) {
        saveFileBytesWithCallbackid(name, bytes, 0, null);
    }

    /**
     * Every outcome, including a null or blank name, null bytes and write errors, posts the same
     * FileOpCallback with callbackId, so the page hears back exactly once per call whether or not
     * the write worked.
     */
    @JavascriptInterface public void saveFileBytesWithCallbackid(final String name, byte[] bytes, int callbackId, final String callback) {

        Activity activity = core.activity;

        if (name == null) {
            activity.runOnUiThread(new FileOpCallback(core, callbackId, (byte) 0));
        } else if (name.trim().length() == 0) {
            activity.runOnUiThread(new FileOpCallback(core, callbackId, (byte) 0));
        } else if (bytes == null) {
            activity.runOnUiThread(new FileOpCallback(core, callbackId, (byte) 0));
        } else {

            try {
                File file = resolveInside(core.filesDir, name);
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fileOut = new FileOutputStream(file);
                fileOut.write(bytes);
                fileOut.flush();
                fileOut.close();

                core.activity.runOnUiThread(new FileOpCallback(core, callbackId, (byte) 0));
            } catch (Exception e) {
                e.printStackTrace();

                core.activity.runOnUiThread(new FileOpCallback(core, callbackId, (byte) 0));
            }
        }
    }

    /**
     * Stores the holder's tree URI under 'filesystem-folder-reference-' plus the identifier; only
     * directory holders are saved.
     */
    @JavascriptInterface public void saveFolderReference(final String identifier, int holderId) {

        Log.d("A LOG HERE", "got saveAndroidFolderReference");
        try {
            PendingFile target = core.findFile(holderId);
            if (target != null) {
                if (target.isDirectory) {
                    Log.d("A LOG HERE", "engaging saveAndroidFolderReference");
                    SharedPreferences prefs = core.prefs();

                    prefs.edit().putString("filesystem-folder-reference-" + identifier, target.uri.toString()).apply();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A non-positive id returns with no callback. An unknown holder or a failed write posts
     * ImportStatusTask with 0, and success posts it with 1.
     */
    @JavascriptInterface public void saveImportFileData(final String text, int holderId) {

        MainActivity activity = core.activity;
        if (holderId <= 0) {

        } else {
            try {
                PendingFile target = core.findFile(holderId);
                if (target == null) {
                    activity.runOnUiThread(new ImportStatusTask(this, holderId, (byte) 0));
                    return;
                }
                try {
                    target.writeText(text);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new ImportStatusTask(this, holderId, (byte) 0));
                    return;
                }
                activity.runOnUiThread(new ImportStatusTask(this, holderId, (byte) 1));
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }

    }

    /**
     * Byte counterpart of saveImportFileData: failures post ImportStatusTask with 2 and success
     * with 3, and a non-positive id posts nothing.
     */
    @JavascriptInterface public void saveImportFileDataBytes(final byte[] bytes, int holderId) {

        MainActivity activity = core.activity;
        if (holderId <= 0) {

        } else {
            try {

                PendingFile target = core.findFile(holderId);

                if (target == null) {
                    activity.runOnUiThread(new ImportStatusTask(this, holderId, (byte) 2));
                    return;
                }
                try {
                    target.writeBytes(bytes);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new ImportStatusTask(this, holderId, (byte) 2));
                    return;
                }
                activity.runOnUiThread(new ImportStatusTask(this, holderId, (byte) 3));
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the launch file with the text. A missing launch file or a failed write gives no
     * signal.
     */
    @JavascriptInterface public void saveLaunchFile(final String text) {
        PendingFile target = core.launchFile;
        if (target == null) {

        } else {
            try {
                target.writeText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a MediaStore row in Pictures named by the current millis, jpg when the data URL
     * mentions image/jpeg and png otherwise, for example '1234.png'. The new URI goes into
     * core.insertedUri before the background task starts, because that task is handed only core
     * and the data.
     */
    @JavascriptInterface public void saveScreenFromData(String dataUrl, final boolean share) {
        MainActivity activity = core.activity;
        ContentResolver resolver = activity.getContentResolver();
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String ext = "png";
        if (dataUrl == null) {

        } else if (dataUrl.contains("image/jpeg")) {

            ext = "jpg";
        } else {

        }

        String currentMs = System.currentTimeMillis() + "." + ext;
        ContentValues values = new ContentValues();
        values.put("_display_name", currentMs);
        values.put("mime_type", "image/" + ext);
        values.put("relative_path", Environment.DIRECTORY_PICTURES);
        Uri inserted = resolver.insert(imageUri, values);
        core.insertedUri = inserted;
        core.executor.execute(new SmbTask(core, dataUrl, (byte) 6));
        // The share task is posted right after the write is queued.
        if (share) {
            activity.runOnUiThread(new AdActionTask(this, (byte) 4));
        }
    }

    /**
     * On API level 37 and above without ACCESS_LOCAL_NETWORK, the permission is requested and
     * callbackId is handed to a main-thread task instead of scanning.
     */
    @JavascriptInterface public void scanLAN(int port, int timeout, String callbackId) {

        Activity activity = core.activity;
        if (Build.VERSION.SDK_INT >= 37) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_LOCAL_NETWORK") == PackageManager.PERMISSION_GRANTED) {

            } else {

                String[] permissions = {"android.permission.ACCESS_LOCAL_NETWORK"};
                ActivityCompat.requestPermissions(activity, permissions, 244);
                activity.runOnUiThread(new DeferredAction(this, callbackId, (byte) 9));
                return;
            }
        }

        ScanCallback scanCallback = new ScanCallback(this, callbackId);

        LanScanner scanner = new LanScanner();
        scanner.callback = null;
        scanner.results = new ArrayList();
        scanner.answered = 255;
        scanner.running = false;
        scanner.failed = false;
        scanner.callback = scanCallback;
        scanner.port = port;
        scanner.timeout = timeout;

        String localIp = LanScanner.localAddress();

        Log.d("IP SCANNER", "local ip listed as: " + localIp);

        // Without a local address the scan fails at once, and the callback receives the empty
        // result list.
        if (localIp == null) {
            scanner.failed = true;
            scanCallback.onResults(scanner.results);
            return;
        }

        // Keeps the first three octets, so for a local address starting A.B.C the hosts A.B.C.1 to
        // A.B.C.255 are probed with one thread each, 255 threads in all. The timer task is
        // scheduled to run after timeout milliseconds.
        String[] parts = localIp.split("\\.");
        scanner.timer = new Timer();
        scanner.timer.schedule(new ScanTimeoutTask(scanner), timeout);

        String prefix = parts[0] + "." + parts[1] + "." + parts[2] + ".";
        scanner.answered = 0;
        scanner.running = false;
        scanner.failed = false;
        int nextIp = 1;

        while (nextIp < 256) {

            String lsbTargetIp = new StringBuilder(prefix).append(Integer.toString(nextIp)).toString();
            new HostProbeThread(scanner, lsbTargetIp).start();
            nextIp++;
        }
        // running is set only after every probe thread has started.
        scanner.running = true;

    }

    /**
     * Queues the message on the client's outbox, so nothing is sent on this thread; unknown ids
     * are ignored.
     */
    @JavascriptInterface public void sendTCPClientMessage(final String id, String message) {

        if (core.tcpClients.containsKey(id)) {
            try {
                core.tcpClients.get(id).outbox.offer(message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A null clientId broadcasts to every client currently connected to that server, while an
     * unknown clientId is ignored.
     */
    @JavascriptInterface public void sendTCPServerMessage(String serverId, String clientId, String message) {
        if (core.tcpServers.containsKey(serverId)) {
            try {
                ConcurrentHashMap<String, TcpClient> clients = core.tcpServers.get(serverId).server.clients;
                if (clientId != null) {
                    TcpClient client = clients.get(clientId);
                    if (client != null) {
                        client.outbox.offer(message);
                    }
                } else {
                    Iterator<TcpClient> iter = clients.values().iterator();
                    while (iter.hasNext()) {
                        TcpClient client = iter.next();
                        client.outbox.offer(message);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies the holder's file into the cache and returns its local server URL. A non-positive id,
     * an unknown holder or a failure gives null.
     */
    @JavascriptInterface public String serveFileForImport(int holderId) {
        String result;
        Log.d("readAndroidFile", "serveFileForImport for " + holderId);
        if (holderId <= 0) {

            result = null;
        } else {

            try {
                PendingFile target = core.findFile(holderId);
                if (target != null) {
                    Log.d("readAndroidFile", "returning: " + serveCachedFile(target));

                    result = serveCachedFile(target);
                } else {

                    result = null;
                }
            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    Toast.makeText(core.activity, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                ex.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns null when core.launchFile is unset.
     */
    @JavascriptInterface public String serveLaunchFile() {
        return serveCachedFile(core.launchFile);
    }

    /**
     * Only stores the port, which URLs built afterwards use.
     */
    @JavascriptInterface public void setFileServerPort(int port) {
        core.port = port;
    }

    /**
     * Uses the first camera id. Any failure getting it or switching the torch marks the flash
     * unsupported, and while that flag stays set this method does nothing. The torch is switched
     * only when the requested state differs from core.flashOn.
     */
    @JavascriptInterface public void setFlash(boolean on) {
        WebAppController wac = core;
        if (!wac.flashUnsupported) {

            if (wac.cameraManager == null) {
                wac.cameraManager = (CameraManager) wac.activity.getSystemService(Context.CAMERA_SERVICE);
                try {
                    wac.cameraId = wac.cameraManager.getCameraIdList()[0];

                } catch (Exception ex) {
                    ex.printStackTrace();
                    wac.flashUnsupported = true;
                    wac.cameraManager = null;
                    wac.flashOn = false;
                }
            }

            try {
                if (on && !wac.flashOn) {
                    wac.cameraManager.setTorchMode(wac.cameraId, true);
                    wac.flashOn = true;
                }

                if (!on && wac.flashOn) {
                    wac.cameraManager.setTorchMode(wac.cameraId, false);
                    wac.flashOn = false;
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
                wac.flashUnsupported = true;
                wac.cameraManager = null;
                wac.flashOn = false;
            }

        }
    }

    @JavascriptInterface public void setFullscreen(boolean fullscreen) {
        core.activity.runOnUiThread(new FullscreenTask((byte) 0, this, fullscreen));
    }

    /**
     * The back callback is enabled only while a handler string is set, so passing null disables
     * it.
     */
    @JavascriptInterface public void setOnBackHandler(String handler) {
        MainActivity activity = core.activity;
        activity.backHandler = handler;
        activity.activityCallback.setEnabled(activity.backHandler != null);
    }

    /**
     * A null photoPath disables backup and removes every stored backup setting. Any other path
     * stores the session's address, credentials and the path. Unknown sessions are ignored.
     */
    @JavascriptInterface public void setSMBPhotoBackupLocation(String sessionId, String photoPath) {

        SmbNetworkBrowser smbOperation = core.smbSessions.get(sessionId);
        if (smbOperation == null) {

        } else {
            SharedPreferences.Editor prefs = core.prefs().edit();
            if (photoPath == null) {
                prefs.putBoolean("photo-backup-enabled", false);

                prefs.remove("photo-backup-smbLevel");
                prefs.remove("photo-backup-ip");
                prefs.remove("photo-backup-username");
                prefs.remove("photo-backup-password");
                prefs.remove("photo-backup-domain");
                prefs.remove("photo-backup-path");
            } else {
                prefs.putBoolean("photo-backup-enabled", true);
                prefs.putInt("photo-backup-smbLevel", smbOperation.smbVersion);
                prefs.putString("photo-backup-ip", smbOperation.baseUrl);
                prefs.putString("photo-backup-username", smbOperation.username);
                prefs.putString("photo-backup-password", smbOperation.password);
                prefs.putString("photo-backup-domain", smbOperation.domain);
                prefs.putString("photo-backup-path", photoPath);
            }

            prefs.apply();
        }
    }

    @JavascriptInterface public void setStatusBar(String color) {
        core.activity.runOnUiThread(new DeferredAction(this, color, (byte) 0));
    }

    @JavascriptInterface public void setWebAppHandlesNativeBanners() {
        core.activity.webAppHandlesBanners = true;
    }

    @JavascriptInterface public void setWebAppHandlesNativeRewards() {
        core.activity.webAppHandlesRewards = true;
    }

    @JavascriptInterface public void shareFileFromPath(String path) {
        File file = new File(path);
        String mimeType = FileUtils.mimeOf(path);

        Uri uri;
        Activity activity = core.activity;

        uri = FileProvider.getUriForFile(activity, activity.getString(R.string.wac_file_provider), file);

        Intent in = new Intent();
        in.setAction("android.intent.action.SEND");
        in.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        in.putExtra("android.intent.extra.STREAM", uri);
        in.setType(mimeType);

        activity.startActivity(Intent.createChooser(in, "Share File"));
    }

    @JavascriptInterface public void shareImageWithText(String dataUrl, String text) {

        core.shareText = text;
        saveScreenFromData(dataUrl, true);
    }

    @JavascriptInterface public void shareText(String text) {
        core.activity.runOnUiThread(new DeferredAction(this, text, (byte) 1));
    }

    @JavascriptInterface public void showAchievements() {
        core.activity.runOnUiThread(new AdActionTask(this, (byte) 8));
    }

    @JavascriptInterface public void showBanner() {
        Log.d("A LOG HERE", "GOT SHOW BANNER FROM WV");
        core.activity.runOnUiThread(new AdActionTask(this, (byte) 3));
    }

    @JavascriptInterface public void showInterstitial() {
        core.activity.runOnUiThread(new AdActionTask(this, (byte) 6));
    }

    @JavascriptInterface public void showInterstitialWithCallback() {
        core.activity.runOnUiThread(new AdActionTask(this, (byte) 2));
    }

    @JavascriptInterface public void showLeaderboard(String leaderboardId) {
        core.activity.runOnUiThread(new DeferredAction(this, leaderboardId, (byte) 5));
    }

    @JavascriptInterface public void showPackageSystemSettings(String pkgName) {
        Log.d("showPackageSystemSettings", "showPackageSystemSettings: " + pkgName);

        Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");

        Uri pkgUri = Uri.parse("package:" + pkgName);
        settingsIntent.setData(pkgUri);

        core.activity.startActivity(settingsIntent);
    }

    @JavascriptInterface public void showRewardedVideo() {

        MainActivity activity = core.activity;

        activity.runOnUiThread(new MainActivityTask(activity, (byte) 2));
    }

    /**
     * Hands the credentials to the session's browser; unknown sessions are ignored.
     */
    @JavascriptInterface public void smbAuthenticate(String sessionId, String username, String password, String domain) {
        SmbNetworkBrowser smbOperation = core.smbSessions.get(sessionId);
        if (smbOperation == null) {

        } else {

            smbOperation.login(username, password, domain);
        }
    }

    @JavascriptInterface public void smbDelete(String sessionId, String path, String callbackId) {
        SmbNetworkBrowser operation = core.smbSessions.get(sessionId);
        if (operation == null) {

        } else {

            core.executor.execute(new SmbOperationTask(this, operation, path, callbackId, (byte) 1));
        }
    }

    @JavascriptInterface public void smbRename(String sessionId, String oldPath, String newPath, String callbackId) {

        SmbNetworkBrowser operation = core.smbSessions.get(sessionId);
        if (operation == null) {

        } else {

            core.executor.execute(new SmbRenameTask(this, operation, oldPath, newPath, callbackId, (byte) 0));
        }
    }

    @JavascriptInterface public void stopTTS() {
        TextToSpeech engine = core.tts;
        if (engine == null) {

        } else {
            engine.stop();
        }
    }

    @JavascriptInterface public void stopVibration() {

        try {

            core.vibrator.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface public void streamSMBFile(String sessionId, String path, String callbackId) {
        MainActivity activity = core.activity;
        core.stopStreaming();

        SmbNetworkBrowser operation = core.smbSessions.get(sessionId);

        String origPath = path;

        if (operation == null) {
            if (callbackId != null) {
                activity.runOnUiThread(new DeferredAction(this, callbackId, (byte) 4));
            }
        } else {

            String nameTest = origPath;

            // For a path typed text/html, the last two characters are dropped and the path is cut
            // after its last slash, so '/share/site/index.html' becomes '/share/site/'.
            if (MimeUtils.typeOf(nameTest).contentEquals("text/html")) {
                origPath = nameTest.substring(0, nameTest.length() - 2);
                int slashIndex = origPath.lastIndexOf("/");
                origPath = origPath.substring(0, slashIndex + 1);
            }

            Bundle extras = new Bundle();
            extras.putInt("smbLevel", operation.smbVersion);
            extras.putString("ip", operation.baseUrl);
            extras.putString("username", operation.username);
            extras.putString("password", operation.password);
            extras.putString("domain", operation.domain);
            extras.putString("path", origPath);

            Intent serviceIntent = new Intent(activity, BaseService.class);

            serviceIntent.setAction("5001");
            serviceIntent.putExtras(extras);
            serviceIntent.putExtras(extras);
            try {
                // smbStreaming is set before the service starts and cleared if starting throws, so
                // the callback below is sent only after a successful start.
                core.smbStreaming = true;
                activity.startForegroundService(serviceIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
                core.smbStreaming = false;
            }

            if (core.smbStreaming) {
                if (callbackId != null) {
                    Uri uri = Uri.parse(origPath);
                    File file = new File(uri.getPath());
                    Uri encodedFile = Uri.fromFile(file);
                    String encodedUrl = encodedFile.getEncodedPath();
                    // Each single quote in the encoded path gets a backslash in front of it.
                    encodedUrl = encodedUrl.replaceAll("'", "\\\\'");
                    activity.runOnUiThread(new JsCallbackTask(this, callbackId, "http://127.0.0.1:" + BaseService.PORT + encodedUrl, (byte) 1));
                }
            }

        }
    }

    @JavascriptInterface public void submitHighScore(String leaderboardId, int score) {
        core.activity.runOnUiThread(new HighScoreTask(this, leaderboardId, score, (byte) 4));
    }

    /**
     * True only on API 30 and later with all-files access granted.
     */
    @JavascriptInterface public boolean supportsRawFilesystemAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }

    @JavascriptInterface public boolean supportsTransparency() {
        if (core.activity.getString(R.string.use_transparent).contentEquals("1")) {
            return true;
        }
        return false;
    }

    @JavascriptInterface public void toggleFlash() {
        if (core.flashOn) {
            setFlash(false);
        } else {
            setFlash(true);
        }
    }

    @JavascriptInterface public void uninstallApplication(String pkgName) {

        String unqualifiedPkg = "package:" + pkgName;
        Uri uri = Uri.parse(unqualifiedPkg);
        Intent intent = new Intent("android.intent.action.DELETE", uri);

        core.activity.startActivity(intent);
    }

    @JavascriptInterface public void unlockAchievement(String achievementId, int steps, boolean incremental) {
        core.activity.runOnUiThread(new AchievementTask(this, achievementId, steps, incremental));
    }

    @JavascriptInterface public void unlockOrientation() {
        core.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The output folder is created first. Only files whose name ends in .zip are extracted, and
     * errors are only logged.
     */
    @JavascriptInterface public void unzipFile(String zipPath, String outputPath) {
        File zip = new File(zipPath);
        File outputDir = new File(outputPath);
        outputDir.mkdirs();

        if (zip.exists()) {
            if (zip.getName().endsWith(".zip")) {
                try {

                    new ZipFile(zip.getPath()).extractAll(outputDir.getPath());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads a cached file by name. The name must resolve inside core.cacheDir and the file must
     * exist. dlId gets the counter value from before the increment, as in downloadSMBToExportFile.
     */
    @JavascriptInterface public void uploadCacheFileToSMB(String sessionId, String label, String srcPath, String cacheName) {
        final SmbNetworkBrowser smbOperation = core.smbSessions.get(sessionId);

        if (smbOperation == null) {

        } else {
            if (core.cacheDir == null) {
                core.ensureCacheDir();
            }
            File cacheFile;
            try {
                cacheFile = resolveInside(core.cacheDir, cacheName);
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.d("uploadImportFileToSMB", "file not found! " + cacheName);
                return;
            }

            if (cacheFile.exists()) {

                Uri fileUrl = Uri.fromFile(cacheFile);
                String strUrl = fileUrl.toString();
                Log.d("uploadCacheFileToSMB", "file found: " + strUrl);
                LinkedHashMap inputData = new LinkedHashMap();
                inputData.put("smbLevel", smbOperation.smbVersion);
                core.dlCounter += 1;
                inputData.put("dlId", core.dlCounter - 1);
                inputData.put("ip", smbOperation.baseUrl);
                inputData.put("username", smbOperation.username);
                inputData.put("password", smbOperation.password);
                inputData.put("domain", smbOperation.domain);
                inputData.put("path", srcPath);
                inputData.put("uri", strUrl);
                inputData.put("isDirectory", false);

                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SMBUploadWorker.class).setInputData(new Data.Builder().putAll(inputData).build()).build();

                WorkManager.getInstance(core.activity).enqueue(request);

                Log.d("uploadImportFileToSMB", "worker crfeated!");
            } else {

                Log.d("uploadImportFileToSMB", "file not found! " + cacheName);
            }
        }
    }

    /**
     * Like uploadCacheFileToSMB, but the source is a picked holder whose directory flag is passed
     * on. Inputs that upload nothing fall through to the final log line, except an unknown holder,
     * which returns early.
     */
    @JavascriptInterface public void uploadImportFileToSMB(String sessionId, String label, String srcPath, int holderId) {

        SmbNetworkBrowser smbOperation = core.smbSessions.get(sessionId);

        if (smbOperation == null) {

        } else {
            if (holderId <= 0) {

            } else {
                PendingFile target = core.findFile(holderId);
                if (target == null) {
                    Log.d("uploadImportFileToSMB", "no holder!");
                    return;
                } else {

                    LinkedHashMap inputData = new LinkedHashMap();
                    inputData.put("smbLevel", smbOperation.smbVersion);
                    core.dlCounter += 1;

                    inputData.put("dlId", core.dlCounter - 1);
                    inputData.put("ip", smbOperation.baseUrl);
                    inputData.put("username", smbOperation.username);
                    inputData.put("password", smbOperation.password);
                    inputData.put("domain", smbOperation.domain);
                    inputData.put("path", srcPath);
                    inputData.put("uri", target.uri.toString());
                    inputData.put("isDirectory", target.isDirectory);

                    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SMBUploadWorker.class).setInputData(new Data.Builder().putAll(inputData).build()).build();

                    WorkManager.getInstance(core.activity).enqueue(request);

                    Log.d("uploadImportFileToSMB", "worker crfeated!");
                    return;
                }
            }
        }

        Log.d("uploadImportFileToSMB", "unothing ot upload!: " + sessionId + " " + srcPath + " " + holderId);
    }

    /**
     * A duration of 0 starts a pattern of 0 ms wait, 100 ms on and 0 ms off, repeated from index
     * 0, so vibration continues until stopVibration. Other values vibrate once for that many
     * milliseconds. The vibrator service is fetched once and kept in core.vibrator.
     */
    @JavascriptInterface public void vibratePhone(int duration) {

        if (core.vibrator != null) {

        } else {

            try {
                core.vibrator = (Vibrator) core.activity.getSystemService(Context.VIBRATOR_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Vibrator vibrator = core.vibrator;
        if (vibrator != null) {

            try {
                if (duration == 0) {

                    long[] pattern = new long[]{0, 100, 0};

                    vibrator.vibrate(pattern, 0);
                } else {

                    vibrator.vibrate(duration);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Downloads to the cache under the remote base name and lowercased extension with no
     * timestamp, so repeated views of one name reuse one cache path: '/share/Clip.MP4' gives
     * 'Clip.mp4' in the cache folder.
     */
    @JavascriptInterface public void viewSMBFile(String sessionId, String origPath, String callbackId) {


        SmbNetworkBrowser operation = core.smbSessions.get(sessionId);
        if (operation == null) {
            if (callbackId != null) {
                core.activity.runOnUiThread(new DeferredAction(this, callbackId, (byte) 2));
            }
        } else {

            if (core.cacheDir == null) {
                core.ensureCacheDir();
            }
            String path = origPath;
            String ext = "";
            if (origPath.contains(".")) {
                try {
                    path = origPath.substring(origPath.lastIndexOf("/") + 1, origPath.lastIndexOf("."));
                    ext = origPath.substring(origPath.lastIndexOf(".") + 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    path = origPath;
                }

            }

            String cachePath = core.cacheDir.getPath() + "/" + path + "." + ext.toLowerCase();
            core.executor.execute(new SmbDownloadTask(this, cachePath, operation, origPath, ext, callbackId, (byte) 0));
        }
    }

    /**
     * Decoding happens before the try, so malformed base64 throws to the caller. Write errors are
     * only logged, and existing content is replaced.
     */
    @JavascriptInterface public void writeBase64ToFile(String path, String base64) {
        File outFile = new File(path);
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        try {
            if (!outFile.exists()) {
                outFile.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the holder exists and writeBytes does not throw.
     */
    @JavascriptInterface public boolean writeDirectoryFileBytes(byte[] bytes, int holderId) {
        boolean written;

        boolean result;
        try {
            PendingFile target = core.findFile(holderId);
            if (target == null) {
                written = false;
            } else {

                target.writeBytes(bytes);
                written = true;
            }
            result = written;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * True only when the holder exists and writeText does not throw.
     */
    @JavascriptInterface public boolean writeDirectoryFileContent(int holderId, String text) {

        boolean result;
        try {
            PendingFile target = core.findFile(holderId);
            if (target == null) {

                result = false;
            } else {

                target.writeText(text);

                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * -999 selects core.launchFile instead of a holder, and the cache name must stay inside
     * core.cacheDir. Every path posts ImportWriteResultTask exactly once, with writeOk true only
     * after writeBytes succeeded.
     */
    @JavascriptInterface public void writeImportFileFromUpload(final int holderId, final String cacheName) {
        PendingFile target = null;

        if (holderId == -999) {
            target = core.launchFile;
        } else {
            target = core.findFile(holderId);
        }

        boolean writeOk = false;

        if (target == null) {
            Log.d("CORE WEB VIEW", "NO FILE FOUND FOR IMPORT WRITE!");
            core.activity.runOnUiThread(new ImportWriteResultTask(this, holderId, writeOk));
            return;
        }

        if (core.cacheDir == null) {
            core.ensureCacheDir();
        }

        File localFile;
        try {
            localFile = resolveInside(core.cacheDir, cacheName);
        } catch (IOException ex) {
            ex.printStackTrace();
            core.activity.runOnUiThread(new ImportWriteResultTask(this, holderId, writeOk));
            return;
        }

        if (localFile.exists()) {
            try {
                Uri uri = Uri.fromFile(localFile);

                ContentResolver resolver = core.activity.getContentResolver();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try (InputStream stream = resolver.openInputStream(uri)) {
                    // Reads one byte at a time into memory before writing everything to the
                    // target.
                    int word = stream.read();
                    while (word != -1) {
                        os.write(word);
                        word = stream.read();
                    }
                }

                byte[] array = os.toByteArray();
                os.close();
                target.writeBytes(array);
                writeOk = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The temporary upload is deleted whether or not the write succeeded.
            localFile.delete();

            core.activity.runOnUiThread(new ImportWriteResultTask(this, holderId, writeOk));
        } else {

            Log.d("CORE WEB VIEW", "UPLOADED TEMP FILE MISSING FOR IMPORT WRITE!");
            core.activity.runOnUiThread(new ImportWriteResultTask(this, holderId, writeOk));
        }
    }

    /**
     * Creates the file if needed and replaces its content with the text in the platform default
     * charset.
     */
    @JavascriptInterface public void writeStringToFile(String path, String content) {
        File outFile = new File(path);
        try {
            if (outFile.exists()) {

            } else {

                outFile.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the source folder to a zip at dstFile with default parameters; errors are only logged.
     */
    @JavascriptInterface public void zipFolder(String srcFolder, String dstFile) {
        File dirTarget = null;
        ZipFile zip = null;

        try {
            dirTarget = new File(srcFolder);

            zip = new ZipFile(dstFile);

            ZipParameters zp = new ZipParameters();
            zip.addFolder(dirTarget, zp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
