/*
 * Answers method calls arriving over a message channel, each reporting back through a CallResult.
 * The kind fixed at construction picks one of two command sets: kind 0 serves device queries
 * (uptime, TV feature, boot count, model name) and stopping lock task, while any other kind serves
 * the app-install flow (permission check, settings screen, session cleanup, bring to front,
 * lock-task handoff, install). Most commands that may throw catch the exception; some only log it
 * and still report success, while others report a coded error. A method name not in the selected
 * set falls through to notImplemented.
 */
package app.kiosk.lockscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import calls.ChannelCall;

import checks.TypeChecks;

import com.example.countin_display.MainActivity;

import install.ApkInstaller;

import java.io.File;
import java.util.Map;

import messaging.CallHandler;

import org.json.JSONObject;

import results.CallResult;

/*
 * Method call handler: kind 0 answers device queries, any other kind drives app installs
 *
*/

public final class KioskMethodHandler implements CallHandler {
    /**
     * Source of the package manager, content resolver, system services and lock-task calls, and
     * holder of the installFlowActive and resumed flags read and written below.
     */
    public final MainActivity activity;
    /**
     * 0 selects the device-query commands; every other value selects the install commands.
     */
    public final int kind;

    public KioskMethodHandler(MainActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void onCall(ChannelCall call, CallResult result) {
        switch (kind) {
            case 0:
                switch (call.method) {
                    case "elapsedRealtimeMs":
                        result.success(SystemClock.elapsedRealtime());
                        return;
                    case "isTelevision":
                        result.success(
                            activity.getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                        );
                        return;
                    // Settings.Global.getInt without a default throws when the setting is absent,
                    // so that case becomes a BOOT_COUNT_UNAVAILABLE error instead of a crash.
                    case "bootCount": {
                        try {
                            result.success(
                                Settings.Global.getInt(
                                    activity.getContentResolver(),
                                    Settings.Global.BOOT_COUNT
                                )
                            );
                        } catch (Exception e) {
                            Log.w("CountInKiosk", "bootCount read failed", e);
                            result.error("BOOT_COUNT_UNAVAILABLE", e.getMessage(), null);
                        }
                        return;
                    }
                    case "deviceModel": {
                        // Either build field may carry padding, and joining them adds a space, so
                        // the result is trimmed before it is returned.
                        String model = Build.MANUFACTURER + " " + Build.MODEL;
                        // Trim whitespace and space characters from both ends
                        int start = 0;
                        int end = model.length() - 1;
                        boolean startFound = false;
                        // Scans from the front until a non-blank char is found, then from the
                        // back; e.g. "AB C1 " (length 6) keeps start 0, drops end from 5 to 4 and
                        // returns "AB C1".
                        while (start <= end) {
                            char ch = model.charAt(startFound ? end : start);
                            // isSpaceChar also catches Unicode space separators such as the
                            // no-break space, which isWhitespace alone skips.
                            boolean blank = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
                            if (!startFound) {
                                if (!blank) {
                                    startFound = true;
                                    continue;
                                }
                                start++;
                                continue;
                            }
                            if (!blank) {
                                break;
                            }
                            end--;
                        }
                        // On an all-blank string start ends at end + 1, so the slice is empty;
                        // e.g. " " gives subSequence(1, 1), which is "".
                        result.success(model.subSequence(start, end + 1).toString());
                        return;
                    }
                    // A failure here is only logged, and the caller still receives success.
                    case "stopLockTask":
                        try {
                            activity.stopLockTask();
                        } catch (Exception e) {
                            Log.w("CountInKiosk", "stopLockTask failed", e);
                        }
                        result.success(null);
                        return;
                }
                break;
            default:
                switch (call.method) {
                    case "canInstall":
                        // The per-app install permission query exists only from API 26, so older
                        // releases report true without asking.
                        result.success(
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                                || activity.getPackageManager().canRequestPackageInstalls()
                        );
                        return;
                    case "openInstallSettings":
                        // Below API 26 no settings screen is opened, yet the call still succeeds.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The package: URI opens the screen for this app alone. NEW_TASK is
                            // added to the intent before launch.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                .setData(Uri.parse("package:" + activity.getPackageName()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                        result.success(null);
                        return;
                    case "abandonAll":
                        int cleared = 0;
                        try {
                            // Reports the number of sessions cleared; if clearing throws, the
                            // caller still gets success with 0.
                            cleared = ApkInstaller.abandonAllSessions(activity);
                        } catch (Exception e) {
                            Log.w("CountInKiosk", "abandonAll failed", e);
                        }
                        result.success(cleared);
                        return;
                    case "bringToFront":
                        try {
                            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instance
                            // rather than stacking a new one.
                            activity.startActivity(
                                new Intent(activity, MainActivity.class)
                                    .addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    )
                            );
                        } catch (Exception e) {
                            Log.w("CountInKiosk", "bringToFront failed", e);
                        }
                        result.success(null);
                        return;
                    case "setInstallFlowActive":
                        // Only a Boolean true argument counts as active; null or any other value
                        // ends the flow.
                        boolean isActive = Boolean.TRUE.equals(call.arguments);

                        activity.installFlowActive = isActive;

                        // Lock task is re-entered only when the flow ends while the activity is
                        // resumed.
                        if (!isActive && activity.resumed) activity.enterLockTask();
                        result.success(null);
                        return;
                    case "unpinForInstall":
                        try {
                            ActivityManager activityManager =
                                (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                            // stopLockTask is called only if some lock-task mode is active, so the
                            // log line appears only when something was actually unpinned.
                            if (activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
                                Log.i("CountInKiosk",
                                        "Install flow: unpinning so Android can show its own dialogs");
                                activity.stopLockTask();
                            }
                        } catch (Exception e) {
                            Log.w("CountInKiosk", "stopLockTask for install flow failed", e);
                        }
                        result.success(null);
                        return;
                    case "install":
                        // The path may come from a Map or a JSONObject argument; a null argument
                        // leads to the NO_PATH error below.
                        Object pathValue;
                        if (call.arguments == null) {
                            pathValue = null;
                        } else if (call.arguments instanceof Map) {
                            pathValue = ((Map<?, ?>) call.arguments).get("path");
                        } else if (call.arguments instanceof JSONObject) {
                            pathValue = ((JSONObject) call.arguments).opt("path");
                        } else {
                            // Any other argument type is handed to TypeChecks.failUnsupported, and
                            // the method returns.
                            TypeChecks.failUnsupported();
                            return;
                        }
                        String path = (String) pathValue;

                        if (path == null) {
                            result.error("NO_PATH", "install kaldt uden sti", null);
                            return;
                        }
                        // The installer's return value is passed straight back as the success
                        // value.
                        try {
                            result.success(
                                ApkInstaller.install(
                                    activity, 
                                    new File(path)
                                )
                            );
                        } catch (Exception e) {
                            Log.w("CountInKiosk", "install failed", e);
                            // An exception with no message still yields a non-null error text
                            // through the fallback.
                            String msg = e.getMessage();
                            result.error(
                                "INSTALL_FAILED", 
                                msg == null ? "Ukendt fejl" : msg,
                                null
                            );
                        }
                        return;
                }
        }
        // Reached when the selected command set has no case for the method name.
        result.notImplemented();
    }
}
