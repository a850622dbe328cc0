package windowtracking;

import android.app.Activity;

import app.kiosk.surface.DisplayFeatureConsumer;

import callback.ValueConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import windowinfo.LayoutInfo;

/*
 * Stand-in for the window-layout library's tracker of an activity's window, which no registry here
 * serves. It plays the device's fold: layout info reported to device reaches onLayoutInfo through a
 * DisplayFeatureConsumer of kind 1, and is handed on to every registered listener.
 */

public final class LayoutInfoReceiver {
    private static final Map<Activity, LayoutInfoReceiver> receivers = new WeakHashMap<>();

    public final List<ValueConsumer> listeners = new ArrayList<>();
    public final ValueConsumer device = new DisplayFeatureConsumer(1, this);

    public static LayoutInfoReceiver of(Activity activity) {
        return receivers.computeIfAbsent(activity, key -> new LayoutInfoReceiver());
    }

    public void onLayoutInfo(LayoutInfo info) {
        for (ValueConsumer listener : listeners) listener.accept(info);
    }
}
