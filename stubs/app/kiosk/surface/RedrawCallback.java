package app.kiosk.surface;

/*
 * Stand-in for the Flutter embedding's listener of the renderer's frames: once a frame shows, it
 * leaves the renderer's listeners and runs the completion.
 */

public final class RedrawCallback {
    public final FlutterSurfaceCallback callback;
    public final Runnable completion;

    public RedrawCallback(FlutterSurfaceCallback callback, Runnable completion) {
        this.callback = callback;
        this.completion = completion;
    }

    public void onFrameShown() {
        callback.renderer.removeIsDisplayingFlutterUiListener(this);
        completion.run();
    }
}
