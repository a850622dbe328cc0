package app.kiosk.surface;

import calls.ChannelCall;

import io.flutter.embedding.engine.FlutterJNI;

import messaging.CallHandler;

import results.CallResult;

/*
 * Stand-in for the Flutter embedding's method channel: a named channel on the engine stand-in.
 */

public final class MethodChannel {
    public final FlutterJNI engine;
    public final String name;

    public MethodChannel(FlutterJNI engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    /** The handler takes the calls that come from the Dart side on this channel. */
    public void setMethodCallHandler(CallHandler handler) {
        engine.handlers.put(name, handler);
    }

    /** Sends a method call to the Dart side; reply, if not null, takes the answer. */
    public void invokeMethod(String method, Object arguments, CallResult reply) {
        engine.send(name, new ChannelCall(method, arguments), reply);
    }
}
