/*
 * Connects a client's socket, or adopts one that is already connected, then gives its outgoing
 * side to a second task on the client's two-thread executor and reads the incoming side on the
 * current thread. The reader sets client.connection before the writer starts and clears it in
 * close, and close also stops the executor, which ends the writer. The page gets "connect" once
 * writing is possible, then one "data" event per chunk, then "close", or "error" when the
 * connection never opened.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Variant 18 runs a TCP connection: connects a socket the page opened, starts writing its outbox
 * on the client's executor, then passes what arrives to the page as "data" events until the
 * socket closes ("close") or fails ("error").
 */
public final class TcpReadTask implements Runnable {
    public final TcpClient client;
    public final byte variant;

    public TcpReadTask(TcpClient client, byte variant) {
        this.client = client;
        this.variant = variant;
    }

    @Override
    public void run() {
        switch (variant) {
            case 18:
                // Tells a failed connect, reported as "error", apart from a drop after connecting,
                // reported as "close".
                boolean connected = false;
                try {
                    if (client.socket == null) {
                        // Only a client opened by the page has no socket yet; a client accepted by
                        // a server arrives already connected.
                        client.socket = new Socket(client.host, client.port);
                    }
                    Socket socket = client.socket;
                    connected = true;
                    // Set before the writer task starts, so writeOutbox finds a writer for the
                    // very first message.
                    client.connection = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                    client.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            writeOutbox();
                        }
                    });
                    client.listener.clientEvent(client, "connect", null);
                    Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                    char[] buffer = new char[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Each event carries whatever one read returned, up to 8192 chars, so a
                        // chunk boundary may fall anywhere within the page's messages.
                        client.listener.clientEvent(client, "data", new String(buffer, 0, read));
                    }
                    client.listener.clientEvent(client, "close", null);
                } catch (Exception e) {
                    if (connected) {
                        client.listener.clientEvent(client, "close", null);
                    } else {
                        // A null exception message reaches the page as the text "null".
                        client.listener.clientEvent(client, "error", String.valueOf(e.getMessage()));
                    }
                }
                close();
                return;

            default:
                throw new IllegalStateException("Unknown TCP task " + variant);
        }
    }

    // Writes the messages offered to the outbox until the connection closes.
    private void writeOutbox() {
        try {
            while (true) {
                String message = client.outbox.take();
                Writer writer = client.connection;
                if (writer == null) {
                    // close has cleared the connection, so any messages still queued are dropped.
                    return;
                }
                writer.write(message);
                writer.flush();
            }
        } catch (InterruptedException e) {
            // The connection was closed.
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void close() {
        // Cleared first so the writer stops at its next message; shutdownNow then interrupts it if
        // it is waiting in take.
        client.connection = null;
        try {
            if (client.socket != null) {
                client.socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (client.server != null) {
            // Removed so the server's closing loop skips a client that is already closed.
            client.server.clients.remove(client.id);
        }
        client.executor.shutdownNow();
    }
}
