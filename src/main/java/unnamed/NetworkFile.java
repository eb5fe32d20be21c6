package unnamed;

/**
 * One entry of an SMB listing: a share, folder or file. A folder's or share's name ends with "/".
 */
public final class NetworkFile {
    public final String name;
    public long size;
    public String location;
    public int type;
    public long lastModified;

    public NetworkFile(String name) {
        this.name = name;
    }

    public boolean isDirectory() {
        return name.endsWith("/");
    }
}
