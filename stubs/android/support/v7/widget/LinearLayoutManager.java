package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Small replacement for the support library's LinearLayoutManager: it only carries the
 * orientation that the RecyclerView stand-in lays its items out in.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    private final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Ignores reverseLayout; the library reverses items.
        this.orientation = orientation;
    }

    @Override
    int getOrientation() {
        return orientation;
    }
}
