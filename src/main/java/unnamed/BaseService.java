/*
 * Foreground service that serves one SMB server over local HTTP. onStartCommand posts an ongoing
 * notification on every start. On "5001" it records new extras and restarts the server; on "5002"
 * it restarts only a dead or missing one. The static server is changed only inside the
 * synchronized startServer and stopServer. SmbStreamServer keeps the host part of the stream path
 * and a lazily logged-in session, and maps each request path onto that host. The service stops
 * itself when no server runs and stops the server in onDestroy.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bravimex.camera.docscan.R;

import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;
import jcifs.smb.SmbFile;

/**
 * Foreground service that streams an SMB folder over HTTP on 127.0.0.1:7871: a request for
 * /share/dir/file is answered with smb://host[:port]/share/dir/file of the streamed session, with
 * byte ranges for players that seek. Action "5001" starts a stream (extras smbLevel, ip, username,
 * password, domain, path), action "5002" serves the last one again; stopping the service ends it.
 */
public class BaseService extends Service {
    /**
     * Also used as the id of the foreground notification.
     */
    public static final int PORT = 7871;
    public static final String CHANNEL_ID = "smb_stream";

    // The stream last started by "5001", which "5002" resumes, and the server serving it.
    static Bundle streamExtras;
    static NanoHTTPD server;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist from API 26 on; creating the same channel again on a later
        // start is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Network streaming", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Streaming from the network")
                .setOngoing(true)
                .build();
        // Runs before the action is looked at, so every start posts the notification, even one
        // that ends in stopSelf.
        startForeground(PORT, notification);

        // A null intent counts as an unknown action: nothing starts, and the service stops unless
        // a server is already running.
        String action = intent == null ? null : intent.getAction();
        if ("5001".equals(action)) {
            streamExtras = intent.getExtras();
            startServer();
        } else if ("5002".equals(action) && (server == null || !server.isAlive())) {
            startServer();
        }
        // No server means no stream was ever set or the start failed, so the service has nothing
        // to do.
        if (server == null) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    static synchronized void startServer() {
        // The earlier server is stopped first, freeing the port before the new one binds it.
        stopServer();
        if (streamExtras == null) {
            return;
        }
        String path = streamExtras.getString("path");
        int hostEnd = path.indexOf('/', "smb://".length());
        NanoHTTPD started = new SmbStreamServer(streamExtras, hostEnd < 0 ? path : path.substring(0, hostEnd));
        try {
            // true makes NanoHTTPD use daemon threads. server is assigned only after start
            // succeeds, so a failed bind leaves it null and onStartCommand then stops the service.
            started.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            server = started;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    // Serves the files of one SMB server; the session logs in on the first request.
    static final class SmbStreamServer extends NanoHTTPD {
        final Bundle extras;
        final String smbHost;
        /**
         * Created on first use by browser(), which is synchronized so that concurrent requests
         * share a single session.
         */
        SmbNetworkBrowser browser;

        SmbStreamServer(Bundle extras, String smbHost) {
            super("127.0.0.1", PORT);
            this.extras = extras;
            this.smbHost = smbHost;
        }

        synchronized SmbNetworkBrowser browser() {
            if (browser == null) {
                browser = new SmbNetworkBrowser(extras.getInt("smbLevel"), extras.getString("ip"));
                if (extras.getString("username") != null) {
                    browser.login(extras.getString("username"), extras.getString("password"), extras.getString("domain"));
                }
            }
            return browser;
        }

        @Override
        public Response serve(IHTTPSession session) {
            try {
                SmbNetworkBrowser smb = browser();
                String url = smbHost + session.getUri();
                // With smbVersion 1 the URL goes through resolveUrl; otherwise the file is opened
                // with the authenticated context.
                SmbFile file = smb.smbVersion == 1 ? new SmbFile(smb.resolveUrl(url)) : new SmbFile(url, smb.getAuthenticatedContext());
                // Folders get 404 like missing files, since only files are streamed.
                if (!file.exists() || file.isDirectory()) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
                }
                long length = file.length();
                // The type comes from NanoHTTPD's table of file extensions, applied to the request
                // path.
                String mime = getMimeTypeForFile(session.getUri());
                InputStream in = file.getInputStream();
                String range = session.getHeaders().get("range");
                Response response;
                if (range != null && range.startsWith("bytes=")) {
                    // The limit of -1 keeps an empty trailing part, so bytes=500- splits into
                    // "500" and "" rather than a single element.
                    String[] bounds = range.substring("bytes=".length()).split("-", -1);
                    // For a 2000-byte file, bytes=-500 gives 1500 to 1999, bytes=500- gives 500 to
                    // 1999, and bytes=0-99 gives 0 to 99, which is 100 bytes.
                    long start = bounds[0].isEmpty() ? length - Long.parseLong(bounds[1]) : Long.parseLong(bounds[0]);
                    // An end beyond the file is clamped to length - 1.
                    long end = bounds[0].isEmpty() || bounds[1].isEmpty() ? length - 1 : Math.min(Long.parseLong(bounds[1]), length - 1);
                    // Skipping here makes the streamed body begin at the first requested byte.
                    in.skip(start);
                    response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
                    response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
                } else {
                    response = newFixedLengthResponse(Response.Status.OK, mime, in, length);
                }
                // Sent on every success so that players know they may seek with Range requests.
                response.addHeader("Accept-Ranges", "bytes");
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                // String.valueOf turns a null message into the text "null", so the error response
                // is still built.
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
            }
        }
    }
}
