// Stand-in for the maker's utility library cat.lib (not served by any reachable registry):
// locale helpers.
package cat.lib.locale;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** The locale's two-letter (ISO 639-1) language code, or "" when it has none. */
    public static String getISO1Language(Locale l) {
        if (l == null) return "";
        String lang = l.getLanguage();
        // Java maps a few new codes to their old forms
        if (lang.equals("iw")) return "he";
        if (lang.equals("in")) return "id";
        if (lang.equals("ji")) return "yi";
        return lang;
    }
}
