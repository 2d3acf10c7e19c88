// Stand-in for the maker's utility library cat.lib (not served by any reachable registry):
// an error holder passed along a chain of calls.
package cat.lib.errors;

public class ErrorEx {

    private String[] parts = null;

    /** Stores an error: the first part is its code, the rest are details ("DESCRIPTION: ...", "CODE: ...", ...). */
    public void setError(String... parts) {
        this.parts = (parts == null || parts.length == 0) ? new String[] {"ERROR"} : parts.clone();
    }

    /** The error code, or null while no error has been set. */
    public String getError() {
        return parts == null ? null : parts[0];
    }

    /** All parts of the error, one per line, or "" when there is none. */
    @Override
    public String toString() {
        return parts == null ? "" : String.join("\n", parts);
    }
}
