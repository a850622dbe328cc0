/*
 * Turns a binary reply to a key event into a handled flag and passes it to the responder. An empty
 * or missing reply counts as not handled, and a missing one is also logged.
 */
package app.kiosk.surface;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import messaging.BinaryReply;

/*
 * Reads the handled flag from a binary key event reply
 *
*/

public final class BinaryKeyReplyHandler implements BinaryReply {
    public final KeyEventResponder responder;

    public BinaryKeyReplyHandler(KeyEventResponder responder) {
        this.responder = responder;
    }

    @Override
    public final void onReply(ByteBuffer reply) {
        // Stays false unless a non-empty reply says otherwise.
        Boolean handledBoolean = false;

        if (reply != null) {
            ((Buffer) reply).rewind();
            // Capacity 0 means not handled; otherwise any non-zero first byte, e.g. 1, means
            // handled.
            handledBoolean = (reply.capacity() != 0) && reply.get() != 0;
        } else {
            Log.w(
                "KeyEmbedderResponder",
                "A null reply was received when sending a key event to the framework."
            );
        }
        // The responder is called on every path, including the null reply.
        responder.onHandled(handledBoolean);
    }
}
