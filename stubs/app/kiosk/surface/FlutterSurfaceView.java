package app.kiosk.surface;

import android.content.Context;
import android.view.SurfaceView;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

/*
 * Stand-in for the Flutter embedding's surface view: its holder has one FlutterSurfaceCallback,
 * which hands the surface events to the renderer.
 */

public final class FlutterSurfaceView extends SurfaceView {
    public final FlutterSurfaceCallback callback;

    public FlutterSurfaceView(Context context, FlutterRenderer renderer) {
        super(context);
        callback = new FlutterSurfaceCallback(renderer, this, renderer);
        getHolder().addCallback(callback);
        renderer.addIsDisplayingFlutterUiListener(
            new RedrawCallback(callback, callback.surfaceCompat));
    }
}
