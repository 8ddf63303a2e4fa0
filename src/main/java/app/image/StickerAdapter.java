/*
 * Binds a list of drawable resource ids to square sticker cells, each showing its drawable twice:
 * once tinted white in bgIcon and once unchanged in icon. The cell size comes from the screen
 * width at construction. A tap on icon goes to itemClickListener when one is set, and otherwise to
 * DrawActivity.selectSticker with the drawable id.
 */
package app.image;

import app.main.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.coloring.grid.DrawActivity;

import app.helper.AdHelper;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * Sticker grid for DrawActivity; the context must be a DrawActivity for clicks unless an item
 * click listener is added.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    public Context context;
    /**
     * Drawable resource ids, one per cell; the constructor stores the caller's list itself.
     */
    public ArrayList<Integer> stickers;
    /**
     * Screen width less a ninth; each cell side is this divided by 3.2.
     */
    public int itemSize;
    public AdHelper adHelper;
    public ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void addOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public StickerAdapter(Context context, ArrayList<Integer> stickers) {
        this.context = context;
        this.stickers = stickers;
        adHelper = new AdHelper(context);
        computeItemSize();
    }

    public final void computeItemSize() {
        itemSize = ScreenUtils.getScreenWidth();
        itemSize = itemSize - itemSize / 9;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        holder.bgIcon.setImageResource(stickers.get(position));
        // The same drawable as icon, with a white color filter.
        holder.bgIcon.setColorFilter(context.getResources().getColor(R.color.white));
        holder.icon.setImageResource(stickers.get(position));

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adHelper.playSound(R.raw.click);
                // The listener gets the position captured when this cell was bound.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                } else {
                    ((DrawActivity) context).selectSticker(stickers.get(position));
                }
            }
        });
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the view gets no layout params from the XML root; the ones
        // set below fix its size.
        final View view = LayoutInflater.from(context).inflate(R.layout.sticker_list_item, null);

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        // Example: a 1080 pixel screen gives itemSize 960 and cells of 300 x 300.
        lp.height = Math.round(itemSize / 3.2f);
        lp.width = Math.round(itemSize / 3.2f);
        view.setLayoutParams(lp);
        return new StickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public ImageView bgIcon;

        public StickerViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            bgIcon = v.findViewById(R.id.bg_icon);
        }
    }
}
