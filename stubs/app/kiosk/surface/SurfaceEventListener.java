package app.kiosk.surface;

import android.view.SurfaceHolder;

/*
 * Stand-in for the Flutter embedding's listener of surface events.
 */

public interface SurfaceEventListener {
    void surfaceCreated(SurfaceHolder holder);

    void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

    void surfaceDestroyed(SurfaceHolder holder);
}
