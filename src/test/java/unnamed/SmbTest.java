package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.bravimex.apps.apeappscore.MainActivity;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/** The SMB calls as the page runs them, against Samba's smbd on loopback with a share in a temp folder. */
@RunWith(RobolectricTestRunner.class)
public class SmbTest {
    static final String PASS = "s3cret";
    static File dir, share, open;
    static Process smbd;
    static String host, base;

    ActivityController<MainActivity> controller;
    MainActivity activity;
    CoreWebViewBridge bridge;

    @BeforeClass
    public static void startSmbd() throws Exception {
        dir = Files.createTempDirectory("smbd").toFile();
        share = new File(dir, "share");
        share.mkdir();
        open = new File(dir, "public");
        open.mkdir();
        int port = freePort();
        String conf = ("[global]\nserver role = standalone server\ninterfaces = 127.0.0.1\nbind interfaces only = yes\n"
                + "disable netbios = yes\nsmb ports = " + port + "\nserver min protocol = NT1\n"
                + "map readonly = yes\nstore dos attributes = no\npassdb backend = tdbsam:@/passdb.tdb\nprivate dir = @\n"
                + "lock directory = @\nstate directory = @\ncache directory = @\npid directory = @\nncalrpc dir = @/rpc\n"
                + "log file = @/log\n[share]\npath = @/share\nread only = no\n[public]\npath = @/public\nread only = no\nguest ok = yes\n"
                + "force user = root\n").replace("@", dir.getPath());
        File file = new File(dir, "smb.conf");
        Files.write(file.toPath(), conf.getBytes());
        File input = new File(dir, "password");
        Files.write(input.toPath(), (PASS + "\n" + PASS + "\n").getBytes());
        assertEquals(0, new ProcessBuilder("smbpasswd", "-c", file.getPath(), "-a", "-s", "root").redirectInput(input).start().waitFor());
        smbd = new ProcessBuilder("smbd", "-F", "-s", file.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        host = "smb://127.0.0.1:" + port + "/";
        base = host + "share/";
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                assertTrue("smbd did not start", System.currentTimeMillis() < end);
            }
        }
    }

    @AfterClass
    public static void stopSmbd() throws Exception {
        smbd.destroy();
        smbd.waitFor();
        new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
    }

    @Before
    public void startShell() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        bridge = (CoreWebViewBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // Polls (running the main looper, where the page is told things) until done, for up to 20 s.
    static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    // What the page was last told, once it holds the text.
    String told(String text) throws Exception {
        await(() -> String.valueOf(shadowOf(activity.webView).getLastLoadedUrl()).contains(text));
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    // The result of an SMB call: smbResultReady(callbackId, path, key), then getSMBResult(key).
    String result(String callbackId) throws Exception {
        String url = told("smbResultReady('" + callbackId + "'");
        return bridge.getSMBResult(url.substring(url.lastIndexOf(", '") + 3, url.lastIndexOf("');")));
    }

    String session(int version, String password, String domain) {
        String id = bridge.createSMBOperation(version, host);
        bridge.smbAuthenticate(id, "root", password, domain);
        return id;
    }

    // A folder of the share holding files whose content is their name.
    static File folder(String name, String... files) throws IOException {
        File folder = new File(share, name);
        folder.mkdir();
        for (String file : files) {
            Files.write(new File(folder, file).toPath(), file.getBytes());
        }
        return folder;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void listingsOfEveryVersionPutFoldersFirstSortNamesAndHideDollarNames() throws Exception {
        File folder = folder("list", "b.txt", "C.txt", "a.txt");
        new File(folder, "z").mkdir();
        new File(folder, "x$").mkdir();
        // (No domain for SMB1: its library-wide context would look the domain up on the network.)
        String[] sessions = {session(1, PASS, ""), session(2, PASS, "WG"), session(3, PASS, "")};
        for (String id : sessions) {
            bridge.getSMBListing(id, "l" + id, base + "list/");
            JSONArray list = new JSONArray(result("l" + id));
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < list.length(); i++) {
                names.append(list.getJSONObject(i).getString("name")).append(list.getJSONObject(i).getBoolean("isDirectory") ? "+ " : " ");
            }
            assertEquals("z/+ a.txt b.txt C.txt ", names.toString());
            assertEquals(5, list.getJSONObject(1).getLong("size"));
        }
        // SMB1 locations carry the credentials, later versions keep them in the session.
        bridge.getSMBListing(sessions[0], "loc", base + "list/");
        String location = new JSONArray(result("loc")).getJSONObject(1).getString("location");
        assertEquals(base.replace("smb://", "smb://root:" + PASS + "@") + "list/a.txt", location);
        // A wrong password or an unknown session lists nothing.
        for (String id : new String[]{session(1, "wrong", ""), session(3, "wrong", ""), "99"}) {
            bridge.getSMBListing(id, "w" + id, base + "list/");
            assertEquals("[]", result("w" + id));
        }
    }

    @Test
    public void foldersAreMadeFilesDeletedReadOnlyOnesKeptAndRenamed() throws Exception {
        File folder = folder("edit", "gone.txt", "kept.txt", "old.txt", "one.txt");
        new File(folder, "kept.txt").setReadOnly();
        String id = session(3, PASS, "");
        bridge.createSMBDirectory(id, base + "edit/new/");
        bridge.createSMBDirectory(id, base + "edit/more/");
        await(() -> new File(folder, "new").isDirectory() && new File(folder, "more").isDirectory());
        for (String name : new String[]{"gone.txt", "kept.txt", "missing.txt"}) {
            bridge.smbDelete(id, base + "edit/" + name, name);
            assertEquals("true", result(name));
        }
        assertFalse(new File(folder, "gone.txt").exists());
        assertTrue(new File(folder, "kept.txt").exists());
        bridge.smbRename(id, base + "edit/old.txt", base + "edit/new/renamed.txt", "r1");
        assertEquals("true", result("r1"));
        assertEquals("old.txt", read(new File(folder, "new/renamed.txt")));
        bridge.smbRename(id, base + "edit/missing.txt", base + "edit/other.txt", "r2");
        assertEquals("false", result("r2"));
        // SMB1 puts the credentials into the URL.
        bridge.smbDelete(session(1, PASS, ""), base + "edit/one.txt", "d4");
        assertEquals("true", result("d4"));
        assertFalse(new File(folder, "one.txt").exists());
        // Without a login, later versions delete as a guest.
        Files.write(new File(open, "guest.txt").toPath(), "x".getBytes());
        bridge.smbDelete(bridge.createSMBOperation(2, host), host + "public/guest.txt", "d5");
        assertEquals("true", result("d5"));
        assertFalse(new File(open, "guest.txt").exists());
    }

    @Test
    public void openedFilesAreServedFromTheCacheAndViewedOnesOpened() throws Exception {
        folder("get", "Report.PDF", "notes.txt");
        String id = session(2, PASS, "");
        int port = freePort();
        bridge.setFileServerPort(port);
        bridge.openSMBFile(id, base + "get/Report.PDF", "o1");
        String url = told("smbStreamFileReady('o1', 'http://localhost:" + port + "/getfile?fileId=Report_");
        url = url.substring(url.indexOf("'http") + 1, url.lastIndexOf("');"));
        assertTrue(url.endsWith(".pdf"));
        assertEquals("200 Report.PDF", get(url, null));
        bridge.openSMBFile(id, base + "get/missing.pdf", "o2");
        assertEquals("javascript:smbOpenFileFailed('o2', '" + base + "get/missing.pdf');", told("'o2'"));
        bridge.openSMBFile("99", base + "get/notes.txt", "o3");
        told("smbOpenFileFailed('o3'");

        // No app here opens text: the page is told the view is done after a message.
        bridge.viewSMBFile(id, base + "get/notes.txt", "v1");
        assertEquals("javascript:smbViewFileDone('v1');", told("'v1'"));
        assertEquals("notes.txt", read(new File(activity.webHost.cacheDir, "notes.txt")));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": txt"));
        bridge.viewSMBFile("99", base + "get/notes.txt", "v2");
        told("smbViewFileDone('v2')");
        // Once the file is gone from the share, viewing it fails and leaves no earlier copy behind.
        new File(share, "get/notes.txt").delete();
        bridge.viewSMBFile(id, base + "get/notes.txt", "v3");
        told("smbViewFileDone('v3')");
        assertFalse(new File(activity.webHost.cacheDir, "notes.txt").exists());
    }

    static String get(String path, String range) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(path).openConnection();
        if (range != null) {
            http.setRequestProperty("Range", range);
        }
        try (InputStream in = http.getInputStream()) {
            return http.getResponseCode() + " " + new String(in.readAllBytes());
        }
    }

    @Test
    public void streamServesTheFolderOverHttpUntilEndedAndResumesAfterAPause() throws Exception {
        folder("media", "clip.mp4", "song.mp3");
        Application app = activity.getApplication();
        String id = session(3, PASS, "");
        bridge.streamSMBFile(id, base + "media/clip.mp4", "s1");
        String stream = "http://127.0.0.1:7871/share/media/";
        assertEquals("javascript:smbStreamFileReady('s1', '" + stream + "clip.mp4');", told("'s1'"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("5001", start.getAction());
        shadowOf(app).getNextStoppedService(); // streamSMBFile first ends any earlier stream
        ServiceController<BaseService> service = Robolectric.buildService(BaseService.class, start).create().startCommand(0, 1);
        assertEquals("200 clip.mp4", get(stream + "clip.mp4", null));
        assertEquals("206 ng.m", get(stream + "song.mp3", "bytes=2-5"));

        // Back from the player, the activity asks the service to resume the stream.
        controller.pause().resume();
        assertEquals("5002", shadowOf(app).getNextStartedService().getAction());
        bridge.endSMBStream();
        assertEquals(BaseService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(BaseService.server);
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedService());

        bridge.streamSMBFile("99", base + "media/clip.mp4", "s2");
        assertEquals("javascript:smbStreamFileReady('s2', null);", told("'s2'"));
    }

    // Gives back the document that the system picker returned for the last request.
    void pick(File file) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void downloadsAndUploadsRunAsWorkers() throws Exception {
        File folder = folder("work", "one.txt", "two.txt");
        File local = activity.getFilesDir();
        String id = session(2, PASS, "");
        for (String name : new String[]{"one.txt", "two.txt", "gone.txt"}) {
            bridge.exportFile(name, "");
            pick(new File(local, name));
            String url = told("exportFileComplete(");
            int holder = Integer.parseInt(url.substring(url.indexOf('(') + 1, url.indexOf(',')));
            bridge.downloadSMBToExportFile(id, name, base + "work/" + name, holder);
        }
        await(() -> new File(local, "two.txt").length() > 0 && new File(local, "one.txt").length() > 0);
        assertEquals("one.txt", read(new File(local, "one.txt")));
        // A file missing from the share fails its download.
        WorkQuery failed = WorkQuery.Builder.fromStates(List.of(WorkInfo.State.FAILED)).build();
        await(() -> WorkManager.getInstance(activity).getWorkInfos(failed).get().size() == 1);

        Files.write(new File(local, "picked.txt").toPath(), "picked".getBytes());
        bridge.importFile("*/*", false);
        pick(new File(local, "picked.txt"));
        String url = told("importFileComplete(");
        bridge.uploadImportFileToSMB(id, "up", base + "work/", Integer.parseInt(url.substring(url.indexOf('(') + 1, url.indexOf(','))));
        activity.webHost.ensureCacheDir();
        Files.write(new File(activity.webHost.cacheDir, "cached.txt").toPath(), "cached".getBytes());
        bridge.uploadCacheFileToSMB(session(1, PASS, ""), "up", base + "work/", "cached.txt");
        await(() -> new File(folder, "picked.txt").length() == 6 && new File(folder, "cached.txt").length() == 6);
        assertEquals("picked", read(new File(folder, "picked.txt")));
    }

    @Test
    public void photoBackupLocationIsKeptWithTheSessionAndCleared() {
        String id = session(3, PASS, "WG");
        SharedPreferences prefs = activity.webHost.prefs();
        bridge.setSMBPhotoBackupLocation(id, base + "photos/");
        String set = "{photo-backup-domain=WG, photo-backup-enabled=true, photo-backup-ip=" + host + ", photo-backup-password="
                + PASS + ", photo-backup-path=" + base + "photos/, photo-backup-smbLevel=3, photo-backup-username=root}";
        assertEquals(set, new TreeMap<>(prefs.getAll()).toString());
        bridge.setSMBPhotoBackupLocation("99", null);
        assertEquals(set, new TreeMap<>(prefs.getAll()).toString());
        bridge.setSMBPhotoBackupLocation(id, null);
        assertEquals("{photo-backup-enabled=false}", new TreeMap<>(prefs.getAll()).toString());
    }

    @Test
    public void resolveUrlPutsUserPasswordAndDomainIntoTheUrl() {
        SmbNetworkBrowser browser = new SmbNetworkBrowser(1, "smb://nas/");
        assertEquals("smb://nas/s/", browser.resolveUrl("smb://nas/s/"));
        browser.login("ann", "p@ss", "");
        assertEquals("smb://ann:p%40ss@nas/s/", browser.resolveUrl("smb://nas/s/"));
        browser.login("ann", "p@ss", "HOME");
        assertEquals("smb://HOME;ann:p%40ss@nas/s/", browser.resolveUrl("smb://nas/s/"));
        browser.login("ann@corp", "p@ss", "");
        assertEquals("smb://corp;ann:p%40ss@nas/s/", browser.resolveUrl("smb://nas/s/"));
        browser.login("ann@corp", "p@ss", "HOME");
        assertEquals("smb://ann%40corp:p%40ss@nas/s/", browser.resolveUrl("smb://nas/s/"));
        // A URL that already holds credentials is left as it is.
        assertEquals("smb://bob:x@nas/s/", browser.resolveUrl("smb://bob:x@nas/s/"));
        // A missing password counts as none, and a password without a user adds nothing.
        browser.login("ann", null, null);
        assertEquals("smb://ann@nas/s/", browser.resolveUrl("smb://nas/s/"));
        browser.login(null, "p", null);
        assertEquals("smb://nas/s/", browser.resolveUrl("smb://nas/s/"));
    }
}
