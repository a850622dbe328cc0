package windowinfo;

import android.graphics.Rect;

import java.util.List;

/*
 * Stand-in for the window-layout library's layout info: the display features of a window.
 */

public record LayoutInfo(List<Feature> displayFeatures) {
    /** A fold (type 1) or hinge (type 2), flat (state 1) or half opened (state 2). */
    public record Feature(Rect bounds, int type, int state) {
    }
}
