package app.kiosk.surface;

import android.content.Intent;

/*
 * API 33+ way to read the Intent that an install answer carries
 */

public final class IntentCompat {
    public static Intent getIntentExtra(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }
}
