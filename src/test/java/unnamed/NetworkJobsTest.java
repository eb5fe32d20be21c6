package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravimex.apps.apeappscore.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** HTTP with cookies, TCP client and server, LAN scan, as the page calls them, against loopback servers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final CoreWebViewBridge bridge = (CoreWebViewBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    final List<String> told = new ArrayList<>();
    String last;

    /** Runs the main thread one task at a time, keeping each javascript: url, until one starts with prefix. */
    String page(String prefix) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String url : told) {
                if (url.startsWith("javascript:" + prefix)) {
                    told.remove(url);
                    return url.substring(11);
                }
            }
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
                String url = shadowOf(activity.webView).getLastLoadedUrl();
                if (url != last) { // each loadUrl hands in a new string, so identity tells a new load
                    told.add(last = url);
                }
            }
        }
        throw new AssertionError("the page was not told " + prefix + " but " + told);
    }

    static BufferedReader lines(Socket socket) throws Exception {
        socket.setSoTimeout(10000);
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    static void write(Socket socket, String text) throws Exception {
        socket.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void cookiedFetchFollowsTheRedirectWithItsCookiesAndKeepsTheResponseUntilRead() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> requests = new ArrayList<>();
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Token")
                    + " " + exchange.getRequestHeaders().getFirst("Cookie") + " " + body);
            if (exchange.getRequestURI().getPath().equals("/login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "session=s1; Path=/");
                exchange.getResponseHeaders().add("Location", "/home");
                exchange.sendResponseHeaders(302, -1);
            } else {
                byte[] page = "welcome".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            bridge.cookiedFetch(base + "/login", "post", "{\"X-Token\":\"t7\"}", "user=ann", "theme=dark", "f1");
            assertEquals("externalFetchCallback('f1');", page("externalFetchCallback"));
            assertEquals("POST /login t7 theme=dark user=ann", requests.get(0));
            assertEquals("GET /home t7 theme=dark; session=s1 ", requests.get(1));
            JSONObject response = new JSONObject(bridge.getFinalCookiedResponse("f1"));
            assertEquals(200, response.getInt("status"));
            assertEquals(base + "/home", response.getString("url"));
            assertEquals("theme=dark; session=s1", response.getString("cookies"));
            assertEquals("welcome", response.getString("body"));
            // Read once; an id never fetched has nothing either.
            assertNull(bridge.getFinalCookiedResponse("f1"));
            assertNull(bridge.getFinalCookiedResponse("f2"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tcpClientSendsInOrderAndReportsDataAndClose() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            String id = bridge.createTCPSocket("127.0.0.1", server.getLocalPort());
            Socket peer = server.accept();
            assertEquals("tcpClientEvent('" + id + "', 'connect', null);", page("tcpClientEvent"));
            bridge.sendTCPClientMessage(id, "one\n");
            bridge.sendTCPClientMessage(id, "two\n");
            bridge.sendTCPClientMessage("no-such-socket", "lost\n");
            bridge.closeTCPClient("no-such-socket");
            BufferedReader in = lines(peer);
            assertEquals("one", in.readLine());
            assertEquals("two", in.readLine());
            write(peer, "it's\n");
            assertEquals("tcpClientEvent('" + id + "', 'data', 'it\\'s\\n');", page("tcpClientEvent"));
            write(peer, "bye");
            assertEquals("tcpClientEvent('" + id + "', 'data', 'bye');", page("tcpClientEvent"));
            bridge.closeTCPClient(id);
            assertNull(in.readLine());
            assertEquals("tcpClientEvent('" + id + "', 'close', null);", page("tcpClientEvent"));
            peer.close();
        }
    }

    @Test
    public void tcpServerTalksToOneClientOrAllAndClosesThem() throws Exception {
        int port = freePort();
        String id = bridge.createTCPServer(port);
        Pattern connect = Pattern.compile("tcpServerEvent\\('" + id + "', '([^']+)', 'connect', null\\);");
        Socket first = new Socket("127.0.0.1", port);
        Matcher event = connect.matcher(page("tcpServerEvent"));
        assertTrue(event.matches());
        String firstId = event.group(1);
        Socket second = new Socket("127.0.0.1", port);
        event = connect.matcher(page("tcpServerEvent"));
        assertTrue(event.matches());
        String secondId = event.group(1);

        write(first, "ping");
        assertEquals("tcpServerEvent('" + id + "', '" + firstId + "', 'data', 'ping');", page("tcpServerEvent"));
        bridge.sendTCPServerMessage(id, secondId, "only you\n");
        bridge.sendTCPServerMessage(id, null, "everyone\n");
        BufferedReader firstIn = lines(first);
        BufferedReader secondIn = lines(second);
        assertEquals("everyone", firstIn.readLine());
        assertEquals("only you", secondIn.readLine());
        assertEquals("everyone", secondIn.readLine());

        bridge.closeTCPServer(id);
        assertNull(firstIn.readLine());
        assertNull(secondIn.readLine());
        assertEquals("tcpServerEvent('" + id + "', null, 'close', null);", page("tcpServerEvent('" + id + "', null"));
        // A closed server takes no more messages and no second close.
        bridge.sendTCPServerMessage(id, null, "late\n");
        bridge.closeTCPServer(id);
        first.close();
        second.close();
    }

    @Test
    public void scanLanFindsEveryListeningHostOfTheSubnet() throws Exception {
        System.setProperty(LanScanner.ADDRESS_PROPERTY, "127.0.0.1");
        try (ServerSocket one = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
             ServerSocket two = new ServerSocket(one.getLocalPort(), 5, InetAddress.getByName("127.0.0.42"))) {
            long start = System.currentTimeMillis();
            bridge.scanLAN(one.getLocalPort(), 8000, "s1");
            assertEquals(new HashSet<>(List.of("127.0.0.1", "127.0.0.42")), found(page("scanLANComplete('s1'")));
            // Every probe answered (the others were refused), so the scan did not wait for its timeout.
            assertTrue(System.currentTimeMillis() - start < 8000);
        } finally {
            System.clearProperty(LanScanner.ADDRESS_PROPERTY);
        }
    }

    static HashSet<String> found(String script) throws Exception {
        Matcher array = Pattern.compile("scanLANComplete\\('s\\d', '(.*)'\\);").matcher(script);
        assertTrue(script, array.matches());
        HashSet<String> hosts = new HashSet<>();
        for (int i = 0; i < new JSONArray(array.group(1)).length(); i++) {
            hosts.add(new JSONArray(array.group(1)).getString(i));
        }
        return hosts;
    }

    @Test
    public void refusedConnectionsAndAHostThatNeverAnswers() throws Exception {
        int closed = freePort();
        String id = bridge.createTCPSocket("127.0.0.1", closed);
        String event = page("tcpClientEvent");
        assertTrue(event, event.startsWith("tcpClientEvent('" + id + "', 'error', 'Connection refused"));
        bridge.cookiedFetch("http://127.0.0.1:" + closed + "/", "GET", null, null, null, "f9");
        assertEquals("externalFetchCallback('f9');", page("externalFetchCallback"));
        assertNull(bridge.getFinalCookiedResponse("f9"));

        // 127.0.0.7 has a full accept queue, so a probe's connection is never answered: the timeout ends the scan.
        System.setProperty(LanScanner.ADDRESS_PROPERTY, "127.0.0.1");
        List<Socket> queued = new ArrayList<>();
        try (ServerSocket listening = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
             ServerSocket full = new ServerSocket(listening.getLocalPort(), 1, InetAddress.getByName("127.0.0.7"))) {
            try {
                while (queued.size() < 5) {
                    Socket socket = new Socket();
                    queued.add(socket);
                    socket.connect(full.getLocalSocketAddress(), 300);
                }
            } catch (java.net.SocketTimeoutException filled) {
                // The queue is full.
            }
            long start = System.currentTimeMillis();
            bridge.scanLAN(listening.getLocalPort(), 1000, "s2");
            assertEquals(new HashSet<>(List.of("127.0.0.1")), found(page("scanLANComplete('s2'")));
            assertTrue(System.currentTimeMillis() - start >= 1000);
        } finally {
            System.clearProperty(LanScanner.ADDRESS_PROPERTY);
            for (Socket socket : queued) {
                socket.close();
            }
        }
    }
}
