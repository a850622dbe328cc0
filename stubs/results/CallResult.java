package results;

/*
 * Stand-in for the Flutter embedding's method call result.
 */

public interface CallResult {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
