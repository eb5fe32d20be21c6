package unnamed;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on a port for a TCP server of the page and accepts clients until it is closed; each
 * client is kept under its id, announced as a "connect" event and read by a TcpReadTask. Closing
 * the server closes its clients.
 */
public final class TcpServerThread extends Thread {
    public final TcpServerEntry entry;
    public final EventDispatcher listener;
    public final ConcurrentHashMap<String, TcpClient> clients;
    public ServerSocket socket;
    public volatile boolean running;

    public TcpServerThread(TcpServerEntry entry, int port, EventDispatcher listener) {
        this.entry = entry;
        this.listener = listener;
        this.clients = new ConcurrentHashMap<>();
        try {
            // Bound here, so clients can connect as soon as createTCPServer returns.
            this.socket = new ServerSocket(port);
            this.running = true;
        } catch (Exception e) {
            listener.serverEvent(entry.id, null, "error", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                Socket accepted = socket.accept();
                TcpClient client = new TcpClient(accepted, this, listener);
                clients.put(client.id, client);
                client.executor.submit(new TcpReadTask(client, (byte) 18));
            } catch (Exception e) {
                if (running) {
                    listener.serverEvent(entry.id, null, "error", String.valueOf(e.getMessage()));
                }
                running = false;
            }
        }
        for (TcpClient client : clients.values()) {
            try {
                client.socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.serverEvent(entry.id, null, "close", null);
    }
}
