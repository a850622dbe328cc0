/*
 * Reacts only to the boot-completed broadcast. It first takes a timed wake lock that turns the
 * screen on, then starts the app's own launcher activity in a new task. Each step catches and logs
 * its own failure, so a failed wake lock still lets the launch be attempted.
 */
package com.example.countin_display;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

/**
 * Wakes the screen once the device has finished booting and launches the app.
 */
public final class BootWakeReceiver extends BroadcastReceiver {

    private static final String TAG = "PanelioBootWake";

    @SuppressWarnings("deprecation")
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;

        Log.i(TAG, "BOOT_COMPLETED received, waking the panel");

        try {
            var power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            var wake = power.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE,
                    "panelio:boot_wake");
            // The timeout releases the lock after ten seconds without a release call, and
            // ON_AFTER_RELEASE lets the screen stay on a little after that.
            wake.acquire(10_000L);
        } catch (Exception e) {
            Log.w(TAG, "Failed to acquire boot wake lock", e);
        }

        var launch = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            Log.w(TAG, "no launch intent for " + context.getPackageName());
            return;
        }
        // This flag is required because the start comes from a receiver context, not from an
        // activity.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(launch);
            Log.i(TAG, "startActivity() returned WITHOUT throwing");
        } catch (Exception e) {
            Log.w(TAG, "startActivity() THREW — background launch blocked", e);
        }
    }
}
