package io.flutter.view;

import android.content.ContentResolver;
import android.os.Handler;
import android.provider.Settings;

import app.kiosk.surface.AccessibilitySettingsChannel;
import app.kiosk.surface.ContentChangeObserver;

/*
 * Stand-in for the Flutter embedding's accessibility bridge. It keeps the accessibility feature
 * bits (k) that go to the engine through b, and follows the transition animation scale with a
 * ContentChangeObserver of kind 1.
 */

public final class j_2 {
    /** Set once the bridge is released; nothing here releases it. */
    public boolean t;
    public final ContentResolver f;
    public int k;
    public final AccessibilitySettingsChannel b;

    public j_2(ContentResolver f, AccessibilitySettingsChannel b, Handler handler) {
        this.f = f;
        this.b = b;
        ContentChangeObserver observer = new ContentChangeObserver(this, handler, 1);
        f.registerContentObserver(
            Settings.Global.getUriFor(Settings.Global.TRANSITION_ANIMATION_SCALE), false, observer);
        observer.onChange(false);
    }
}
