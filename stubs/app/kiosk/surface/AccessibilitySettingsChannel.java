package app.kiosk.surface;

import io.flutter.embedding.engine.FlutterJNI;

/*
 * Stand-in for the Flutter embedding's accessibility channel: the engine that takes the features.
 */

public final class AccessibilitySettingsChannel {
    public final FlutterJNI flutterJni;

    public AccessibilitySettingsChannel(FlutterJNI flutterJni) {
        this.flutterJni = flutterJni;
    }
}
