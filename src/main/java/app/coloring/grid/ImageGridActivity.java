/*
 * Shows a two-column grid of coloring pictures described by a JSON menu item passed in the "data"
 * extra. loadItems turns each picture into a local path, using a stored file when
 * CommonUtils.findFileUri finds one and downloading it otherwise, and adds it to the shared images
 * list. When the images count matches the items still expected, insertRandomItems mixes in pool
 * pictures and the loader switches to the grid. A tap on a picture first goes through app
 * recommendation and reward handling, and otherwise opens DrawActivity with the picture path;
 * background music follows the activity lifecycle.
 */
package app.coloring.grid;

import app.kids.R;

import app.image.AppConfig;
import app.image.GalleryActivity;
import app.image.MainActivity;
import app.image.MusicPlayer;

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
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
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

import app.ads.AdHelper;

public class ImageGridActivity extends AppCompatActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public ArrayList<ImageItem> images = new ArrayList<>();
    public GridAdapter adapter;
    public AdHelper adHelper;
    public GridLoader gridLoader;
    public MusicPlayer audioPlayer;
    /**
     * Set on the first insertRandomItems call and never cleared, so the extras are added at most
     * once per activity instance, even when loadItems runs again from the retry view.
     */
    public boolean extrasAdded = false;
    /**
     * Stays null when the config has no "sub_menu" key; onClick passes it to findMenuIntent either
     * way.
     */
    public List<MenuItem> subMenuItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_grid);
        adHelper = new AdHelper(this);
        audioPlayer = new MusicPlayer();
        audioPlayer.load(this, R.raw.submenu);
        recyclerView = findViewById(R.id.grid_view);
        // The spacing decoration below casts this manager to GridLayoutManager to find each item's
        // column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        ImageView backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        ImageView galleryBtn = findViewById(R.id.gallery);
        galleryBtn.setOnClickListener(this);
        ImageView videoBtn = findViewById(R.id.youtube);
        videoBtn.setOnClickListener(this);
        initAppState();
        HashMap<String, Object> data = ImagePool.getConfig(this);
        if (data.containsKey("sub_menu")) {
            // The config value is a generic object, so it is written back to JSON and parsed with
            // a TypeToken to get typed MenuItem objects.
            subMenuItems = new Gson().fromJson(new Gson().toJson(data.get("sub_menu")), new TypeToken<List<MenuItem>>() {
            }.getType());
            // The video button is made visible only when a "player" entry resolves to an intent;
            // otherwise it keeps its layout visibility.
            if (CommonUtils.findMenuIntent(this, subMenuItems, "player") != null) videoBtn.setVisibility(View.VISIBLE);
        }
        adapter = new GridAdapter(images);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The ad call comes before every other step, so it runs on each tap, including
                // taps handled as recommendations or rewards.
                adHelper.showAd();
                if (CommonUtils.handleAppRecommend(ImageGridActivity.this, images.get(position)))
                    return;
                // When the reward flow finishes, the whole grid is refreshed so convert redraws
                // the lock icons.
                if (CommonUtils.handleRewardItem(ImageGridActivity.this, images.get(position), new CommonUtils.OnDoneListener() {
                    @Override
                    public void onDone() {
                        ImageGridActivity.this.adapter.notifyDataSetChanged();
                    }
                }))
                    return;
                AppConfig.counter = 0;
                Intent intent = new Intent(ImageGridActivity.this, DrawActivity.class);
                intent.putExtra("imageFile", images.get(position).getPic());
                startActivity(intent);
            }
        });
        // With these values each outer edge gets 8dp and the two columns are 4dp + 4dp = 8dp
        // apart, so all gaps are even.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The first column gets the wider margin on its left, the other one on its right
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                int layoutPosition = layoutParams.getViewLayoutPosition();
                int spanCount = getSpanCount(parent);
                int column = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(layoutPosition, spanCount);
                if (column == 0)
                    outRect.set(SizeUtils.dp2px(8.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F));
                else
                    outRect.set(SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(8.0F), SizeUtils.dp2px(4.0F));
            }

            public final int getSpanCount(RecyclerView parent) {
                int spanCount = -1;
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager)
                    spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                return spanCount;
            }
        });
        recyclerView.setAdapter(adapter);
        gridLoader = GridLoader.bind(recyclerView, new ItemClickBinder() {
            @Override
            public void bind(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The retry view shows the loader again and repeats the whole load, after
                        // stopping the downloads of the earlier one.
                        gridLoader.showLoading();
                        CommonUtils.cancelDownloads();
                        loadItems();
                    }
                });
            }
        });
        gridLoader.showLoading();
        loadItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        audioPlayer.release();
        // Downloads started by loadItems are stopped when the screen is destroyed.
        CommonUtils.cancelDownloads();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music is paused in both onPause and onStop, and resumed only in onResume.
        audioPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // System bars are hidden again on every resume.
        CommonUtils.hideSystemBars(this);
        audioPlayer.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        audioPlayer.pause();
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it always goes through goBack.
        goBack();
    }

    @Override
    public void onClick(View view) {
        // Every button press shows an ad before its action.
        adHelper.showAd();
        if (view.getId() == R.id.back)
            goBack();
        else if (view.getId() == R.id.gallery)
            startActivity(new Intent(ImageGridActivity.this, GalleryActivity.class));
        else if (view.getId() == R.id.youtube) {
            Intent menuIntent = CommonUtils.findMenuIntent(this, subMenuItems, "player");
            if (menuIntent != null) startActivity(menuIntent);
        }
    }

    /**
     * Starts MainActivity and finishes this one; overridePendingTransition(0, 0) turns off the
     * switch animation.
     */
    public void goBack() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Works out which pictures are ready and in what count; content is shown only once images
     * holds one entry per item still expected.
     */
    public final void loadItems() {
        String json = getIntent().getStringExtra("data");
        MenuItem menuItem = null;
        if (!TextUtils.isEmpty(json))
            menuItem = new Gson().fromJson(json, MenuItem.class);
        // With no data extra, or no items, nothing is shown and the loader gives way to the empty
        // grid.
        if (menuItem == null) {
            gridLoader.showContent();
            return;
        }
        List<ImageItem> items = new ArrayList<>();
        if (menuItem.getData() != null && menuItem.getData().size() > 0) {
            // The menu's data list is converted through JSON into ImageItem objects, as for the
            // sub menu.
            items = new Gson().fromJson(new Gson().toJson(menuItem.getData()), new TypeToken<List<ImageItem>>() {
            }.getType());
        }
        if (items.size() == 0) {
            gridLoader.showContent();
            return;
        }
        String key = menuItem.getName();
        // The key names the storage folder used to find and save downloaded files.
        if (key == null || key.isEmpty())
            key = "coloring";
        // Cleared so a retry does not keep entries from the earlier load.
        images.clear();
        // Runs over a copy, since an item that cannot be had is taken out of items, the count
        // that the content waits for.
        for (ImageItem item : new ArrayList<>(items)) {
            // Pictures with a "file" prefix or an empty path are added without any lookup.
            if (item.getPic().startsWith("file") || item.getPic().isEmpty()) {
                images.add(item);
                // Content is shown only once every menu item is in images. This is checked before
                // insertRandomItems grows the list past items.size(), so it matches once. An item
                // that cannot be had, offline or with another prefix, is taken out of items.
                if (images.size() == items.size()) {
                    insertRandomItems();
                    gridLoader.showContent();
                }
                adapter.notifyDataSetChanged();
                continue;
            }
            if (item.getPic().startsWith("http")) {
                // The file name is the text after the last slash, so "pics/cat.png" gives
                // "cat.png"; with no slash lastIndexOf gives -1 and the whole string is used.
                int startIndex = item.getPic().lastIndexOf("/") + 1;
                String name = item.getPic().substring(startIndex);
                String file = CommonUtils.findFileUri(ImageGridActivity.this, key, name);
                if (file == null) {
                    if (CommonUtils.isNetworkAvailable(this)) {
                        // key and items are reassigned above, so they are not effectively final;
                        // these copies let the callback use them.
                        String finalKey = key;
                        List<ImageItem> finalItems = items;
                        CommonUtils.downloadAndSave(ImageGridActivity.this, item.getPic(), finalKey, name, new CommonUtils.OnFileReadyListener() {
                            @Override
                            public void onFileReady(String filePath) {
                                // finalItems is the same list object as items, so removals made
                                // later in the loop lower the count this callback compares
                                // against.
                                item.setPic(filePath);
                                images.add(item);
                                adapter.notifyDataSetChanged();
                                if (images.size() == finalItems.size()) {
                                    insertRandomItems();
                                    gridLoader.showContent();
                                }
                            }
                        });
                    } else
                        items.remove(item);
                    continue;
                }
                // A stored copy replaces the remote URL, so no download is needed.
                item.setPic(file);
                images.add(item);
                adapter.notifyDataSetChanged();
                if (images.size() == items.size()) {
                    insertRandomItems();
                    gridLoader.showContent();
                }
            } else
                items.remove(item);
        }
        // Also when the last items were taken out, with nothing left to wait for.
        if (images.size() == items.size()) {
            insertRandomItems();
            gridLoader.showContent();
        }
    }

    public final void initAppState() {
        // Status bar and navigation bar heights are stored in AppConfig fields for use elsewhere.
        AppConfig.frameCount = BarUtils.getStatusBarHeight();
        AppConfig.offsetY = BarUtils.getNavBarHeight();
    }

    // Inserts up to two pool images once: the first in the first third, the second in the middle third
    public final void insertRandomItems() {
        if (extrasAdded)
            return;
        extrasAdded = true;
        List<ImageItem> randomImages = ImagePool.getRandomImages(this);
        if (randomImages != null && randomImages.size() > 0) {
            // Example: with 9 images, size / 3 is 3, so the first extra lands at 0 to 2; the list
            // then has 10, and the second draw gives 3 to 5. Math.max keeps the bound at least 1
            // for lists shorter than 3.
            int firstPosition = new Random().nextInt(Math.max(1, images.size() / 3));
            images.add(firstPosition, randomImages.get(0));
            if (randomImages.size() > 1)
                if (images.size() != 0) {
                    int position = (new Random().nextInt(Math.max(1, images.size() / 3)) + images.size() / 3) % images.size();
                    // A clash with the first index gets one more draw, then firstPosition + 5
                    // wrapped to the list size. With a list of 1 every draw is 0, so the second
                    // extra also lands at 0.
                    if (firstPosition == position) {
                        position = (new Random().nextInt(Math.max(1, images.size() / 3)) + images.size() / 3) % images.size();
                        if (firstPosition == position) {
                            // firstPosition is used only as a fallback base here, so changing it
                            // affects only the second extra's index.
                            firstPosition += 5;
                            position = firstPosition % images.size();
                        }
                    }
                    images.add(position, randomImages.get(1));
                } else {
                    images.add(randomImages.get(1));
                }
            // A single refresh after both inserts.
            adapter.notifyDataSetChanged();
        }
    }

    public class GridAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {
        public GridAdapter(List<ImageItem> list) {
            // Each cell is inflated from grid_layout_view.
            super(R.layout.grid_layout_view, list);
        }

        @Override
        public void convert(BaseViewHolder helper, ImageItem item) {
            String image = item.getPic();
            // Glide loads the picture from its path, which is a local file after loadItems or the
            // stored value for pool and empty-path items.
            Glide.with(mContext).load(image).into((ImageView) helper.getView(R.id.imageViewInside));
            // setGone(id, false) hides the lock; it is hidden when needsReward returns true or
            // when the item has no option map or no "isReward" key.
            if (CommonUtils.needsReward(mContext, item.getPic()) || item.getOption() == null || !item.getOption().containsKey("isReward")) {
                helper.setGone(R.id.lock, false);
                return;
            }
            // Otherwise the lock is shown exactly when the isReward value is true.
            boolean isLocked = (Boolean) item.getOption().get("isReward");
            if (isLocked)
                helper.setGone(R.id.lock, true);
            else
                helper.setGone(R.id.lock, false);
        }
    }
}
