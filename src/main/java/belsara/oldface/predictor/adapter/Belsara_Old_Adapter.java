/*
 * Feeds the edit screen's horizontal list of overlay pictures. Each position in names is shown as
 * a square picture from assets/old/, loaded through the shared ImageLoader. A tap hands that
 * position back to the edit activity, which adds the picture.
 */
package belsara.oldface.predictor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import belsara.oldface.predictor.Belsara_EditActivity;

/**
 * The overlay list of the edit screen: one picture of assets/old/ an item; a tap adds it.
 */
public class Belsara_Old_Adapter extends RecyclerView.Adapter<Belsara_Old_Adapter.Holder> {
    Belsara_EditActivity activity;
    String[] names;

    public Belsara_Old_Adapter(Belsara_EditActivity activity, String[] names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Items are squares of the list's height, 210/1080 of the screen width.
        int size = activity.getResources().getDisplayMetrics().widthPixels * 210 / 1080;
        ImageView item = new ImageView(activity);
        item.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return new Holder(item);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        ImageLoader.getInstance().displayImage("assets://old/" + names[position], (ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the index into names, passed as is. The activity decides what to
                // add.
                activity.addImage(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
