// Stand-in for the maker's utility library cat.lib (not served by any reachable registry):
// digests and the reversible "book" encoding of scores sent to the records server.
//
// bookCript scheme: the text's UTF-8 bytes, each XOR-ed with the byte at the same position
// (cyclically) of the ASCII key "jalvotra", written as lowercase hex, two digits per byte.
// Example: "1" -> 0x31 ^ 'j'(0x6a) = 0x5b -> "5b". bookDecript is the inverse.
package cat.lib.cript;

import cat.lib.errors.ErrorEx;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CriptUtils {

    private static final byte[] KEY = "jalvotra".getBytes(StandardCharsets.US_ASCII);
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private CriptUtils() {
    }

    /** MD5 digest of the UTF-8 bytes of text (null counts as ""), as 32 lowercase hex digits. */
    public static String md5Cript(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException("MD5 not available", ex);
        }
    }

    /** text encoded with the book scheme (see the class comment); null with err set when text is null. */
    public static String bookCript(String text, ErrorEx err) {
        if (text == null) {
            if (err != null) err.setError("CRIPT_ERROR", "DESCRIPTION: Nothing to encode", "CODE: NULL_TEXT");
            return null;
        }
        return toHex(xor(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The inverse of bookCript; null with err set when coded is null or not valid hex. */
    public static String bookDecript(String coded, ErrorEx err) {
        if (coded == null || coded.length() % 2 != 0) {
            if (err != null) err.setError("CRIPT_ERROR", "DESCRIPTION: Not a book-encoded text", "CODE: BAD_LENGTH");
            return null;
        }
        byte[] b = new byte[coded.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(coded.charAt(2 * i), 16);
            int lo = Character.digit(coded.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                if (err != null) err.setError("CRIPT_ERROR", "DESCRIPTION: Not a book-encoded text", "CODE: BAD_HEX");
                return null;
            }
            b[i] = (byte) ((hi << 4) | lo);
        }
        return new String(xor(b), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] b) {
        byte[] out = new byte[b.length];
        for (int i = 0; i < b.length; i++) out[i] = (byte) (b[i] ^ KEY[i % KEY.length]);
        return out;
    }

    private static String toHex(byte[] b) {
        char[] c = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            c[2 * i] = HEX[(b[i] >> 4) & 0xf];
            c[2 * i + 1] = HEX[b[i] & 0xf];
        }
        return new String(c);
    }
}
