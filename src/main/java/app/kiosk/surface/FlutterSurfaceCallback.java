/*
 * Relays a surface holder's lifecycle callbacks to an optional delegate listener and hands async
 * redraw requests to the Flutter renderer. The constructor chooses a SurfaceCompat variant by API
 * level and, below 26, makes the view fully transparent. Calls for create, change and destroy are
 * ignored when no delegate is set. Async redraws are ignored when no renderer is set.
 */
package app.kiosk.surface;

import android.os.Build;
import android.view.SurfaceHolder;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

/*
 * Forwards surface callbacks to the delegate listener and hands async redraws to the renderer.
 * Below API 26 the view starts fully transparent.
 */

public final class FlutterSurfaceCallback implements SurfaceHolder.Callback2 {
    public final RetryTask retryTask = new RetryTask(2, this);
    public final SurfaceCompat surfaceCompat;
    public final SurfaceEventListener delegate;
    /**
     * Not final, unlike the other fields, and may be null; a null renderer makes
     * surfaceRedrawNeededAsync do nothing.
     */
    public FlutterRenderer renderer;
    public final FlutterSurfaceView view;

    public FlutterSurfaceCallback(SurfaceEventListener delegate, FlutterSurfaceView view, FlutterRenderer renderer) {
        // Below API 26 the variant with flag 1 is used; from 26 on, the one with flag 0.
        this.surfaceCompat = Build.VERSION.SDK_INT < 26 ? new SurfaceCompat(this, 1) : new SurfaceCompat(this, 0);
        this.delegate = delegate;
        this.renderer = renderer;
        this.view = view;

        if (Build.VERSION.SDK_INT < 26) {
            view.setAlpha(0.0f);
        }
    }

    @Override public void surfaceCreated(SurfaceHolder holder){
        if(this.delegate != null){
            this.delegate.surfaceCreated(holder);
        }
    }
    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.delegate != null) {
            this.delegate.surfaceChanged(holder, format, width, height);
        }
    }

    @Override public void surfaceDestroyed(SurfaceHolder holder){
        if(this.delegate != null){
            this.delegate.surfaceDestroyed(holder);
        }
    }

    /**
     * The synchronous redraw request needs no work here.
     */
    @Override public void surfaceRedrawNeeded(SurfaceHolder holder){
    }

    @Override public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable callback){
        if (this.renderer == null) return;
        // The system's callback is wrapped in a RedrawCallback and registered as a renderer
        // listener, so it is handed on to that listener rather than run here.
        renderer.addIsDisplayingFlutterUiListener(new RedrawCallback(this, callback));
        
    }
}
