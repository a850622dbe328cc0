/*
 * Passes window layout info to one of two receivers chosen by kind. Kind 0 casts the target to
 * WindowInfoHost and sets its display features; any other kind casts it to LayoutInfoReceiver.
 */
package app.kiosk.surface;

import callback.ValueConsumer;

import windowinfo.LayoutInfo;

import windowtracking.LayoutInfoReceiver;

/*
 * Consumer of window layout info; kind selects the receiver it is passed to.
 */

public final class DisplayFeatureConsumer implements ValueConsumer {
    public final int kind;
    public final Object target;

    public DisplayFeatureConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The value must be a LayoutInfo and the target must match the kind, otherwise the casts
     * throw.
     */
    @Override public final void accept(Object featureList) {
        switch (kind) {
            case 0: 
                ((WindowInfoHost) target).setWindowInfoListenerDisplayFeatures(
                    (LayoutInfo)featureList
                );
                return;
            default: 
                ((LayoutInfoReceiver) target).onLayoutInfo((LayoutInfo) featureList);
                return;
        }
    }
}
