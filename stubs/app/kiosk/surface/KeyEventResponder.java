package app.kiosk.surface;

import android.view.KeyEvent;

/*
 * Stand-in for the Flutter embedding's key responder. It waits for the Dart side's two answers to
 * a key event; when neither says handled, the event goes back to Android.
 */

public final class KeyEventResponder {
    public final WindowInfoHost view;
    public final KeyEvent event;
    private int answers;
    private boolean handled;

    public KeyEventResponder(WindowInfoHost view, KeyEvent event) {
        this.view = view;
        this.event = event;
    }

    public void onHandled(boolean isHandled) {
        handled |= isHandled;
        if (++answers < 2 || handled) return;
        view.redispatched.add(event);
        view.getRootView().dispatchKeyEvent(event);
    }
}
