package io.flutter.view;

import android.content.ContentResolver;
import android.os.Handler;
import android.provider.Settings;

import app.kiosk.surface.AccessibilitySettingsChannel;
import app.kiosk.surface.ContentChangeObserver;

/*
 * Stand-in for the Flutter embedding's accessibility bridge. It keeps the accessibility feature
 * bits that go to the engine through its channel, and follows the transition animation scale with
 * a ContentChangeObserver of kind 1.
 */

public final class AccessibilityBridge {
    /** Set once the bridge is released; nothing here releases it. */
    public boolean isReleased;
    public final ContentResolver contentResolver;
    public int accessibilityFeatureFlags;
    public final AccessibilitySettingsChannel accessibilityChannel;

    public AccessibilityBridge(ContentResolver contentResolver,
            AccessibilitySettingsChannel accessibilityChannel, Handler handler) {
        this.contentResolver = contentResolver;
        this.accessibilityChannel = accessibilityChannel;
        ContentChangeObserver observer = new ContentChangeObserver(this, handler, 1);
        contentResolver.registerContentObserver(
            Settings.Global.getUriFor(Settings.Global.TRANSITION_ANIMATION_SCALE), false, observer);
        observer.onChange(false);
    }
}
