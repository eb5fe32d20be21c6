package unnamed;

/**
 * A TCP server of the page, kept under its id in core.tcpServers: the accepting thread and the
 * dispatcher that tells the page about it.
 */
public final class TcpServerEntry {
    public String id;
    public EventDispatcher listener;
    public TcpServerThread server;
}
