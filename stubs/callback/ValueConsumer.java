package callback;

/*
 * Stand-in for the window-layout library's consumer of values.
 */

public interface ValueConsumer {
    void accept(Object value);
}
