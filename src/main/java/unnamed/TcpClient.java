package unnamed;

import java.io.Writer;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One TCP connection of the page: a socket it opened (host and port, connected by TcpReadTask) or
 * a client accepted by one of its servers. Messages offered to outbox are written in order;
 * connection is the writer while the socket is open.
 */
public final class TcpClient {
    public final String id;
    public final String host;
    public final int port;
    public final EventDispatcher listener;
    public final TcpServerThread server;
    public final ExecutorService executor;
    public final LinkedBlockingQueue<String> outbox;
    public volatile Socket socket;
    public volatile Writer connection;

    public TcpClient(String host, int port, EventDispatcher listener) {
        this(host, port, null, null, listener);
    }

    public TcpClient(Socket socket, TcpServerThread server, EventDispatcher listener) {
        this(null, 0, socket, server, listener);
    }

    private TcpClient(String host, int port, Socket socket, TcpServerThread server, EventDispatcher listener) {
        this.id = UUID.randomUUID().toString();
        this.host = host;
        this.port = port;
        this.socket = socket;
        this.server = server;
        this.listener = listener;
        this.executor = Executors.newFixedThreadPool(2);
        this.outbox = new LinkedBlockingQueue<>();
    }
}
