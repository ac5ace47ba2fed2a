/**
 * Debug assertions. A failed one is reported on the console and the caller goes on: the code after
 * an _assert(false ...) still runs, so it never throws.
 */
public class CDebug {

    public static void _assert(boolean condition) {
        _assert(condition, null);
    }

    public static void _assert(boolean condition, String message) {
        if (!condition) {
            System.out.println("Assertion failed" + (message != null ? ": " + message : ""));
        }
    }
}
