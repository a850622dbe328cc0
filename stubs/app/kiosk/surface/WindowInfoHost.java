package app.kiosk.surface;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.view.AccessibilityBridge;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import windowinfo.LayoutInfo;

import windowtracking.LayoutInfoReceiver;

/*
 * Stand-in for the Flutter embedding's Flutter view, the activity's content. It holds the surface
 * view and the accessibility bridge, sends the user settings and the display features to the
 * engine, and sends key events to the Dart side.
 */

public class WindowInfoHost extends FrameLayout {
    public FlutterJNI engine;
    public final FlutterRenderer renderer = new FlutterRenderer();
    public final FlutterSurfaceView surfaceView;
    public final AccessibilityBridge accessibilityBridge;
    /** Events that the Dart side left unhandled, on their way back through Android. */
    final Set<KeyEvent> redispatched = new HashSet<>();

    public WindowInfoHost(Activity activity, FlutterJNI engine) {
        super(activity);
        this.engine = engine;
        surfaceView = new FlutterSurfaceView(activity, renderer);
        addView(surfaceView);
        setFocusable(true);
        setFocusableInTouchMode(true);
        Handler handler = new Handler(Looper.getMainLooper());
        ContentResolver resolver = activity.getContentResolver();
        resolver.registerContentObserver(
            Settings.System.CONTENT_URI, true, new ContentChangeObserver(this, handler, 0));
        accessibilityBridge =
            new AccessibilityBridge(resolver, new AccessibilitySettingsChannel(engine), handler);
        LayoutInfoReceiver.of(activity).listeners.add(new DisplayFeatureConsumer(0, this));
        sendUserSettings();
    }

    public void sendUserSettings() {
        Configuration configuration = getResources().getConfiguration();
        boolean night = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
            == Configuration.UI_MODE_NIGHT_YES;
        engine.send("flutter/settings", new JSONObject(Map.of(
            "textScaleFactor", configuration.fontScale,
            "alwaysUse24HourFormat", DateFormat.is24HourFormat(getContext()),
            "platformBrightness", night ? "dark" : "light")), null);
    }

    public void setWindowInfoListenerDisplayFeatures(LayoutInfo info) {
        engine.displayFeatures = info.displayFeatures();
    }

    /** Sends the event to the Dart side as JSON and as bytes; an event coming back goes on. */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if (redispatched.remove(event)) return super.dispatchKeyEvent(event);
        KeyEventResponder responder = new KeyEventResponder(this, event);
        engine.send("flutter/keyevent", new JSONObject(Map.of(
            "type", event.getAction() == KeyEvent.ACTION_UP ? "keyup" : "keydown",
            "keymap", "android",
            "keyCode", event.getKeyCode(),
            "scanCode", event.getScanCode(),
            "metaState", event.getMetaState())),
            new KeyEventReplyHandler(new KeyEventReplyHandler(responder)));
        engine.send("flutter/keydata", ByteBuffer.allocate(16).putInt(event.getAction())
            .putInt(event.getKeyCode()).putInt(event.getScanCode()).putInt(event.getMetaState())
            .rewind(), new BinaryKeyReplyHandler(responder));
        return true;
    }
}
