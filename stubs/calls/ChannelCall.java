package calls;

/*
 * Stand-in for the Flutter embedding's method call: a method name and its arguments.
 */

public final class ChannelCall {
    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
