package app.kiosk.surface;

import android.util.Log;

import messaging.MessageReply;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Unpacks the "handled" flag of a key event reply and passes it to the responder
 *
*/

public final class KeyEventReplyHandler  implements MessageReply {
    public final Object owner;

    public KeyEventReplyHandler(Object owner) {
        this.owner = owner;
    }

    @Override public void onReply(Object message) {
        // The owner is the handler that holds the responder
        KeyEventReplyHandler outer = (KeyEventReplyHandler) owner;
        // A null message or a JSON error leaves this false, so the responder is called exactly
        // once either way.
        boolean isHandled = false;

        if(message != null){
            try{
                // A message that is not a JSONObject throws ClassCastException, which is not
                // caught here.
                JSONObject messageMap = (JSONObject) message;
                isHandled = messageMap.getBoolean("handled");
            } catch(JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ( (KeyEventResponder) outer.owner ).onHandled(isHandled);
    }
}
