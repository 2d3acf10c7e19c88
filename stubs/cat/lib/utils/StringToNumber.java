// Stand-in for the maker's utility library cat.lib (not served by any reachable registry):
// text to number parsing that never throws.
package cat.lib.utils;

public final class StringToNumber {

    private StringToNumber() {
    }

    /** The integer in text (surrounding blanks ignored), or 0 when text is null, empty or not a number. */
    public static int intValue(String text) {
        return intValue(text, 0);
    }

    /** The integer in text (surrounding blanks ignored), or def when text is null, empty or not a number. */
    public static int intValue(String text, int def) {
        if (text == null) return def;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }
}
