package results;

/*
 * Stand-in for the Flutter embedding's method call result.
 */

public interface CallResult {
    /** Success, with the value. */
    void d(Object value);

    /** An error, with its code, message and details. */
    void a(String code, String message, Object details);

    /** Not implemented. */
    void b();
}
