// Stand-in for the maker's utility library cat.lib (not served by any reachable registry):
// number formatting.
package cat.lib.utils;

public final class NumberToString {

    private NumberToString() {
    }

    public static String toString(long value) {
        return Long.toString(value);
    }

    /** value with leading zeros up to at least digits digits (the sign is kept in front). */
    public static String toString(long value, int digits) {
        String s = Long.toString(Math.abs(value));
        StringBuilder sb = new StringBuilder();
        if (value < 0) sb.append('-');
        for (int i = s.length(); i < digits; i++) sb.append('0');
        return sb.append(s).toString();
    }
}
