/*
 * Shows a grid of images in a lazily created fragment, where the image list, the column count, the
 * cell aspect ratio and one of seven cell styles come from JSON strings in the fragment arguments.
 * onCreateViewLazy reads the "option" JSON, builds a 60-span grid with spacing for the chosen
 * style, wires the click handling and the loading view, then calls loadData. loadData parses the
 * "data" JSON into ImageItems and replaces each remote pic, option string and data entry with a
 * local file path, either found on disk or downloaded. An item joins the shared items list once
 * isItemReady finds nothing remote left in it. When the count of shown items reaches the count
 * still expected, addRecommendedItems inserts up to two extra items and the loading view switches
 * to content. ImageAdapter.convert then sizes each cell from the screen width, column and ratio,
 * shows that style's layout, and shows a lock badge for reward items when the user is not a
 * member.
 */
package app.imagegrid;

import app.base.R;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.model.ImageItem;
import com.common.tools.ActivityIntentHandler;
import com.common.tools.CommonUtils;
import com.common.tools.EventLogger;
import com.common.tools.ImagePool;
import com.common.tools.ImageSaver;
import com.common.tools.Membership;
import com.common.tools.Sound;
import com.common.tools.TagStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shizhefei.fragment.LazyFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import loading.GridLoader;
import loading.ItemClickBinder;

/**
 * The fields items, column, ratio, itemType, imageSaver and gridLoader are shared by the adapter,
 * the item decoration, the span lookup, the click listener and the download callbacks. Column,
 * ratio and itemType are read from the option argument before any of those objects is created.
 */
public class ImageGridFragment extends LazyFragment {

    /**
     * Declared as an inner, non-static class, so convert reads the enclosing fragment's itemType,
     * column, ratio and imageSaver directly. Rows must not be bound before onCreateViewLazy has
     * set imageSaver.
     */
    public class ImageAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {
        public ImageAdapter(List<ImageItem> imageItems) {
            // The list is passed on, not copied here. The adapter shows the same items list that
            // loadData and addRecommendedItems change, which is why each change is followed by
            // notifyDataSetChanged.
            super(R.layout.fragment_image_item, imageItems);
        }

        /**
         * Binds one cell in three steps: it reads the item's option flags, updates the tag label,
         * then runs the one branch that matches itemType. That branch sizes the cell, shows one
         * style layout, picks the image source and sets that style's lock badge. If itemType
         * matches none of the seven constants, only the tag is updated and the cell keeps its
         * layout defaults.
         */
        @Override
        public void convert(BaseViewHolder holder, ImageItem imageItem) {

            // Both flags stay false when the item has no option map or lacks the key. A key that
            // is present but holds a non-Boolean value throws ClassCastException on the cast, and
            // a null value throws NullPointerException on unboxing.
            boolean isCache = false;
            boolean isAppRcmd = false;

            if (imageItem.getOption() != null && imageItem.getOption().containsKey("isCachePrior")) {
                isCache = (boolean) imageItem.getOption().get("isCachePrior");
            }
            if (imageItem.getOption() != null && imageItem.getOption().containsKey("isAppRcmd")) {
                isAppRcmd = (boolean) imageItem.getOption().get("isAppRcmd");
            }

            boolean isInCacheToShow = false;
            // Looks for a saved copy, using the same file name from getFileName and directory from
            // buildFileName that loadData passes to findFileUri and downloadAndSave. Both setters
            // are called again before each later load instead of reusing this chain.
            if (isCache) {
                isInCacheToShow = imageSaver.setFileName(CommonUtils.getFileName(imageItem.getPic())).setDirectoryName(CommonUtils.buildFileName(imageItem.getPic())).exists();
            }

            // 可以显示一个tag
            // Hidden first, so a recycled row never keeps the previous row's tag.
            holder.setGone(R.id.tag, false);
            // The tag value is cast to String. An empty tag shows nothing. The TagStore key is the
            // pic's file name, a dash, then the tag; for example, file name "a.png" with tag "new"
            // gives "a.png-new". The click listener writes false under this same key.
            if (imageItem.getOption() != null && imageItem.getOption().containsKey("tag")) {
                String tag = (String) imageItem.getOption().get("tag");
                if (!tag.isEmpty() &&  TagStore.getFlag(mContext,CommonUtils.getFileName(imageItem.getPic())+"-"+tag, true)){
                    holder.setText(R.id.tag,tag);
                    // In this adapter, setGone(id, true) makes the view visible and false hides
                    // it. The true passed as the TagStore default shows the tag until a click
                    // stores false under the same key in the click listener.
                    holder.setGone(R.id.tag, true);
                }
            }

            if (holder.getLayoutPosition() != 0 && holder.getLayoutPosition() != 1) {
                holder.getLayoutPosition();
            }

            // Every branch sets all seven style containers, showing its own and hiding the other
            // six. Rows are recycled, so a row that was bound under another style does not keep
            // that style's container visible.
            if (itemType == typeSquare) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)
                        holder.itemView.getLayoutParams();
                // Cell width is (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(margin) * column)
                // / column, where the margin matches the decoration offsets in getItemOffsets. For
                // example, if these return 1080 and 0 with column 3, the width is 360. Height is
                // width * ratio, so ratio 1.5 gives 540. Integer division drops any remainder.
                params.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(0) * column) / column;
                // The double product is cast to int, so any fraction is dropped. The default ratio
                // of 1 gives square cells.
                params.height = (int) (params.width * ratio);
                holder.setGone(R.id.square_layout, true);
                holder.setGone(R.id.glow_layout, false);
                holder.setGone(R.id.circular_layout, false);
                holder.setGone(R.id.rectangle_layout, false);
                holder.setGone(R.id.card_layout, false);
                holder.setGone(R.id.glow2_layout, false);
                holder.setGone(R.id.square2_layout, false);
                // The image source is chosen in this order: a saved bitmap when isCachePrior is
                // set and the file exists, then a Glide load with rounded corners for
                // app-recommend items, then a plain Glide load of the pic string. After loadData,
                // that string is usually a local path.
                if (isInCacheToShow) {
                    holder.setImageBitmap(R.id.iv_drawingItemWhite, imageSaver.setFileName(CommonUtils.getFileName(imageItem.getPic())).setDirectoryName(CommonUtils.buildFileName(imageItem.getPic())).load());
                } else if (isAppRcmd) {
                    // The corner radius is 10 dp, converted to pixels so it looks the same at any
                    // screen density.
                    RequestOptions builder = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10)));
                    Glide.with(mContext).load(imageItem.getPic()).apply(builder).into((ImageView) holder.getView(R.id.iv_drawingItemWhite));
                } else {
                    Glide.with(mContext).load(imageItem.getPic()).into((ImageView) holder.getView(R.id.iv_drawingItemWhite));
                }
                // The badge is shown only when needsReward returns false, the option's isReward is
                // true, and the user is not a member. Every other case hides it. A member
                // therefore never sees it, and neither does anyone for an item without an isReward
                // key. The same three-level check is repeated in each branch below with a
                // different badge view.
                if (!CommonUtils.needsReward(mContext, imageItem.getPic())){
                    if (imageItem.getOption() != null && imageItem.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                        if ((boolean) imageItem.getOption().get("isReward")) {
                            holder.setGone(R.id.iv_watchVideo, true);
                        } else {
                            holder.setGone(R.id.iv_watchVideo, false);
                        }
                    } else {
                        holder.setGone(R.id.iv_watchVideo, false);
                    }
                } else {
                    holder.setGone(R.id.iv_watchVideo, false);
                }

            } else if (itemType == typeGlow) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)
                        holder.itemView.getLayoutParams();
                // The glow style uses 8 dp on each side in the decoration, so 16 dp is subtracted
                // per column. For example, if dp2px(16) returns 48 on a 1080-pixel screen with
                // column 3, the width is (1080 - 144) / 3 = 312.
                params.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(8 * 2) * column) / column;
                params.height = (int) (params.width * ratio);
                holder.setGone(R.id.square_layout, false);
                holder.setGone(R.id.glow_layout, true);
                holder.setGone(R.id.circular_layout, false);
                holder.setGone(R.id.rectangle_layout, false);
                holder.setGone(R.id.card_layout, false);
                holder.setGone(R.id.glow2_layout, false);
                holder.setGone(R.id.square2_layout, false);
                // The glow style stacks three image views. A saved copy or a normal load fills all
                // three with the same picture and shows them. An app-recommend item loads only the
                // first, with rounded corners, and hides the other two.
                if (isInCacheToShow) {
                    holder.setGone(R.id.iv_drawingItemGlow2, true);
                    holder.setGone(R.id.iv_drawingItemGlow3, true);
                    holder.setImageBitmap(R.id.iv_drawingItemGlow, imageSaver.setFileName(CommonUtils.getFileName(imageItem.getPic())).setDirectoryName(CommonUtils.buildFileName(imageItem.getPic())).load());
                    holder.setImageBitmap(R.id.iv_drawingItemGlow2, imageSaver.setFileName(CommonUtils.getFileName(imageItem.getPic())).setDirectoryName(CommonUtils.buildFileName(imageItem.getPic())).load());
                    holder.setImageBitmap(R.id.iv_drawingItemGlow3, imageSaver.setFileName(CommonUtils.getFileName(imageItem.getPic())).setDirectoryName(CommonUtils.buildFileName(imageItem.getPic())).load());
                } else if (isAppRcmd) {
                    RequestOptions builder = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10)));
                    Glide.with(mContext).load(imageItem.getPic()).apply(builder).into((ImageView) holder.getView(R.id.iv_drawingItemGlow));
                    holder.setGone(R.id.iv_drawingItemGlow2, false);
                    holder.setGone(R.id.iv_drawingItemGlow3, false);
                } else {
                    holder.setGone(R.id.iv_drawingItemGlow2, true);
                    holder.setGone(R.id.iv_drawingItemGlow3, true);
                    Glide.with(mContext).load(imageItem.getPic()).into((ImageView) holder.getView(R.id.iv_drawingItemGlow));
                    Glide.with(mContext).load(imageItem.getPic()).into((ImageView) holder.getView(R.id.iv_drawingItemGlow2));
                    Glide.with(mContext).load(imageItem.getPic()).into((ImageView) holder.getView(R.id.iv_drawingItemGlow3));
                }
                if (!CommonUtils.needsReward(mContext, imageItem.getPic())){
                    if (imageItem.getOption() != null && imageItem.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                        if ((boolean) imageItem.getOption().get("isReward")) {
                            holder.setGone(R.id.lock_glow, true);
                        } else {
                            holder.setGone(R.id.lock_glow, false);
                        }
                    } else {
                        holder.setGone(R.id.lock_glow, false);
                    }
                } else {
                    holder.setGone(R.id.lock_glow, false);
                }

            } else if (itemType == typeCircular) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)
                        holder.itemView.getLayoutParams();
                // The circular style uses 5 dp on each side in the decoration, so 10 dp is
                // subtracted per column before dividing.
                params.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(5 * 2) * column) / column;
                params.height = (int) (params.width * ratio);
                holder.setGone(R.id.square_layout, false);
                holder.setGone(R.id.glow_layout, false);
                holder.setGone(R.id.circular_layout, true);
                holder.setGone(R.id.rectangle_layout, false);
                holder.setGone(R.id.card_layout, false);
                holder.setGone(R.id.glow2_layout, false);
                holder.setGone(R.id.square2_layout, false);
                if (isInCacheToShow) {
                    holder.setImageBitmap(R.id.imageViewInside, imageSaver.setFileName(CommonUtils.getFileName(imageItem.getPic())).setDirectoryName(CommonUtils.buildFileName(imageItem.getPic())).load());
                } else if (isAppRcmd) {
                    RequestOptions builder = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10)));
                    Glide.with(mContext).load(imageItem.getPic()).apply(builder).into((ImageView) holder.getView(R.id.imageViewInside));
                } else {
                    Glide.with(mContext).load(imageItem.getPic()).into((ImageView) holder.getView(R.id.imageViewInside));
                }
                if (!CommonUtils.needsReward(mContext, imageItem.getPic())){
                    if (imageItem.getOption() != null && imageItem.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                        if ((boolean) imageItem.getOption().get("isReward")) {
                            holder.setGone(R.id.lock, true);
                        } else {
                            holder.setGone(R.id.lock, false);
                        }
                    } else {
                        holder.setGone(R.id.lock, false);
                    }
                } else {
                    holder.setGone(R.id.lock, false);
                }


            } else if (itemType == typeRectangle) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)
                        holder.itemView.getLayoutParams();
                // The rectangle style uses 2 dp on each side, so 4 dp is subtracted per column.
                // The glow2 branch below uses the same spacing.
                params.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(2 * 2) * column) / column;
                params.height = (int) (params.width * ratio);
                holder.setGone(R.id.square_layout, false);
                holder.setGone(R.id.glow_layout, false);
                holder.setGone(R.id.circular_layout, false);
                holder.setGone(R.id.rectangle_layout, true);
                holder.setGone(R.id.card_layout, false);
                holder.setGone(R.id.glow2_layout, false);
                holder.setGone(R.id.square2_layout, false);
                if (isInCacheToShow) {
                    holder.setImageBitmap(R.id.thumbnail, imageSaver.setFileName(CommonUtils.getFileName(imageItem.getPic())).setDirectoryName(CommonUtils.buildFileName(imageItem.getPic())).load());
                } else if (isAppRcmd) {
                    RequestOptions builder = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10)));
                    Glide.with(mContext).load(imageItem.getPic()).apply(builder).into((ImageView) holder.getView(R.id.thumbnail));
                } else {
                    Glide.with(mContext).load(imageItem.getPic()).into((ImageView) holder.getView(R.id.thumbnail));
                }
                if (!CommonUtils.needsReward(mContext, imageItem.getPic())){
                    if (imageItem.getOption() != null && imageItem.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                        if ((boolean) imageItem.getOption().get("isReward")) {
                            holder.setGone(R.id.lock1, true);
                        } else {
                            holder.setGone(R.id.lock1, false);
                        }
                    } else {
                        holder.setGone(R.id.lock1, false);
                    }
                } else {
                    holder.setGone(R.id.lock1, false);
                }


            } else if (itemType == typeCard) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)
                        holder.itemView.getLayoutParams();
                // Cards have zero decoration margin, so the full screen width is split evenly
                // between the columns.
                params.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(0) * column) / column;
                params.height = (int) (params.width * ratio);

                // scale the lock badge with the card width
                int cardWidth = params.width - SizeUtils.dp2px(10) * 2;
                // The badge view's params are changed in place, and the cast needs the badge to
                // sit inside a FrameLayout.
                FrameLayout.LayoutParams lockLayoutParams = (FrameLayout.LayoutParams)
                        holder.getView(R.id.card_lock).getLayoutParams();
                // The badge width is 138/480 of the card width, and the height keeps a 281:147
                // width-to-height shape. Multiplying before dividing keeps integer precision. For
                // example, card width 300 gives 300 * 138 / 480 = 86, then 86 * 147 / 281 = 44.
                lockLayoutParams.width = cardWidth * 138 / 480;
                lockLayoutParams.height = lockLayoutParams.width * 147 / 281;

                holder.setGone(R.id.square_layout, false);
                holder.setGone(R.id.glow_layout, false);
                holder.setGone(R.id.circular_layout, false);
                holder.setGone(R.id.rectangle_layout, false);
                holder.setGone(R.id.card_layout, true);
                holder.setGone(R.id.glow2_layout, false);
                holder.setGone(R.id.square2_layout, false);
                if (isInCacheToShow) {
                    holder.setImageBitmap(R.id.card_thumbnail, imageSaver.setFileName(CommonUtils.getFileName(imageItem.getPic())).setDirectoryName(CommonUtils.buildFileName(imageItem.getPic())).load());
                } else if (isAppRcmd) {
                    RequestOptions builder = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10)));
                    Glide.with(mContext).load(imageItem.getPic()).apply(builder).into((ImageView) holder.getView(R.id.card_thumbnail));
                } else {
                    Glide.with(mContext).load(imageItem.getPic()).into((ImageView) holder.getView(R.id.card_thumbnail));
                }
                if (!CommonUtils.needsReward(mContext, imageItem.getPic())){
                    if (imageItem.getOption() != null && imageItem.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                        if ((boolean) imageItem.getOption().get("isReward")) {
                            holder.setGone(R.id.card_lock, true);
                        } else {
                            holder.setGone(R.id.card_lock, false);
                        }
                    } else {
                        holder.setGone(R.id.card_lock, false);
                    }
                } else {
                    holder.setGone(R.id.card_lock, false);
                }


            } else if (itemType == typeGlow2) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)
                        holder.itemView.getLayoutParams();
                params.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(2 * 2) * column) / column;
                params.height = (int) (params.width * ratio);
                holder.setGone(R.id.square_layout, false);
                holder.setGone(R.id.glow_layout, false);
                holder.setGone(R.id.circular_layout, false);
                holder.setGone(R.id.rectangle_layout, false);
                holder.setGone(R.id.card_layout, false);
                holder.setGone(R.id.glow2_layout, true);
                holder.setGone(R.id.square2_layout, false);
                // Same three-layer handling as the glow branch above, using the glow2 view ids and
                // the smaller 2 dp spacing.
                if (isInCacheToShow) {
                    holder.setGone(R.id.glow_thumbnail2, true);
                    holder.setGone(R.id.glow_thumbnail3, true);
                    holder.setImageBitmap(R.id.glow_thumbnail, imageSaver.setFileName(CommonUtils.getFileName(imageItem.getPic())).setDirectoryName(CommonUtils.buildFileName(imageItem.getPic())).load());
                    holder.setImageBitmap(R.id.glow_thumbnail2, imageSaver.setFileName(CommonUtils.getFileName(imageItem.getPic())).setDirectoryName(CommonUtils.buildFileName(imageItem.getPic())).load());
                    holder.setImageBitmap(R.id.glow_thumbnail3, imageSaver.setFileName(CommonUtils.getFileName(imageItem.getPic())).setDirectoryName(CommonUtils.buildFileName(imageItem.getPic())).load());
                } else if (isAppRcmd) {
                    RequestOptions builder = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10)));
                    Glide.with(mContext).load(imageItem.getPic()).apply(builder).into((ImageView) holder.getView(R.id.glow_thumbnail));
                    holder.setGone(R.id.glow_thumbnail2, false);
                    holder.setGone(R.id.glow_thumbnail3, false);
                } else {
                    holder.setGone(R.id.glow_thumbnail2, true);
                    holder.setGone(R.id.glow_thumbnail3, true);
                    Glide.with(mContext).load(imageItem.getPic()).into((ImageView) holder.getView(R.id.glow_thumbnail));
                    Glide.with(mContext).load(imageItem.getPic()).into((ImageView) holder.getView(R.id.glow_thumbnail2));
                    Glide.with(mContext).load(imageItem.getPic()).into((ImageView) holder.getView(R.id.glow_thumbnail3));
                }
                if (!CommonUtils.needsReward(mContext, imageItem.getPic())){
                    if (imageItem.getOption() != null && imageItem.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                        if ((boolean) imageItem.getOption().get("isReward")) {
                            holder.setGone(R.id.glow_lock1, true);
                        } else {
                            holder.setGone(R.id.glow_lock1, false);
                        }
                    } else {
                        holder.setGone(R.id.glow_lock1, false);
                    }
                } else {
                    holder.setGone(R.id.glow_lock1, false);
                }

            } else if (itemType == typeSquare2) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)
                        holder.itemView.getLayoutParams();
                // The square2 style uses 6 dp on each side in the decoration, so 12 dp is
                // subtracted per column.
                params.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(6 * 2) * column) / column;
                params.height = (int) (params.width * ratio);
                holder.setGone(R.id.square_layout, false);
                holder.setGone(R.id.glow_layout, false);
                holder.setGone(R.id.circular_layout, false);
                holder.setGone(R.id.rectangle_layout, false);
                holder.setGone(R.id.card_layout, false);
                holder.setGone(R.id.glow2_layout, false);
                holder.setGone(R.id.square2_layout, true);
                if (isInCacheToShow) {
                    holder.setImageBitmap(R.id.square2_thumbnail, imageSaver.setFileName(CommonUtils.getFileName(imageItem.getPic())).setDirectoryName(CommonUtils.buildFileName(imageItem.getPic())).load());
                } else if (isAppRcmd) {
                    RequestOptions builder = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10)));
                    Glide.with(mContext).load(imageItem.getPic()).apply(builder).into((ImageView) holder.getView(R.id.square2_thumbnail));
                } else {
                    Glide.with(mContext).load(imageItem.getPic()).into((ImageView) holder.getView(R.id.square2_thumbnail));
                }
                if (!CommonUtils.needsReward(mContext, imageItem.getPic())){
                    if (imageItem.getOption() != null && imageItem.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                        if ((boolean) imageItem.getOption().get("isReward")) {
                            holder.setGone(R.id.square2_lock, true);
                        } else {
                            holder.setGone(R.id.square2_lock, false);
                        }
                    } else {
                        holder.setGone(R.id.square2_lock, false);
                    }
                } else {
                    holder.setGone(R.id.square2_lock, false);
                }

            }
        }
    }

    /**
     * These are compared with the "itemType" option parsed in onCreateViewLazy, so the option must carry
     * these exact numbers, for example "10082" for circular.
     */
    public final int typeSquare = 10080;
    public final int typeGlow = 10081;
    public final int typeCircular = 10082;
    public final int typeRectangle = 10083;
    public final int typeCard = 10084;
    public final int typeGlow2 = 10085;
    public final int typeSquare2 = 10086;

    /**
     * Runs when the lazy view is torn down. It makes the same cancelDownloads call that the
     * loading view's retry click makes before it reloads.
     */
    @Override
    public void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        CommonUtils.cancelDownloads();
    }

    /**
     * recyclerView, adapter and gridLoader are created in onCreateViewLazy and stay null until it
     * runs.
     */
    public RecyclerView recyclerView;
    public ImageAdapter adapter;
    /**
     * The one list the adapter shows. loadData clears it and refills it as items become ready, and
     * addRecommendedItems inserts into it.
     */
    public List<ImageItem> items = new ArrayList<>();

    /**
     * Defaults used when the option argument is missing or lacks a key: three columns, square
     * cells, square style.
     */
    public int column = 3;
    public double ratio = 1;
    public int itemType = typeSquare;

    /**
     * Reads saved bitmaps for isCachePrior items in convert. It is created before the adapter, so
     * it exists before any row is bound.
     */
    public ImageSaver imageSaver;
    public GridLoader gridLoader;

    /**
     * The order matters. The options are parsed first because the decoration, the span lookup and
     * convert all read column and itemType. gridLoader is assigned before the first loadData
     * because loadData calls gridLoader.showContent.
     */
    @Override
    public void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_image);

        // getArguments() must be non-null here. A missing or empty "option" string leaves all
        // three defaults.
        String option = getArguments().getString("option");

        if (!TextUtils.isEmpty(option)) {
            Gson gson = new Gson();
            // Each value is read as a String and then parsed. The options should therefore be JSON
            // strings such as "3" or "1.5". A value that does not parse throws inside its try, the
            // stack trace is printed, and that default stays.
            HashMap<String, String> optionMap = gson.fromJson(option, HashMap.class);

            if (optionMap != null && optionMap.containsKey("ratio")) {
                try {
                    // For example, "1.5" makes each cell 1.5 times as tall as it is wide.
                    ratio = Double.parseDouble(optionMap.get("ratio"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (optionMap != null && optionMap.containsKey("column")) {
                try {
                    // The column count drives both the cell width in convert and 60 / column in
                    // the span lookup, so 0 must not be given.
                    column = Integer.parseInt(optionMap.get("column"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (optionMap != null && optionMap.containsKey("itemType")) {
                try {
                    // Must be one of the exact constants 10080 to 10086. Any other number makes
                    // convert skip all style branches and the decoration add no spacing.
                    itemType = Integer.parseInt(optionMap.get("itemType"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        imageSaver = new ImageSaver(getActivity());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // This 60 must match the 60 in the span size lookup. It divides evenly for column 1 to 6, 10, 12, 15, 20,
        // 30 and 60.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 60,
                RecyclerView.VERTICAL, false));

        // Tells RecyclerView that content changes do not change its own size, so it can skip
        // re-measuring itself on adapter updates.
        recyclerView.setHasFixedSize(true);

        // Adds the same margin on all four sides of each cell, with the amount depending on the
        // style. Convert subtracts twice this margin per column from the screen width, so the two
        // places must change together.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Returns -1 when the layout manager is not a GridLayoutManager. Here it always is
            // one, since it is set just above.
            public final int getSpanCount(RecyclerView parent) {
                int spanCount = -1;
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                }
                return spanCount;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The view's layout position, used for the span lookups that follow.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                int spanCount = getSpanCount(parent);
                GridLayoutManager.SpanSizeLookup spanSizeLookup = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup();
                int spanIndex = spanSizeLookup.getSpanIndex(position, spanCount);
                int spanSize = spanSizeLookup.getSpanSize(position);

                // Square and card styles get no spacing. The other styles use 8, 5, 2, 2 and 6 dp
                // in the order of the branches. An unknown itemType leaves outRect as RecyclerView
                // passed it in.
                if (itemType == typeSquare) {
                    outRect.left = SizeUtils.dp2px(0);
                    outRect.top = SizeUtils.dp2px(0);
                    outRect.right = SizeUtils.dp2px(0);
                    outRect.bottom = SizeUtils.dp2px(0);
                } else if (itemType == typeGlow) {
                    outRect.left = SizeUtils.dp2px(8);
                    outRect.top = SizeUtils.dp2px(8);
                    outRect.right = SizeUtils.dp2px(8);
                    outRect.bottom = SizeUtils.dp2px(8);
                } else if (itemType == typeCircular) {
                    outRect.left = SizeUtils.dp2px(5);
                    outRect.top = SizeUtils.dp2px(5);
                    outRect.right = SizeUtils.dp2px(5);
                    outRect.bottom = SizeUtils.dp2px(5);
                } else if (itemType == typeRectangle) {
                    outRect.left = SizeUtils.dp2px(2);
                    outRect.top = SizeUtils.dp2px(2);
                    outRect.right = SizeUtils.dp2px(2);
                    outRect.bottom = SizeUtils.dp2px(2);
                } else if (itemType == typeCard) {
                    outRect.left = SizeUtils.dp2px(0);
                    outRect.top = SizeUtils.dp2px(0);
                    outRect.right = SizeUtils.dp2px(0);
                    outRect.bottom = SizeUtils.dp2px(0);
                } else if (itemType == typeGlow2) {
                    outRect.left = SizeUtils.dp2px(2);
                    outRect.top = SizeUtils.dp2px(2);
                    outRect.right = SizeUtils.dp2px(2);
                    outRect.bottom = SizeUtils.dp2px(2);
                } else if (itemType == typeSquare2) {
                    outRect.left = SizeUtils.dp2px(6);
                    outRect.top = SizeUtils.dp2px(6);
                    outRect.right = SizeUtils.dp2px(6);
                    outRect.bottom = SizeUtils.dp2px(6);
                }
            }
        });

        adapter = new ImageAdapter(items);
        // Turns on the adapter's item entry animation.
        adapter.openLoadAnimation();
        // Handles a tap in this order: play a click sound, let app-recommend items and, for
        // non-members, reward items handle the tap, build and log the launch intent, forward the
        // sticker argument, launch it, and then clear the item's tag.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Sound.play(Sound.SoundType.CLICK);
                // The position is the item's index in items, the same list the adapter shows.
                ImageItem item = items.get(position);
                // A true result means the item was handled as an app recommendation, and nothing
                // else runs for this tap.
                if (CommonUtils.handleAppRecommend(getActivity(), item)) {
                    return;
                }

                if (!Membership.isMember(getContext())) {
                    // A true result means the reward flow took over the tap. Its onDone callback
                    // rebinds every row, so convert reads needsReward again and updates the lock
                    // badges.
                    if (CommonUtils.handleRewardItem(getActivity(), item, new CommonUtils.OnDoneListener() {
                        @Override
                        public void onDone() {
                            ImageGridFragment.this.adapter.notifyDataSetChanged();
                        }
                    })) {
                        return;
                    }
                }

                // A null intent ends the tap with nothing logged or launched.
                Intent intent = CommonUtils.buildLaunchIntent(getActivity(), items.get(position));
                if (intent == null) return;

                // Logs an "Image" event with the item's pic string.
                EventLogger.log(getActivity(), "Image", items.get(position).getPic());

                Bundle bundle = getArguments();
                // An optional "sticker" fragment argument is passed on to the launched screen as
                // an extra with the same name.
                String sticker = bundle.getString("sticker");
                if (!TextUtils.isEmpty(sticker)) {
                    intent.putExtra("sticker", sticker);
                }

                try {
                    // A host activity that implements ActivityIntentHandler receives the intent
                    // itself. Otherwise the fragment starts it directly.
                    if (getActivity() != null
                            && getActivity() instanceof ActivityIntentHandler) {
                        ((ActivityIntentHandler) getActivity()).handleIntent(intent);
                    } else {
                        startActivity(intent);
                    }

                    // 如果是有tag的，则记录下来，不再显示
                    if (items.get(position).getOption() != null && items.get(position).getOption().containsKey("tag")) {
                        String tag = (String) items.get(position).getOption().get("tag");
                        if (!tag.isEmpty()){
                            TagStore.putFlag(getActivity(),CommonUtils.getFileName(items.get(position).getPic())+"-"+tag, false);
                        }

                    }

                } catch (ActivityNotFoundException e) {
                    // ActivityNotFoundException is thrown when no activity matches the intent.
                    // Both catches only print the stack trace, and the tap ends with nothing
                    // launched.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // BaseQuickAdapter installs this lookup on the GridLayoutManager when the adapter is
        // attached, so it has to be set before setAdapter below.
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // The grid has 60 spans (set with the layout manager), and each cell takes 60 / column of them.
                // With column 3 a cell takes 20 spans, so three fit per row; column 4 gives 15. A
                // column that does not divide 60, such as 7, yields 8 spans per cell and fills
                // only 56 of 60, leaving a gap at the end of each row. Column 0 throws
                // ArithmeticException here and in convert.
                return 60 / column;
            }
        });
        recyclerView.setAdapter(adapter);

        // Attaches a loading view to the list. Its binder makes a tap on the bound view a retry:
        // show loading, cancel downloads, run loadData again. gridLoader is only read inside
        // onClick, so it has already been assigned by the time a tap happens.
        gridLoader = GridLoader.attach(recyclerView, new ItemClickBinder() {
            @Override
            public void bindView(View itemView) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gridLoader.showLoading(); // Show loading animation
                        CommonUtils.cancelDownloads(); // Stop the earlier load's downloads
                        loadData(); // Reload data
                    }
                });
            }
        });
        // The first load starts with the loading view shown. loadData or one of its download
        // callbacks calls showContent once the expected items are ready.
        gridLoader.showLoading();
        loadData();
    }

    /**
     * Rebinds every row on resume, so convert reads membership, reward state and TagStore flags
     * again after the user returns from the launched screen.
     */
    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        adapter.notifyDataSetChanged();
    }


    /**
     * Returns false while the pic itself still starts with "http". Otherwise, each String option
     * value and each data entry that starts with "http" in any letter case is looked up on disk
     * and replaced in place by its local path. The method returns false at the first one with no
     * local copy, and replacements made before that point stay. For example, an option value
     * starting with http that has a saved copy becomes that copy's path, and the result is true.
     */
    public final boolean isItemReady(ImageItem item) {
        // This pic check is case-sensitive, while the option and data checks below lower-case the
        // string first.
        if (!TextUtils.isEmpty(item.getPic()) && item.getPic().startsWith("http")) {
            return false;
        } else {
            // Only String values are checked, so Boolean flags such as isReward are left alone.
            if (item.getOption() != null) {
                for (String key : item.getOption().keySet()) {
                    if (item.getOption().get(key) instanceof String) {
                        String pic_url = (String) item.getOption().get(key);

                        if (!TextUtils.isEmpty(pic_url) && pic_url.toLowerCase().startsWith("http")) {
                            String _fileName = CommonUtils.getFileName(pic_url);
                            String _fileDir = CommonUtils.buildFileName(pic_url);
                            String pic = CommonUtils.findFileUri(getActivity(), _fileDir, _fileName);
                            // Returning here leaves any later remote values untouched. The
                            // download callbacks in loadData call this method again once more
                            // files exist.
                            if (pic == null) {
                                return false;
                            } else {
                                item.getOption().put(key, pic);
                            }
                        }
                    }
                }
            }
            // The same lookup and in-place replacement as for options, done for each index of the
            // data list.
            if (item.getData() != null) {
                for (int i = 0; i < item.getData().size(); i++) {
                    String pic_url = item.getData().get(i);

                    if (!TextUtils.isEmpty(pic_url) && pic_url.toLowerCase().startsWith("http")) {
                        String _fileName = CommonUtils.getFileName(pic_url);
                        String _fileDir = CommonUtils.buildFileName(pic_url);
                        String pic = CommonUtils.findFileUri(getActivity(), _fileDir, _fileName);
                        if (pic == null) {
                            return false;
                        } else {
                            item.getData().set(i, pic);
                        }
                    }
                }
            }

        }

        // Reached when the pic is not remote and no remaining option or data value is remote
        // without a local copy.
        return true;
    }

    /**
     * Set before the insertion and never cleared, so extra items are added at most once for each
     * fragment instance, even across retries and repeated completion checks.
     */
    public boolean extrasAdded = false;
    public final void addRecommendedItems() {

        if (extrasAdded) return;
        extrasAdded = true;
        List<ImageItem> extras = ImagePool.getExtraItems(getActivity());

        // When there are no extras, or items is still empty, nothing is inserted. The flag is
        // already true, though, so no later call will try again.
        if (extras != null && extras.size()>0) {
            if (items.size() > 0) {
                // The index is drawn from 0 to size - 1, so the extra item never goes at the very
                // end, and the items from that index on move down one place.
                int posExtra = new Random().nextInt(items.size());
                items.add(posExtra, extras.get(0));

                if (extras.size() > 1) {
                    // add a extra recommend
                    int posSecond = new Random().nextInt(items.size());
                    // A second draw is made only when the first one hit the same index. If it hits
                    // again, posExtra is moved forward by 5 and wrapped with the list size. For
                    // example, with size 4 after the first insert and both draws giving 2,
                    // posExtra becomes 7 and posSecond becomes 7 % 4 = 3.
                    if (posExtra == posSecond) {
                        posSecond = new Random().nextInt(items.size());
                        if (posExtra == posSecond) {
                            posExtra += 5;
                            posSecond = posExtra % items.size();
                        }
                    }
                    // posSecond was drawn against the size after the first insert, so it is a
                    // valid index for this add.
                    items.add(posSecond, extras.get(1));
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the "data" argument as a JSON array of ImageItem and starts resolving every remote
     * file in it. A missing, empty or empty-list value shows content right away and returns before
     * items is cleared, so any rows from an earlier load stay.
     */
    public final void loadData() {
        Bundle bundle = getArguments();
        String strList = bundle.getString("data");
        if (TextUtils.isEmpty(strList)) {
            gridLoader.showContent();
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<ImageItem>>() {
        }.getType();
        // fromJson throws on malformed JSON, and that exception is not caught in this method.
        List<ImageItem> imageItemList = gson.fromJson(strList, type);
        if (imageItemList == null || imageItemList.size() == 0) {
            gridLoader.showContent();
            return;
        }
        // Cleared only once there is a non-empty list to load, so a retry rebuilds the rows from
        // scratch in the same list object the adapter holds.
        items.clear();

        // Runs over a copy, since an item with a file that cannot be had (offline with no local
        // copy, or a pic of another prefix) is taken out of imageItemList, the size waited for.
        for (final ImageItem item : new ArrayList<>(imageItemList)) {
            // Empty pics and pics starting with "file" are added at once when the item is ready;
            // otherwise its remote option or data piece adds it once resolved. Pics starting with
            // "http" are added only after a local copy is found or downloaded. A pic with any
            // other prefix is not added by this branch.
            if (!TextUtils.isEmpty(item.getPic()) && !item.getPic().startsWith("file")) {
                // Remote pic: a saved copy found by findFileUri is used at once, otherwise the pic
                // is downloaded when the network is available.
                if (item.getPic().startsWith("http")) {
                    // download

                    String _fileName = CommonUtils.getFileName(item.getPic());
                    String _fileDir = CommonUtils.buildFileName(item.getPic());
                    String pic = CommonUtils.findFileUri(getActivity(), _fileDir, _fileName);

                    if (pic == null) {
                        // download
                        if (CommonUtils.isNetworkAvailable(getActivity())) {
                            // Fires once the file is saved. It switches the pic to the local path,
                            // adds the item if no other remote piece is left, and runs the
                            // completion check.
                            CommonUtils.downloadAndSave(getActivity(), item.getPic(), _fileDir, _fileName, new CommonUtils.OnFileReadyListener() {
                                @Override
                                public void onFileReady(String filePath) {

                                    item.setPic(filePath);
                                    if (isItemReady(item)) {
                                        items.add(item);
                                        adapter.notifyDataSetChanged();
                                    }

                                    // Completion is reached when the shown count equals
                                    // imageItemList's size, which shrinks as items are dropped.
                                    // For example, with five items and one dropped while offline,
                                    // the grid waits for four.
                                    if (items.size() == imageItemList.size()) {
                                        addRecommendedItems();

                                        gridLoader.showContent();
                                    }

                                }
                            });
                        } else {
                            // Offline with no saved copy: the item is taken out of the expected
                            // count and is never shown.
                            imageItemList.remove(item);
                        }


                    } else {
                        // A saved copy was found, so this item resolves at once, without a
                        // callback.
                        item.setPic(pic);

                        if (isItemReady(item)) {
                            items.add(item);
                            adapter.notifyDataSetChanged();
                        }

                        if (items.size() == imageItemList.size()) {
                            addRecommendedItems();

                            gridLoader.showContent();
                        }
                    }
                } else {
                    // A pic with any other prefix is taken out of the expected count. The option
                    // and data loops below still run for this item.
                    imageItemList.remove(item);
                }
            } else {
                // An empty or file pic is added now if nothing in it is remote. Otherwise it is
                // added by whichever option or data download finishes last.
                if (isItemReady(item)) {
                    items.add(item);
                }
                adapter.notifyDataSetChanged();
            }

            // Each String option value that starts with "http" is resolved just like the pic. The
            // key is declared final so the download callback can write the local path back under
            // it.
            if (item.getOption() != null) {

                for (final String key : item.getOption().keySet()) {
                    if (item.getOption().get(key) instanceof String) {
                        String pic_url = (String) item.getOption().get(key);

                        if (!TextUtils.isEmpty(pic_url) && pic_url.toLowerCase().startsWith("http")) {
                            String _fileName = CommonUtils.getFileName(pic_url);
                            String _fileDir = CommonUtils.buildFileName(pic_url);
                            String pic = CommonUtils.findFileUri(getActivity(), _fileDir, _fileName);

                            if (pic == null) {
                                // download
                                if (CommonUtils.isNetworkAvailable(getActivity())) {

                                    // On success, the key's value becomes the file path, and
                                    // readiness and completion are checked again exactly as for
                                    // the pic.
                                    CommonUtils.downloadAndSave(getActivity(), pic_url, _fileDir, _fileName, new CommonUtils.OnFileReadyListener() {
                                        @Override
                                        public void onFileReady(String filePath) {

                                            item.getOption().put(key, filePath);
                                            if (isItemReady(item)) {
                                                items.add(item);
                                                adapter.notifyDataSetChanged();
                                            }

                                            if (items.size() == imageItemList.size()) {
                                                addRecommendedItems();

                                                gridLoader.showContent();
                                            }

                                        }
                                    });
                                } else {
                                    // An unavailable option file drops the whole item from the
                                    // expected count, just as an unavailable pic does.
                                    imageItemList.remove(item);
                                }


                            } else {
                                // A saved copy is used at once, and if the item is now ready it is
                                // added right here.
                                item.getOption().put(key, pic);

                                if (isItemReady(item)) {
                                    items.add(item);
                                    adapter.notifyDataSetChanged();
                                }

                                if (items.size() == imageItemList.size()) {
                                    addRecommendedItems();


                                    gridLoader.showContent();
                                }
                            }
                        }
                    }
                }
            }

            // Data entries follow the same resolve, download or drop steps as option values, with
            // the list index in place of the key.
            if (item.getData() != null) {
                for (int i = 0; i < item.getData().size(); i++) {
                    {
                        String pic_url = item.getData().get(i);

                        if (!TextUtils.isEmpty(pic_url) && pic_url.toLowerCase().startsWith("http")) {
                            String _fileName = CommonUtils.getFileName(pic_url);
                            String _fileDir = CommonUtils.buildFileName(pic_url);
                            String pic = CommonUtils.findFileUri(getActivity(), _fileDir, _fileName);
                            // Copies i into a final variable so the callback writes its path back
                            // to the index that was downloaded.
                            final int todoIndex = i;

                            if (pic == null) {
                                // download
                                if (CommonUtils.isNetworkAvailable(getActivity())) {

                                    CommonUtils.downloadAndSave(getActivity(), pic_url, _fileDir, _fileName, new CommonUtils.OnFileReadyListener() {
                                        @Override
                                        public void onFileReady(String filePath) {

                                            // Replaces the entry at the captured index with the
                                            // downloaded file's path before the readiness check.
                                            item.getData().set(todoIndex, filePath);
                                            if (isItemReady(item)) {
                                                items.add(item);
                                                adapter.notifyDataSetChanged();
                                            }

                                            if (items.size() == imageItemList.size()) {
                                                addRecommendedItems();

                                                gridLoader.showContent();
                                            }

                                        }
                                    });
                                } else {
                                    // Offline with no saved copy for an entry: the item is taken
                                    // out of the expected count.
                                    imageItemList.remove(item);
                                }


                            } else {
                                item.getData().set(todoIndex, pic);

                                if (isItemReady(item)) {
                                    items.add(item);
                                    adapter.notifyDataSetChanged();
                                }

                                if (items.size() == imageItemList.size()) {
                                    addRecommendedItems();

                                    gridLoader.showContent();
                                }
                            }
                        }
                    }
                }
            }
        }

        // Covers the case where nothing was waiting on a download, or every piece resolved without
        // a callback. For example, three items that are all saved on disk reach 3 == 3 here and
        // show content at once. When downloads are still running, their callbacks perform this
        // step instead.
        if(items.size() == imageItemList.size()){
            boolean isReady = true;
            for (final ImageItem item : items) {
                if(!isItemReady(item)){
                    isReady = false;
                }
            }

            // Every item must pass isItemReady before extras are added and the loading view is
            // replaced.
            if(isReady){
                addRecommendedItems();
                gridLoader.showContent();
            }
        }

        // Rebinds the grid after the synchronous pass. Rows added later by download callbacks are
        // refreshed by their own notifyDataSetChanged calls.
        adapter.notifyDataSetChanged();
    }


}
