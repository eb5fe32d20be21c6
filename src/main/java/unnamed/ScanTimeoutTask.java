package unnamed;

import java.util.TimerTask;

/**
 * Ends a LAN scan when its time is up, with the hosts found so far.
 */
public final class ScanTimeoutTask extends TimerTask {
    public final LanScanner scanner;

    public ScanTimeoutTask(LanScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        scanner.finish();
    }
}
