package messaging;

/*
 * Stand-in for the Flutter embedding's reply to a message sent to the Dart side.
 */

public interface MessageReply {
    void onReply(Object message);
}
