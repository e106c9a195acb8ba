/*
 * Creates and binds one view per adapter item as soon as an adapter or layout manager is set. This
 * differs from the support library's RecyclerView, which only creates holders for items in view
 * and recycles them.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Small replacement for the support library's RecyclerView, which no registry here serves. It
 * makes and binds one view per adapter item (no recycling) in a scrolling row or column, as the
 * layout manager's orientation says.
 */
public class RecyclerView extends FrameLayout {
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        fill();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        fill();
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        removeAllViews();
        if (adapter == null || layoutManager == null) return;
        LinearLayout items = new LinearLayout(getContext());
        items.setOrientation(layoutManager.getOrientation());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(items, 0);
            adapter.onBindViewHolder(holder, i);
            items.addView(holder.itemView);
        }
        FrameLayout scroller = layoutManager.getOrientation() == LinearLayout.HORIZONTAL
                ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        scroller.addView(items);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        abstract int getOrientation();
    }
}
