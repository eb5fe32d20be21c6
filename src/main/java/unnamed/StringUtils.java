package unnamed;

public final class StringUtils {
    private StringUtils() {
    }

    public static String concatParts(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    // Appends the part and then the separator to the builder, and returns the text so far.
    public static String joinWithSeparator(StringBuilder builder, String part, String separator) {
        return builder.append(part).append(separator).toString();
    }
}
