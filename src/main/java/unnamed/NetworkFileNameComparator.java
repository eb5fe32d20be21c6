package unnamed;

import java.util.Comparator;

/**
 * Orders an SMB1 listing by name; variant 1: folders and shares first, then names in
 * case-insensitive order, equal names in their exact order.
 */
public final class NetworkFileNameComparator implements Comparator<NetworkFile> {
    public final byte variant;

    public NetworkFileNameComparator(byte variant) {
        this.variant = variant;
    }

    @Override
    public int compare(NetworkFile a, NetworkFile b) {
        switch (variant) {
            case 1:
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                int byName = a.name.compareToIgnoreCase(b.name);
                return byName != 0 ? byName : a.name.compareTo(b.name);
            default:
                throw new IllegalStateException("Unknown comparator " + variant);
        }
    }
}
