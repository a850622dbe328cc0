package io.flutter.embedding.engine.renderer;

import android.view.SurfaceHolder;

import app.kiosk.surface.RedrawCallback;
import app.kiosk.surface.SurfaceEventListener;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Flutter's renderer. It takes the Flutter view's surface events; since no engine
 * draws here, a frame shows as soon as it has a surface. Its listeners are called once a frame
 * shows.
 */

public final class FlutterRenderer implements SurfaceEventListener {
    public SurfaceHolder surface;
    public int width;
    public int height;
    private final List<RedrawCallback> listeners = new ArrayList<>();

    /** Calls the listener at once if a frame shows already, else when one does. */
    public void addIsDisplayingFlutterUiListener(RedrawCallback listener) {
        listeners.add(listener);
        if (surface != null) listener.onFrameShown();
    }

    public void removeIsDisplayingFlutterUiListener(RedrawCallback listener) {
        listeners.remove(listener);
    }

    @Override public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        for (RedrawCallback listener : new ArrayList<>(listeners)) listener.onFrameShown();
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }
}
