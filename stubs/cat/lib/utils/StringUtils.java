// Stand-in for the maker's utility library cat.lib (not served by any reachable registry):
// null-safe string helpers used by the app and the records library.
package cat.lib.utils;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    /** At most the first n characters of s; null stays null. */
    public static String copy(String s, int n) {
        if (s == null) return null;
        if (n < 0) n = 0;
        return s.length() <= n ? s : s.substring(0, n);
    }

    /** s with its first character in upper case; null stays null. */
    public static String firstCharToUpperCase(String s) {
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** s, or "" for null. */
    public static String notNull(String s) {
        return s == null ? "" : s;
    }

    /** Replaces every occurrence of find in text with repl (case-sensitive). */
    public static String substString(String text, String find, String repl) {
        return substString(text, find, repl, (byte) 1, 0, false);
    }

    /**
     * Replaces find with repl in text.
     * mode: 1 = every occurrence, 0 = only the first one.
     * from: index where the search starts; text before it is left as it is.
     * ignoreCase: whether find is matched regardless of case.
     * A null text gives null; a null or empty find leaves text unchanged; a null repl counts as "".
     */
    public static String substString(String text, String find, String repl, byte mode, int from, boolean ignoreCase) {
        if (text == null || find == null || find.isEmpty()) return text;
        if (repl == null) repl = "";
        if (from < 0) from = 0;
        StringBuilder sb = new StringBuilder(text.length());
        int pos = Math.min(from, text.length());
        sb.append(text, 0, pos);
        while (pos <= text.length() - find.length()) {
            int hit = indexOf(text, find, pos, ignoreCase);
            if (hit < 0) break;
            sb.append(text, pos, hit).append(repl);
            pos = hit + find.length();
            if (mode != 1) break;
        }
        sb.append(text, pos, text.length());
        return sb.toString();
    }

    private static int indexOf(String text, String find, int from, boolean ignoreCase) {
        if (!ignoreCase) return text.indexOf(find, from);
        for (int i = from; i <= text.length() - find.length(); i++) {
            if (text.regionMatches(true, i, find, 0, find.length())) return i;
        }
        return -1;
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    public static String toUpperCase(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }
}
