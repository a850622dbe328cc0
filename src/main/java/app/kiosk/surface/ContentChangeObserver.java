package app.kiosk.surface;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import io.flutter.view.AccessibilityBridge;

/*
 * Content observer
 * - kind 0 resends the user settings when the observed content changes
 * - kind 1 tracks the transition animation scale for the accessibility features
 *
*/

public final class ContentChangeObserver extends ContentObserver {
    public final int kind;
    public final Object target;

    public ContentChangeObserver(Object target, final Handler handler, final int kind) {
        super(handler);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Only kind 0 also receives changes made through its own resolver.
     */
    @Override public boolean deliverSelfNotifications() {
        switch (kind) {
            case 0:
                return true;
            default:
                return super.deliverSelfNotifications();
        }
    }

    @Override public final void onChange(boolean selfChange) {
        switch (kind) {
            case 0:
                super.onChange(selfChange);
                final WindowInfoHost host = (WindowInfoHost) target;
                // The settings resend is skipped while the host has no engine.
                if(host.engine != null){
                    host.sendUserSettings();
                }
                return;
            default:
                // Any kind but 0 goes to the two-argument overload with a null URI. Only kind 1
                // handles it; other kinds end in the default behaviour.
                onChange(selfChange, null);
        }
    }

    @Override public void onChange(boolean selfChange, Uri uri) {
        switch (kind) {
            case 1: {
                final AccessibilityBridge host = (AccessibilityBridge) target;
                // While host.isReleased is set, the feature bits are neither changed nor sent.
                if (host.isReleased) 
                    return;

                // Bit 4 marks animations as disabled
                if (Settings.Global.getFloat(
                        host.contentResolver,
                        Settings.Global.TRANSITION_ANIMATION_SCALE,
                        1f
                    ) == 0.0f) {
                    // A missing setting defaults to 1, so animations count as enabled unless the
                    // scale is exactly 0.
                    host.accessibilityFeatureFlags |= 4;
                } else {
                    host.accessibilityFeatureFlags &= ~4;
                }
                // The whole bit set is sent each time, not just bit 4.
                host.accessibilityChannel.flutterJni
                    .setAccessibilityFeatures(host.accessibilityFeatureFlags);
                return;
            }

            default:
                super.onChange(selfChange, uri);
        }
    }
}
