package app.kiosk.surface;

/*
 * Stand-in for the Flutter embedding's surface helper, run once the renderer's first frame shows:
 * in mode 1 (below API 26) it makes the view, transparent until then, visible.
 */

public final class SurfaceCompat implements Runnable {
    public final FlutterSurfaceCallback callback;
    public final int mode;

    public SurfaceCompat(FlutterSurfaceCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    @Override public void run() {
        if (mode == 1) callback.view.setAlpha(1.0f);
    }
}
