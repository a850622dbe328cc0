/*
 * Runs MainActivity interactively under Robolectric: each line from standard input moves the
 * clock, pauses or resumes the activity, sends a broadcast, answers an install session, or calls a
 * method channel as Dart would. After every line it runs the main looper, reports the activities
 * Android was asked to start, prints each new message the engine sent to Dart once, and prints the
 * kiosk state whenever it changed. main runs the single test through JUnitCore so the class works
 * as a program.
 */
package com.example.countin_display;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import calls.ChannelCall;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start example, not a test: starts MainActivity under Robolectric through the package's
 * launch intent, as Android's launcher does, then takes lines from standard input, playing the
 * Dart side and Android. README.md lists the lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        // The exit code is 0 only when start() ends without a failure; each failure's stack trace
        // goes to standard error.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
            app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        MainActivity activity = controller.get();
        FlutterJNI engine = activity.engine;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // shown is the index of the first engine message not yet printed; state is the last
        // printed state, empty so the first pass always prints it.
        int shown = 0;
        String state = "";
        // Starting with an empty line makes the first pass report what the launch itself did; end
        // of input ends the loop.
        for (String line = ""; line != null; line = in.readLine()) {
            // Splitting into at most three words keeps a JSON argument with spaces whole: the line
            // c m {"a": 1} gives "c", "m" and {"a": 1}.
            String[] words = line.trim().split("\\s+", 3);
            // A missing word, a bad number or bad JSON prints "??" with the exception, and the
            // loop goes on.
            try {
                switch (words[0]) {
                    case "" -> { }
                    case "wait" -> shadowOf(Looper.getMainLooper())
                        .idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
                    case "pause" -> controller.pause();
                    case "resume" -> controller.resume();
                    case "broadcast" -> app.sendBroadcast(new Intent(words[1]));
                    case "installer" -> answerSession(app, Integer.parseInt(words[1]), words[2]);
                    // Any other first word is a channel name and the second its method; the
                    // optional third is a JSON value read by JSONTokener, and the reply list is
                    // printed after "<-".
                    default -> System.out.println("<- " + engine.call(words[0], words[1],
                        words.length > 2 ? new JSONTokener(words[2]).nextValue() : null));
                }
            } catch (Exception e) {
                System.out.println("?? " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every start request; those aimed at this activity are handed to it through
            // controller.newIntent, so it handles them as a running activity.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (MainActivity.INSTALL_RESULT_ACTION.equals(started.getAction())
                        && !started.hasExtra(PackageInstaller.EXTRA_STATUS)) {
                    // Robolectric's installer sends a bare answer at commit; Android's comes later.
                    System.out.println("installer: session committed");
                    continue;
                }
                System.out.println("Android starts " + started);
                if (activity.getComponentName().equals(started.getComponent())) {
                    controller.newIntent(started);
                }
            }
            // Prints each message once, as method and arguments when it is a ChannelCall.
            for (; shown < engine.sent.size(); shown++) {
                FlutterJNI.Message sent = engine.sent.get(shown);
                System.out.println("-> " + sent.channel() + " " + (sent.message() instanceof ChannelCall call
                    ? call.method + " " + call.arguments : sent.message()));
            }
            PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
            String now = "pinned=" + shadowOf(activity).isLockTask() + " resumed=" + activity.resumed
                + " installFlowActive=" + activity.installFlowActive
                + " showWhenLocked=" + shadowOf(activity).getShowWhenLocked()
                + " turnScreenOn=" + shadowOf(activity).getTurnScreenOn()
                + " wakeLock=" + (wakeLock != null && wakeLock.isHeld());
            // Prints only on change, with the looper clock's elapsed time, so commands that change
            // nothing stay quiet.
            if (!now.equals(state)) {
                System.out.println("state at " + SystemClock.elapsedRealtime() + " ms: " + now);
            }
            state = now;
        }
    }

    /** Android's installer answers a committed session: success, failure or pending. */
    private static void answerSession(Application app, int sessionId, String answer)
            throws Exception {
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        IntentSender receiver = ReflectionHelpers.getField(
            Shadow.extract(installer.openSession(sessionId)), "statusReceiver");
        Intent extras = new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId);
        switch (answer) {
            case "success" -> extras.putExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_SUCCESS).putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE,
                "INSTALL_SUCCEEDED");
            case "failure" -> extras.putExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE_INVALID).putExtra(
                PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_INVALID_APK");
            case "pending" -> extras.putExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT,
                new Intent("android.content.pm.action.CONFIRM_INSTALL"));
            default -> throw new IllegalArgumentException("success, failure or pending");
        }
        // sendIntent fills these extras into the committed intent, which ApkInstaller's
        // FLAG_MUTABLE allows on API 31 and up.
        receiver.sendIntent(app, 0, extras, null, null);
    }
}
