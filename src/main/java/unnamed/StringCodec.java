/*
 * Static text helpers with no instance state. bytesToString widens each byte to a char from 0 to
 * 255. toUpperAscii upper-cases only a to z and copies the string only when something changes. The
 * static initializer sets DEFAULT_VALUE to 0 and reads a property through PropertyReader. It
 * catches exceptions so the class still loads if that read fails.
 */
package unnamed;

import java.security.AccessController;

public abstract class StringCodec {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        try {
            String property = (String) AccessController.doPrivileged(new PropertyReader());
        } catch (Exception e) {
            try {
                String.format("%n", new Object[0]);
            } catch (Exception ignored) {
            }
        }
    }

    public static String bytesToString(byte[] input) {
        char[] buf = new char[input.length];
        for (int i = 0; i != buf.length; i++) {
            // The mask prevents sign extension. Byte -1 becomes 255 (U+00FF) instead of U+FFFF.
            buf[i] = (char) (255 & input[i]);
        }
        return new String(buf);
    }

    public static String toUpperAscii(String str) {
        char[] buf = null;
        for (int i = 0; i != str.length(); i++) {
            char c0 = str.charAt(i);
            if ('a' <= c0 && 'z' >= c0) {
                // The copy is made at the first lowercase letter. Input without one comes back as
                // the same instance.
                if (buf == null) {
                    buf = str.toCharArray();
                }
                char c1 = buf[i];
                // Example: 'b' gives 1 + 65 = 66, which is 'B'. Characters outside a to z are
                // unchanged.
                buf[i] = (char) ((c1 - 'a') + 65);
            }
        }
        if (buf == null) {
            return str;
        }
        return new String(buf);
    }
}
