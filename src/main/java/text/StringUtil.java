package text;

/**
 * Plain string joins, with the same result as the + operator (null gives "null"), so keys built
 * here match keys built with +.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** Appends both strings to builder and returns all it holds. */
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
