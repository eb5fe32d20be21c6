package unnamed;

import java.util.Comparator;

/**
 * Orders an SMB listing; variant 6: folders and shares before files, then by name, ignoring case.
 */
public final class NetworkFileComparator implements Comparator<NetworkFile> {
    public final byte variant;

    public NetworkFileComparator(byte variant) {
        this.variant = variant;
    }

    @Override
    public int compare(NetworkFile a, NetworkFile b) {
        switch (variant) {
            case 6:
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.name.compareToIgnoreCase(b.name);
            default:
                throw new IllegalStateException("Unknown comparator " + variant);
        }
    }
}
