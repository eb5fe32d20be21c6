package unnamed;

public final class ListJoiner {
    private ListJoiner() {
    }

    // Appends the separator and then the value to the list built so far, and returns the list.
    public static String join(int value, String separator, StringBuilder list) {
        return list.append(separator).append(value).toString();
    }
}
