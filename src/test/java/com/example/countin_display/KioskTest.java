/*
 * Drives MainActivity under Robolectric through the same launch intent a launcher uses and checks
 * its kiosk behavior: showing over the lock screen, pinning on resume, waking on boot, the device
 * and install method channels, APK installs and the installer's answers. Channel calls go straight
 * to engine.call, which returns the reply as a list. Messages the app sends to Dart are read back
 * from the engine's sent list. A last test checks how ExecutorHolder nests.
 */
package com.example.countin_display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.ViewGroup;

import app.kiosk.executor.ExecutorHolder;

import calls.ChannelCall;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * The controller is kept so tests can pause, resume and deliver new intents to this same
     * activity.
     */
    @Before public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        activity = controller.get();
    }

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * The list starts with the outcome: ["success", value], ["error", code, message, details] or
     * just ["notImplemented"].
     */
    private List<Object> call(String channel, String method, Object arguments) {
        return activity.engine.call(channel, method, arguments);
    }

    /**
     * Arrays.asList rather than List.of, because many answers are null and List.of throws on a
     * null element.
     */
    private static List<Object> success(Object value) {
        return Arrays.asList("success", value);
    }

    /**
     * The newest message must be a ChannelCall; any other message type fails the cast.
     */
    private Object lastSentArguments() {
        List<FlutterJNI.Message> sent = activity.engine.sent;
        return ((ChannelCall) sent.get(sent.size() - 1).message()).arguments;
    }

    /**
     * Builds an intent shaped like the installer's answer to the PendingIntent that ApkInstaller
     * commits with.
     */
    private static Intent installResult(int status, int sessionId) {
        return new Intent(MainActivity.INSTALL_RESULT_ACTION)
            .putExtra(PackageInstaller.EXTRA_STATUS, status)
            .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId);
    }

    /**
     * The Flutter view must be the content's first child, and the window must show over the lock
     * screen and turn the screen on.
     */
    @Test public void launchShowsTheFlutterViewOverTheLockScreen() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.flutterView, content.getChildAt(0));
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertTrue(shadowOf(activity).getTurnScreenOn());
    }

    /**
     * Right after launch the activity is resumed but not pinned; only a resume after the clock has
     * moved two minutes pins it.
     */
    @Test public void resumePinsOnlyTwoMinutesAfterBootAndOutsideAnInstallFlow() {
        assertTrue(activity.resumed);
        assertFalse(shadowOf(activity).isLockTask());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        controller.pause();
        assertFalse(activity.resumed);
        controller.resume();
        assertTrue(shadowOf(activity).isLockTask());

        // With the install flow active, stopLockTask unpins and the next resume leaves it
        // unpinned.
        call(MainActivity.INSTALL_CHANNEL, "setInstallFlowActive", true);
        call(MainActivity.DEVICE_CHANNEL, "stopLockTask", null);
        controller.pause().resume();
        assertFalse(shadowOf(activity).isLockTask());
    }

    @Test public void bootCompletedWakesTheScreenForTenSecondsAndLaunchesTheApp() {
        // A screen-on intent takes no wake lock and starts nothing; only ACTION_BOOT_COMPLETED
        // does.
        new BootWakeReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(launchIntent().getComponent(), started.getComponent());
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver, not from an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Held at 9 seconds and released by 11, which brackets the ten-second wake lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(wakeLock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(wakeLock.isHeld());
    }

    @Test public void deviceChannelAnswersTheDeviceQueries() {
        String device = MainActivity.DEVICE_CHANNEL;
        ShadowBuild.setManufacturer("\u00a0Foo ");
        ShadowBuild.setModel("Bar\t");
        assertEquals(success("Foo  Bar"), call(device, "deviceModel", null));
        ShadowBuild.setManufacturer(" ");
        ShadowBuild.setModel("\u2007");
        assertEquals(success(""), call(device, "deviceModel", null));

        // The time value differs between runs, so only the outcome is checked.
        assertEquals("success", call(device, "elapsedRealtimeMs", null).get(0));
        assertEquals(success(false), call(device, "isTelevision", null));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        assertEquals(success(true), call(device, "isTelevision", null));

        // Without the BOOT_COUNT setting the call fails with this code; once the setting holds 7
        // it succeeds with 7.
        assertEquals("BOOT_COUNT_UNAVAILABLE", call(device, "bootCount", null).get(1));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.BOOT_COUNT, 7);
        assertEquals(success(7), call(device, "bootCount", null));

        assertEquals(success(null), call(device, "stopLockTask", null));
        // Install channel methods are unknown on the device channel.
        assertEquals(List.of("notImplemented"), call(device, "canInstall", null));
    }

    /**
     * canInstall follows the package manager's install permission; the two start methods open the
     * unknown-sources settings for this package and bring this activity to the front with exactly
     * CLEAR_TOP and SINGLE_TOP.
     */
    @Test public void installChannelControlsTheInstallFlow() {
        String install = MainActivity.INSTALL_CHANNEL;
        assertEquals(success(false), call(install, "canInstall", null));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(success(true), call(install, "canInstall", null));

        assertEquals(success(null), call(install, "openInstallSettings", null));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.example.countin_display", settings.getDataString());

        assertEquals(success(null), call(install, "bringToFront", null));
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getComponentName(), front.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
            front.getFlags());

        // Ending the install flow pins a resumed activity; any argument but true ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        call(install, "setInstallFlowActive", true);
        assertTrue(activity.installFlowActive);
        assertEquals(success(null), call(install, "setInstallFlowActive", "true"));
        assertFalse(activity.installFlowActive);
        // An ended flow with a resumed activity past the two-minute mark pins at once, without a
        // pause.
        assertTrue(shadowOf(activity).isLockTask());
        assertEquals(success(null), call(install, "unpinForInstall", null));
        assertFalse(shadowOf(activity).isLockTask());

        // Device methods are unknown here, as install methods are on the device channel.
        assertEquals(List.of("notImplemented"), call(install, "deviceModel", null));
    }

    @Test public void installCommitsASessionAnsweredToMainActivity() throws Exception {
        String install = MainActivity.INSTALL_CHANNEL;
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        // 100 000 bytes exceed ApkInstaller's 65 536-byte buffer, so the copy loop writes twice:
        // 65 536 bytes, then 34 464.
        Files.write(apk.toPath(), new byte[100_000]);
        // Arguments may be a JSONObject or a Map; both carry the file under "path".
        List<Object> answer = call(install, "install", new JSONObject(Map.of("path", apk.getPath())));
        assertEquals("success", answer.get(0));
        int sessionId = (Integer) answer.get(1);
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        assertEquals(sessionId, installer.getMySessions().get(0).getSessionId());
        // Robolectric's installer answers at commit, through the session's status receiver.
        Intent committed = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.INSTALL_RESULT_ACTION, committed.getAction());
        assertEquals(activity.getComponentName(), committed.getComponent());

        call(install, "install", Map.of("path", apk.getPath()));
        // The sessions from the JSONObject call and the Map call are both still open, so
        // abandonAll counts 2 and leaves none.
        assertEquals(success(2), call(install, "abandonAll", null));
        assertTrue(installer.getMySessions().isEmpty());

        // Null arguments fail with NO_PATH; a missing file fails with INSTALL_FAILED and a message
        // naming the path.
        assertEquals("NO_PATH", call(install, "install", null).get(1));
        List<Object> missing = call(install, "install", Map.of("path", "/no/such.apk"));
        assertEquals("INSTALL_FAILED", missing.get(1));
        assertTrue(((String) missing.get(2)).contains("/no/such.apk"));
        // Any other argument type fails with TypeChecks' ClassCastException text, under code
        // "error" with null details.
        assertEquals(Arrays.asList("error", "error", "install takes null, a Map or a JSONObject",
            null), call(install, "install", 5));
        // None of the failing calls leaves a session, because ApkInstaller opens the file before
        // it creates one.
        assertTrue(installer.getMySessions().isEmpty());
    }

    /**
     * A success answer reaches Dart as call arguments holding status "success", its message, code
     * 0 and session id 5.
     */
    @Test public void installAnswersReachDartAsInstallStatus() {
        controller.newIntent(installResult(PackageInstaller.STATUS_SUCCESS, 5)
            .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_SUCCEEDED"));
        Map<String, Object> expected = Map.of(
            "status", "success", "message", "INSTALL_SUCCEEDED", "code", 0, "sessionId", 5);
        assertEquals(expected, lastSentArguments());

        // Aborted and blocked keep their own names; conflict falls under the general "failure".
        int[] statuses = {PackageInstaller.STATUS_FAILURE_ABORTED,
            PackageInstaller.STATUS_FAILURE_BLOCKED, PackageInstaller.STATUS_FAILURE_CONFLICT};
        String[] outcomes = {"aborted", "blocked", "failure"};
        for (int i = 0; i < statuses.length; i++) {
            controller.newIntent(installResult(statuses[i], 6));
            assertEquals(outcomes[i], ((Map<?, ?>) lastSentArguments()).get("status"));
        }

        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A pending answer that carries the confirmation intent starts that intent and reports
        // pendingUserAction.
        controller.newIntent(installResult(PackageInstaller.STATUS_PENDING_USER_ACTION, 7)
            .putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("pendingUserAction", ((Map<?, ?>) lastSentArguments()).get("status"));
        // Without that intent the activity reports failure with code -1 and a fixed message
        // instead.
        controller.newIntent(installResult(PackageInstaller.STATUS_PENDING_USER_ACTION, 8));
        assertEquals(Map.of("status", "failure", "code", -1, "sessionId", 8,
            "message", "Android sendte ikke sit installationsvindue"), lastSentArguments());

        int sent = activity.engine.sent.size();
        // An intent without the install result action sends nothing to Dart.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(sent, activity.engine.sent.size());

        // An answer that starts the activity is read in onCreate, once the channel is there.
        activity = Robolectric.buildActivity(MainActivity.class,
            installResult(PackageInstaller.STATUS_SUCCESS, 9)).setup().get();
        assertEquals(9, ((Map<?, ?>) lastSentArguments()).get("sessionId"));
    }

    /**
     * Kind 1 holds a plain Object as inner; kind 0 holds another ExecutorHolder whose own inner is
     * a plain Object.
     */
    @Test public void executorHolderKindOneOwnsALockAndOtherKindsWrapOne() {
        assertSame(Object.class, new ExecutorHolder(1).inner.getClass());
        ExecutorHolder wrapped = (ExecutorHolder) new ExecutorHolder(0).inner;
        assertSame(Object.class, wrapped.inner.getClass());
    }
}
