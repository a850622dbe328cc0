/*
 * Hosts the Flutter UI as a kiosk screen that shows over the lock screen, pins itself with lock
 * task on resume, and relays package-installer results to Dart. An install answer arrives as an
 * intent carrying INSTALL_RESULT_ACTION, either at creation or through onNewIntent.
 * handleInstallResult turns its status into an outcome word, and reportInstallStatus sends that
 * over the install channel stored in configureFlutterEngine. The installFlowActive flag and the
 * boot delay decide whether a resume pins the app.
 */
package com.example.countin_display;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import app.kiosk.surface.FlutterActivity;
import app.kiosk.surface.IntentCompat;
import app.kiosk.surface.MethodChannel;

import app.kiosk.lockscreen.KioskMethodHandler;
import app.kiosk.lockscreen.LockScreenHelper;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MainActivity extends FlutterActivity {

    /**
     * Holds the same value as the platform installer's success code, exposed as a public constant.
     */
    public static final int STATUS_SUCCESS = PackageInstaller.STATUS_SUCCESS;

    /** While set, resuming does not pin the app. */
    public boolean installFlowActive;

    /** True between onResume and onPause. */
    public boolean resumed = false;

    /** Channel that install answers are reported to Dart through. */
    public MethodChannel channel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity was started by an install answer, it is handled here. While channel is
        // still null, reportInstallStatus drops the report.
        handleInstallResult(getIntent());
        // From API 27 the activity-level helper calls replace the window flags used on older
        // releases.
        if (Build.VERSION.SDK_INT >= 27) {
            // Show on the lock screen and turn the screen on
            LockScreenHelper.showWhenLocked(this);
            LockScreenHelper.turnScreenOn(this);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /** Device queries on one channel, installs on the other; install answers go back on the latter. */
    @Override
    public final void configureFlutterEngine(FlutterJNI engine) {
        // Both channels use the same handler class and differ only by its second argument. Only
        // the install channel is kept, because reportInstallStatus needs it to call into Dart.
        new MethodChannel(engine, DEVICE_CHANNEL)
                .setMethodCallHandler(new KioskMethodHandler(this, 0));
        channel = new MethodChannel(engine, INSTALL_CHANNEL);
        channel.setMethodCallHandler(new KioskMethodHandler(this, 1));
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An install answer delivered to the running activity arrives here.
        handleInstallResult(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // This runs on every resume, so a pin skipped because of the boot delay or an install flow
        // is tried again the next time the activity resumes.
        enterLockTask();
    }

    @Override
    public final void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * Pins the app unless an install flow is running or the device booted
     * less than {@link #LOCK_TASK_BOOT_DELAY_MS} ago.
     */
    public final void enterLockTask() {
        if (installFlowActive) {
            Log.i(TAG, "Resumed during an install flow: not pinning");
            return;
        }
        // elapsedRealtime counts from boot. For example, at 90,000 ms the pin is skipped, while at
        // 150,000 ms startLockTask is called.
        long uptime = SystemClock.elapsedRealtime();
        if (uptime < LOCK_TASK_BOOT_DELAY_MS) {
            Log.i(TAG, "Resumed " + uptime + "ms after boot: skipping startLockTask()");
            return;
        }
        try {
            // A failure is only logged, which leaves the app unpinned until a later attempt
            // succeeds.
            startLockTask();
        } catch (Exception e) {
            Log.w(TAG, "startLockTask failed", e);
        }
    }

    @SuppressWarnings("deprecation")
    public final void handleInstallResult(Intent intent) {
        if (intent == null || !INSTALL_RESULT_ACTION.equals(intent.getAction())) return;
        // A missing status defaults to failure and a missing session id to -1, so an answer
        // without extras is reported as a failure for session -1.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
        Log.i(TAG, "install answer: status=" + status
                + " session=" + sessionId + " message=" + message);
        // Clear the action so the same answer is not handled again.
        intent.setAction(null);
        String outcome;
        // The platform code is mapped to the word Dart receives: success, aborted, blocked, or
        // failure for any other code. Pending user action is handled separately and returns early.
        switch (status) {
            case PackageInstaller.STATUS_SUCCESS -> outcome = "success";
            case PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // Android hands over the confirmation window it wants shown.
                Intent confirmation = Build.VERSION.SDK_INT >= 33
                        ? IntentCompat.getIntentExtra(intent)
                        : intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // Without the confirmation intent the install cannot go on, so it is reported as a
                // failure while keeping the pending status code.
                if (confirmation == null) {
                    reportInstallStatus(status, sessionId, "failure",
                            "Android sendte ikke sit installationsvindue");
                    return;
                }
                try {
                    startActivity(confirmation);
                    reportInstallStatus(status, sessionId, "pendingUserAction", message);
                } catch (Exception e) {
                    Log.w(TAG, "could not open the install confirmation", e);
                    var text = e.getMessage();
                    // The exception's own message is preferred, and the fixed text covers
                    // exceptions that have none.
                    reportInstallStatus(status, sessionId, "failure",
                            text != null ? text : "Kunne ikke åbne Androids vindue");
                }
                return;
            }
            case PackageInstaller.STATUS_FAILURE_ABORTED -> outcome = "aborted";
            case PackageInstaller.STATUS_FAILURE_BLOCKED -> outcome = "blocked";
            default -> outcome = "failure";
        }
        reportInstallStatus(status, sessionId, outcome, message);
    }

    /**
     * Sends one installStatus call carrying the outcome word, the message (possibly null), the raw
     * status code and the session id, in that order. With no channel the report is skipped without
     * logging, and any exception from the call is logged, not thrown.
     */
    public final void reportInstallStatus(int status, int sessionId,
            String outcome, String message) {
        try {
            MethodChannel channel = this.channel;
            if (channel != null) {
                Map<String, Object> arguments = new LinkedHashMap<>();
                arguments.put("status", outcome);
                arguments.put("message", message);
                arguments.put("code", status);
                arguments.put("sessionId", sessionId);
                channel.invokeMethod("installStatus", arguments, null);
            }
        } catch (Exception e) {
            Log.w(TAG, "installStatus could not reach Dart", e);
        }
    }

    private static final String TAG = "PanelioKiosk";
    public static final String DEVICE_CHANNEL = "com.example.countin_display/device";
    public static final String INSTALL_CHANNEL = "com.example.countin_display/install";
    public static final String INSTALL_RESULT_ACTION =
            "com.example.countin_display.INSTALL_RESULT";
    /** Don't pin within 2 min of boot. */
    private static final long LOCK_TASK_BOOT_DELAY_MS = 120_000L;
}
