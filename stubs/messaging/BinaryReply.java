package messaging;

import java.nio.ByteBuffer;

/*
 * Stand-in for the Flutter embedding's reply to a binary message sent to the Dart side.
 */

public interface BinaryReply {
    void onReply(ByteBuffer reply);
}
