package messaging;

import calls.ChannelCall;

import results.CallResult;

/*
 * Stand-in for the Flutter embedding's method call handler.
 */

public interface CallHandler {
    void onCall(ChannelCall call, CallResult result);
}
