/*
 * Shows the pictures of one menu entry in a two-column grid, with background music, back and
 * gallery buttons, and a player button shown when configured. onCreate builds the views, the
 * adapter over the shared images list and the GridLoader, then calls loadImagesFromIntent. That
 * method resolves each picture to a local file, either at once or after a download, and appends it
 * to images. When images reaches the entry's count, up to two random pictures are inserted and the
 * loader shows content. A tapped picture goes to the recommendation and reward handlers first and
 * otherwise opens DrawActivity.
 */
package app.gallery;

import app.helper.AdHelper;
import app.image.AppConfig;
import app.image.GalleryActivity;
import app.image.MainActivity;
import app.image.MusicPlayer;
import app.kids.R;


import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.common.model.ImageItem;
import com.common.model.MenuItem;
import com.common.tools.CommonUtils;
import com.common.tools.ImagePool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import loader.GridLoader;
import loader.ItemClickBinder;

/**
 * Two-column grid of the images of a menu entry; tapping an image opens the drawing screen.
 */
public class ImageGridActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Backs the adapter directly; each add to it here is followed by notifyDataSetChanged.
     */
    public ArrayList<ImageItem> images = new ArrayList<>();
    public GridAdapter adapter;
    public GridLoader gridLoader;
    public MusicPlayer bgmPlayer;
    /**
     * Set by the first call of insertRandomImages and never reset, so a reload from the grid
     * loader clears images but does not insert random pictures again.
     */
    public boolean randomInserted = false;
    public AdHelper clickTracker;
    public RecyclerView recyclerView;
    public List<MenuItem> subMenuItems;

    public final void initSharedConfig() {
        AppConfig.frameCount = BarUtils.getStatusBarHeight();
        AppConfig.offsetY = BarUtils.getNavBarHeight();
    }

    /**
     * Puts the first random picture in the first third of the list and the second one a third
     * further on. With nine images the first index is 0 to 2; the list then has ten, so the second
     * is (0 to 2 + 3) % 10, that is 3 to 5.
     */
    public final void insertRandomImages() {
        if (!randomInserted) {
            randomInserted = true;
            List<ImageItem> random = ImagePool.getRandomImages(this);
            if (random != null && random.size() > 0) {

                int indexToInsert = new Random().nextInt(Math.max(1, images.size() / 3));
                images.add(indexToInsert, random.get(0));
                if (random.size() > 1) {
                    if (images.size() != 0) {
                        int indexToInsert2 = (new Random().nextInt(Math.max(1, images.size() / 3)) + images.size() / 3) % images.size();
                        // Indices can clash on short lists, so the draw is repeated once and then
                        // shifted by five. With one image before, both draws give 0 on a list of
                        // two, and (0 + 5) % 2 puts the second picture at 1.
                        if (indexToInsert == indexToInsert2) {
                            indexToInsert2 = (new Random().nextInt(Math.max(1, images.size() / 3)) + images.size() / 3) % images.size();
                            if (indexToInsert == indexToInsert2) {
                                indexToInsert2 = (indexToInsert + 5) % images.size();
                            }
                        }
                        images.add(indexToInsert2, random.get(1));
                    } else {
                        images.add(random.get(1));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills images from the menu entry in the "data" extra. The random images and showContent come
     * only once images holds as many entries as the entry had. An item that cannot be had, a
     * remote picture with no saved copy and no network or a picture of another prefix, is taken
     * out of that count.
     */
    public final void loadImagesFromIntent() {
        String data = getIntent().getStringExtra("data");
        // Without an entry, content is shown with whatever images already holds.
        MenuItem gridItem = TextUtils.isEmpty(data) ? null : new Gson().fromJson(data, MenuItem.class);
        if (gridItem == null) {
            gridLoader.showContent();
            return;
        }
        List<ImageItem> tmpItems = new ArrayList<>();
        if (gridItem.getData() != null && gridItem.getData().size() > 0) {
            // The entry's data becomes ImageItem objects by writing it to JSON and reading it back
            // with the list type.
            tmpItems = new Gson().fromJson(new Gson().toJson(gridItem.getData()), new TypeToken<List<ImageItem>>() {
            }.getType());
        }
        final List<ImageItem> allItems = tmpItems;
        if (allItems.size() == 0) {
            gridLoader.showContent();
            return;
        }
        String folderName = gridItem.getName();
        // Saved copies are looked up and stored in a folder named after the entry, or in coloring
        // when the entry has no name.
        if (folderName == null || folderName.isEmpty()) {
            folderName = "coloring";
        }
        images.clear();
        // Runs over a copy, since an item that cannot be had is taken out of allItems.
        for (ImageItem item : new ArrayList<>(allItems)) {
            if (item.getPic().startsWith("file") || item.getPic().isEmpty()) {
                images.add(item);
                // The count check follows each add, because any item, here or in a download
                // callback, may be the last one.
                if (images.size() == allItems.size()) {
                    insertRandomImages();
                    gridLoader.showContent();
                }
                adapter.notifyDataSetChanged();
            } else if (item.getPic().startsWith("http")) {
                // The saved copy is named after the last path segment of the URL, so a URL ending
                // in /cat.png gives cat.png.
                int idx = item.getPic().lastIndexOf("/") + 1;
                String gridFileName = item.getPic().substring(idx);
                String filePath = CommonUtils.findFileUri(this, folderName, gridFileName);
                if (filePath == null) {
                    if (CommonUtils.isNetworkAvailable(this)) {
                        // The item is added only when the download reports its file. In that case
                        // images reaches the full count later, and content is shown from this
                        // callback.
                        CommonUtils.downloadAndSave(this, item.getPic(), folderName, gridFileName, new CommonUtils.OnFileReadyListener() {
                            @Override
                            public void onFileReady(String uri) {
                                item.setPic(uri);
                                images.add(item);
                                if (images.size() == allItems.size()) {
                                    insertRandomImages();
                                    gridLoader.showContent();
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Shrinking allItems lowers the count the checks wait for, so the grid can
                        // still complete without this item.
                        allItems.remove(item);
                    }
                } else {
                    item.setPic(filePath);
                    images.add(item);
                    if (images.size() == allItems.size()) {
                        insertRandomImages();
                        gridLoader.showContent();
                    }
                    adapter.notifyDataSetChanged();
                }

            } else {
                allItems.remove(item);
            }
        }
        // Also when the last items were taken out, with nothing left to wait for.
        if (images.size() == allItems.size()) {
            insertRandomImages();
            gridLoader.showContent();
        }
    }


    @Override
    public void onBackPressed() {
        // Back returns to MainActivity as a new start and closes this screen with no transition
        // animation.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        // Every tap of these buttons is reported to the click tracker before it is handled.
        clickTracker.trackClick();
        if (view.getId() == R.id.back) {
            onBackPressed();
        } else if (view.getId() == R.id.gallery) {
            startActivity(new Intent(this, GalleryActivity.class));
        } else if (view.getId() == R.id.youtube) {
            // Opens the player entry of the sub menu if one is configured; onCreate makes the
            // button visible only when this lookup succeeds.
            Intent intent = CommonUtils.findMenuIntent(this, subMenuItems, "player");
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature and full-screen flags are set before setContentView, since Android
        // requires window features to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_grid_glow);
        clickTracker = new AdHelper(this);
        
        bgmPlayer = new MusicPlayer();
        bgmPlayer.load(this, R.raw.submenu);
        recyclerView = findViewById(R.id.grid_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        ImageView galleryButton = findViewById(R.id.gallery);
        galleryButton.setOnClickListener(this);
        ImageView youtubeButton = findViewById(R.id.youtube);
        youtubeButton.setOnClickListener(this);
        initSharedConfig();
        // Without a sub_menu key, subMenuItems stays null and the player button keeps its layout
        // visibility.
        HashMap<String, Object> data = ImagePool.getConfig(this);
        if (data.containsKey("sub_menu")) {
            subMenuItems = new Gson().fromJson(new Gson().toJson(data.get("sub_menu")), new TypeToken<List<MenuItem>>() {
            }.getType());
            Intent intent = CommonUtils.findMenuIntent(this, subMenuItems, "player");
            if (intent != null) {
                youtubeButton.setVisibility(View.VISIBLE);
            }
        }

        adapter = new GridAdapter(images);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                clickTracker.trackClick();
                // A recommendation or reward item handles the tap itself and the picture is not
                // opened; after a reward, onDone redraws the grid so the lock icon can change.
                if (CommonUtils.handleAppRecommend(ImageGridActivity.this, images.get(position))) {
                    return;
                }
                if (CommonUtils.handleRewardItem(ImageGridActivity.this, images.get(position), new CommonUtils.OnDoneListener() {
                    @Override
                    public void onDone() {
                        ImageGridActivity.this.adapter.notifyDataSetChanged();
                    }
                })) {
                    return;
                }
                // Resets the shared counter before the drawing screen opens and passes it the
                // picture's path or URI as imageFile.
                AppConfig.counter = 0;
                Intent intent = new Intent(ImageGridActivity.this, DrawActivity.class);
                intent.putExtra("imageFile", images.get(position).getPic());
                ImageGridActivity.this.startActivity(intent);
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            public final int getSpanCount(RecyclerView parent) {
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    return gridLayoutManager.getSpanCount();
                }
                return -1;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                int spanCount = getSpanCount(parent);
                // The span index is the column.
                int spanIndex = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(position, spanCount);
                if (spanIndex == 0) {
                    outRect.left = SizeUtils.dp2px(8.0F);
                    outRect.top = SizeUtils.dp2px(4.0F);
                    outRect.right = SizeUtils.dp2px(4.0F);
                    outRect.bottom = SizeUtils.dp2px(4.0F);
                } else {
                    outRect.left = SizeUtils.dp2px(4.0F);
                    outRect.top = SizeUtils.dp2px(4.0F);
                    outRect.right = SizeUtils.dp2px(8.0F);
                    outRect.bottom = SizeUtils.dp2px(4.0F);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The view passed to bind gets a click handler that restarts loading.
        gridLoader = GridLoader.bind(recyclerView, new ItemClickBinder() {
            @Override
            public void bind(View itemView) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The downloads of the earlier load stop first.
                        gridLoader.showLoading();
                        CommonUtils.cancelDownloads();
                        loadImagesFromIntent();
                    }
                });
            }
        });
        // Runs last because loadImagesFromIntent uses both adapter and gridLoader.
        gridLoader.showLoading();
        loadImagesFromIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bgmPlayer.release();
        clickTracker.release();
        // Downloads are cancelled here too, as in the reload handler.
        CommonUtils.cancelDownloads();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music pauses in both onPause and onStop and resumes in onResume, where the system bars
        // are hidden again.
        bgmPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.hideSystemBars(this);
        bgmPlayer.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        bgmPlayer.pause();
    }

    public class GridAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {
        public GridAdapter(List<ImageItem> data) {
            super(R.layout.grid_layout_view_glow, data);
        }

        @Override
        public void convert(BaseViewHolder helper, ImageItem gridItem) {
            // The same picture is loaded into both image views of the cell.
            Glide.with(mContext)
                    .load(gridItem.getPic())
                    .into((ImageView) helper.getView(R.id.imageViewInside));
            Glide.with(mContext)
                    .load(gridItem.getPic())
                    .into((ImageView) helper.getView(R.id.imageViewInside1));
            // The lock is hidden only when the picture needs no reward and its option map has
            // isReward set to true; every other case shows it.
            if (!CommonUtils.needsReward(mContext, gridItem.getPic()) && gridItem.getOption() != null && gridItem.getOption().containsKey("isReward")) {
                if ((Boolean) gridItem.getOption().get("isReward")) {
                    helper.setGone(R.id.lock, true);
                } else {
                    helper.setGone(R.id.lock, false);
                }
            } else {
                helper.setGone(R.id.lock, false);
            }
        }
    }

}
