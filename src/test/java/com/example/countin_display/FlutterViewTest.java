/*
 * Checks, under Robolectric, how the activity's Flutter view passes Android events on: surface
 * callbacks to the renderer, key presses to two Dart channels and back to Android, settings
 * changes and fold layouts to the engine. Each test starts from a fresh activity built in launch.
 * It then reads what the engine recorded in its sent list, where each entry carries the channel,
 * the message and the reply of one send.
 */
package com.example.countin_display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import app.kiosk.surface.WindowInfoHost;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import messaging.BinaryReply;
import messaging.MessageReply;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import windowinfo.LayoutInfo;

import windowtracking.LayoutInfoReceiver;

@RunWith(RobolectricTestRunner.class)
public class FlutterViewTest {
    private MainActivity activity;
    private WindowInfoHost view;
    private FlutterJNI engine;

    /**
     * setup() runs onCreate, which creates the engine and the view, so both fields are read from
     * the activity afterwards instead of being built here.
     */
    @Before public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = activity.flutterView;
        engine = activity.engine;
    }

    /**
     * Counts from the end of the sent list: with five messages, fromEnd 1 gives index 4 and
     * fromEnd 2 gives index 3.
     */
    private FlutterJNI.Message lastSent(int fromEnd) {
        return engine.sent.get(engine.sent.size() - fromEnd);
    }

    /**
     * A redraw asked for before any surface exists is held until surfaceCreated and completed
     * then; once a surface is there, a second request completes at once.
     */
    @Test public void surfaceEventsReachTheRendererAndRedrawsWaitForAFrame() {
        SurfaceHolder holder = view.surfaceView.getHolder();
        // The fake holder's first callback is the one the surface view registered in its
        // constructor, so calling it directly plays Android's surface events.
        SurfaceHolder.Callback2 callback =
            (SurfaceHolder.Callback2) shadowOf(view.surfaceView).getFakeSurfaceHolder()
                .getCallbacks().iterator().next();
        FlutterRenderer renderer = view.renderer;
        List<String> completions = new ArrayList<>();

        callback.surfaceRedrawNeededAsync(holder, () -> completions.add("first"));
        assertTrue(completions.isEmpty());
        callback.surfaceCreated(holder);
        assertSame(holder, renderer.surface);
        assertEquals(List.of("first"), completions);
        callback.surfaceRedrawNeededAsync(holder, () -> completions.add("second"));
        assertEquals(List.of("first", "second"), completions);

        callback.surfaceChanged(holder, 0, 640, 480);
        assertEquals(640, renderer.width);
        assertEquals(480, renderer.height);
        callback.surfaceDestroyed(holder);
        assertNull(renderer.surface);
    }

    /** Presses a key, gives the Dart side's two answers and tells whether Android got it back. */
    private boolean cameBack(Object jsonAnswer, Integer binaryAnswer) {
        List<KeyEvent> returned = new ArrayList<>();
        // The listener records each event that Android receives again, which is how a key given
        // back by the Dart side shows up.
        view.setOnKeyListener((v, keyCode, event) -> returned.add(event));
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        assertTrue(view.dispatchKeyEvent(key));
        // The key goes out as two messages, JSON first and bytes second, so they are the last two
        // sent.
        FlutterJNI.Message json = lastSent(2);
        FlutterJNI.Message bytes = lastSent(1);
        assertEquals("flutter/keyevent", json.channel());
        assertEquals(KeyEvent.KEYCODE_ENTER, ((JSONObject) json.message()).optInt("keyCode"));
        assertEquals("flutter/keydata", bytes.channel());
        ((MessageReply) json.reply()).onReply(jsonAnswer);
        // One answer alone never returns the key; the responder waits for both answers.
        assertTrue(returned.isEmpty());
        ((BinaryReply) bytes.reply()).onReply(
            binaryAnswer == null ? null : ByteBuffer.wrap(new byte[] {binaryAnswer.byteValue()}));
        return returned.contains(key);
    }

    /**
     * Byte 1 counts as handled even when the JSON lacks the flag, so "{}" with 1 keeps the key;
     * only two unhandled answers, or two null ones, give it back.
     */
    @Test public void keysGoToDartAndUnhandledOnesBackToAndroid() throws Exception {
        view.requestFocus();
        assertFalse(cameBack(new JSONObject("{\"handled\":true}"), 0));
        assertFalse(cameBack(new JSONObject("{}"), 1));
        assertTrue(cameBack(new JSONObject("{\"handled\":false}"), 0));
        assertTrue(cameBack(null, null));
    }

    @Test public void settingsChangesReachTheEngine() {
        ContentResolver resolver = activity.getContentResolver();
        int sent = engine.sent.size();
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null);
        // Runs what the change queued on the main looper, so the count is read only afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent + 1, engine.sent.size());
        assertEquals("flutter/settings", lastSent(1).channel());

        // Starting from flag 1 shows that the animation bit is added to and removed from the
        // existing flags rather than replacing them: scale 0 gives 1 | 4 = 5, and scale 1 gives 1
        // again.
        view.accessibilityBridge.accessibilityFeatureFlags = 1;
        Settings.Global.putFloat(resolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 0f);
        resolver.notifyChange(
            Settings.Global.getUriFor(Settings.Global.TRANSITION_ANIMATION_SCALE), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1 | 4, engine.accessibilityFeatures);
        Settings.Global.putFloat(resolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1f);
        resolver.notifyChange(
            Settings.Global.getUriFor(Settings.Global.TRANSITION_ANIMATION_SCALE), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, engine.accessibilityFeatures);
    }

    /**
     * The fold handed to the device layout consumer must reach the engine as an equal list.
     */
    @Test public void aFoldReachesTheEngineDisplayFeatures() {
        List<LayoutInfo.Feature> fold = List.of(new LayoutInfo.Feature(new Rect(0, 400, 800, 410), 1, 2));
        LayoutInfoReceiver.of(activity).device.accept(new LayoutInfo(fold));
        assertEquals(fold, engine.displayFeatures);
    }
}
