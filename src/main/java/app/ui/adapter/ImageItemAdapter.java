/*
 * Loads each item's picture into its cell with Glide and sets the lock view through setGone.
 * setGone gets true only when CommonUtils.needsReward is false and the item's option map holds
 * "isReward" as true; every other case passes false.
 */
package app.ui.adapter;

import app.common.R;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.model.ImageItem;
import com.common.tools.CommonUtils;

import java.util.List;

public class ImageItemAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {
    public ImageItemAdapter(int layoutResId, List<ImageItem> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, ImageItem item) {
        Glide.with(mContext).load(item.getPic()).into((ImageView) helper.getView(R.id.imageViewInside));
        // Short-circuit order checks the option map for null before containsKey is called on it.
        if (CommonUtils.needsReward(mContext, item.getPic()) || item.getOption() == null || !item.getOption().containsKey("isReward")) {
            helper.setGone(R.id.lock, false);
        } else {
           if ((Boolean) item.getOption().get("isReward")) {
                helper.setGone(R.id.lock, true);
            } else {
                 helper.setGone(R.id.lock, false);
            }
        }
    }
}
