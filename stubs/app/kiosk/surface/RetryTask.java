package app.kiosk.surface;

/*
 * Stand-in for a task of the Flutter embedding's that FlutterSurfaceCallback holds; nothing here
 * runs it.
 */

public final class RetryTask {
    public final int kind;
    public final FlutterSurfaceCallback callback;

    public RetryTask(int kind, FlutterSurfaceCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }
}
