package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public final class FileUtils {
    private FileUtils() {
    }

    public static String mimeOf(String name) {
        return MimeUtils.typeOf(name);
    }

    // A file name for a document of the given type, such as export.png.
    public static String defaultNameFor(String mimeType) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return extension == null ? "export" : "export." + extension;
    }

    // One column of the first row the provider returns for the uri, or null.
    public static String queryForString(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
