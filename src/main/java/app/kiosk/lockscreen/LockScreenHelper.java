package app.kiosk.lockscreen;

import com.example.countin_display.MainActivity;

/*
 * Lets the activity turn the screen on and show over the lock screen
 *
*/

public abstract class LockScreenHelper {
    /**
     * Both activity setters exist only from API 27, so callers must check the level first.
     */
    public static void turnScreenOn(MainActivity activity) {
        activity.setTurnScreenOn(true);
    }
    public static void showWhenLocked(MainActivity activity) {
        activity.setShowWhenLocked(true);
    }
}
