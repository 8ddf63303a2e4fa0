/*
 * Shows one grid cell per drawable resource id in items. Every cell's icon gets the same shared
 * bitmap, its filter view gets that id's image, and all cells take the fixed size that initSizes
 * computes in the constructor. A tap on a filter reaches the single registered listener through
 * onItemClick with the cell's position. setBitmap redraws every cell, but setBackgroundColor only
 * affects cells bound afterwards.
 */
package app.gallery.adapter;

import app.gallery.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {
    public int backgroundColor;
    public Bitmap bitmap;
    public int itemHeight;
    public OnItemClickListener itemClickListener;
    public int itemWidth;
    /**
     * This is the list passed to the constructor, kept as is, so later changes to it show up in
     * getItemCount and binding.
     */
    public ArrayList<Integer> items;
    public Context context;


    /**
     * Rows are a sixth of the screen width, with height = width / 0.78; a 1080 px wide screen
     * gives 180 x 231.
     */
    public final void initSizes() {
        itemWidth = ScreenUtils.getScreenWidth() / 6;
        itemHeight = Math.round(itemWidth / 0.78f);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // With no bitmap set, the icon keeps its layout image, or whatever a recycled holder last
        // showed.
        if (!(bitmap == null)) {
            holder.icon.setImageBitmap(bitmap);
        }
        holder.parent.setBackgroundColor(backgroundColor);
        holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.filter.setImageResource(items.get(position));
        // The click handler captures the position at bind time, so it reports the index the cell
        // had when it was last bound.
        holder.filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(position);
            }
        });

    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    @NonNull
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent drops the layout's own root layout params, so the size and
        // margins must be set by hand below.
        View filterItemView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
        // Both sizes are replaced by the values from initSizes just below.
        RecyclerView.LayoutParams layoutParamsFilter = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        layoutParamsFilter.height = itemHeight;
        layoutParamsFilter.width = itemWidth;
        // A 5 px margin on every side leaves a 10 px gap between neighbouring cells.
        layoutParamsFilter.setMargins(5, 5, 5, 5);
        filterItemView.setLayoutParams(layoutParamsFilter);
        return new ImageViewHolder(filterItemView);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView filter;
        public ImageView icon;
        public ConstraintLayout parent;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.parent);
            icon = itemView.findViewById(R.id.icon);
            filter = itemView.findViewById(R.id.filter);
        }
    }

    public ImageListAdapter(Context context, ArrayList<Integer> imageList) {
        this.context = context;
        items = imageList;
        // initSizes must run before the first onCreateViewHolder; otherwise cells get a width and
        // height of zero.
        initSizes();
    }

    public void onItemClick(int position) {
        if (itemClickListener != null) {
            // With no listener registered, a tap is silently ignored.
            itemClickListener.onItemClick(position);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Every visible cell is rebound, so the new bitmap replaces the icon everywhere at once.
        notifyDataSetChanged();
    }

    public void setBackgroundColor(int color) {
        // No notify call follows, so cells already on screen keep their old colour until they are
        // bound again.
        backgroundColor = color;
    }

    public void addOnItemClickListener(OnItemClickListener listener) {
        // Only one listener is held; each call replaces the previous one.
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
