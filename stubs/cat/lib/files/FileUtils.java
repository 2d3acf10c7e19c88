// Stand-in for the maker's utility library cat.lib (not served by any reachable registry):
// path helpers.
package cat.lib.files;

public final class FileUtils {

    private FileUtils() {
    }

    /** a and b joined with exactly one '/' between them (null counts as ""). */
    public static String concatFolder(String a, String b) {
        if (a == null) a = "";
        if (b == null) b = "";
        if (a.isEmpty()) return b;
        if (b.isEmpty()) return a;
        int end = a.length();
        while (end > 0 && a.charAt(end - 1) == '/') end--;
        int start = 0;
        while (start < b.length() && b.charAt(start) == '/') start++;
        return a.substring(0, end) + "/" + b.substring(start);
    }
}
