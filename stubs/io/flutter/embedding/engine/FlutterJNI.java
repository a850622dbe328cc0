package io.flutter.embedding.engine;

import calls.ChannelCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import messaging.CallHandler;

import results.CallResult;

import windowinfo.LayoutInfo;

/*
 * Stand-in for the Flutter engine, which no registry here serves. No Dart runs: whoever plays the
 * Dart side calls the channels' handlers through call() and reads, in order, what the app sends to
 * the Dart side in sent, answering through each message's reply.
 */

public final class FlutterJNI {
    /** A message to the Dart side on a channel, with the reply that takes its answer, or null. */
    public record Message(String channel, Object message, Object reply) {
    }

    public final List<Message> sent = new ArrayList<>();
    public final Map<String, CallHandler> handlers = new HashMap<>();
    public int accessibilityFeatures;
    public List<LayoutInfo.Feature> displayFeatures = List.of();

    public void send(String channel, Object message, Object reply) {
        sent.add(new Message(channel, message, reply));
    }

    public void setAccessibilityFeatures(int flags) {
        accessibilityFeatures = flags;
    }

    /**
     * A method call from the Dart side. Returns the answer: ["success", value],
     * ["error", code, message, details] or ["notImplemented"]. As in the embedding, a handler that
     * throws answers the error "error", and a channel without a handler is not implemented.
     */
    public List<Object> call(String channel, String method, Object arguments) {
        List<Object> answer = new ArrayList<>();
        CallResult result = new CallResult() {
            @Override public void success(Object value) {
                answer.addAll(Arrays.asList("success", value));
            }

            @Override public void error(String code, String message, Object details) {
                answer.addAll(Arrays.asList("error", code, message, details));
            }

            @Override public void notImplemented() {
                answer.add("notImplemented");
            }
        };
        CallHandler handler = handlers.get(channel);
        try {
            if (handler == null) result.notImplemented();
            else handler.onCall(new ChannelCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
        return answer;
    }
}
