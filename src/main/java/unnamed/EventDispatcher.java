package unnamed;

/**
 * Tells the page what happens on its TCP sockets: tcpClientEvent(socketId, type, data) for sockets
 * the page opened, tcpServerEvent(serverId, clientId, type, data) for its servers and their
 * clients. The types are "connect", "data", "close" and "error"; data is the text received or the
 * error message, else null.
 */
public final class EventDispatcher {
    public final CoreWebViewBridge host;

    public EventDispatcher(CoreWebViewBridge host) {
        this.host = host;
    }

    public void clientEvent(TcpClient client, String type, String data) {
        if (client.server == null) {
            post(host, "tcpClientEvent('" + client.id + "', '" + type + "', " + quote(data) + ");");
        } else {
            serverEvent(client.server.entry.id, client.id, type, data);
        }
    }

    public void serverEvent(String serverId, String clientId, String type, String data) {
        post(host, "tcpServerEvent('" + serverId + "', " + quote(clientId) + ", '" + type + "', " + quote(data) + ");");
    }

    // A string as a JavaScript argument: quoted and escaped, or null.
    static String quote(String value) {
        return value == null ? "null" : "'" + DeferredAction.escapeJs(value) + "'";
    }

    // Tells the page script on the UI thread.
    static void post(final CoreWebViewBridge host, final String script) {
        host.core.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    host.core.webView.loadUrl("javascript:" + script);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
