package unnamed;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probes one address of a LAN scan: a TCP connection to the scan's port within its timeout
 * counts the address as found.
 */
public final class HostProbeThread extends Thread {
    public final LanScanner scanner;
    public final String address;

    public HostProbeThread(LanScanner scanner, String address) {
        this.scanner = scanner;
        this.address = address;
    }

    @Override
    public void run() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, scanner.port), scanner.timeout);
            scanner.found(address);
        } catch (Exception e) {
            // Nothing listens there.
        } finally {
            scanner.probeDone();
        }
    }
}
