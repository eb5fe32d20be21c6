package unnamed;

import android.webkit.MimeTypeMap;

public final class MimeUtils {
    private MimeUtils() {
    }

    // The text after the last dot of the name's last segment, or "" when it has none.
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        String last = name.substring(name.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot < 0 ? "" : last.substring(dot + 1);
    }

    // The MIME type of a file name from its extension; application/octet-stream when unknown.
    public static String typeOf(String name) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(name).toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }
}
