package install;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.example.countin_display.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Installs APK files through Android's PackageInstaller; the answers come back to MainActivity
 */

public class ApkInstaller {

    /**
     * Writes the file into a new full-install session and commits it. Android's answer reaches
     * MainActivity as an INSTALL_RESULT intent. Returns the session id; a missing or unreadable
     * file throws before any session is opened.
     */
    public static int install(Context context, File apk) throws IOException {
        try (InputStream in = new FileInputStream(apk)) {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (OutputStream out = session.openWrite("base.apk", 0, apk.length())) {
                    byte[] buffer = new byte[65536];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    session.fsync(out);
                }
                // Mutable, so that the installer can add its status extras to the answer.
                Intent answer = new Intent(context, MainActivity.class)
                        .setAction(MainActivity.INSTALL_RESULT_ACTION);
                int mutable = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                session.commit(PendingIntent.getActivity(context, sessionId, answer,
                        PendingIntent.FLAG_UPDATE_CURRENT | mutable).getIntentSender());
            }
            return sessionId;
        }
    }

    /** Abandons every session of this app and returns how many there were. */
    public static int abandonAllSessions(Context context) {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        int count = 0;
        for (PackageInstaller.SessionInfo info : installer.getMySessions()) {
            installer.abandonSession(info.getSessionId());
            count++;
        }
        return count;
    }
}
