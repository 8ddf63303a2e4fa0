/*
 * Shows a two-column grid of puzzle images that arrive as a JSON "data" extra, lets the player
 * choose a piece count of 6, 9, 16 or 25, and opens PhotoViewActivity for a tapped image.
 * loadImages parses the extra into ImageItem objects and turns each http path (the main pic,
 * String values in option, entries in data) into a cached local file or a download. An item enters
 * the shared imageItems list once isItemReady finds no http path left in it. PieceAdapter is built
 * on that same list and refreshed through notifyDataSetChanged. statusLayout shows loading until
 * the ready count matches the parsed count, so onCreate must create adapter and statusLayout
 * before it calls loadImages.
 */
package app.jigsaw;

import game.puzzle.R;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.model.ImageItem;
import com.common.model.MenuItem;
import com.common.tools.BackgroundMusic;
import com.common.tools.CommonUtils;
import com.common.tools.ExitHelper;
import com.common.tools.Membership;
import com.common.tools.Sound;
import com.common.tools.TagStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import adsdk.mediation.ExitListener;
import loader.GridLoader;
import loader.ItemClickBinder;

public class JigsawActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * The four piece-count selector images; selectPieceCount gives exactly one of them the
     * selected background.
     */
    public ImageView piece6, piece9, piece16, piece25;
    public PieceAdapter adapter;
    /**
     * Holds only items whose paths are all local. loadImages clears and refills this instance, and
     * PieceAdapter reads it directly, so it must never be reassigned.
     */
    public List<ImageItem> imageItems = new ArrayList<>();
    /**
     * Switches the root between loading and content. loadImages calls showContent on it, so it
     * must be bound before the first load.
     */
    public GridLoader statusLayout;

    public final boolean isItemReady(ImageItem item) {
        // 如果主图片是网络地址，说明还在下载中
        if (!TextUtils.isEmpty(item.getPic()) && item.getPic().startsWith("http")) {
            return false;
        }

        // 检查 option 中的所有图片
        if (item.getOption() != null) {
            for (String key : item.getOption().keySet()) {

                Object value = item.getOption().get(key);

                // Non-String option values, such as the isReward Boolean that the adapter reads,
                // are skipped here.
                if (value instanceof String) {
                    String path = (String) item.getOption().get(key);

                    if (!TextUtils.isEmpty(path) && path.toLowerCase().startsWith("http")) {

                        String fileName = CommonUtils.getFileName(path);
                        String dirName = CommonUtils.buildFileName(path);
                        String filePath = CommonUtils.findFileUri(JigsawActivity.this, dirName, fileName);

                        // Entries already rewritten before this return stay local, so a later call
                        // has fewer paths to look up.
                        if (filePath == null) return false;

                        item.getOption().put(key, filePath);
                    }
                }
            }
        }
        // 检查 data 中的图片
        if (item.getData() != null) {
            // An index loop is used so that set(i) can replace the entry where it stands.
            for (int i = 0; i < item.getData().size(); i++) {
                String path = item.getData().get(i);

                if (!TextUtils.isEmpty(path) && path.toLowerCase().startsWith("http")) {

                    String fileName = CommonUtils.getFileName(path);
                    String dirName = CommonUtils.buildFileName(path);
                    String filePath = CommonUtils.findFileUri(JigsawActivity.this, dirName, fileName);

                    if (filePath == null) return false;

                    item.getData().set(i, filePath);

                }
            }
        }
        return true;
    }

    /**
     * Does nothing when the extra is missing or empty, which leaves the loader showing. Cached
     * files are applied at once, and missing files are downloaded only while the network is
     * available. Each completed download re-checks its item and may add it to imageItems and
     * reveal the content.
     */
    public final void loadImages() {
        String json = getIntent().getStringExtra("data");
        if(!TextUtils.isEmpty(json)){
            Gson gson = new Gson();
            MenuItem item = gson.fromJson(json, MenuItem.class);

            // Round-trips getData through JSON so that whatever objects MenuItem holds are rebuilt
            // as ImageItem instances.
            String dataJson = gson.toJson(item.getData());
            Type listType = new TypeToken<List<ImageItem>>(){}.getType();
            List<ImageItem> images = gson.fromJson(dataJson, listType);

            // Returns before the clear below, so an empty list leaves imageItems and the loader as
            // they were.
            if (images == null || images.size() == 0) {
                return;
            }

            //处理图片
            imageItems.clear();

            for (ImageItem image : images) {

                // A local main pic needs no download here. If isItemReady still finds http paths
                // in option or data, the loops below fetch them and add the item from their
                // callbacks.
                if (image.getPic().startsWith("file")) {
                    if(isItemReady(image)){
                        imageItems.add(image);
                    }
                    adapter.notifyDataSetChanged();
                } else if (image.getPic().startsWith("http")) {

                    String fileName = CommonUtils.getFileName(image.getPic());
                    String dirName = CommonUtils.buildFileName(image.getPic());
                    String filePath = CommonUtils.findFileUri(JigsawActivity.this, dirName, fileName);

                    // With no cached file and no network, nothing is started. The item never
                    // becomes ready, the count never matches and the loader stays up until the
                    // user taps to retry.
                    if (filePath == null) {
                        if (CommonUtils.isNetworkAvailable(JigsawActivity.this)) {

                            // The callback gets the saved local path. It stores that path as the
                            // pic and then checks the item's other paths before adding it.
                            CommonUtils.downloadAndSave(JigsawActivity.this, image.getPic(), dirName, fileName, new CommonUtils.OnFileReadyListener() {
                                @Override
                                public void onFileReady(String filePath) {
                                    image.setPic(filePath);

                                    if(isItemReady(image)){
                                        imageItems.add(image);
                                        adapter.notifyDataSetChanged();
                                    }

                                    // For example, with three images where two are cached, the
                                    // list holds 2 after the synchronous pass. When the third
                                    // download finishes it holds 3, which equals images.size(), so
                                    // the content is shown.
                                    if(imageItems.size()==images.size()){
                                        statusLayout.showContent();
                                    }
                                }
                            });
                        }
                    } else {
                        image.setPic(filePath);

                        if(isItemReady(image)){
                            imageItems.add(image);
                            adapter.notifyDataSetChanged();
                        }
                        if(imageItems.size()==images.size()){
                            statusLayout.showContent();
                        }
                    }
                }

                // Runs for every image, whatever its pic scheme, so option images are fetched even
                // when the main pic was already local.
                if (image.getOption() != null) {
                    for (String key : image.getOption().keySet()) {

                        Object value = image.getOption().get(key);

                        if (value instanceof String) {
                            String path = (String) image.getOption().get(key);

                            if (!TextUtils.isEmpty(path) && path.toLowerCase().startsWith("http")) {

                                String fileName = CommonUtils.getFileName(path);
                                String dirName = CommonUtils.buildFileName(path);
                                String filePath = CommonUtils.findFileUri(JigsawActivity.this, dirName, fileName);

                                // Same handling as the main pic: a cached file is written straight
                                // into the map, and otherwise a download is started when online.
                                if (filePath == null) {
                                    if (CommonUtils.isNetworkAvailable(JigsawActivity.this)) {

                                        CommonUtils.downloadAndSave(JigsawActivity.this, path, dirName, fileName, new CommonUtils.OnFileReadyListener() {
                                            @Override
                                            public void onFileReady(String filePath) {
                                                image.getOption().put(key, filePath);

                                                if(isItemReady(image)){
                                                    imageItems.add(image);
                                                    adapter.notifyDataSetChanged();
                                                }

                                                if(imageItems.size()==images.size()){
                                                    statusLayout.showContent();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    image.getOption().put(key, filePath);

                                    if(isItemReady(image)){
                                        imageItems.add(image);
                                        adapter.notifyDataSetChanged();
                                    }
                                    if(imageItems.size()==images.size()){
                                        statusLayout.showContent();
                                    }
                                }
                            }
                        }
                    }
                }

                // Data entries go through the same lookup, with each slot replaced by index.
                if (image.getData() != null) {
                    for (int i = 0; i < image.getData().size(); i++) {
                        String path =  image.getData().get(i);

                        if (!TextUtils.isEmpty(path) && path.toLowerCase().startsWith("http")) {

                            String fileName = CommonUtils.getFileName(path);
                            String dirName = CommonUtils.buildFileName(path);
                            String filePath = CommonUtils.findFileUri(JigsawActivity.this, dirName, fileName);

                            // Copied because the anonymous listener can only capture an
                            // effectively final value, and the loop variable i changes.
                            int finalI = i;
                            if (filePath == null) {
                                if (CommonUtils.isNetworkAvailable(JigsawActivity.this)) {

                                    CommonUtils.downloadAndSave(JigsawActivity.this, path, dirName, fileName, new CommonUtils.OnFileReadyListener() {
                                        @Override
                                        public void onFileReady(String filePath) {
                                            image.getData().set(finalI, filePath);

                                            if(isItemReady(image)){
                                                imageItems.add(image);
                                                adapter.notifyDataSetChanged();
                                            }

                                            if(imageItems.size()==images.size()){
                                                statusLayout.showContent();
                                            }
                                        }
                                    });
                                }
                            } else {
                                image.getData().set(finalI, filePath);

                                if(isItemReady(image)){
                                    imageItems.add(image);
                                    adapter.notifyDataSetChanged();
                                }
                                if(imageItems.size()==images.size()){
                                    statusLayout.showContent();
                                }
                            }
                        }
                    }
                }
            }

            // Covers the case where everything was cached and no callback will come. Each item is
            // re-checked before the content is revealed.
            if(imageItems.size()==images.size()){
                boolean isAllReady = true;

                for (ImageItem info : imageItems) {
                    if(!isItemReady(info)) isAllReady = false;
                }
                if(isAllReady) statusLayout.showContent();
            }
            // A final refresh after the synchronous pass. Items added later by download callbacks
            // notify the adapter themselves.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the count through TagStore first and then highlights the matching image. A value
     * outside 6, 9, 16 and 25 leaves all four unselected.
     */
    public void selectPieceCount(int mode) {
        TagStore.setPieceCount(JigsawActivity.this, mode);
        if (mode == 6) piece6.setImageResource(R.drawable.jig_piece_bg_sl);
        else piece6.setImageResource(R.drawable.jig_piece_bg);
        if (mode == 9) piece9.setImageResource(R.drawable.jig_piece_bg_sl);
        else piece9.setImageResource(R.drawable.jig_piece_bg);
        if (mode == 16) piece16.setImageResource(R.drawable.jig_piece_bg_sl);
        else piece16.setImageResource(R.drawable.jig_piece_bg);
        if (mode == 25) piece25.setImageResource(R.drawable.jig_piece_bg_sl);
        else piece25.setImageResource(R.drawable.jig_piece_bg);
    }

    /**
     * Loads the bounce_low animation and forces its duration to 100 ms, whatever the resource
     * says.
     */
    public final void animateClick(final View view) {
        Animation bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        bounceAnimation.setDuration(100);
        view.startAnimation(bounceAnimation);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the exit dialog instead of finishing straight away.
        exitActivity();
    }

    @Override
    public void onClick(View v) {
        // Every click bounces and plays a sound before the view id is checked, including the back
        // button.
        animateClick(v);
        Sound.play(Sound.SoundType.CLICK);
        if (v.getId() == R.id.iv_ps6) {
            selectPieceCount(6);
        } else if (v.getId() == R.id.iv_ps9) {
            selectPieceCount(9);
        } else if (v.getId() == R.id.iv_ps16) {
            selectPieceCount(16);
        } else if (v.getId() == R.id.iv_ps25) {
            selectPieceCount(25);
        } else if (v.getId() == R.id.back) {
            exitActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before the content view is set, which is why it is called ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jg_port);

        BackgroundMusic.play(this, R.raw.jigsaw_bg);
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        piece6 = findViewById(R.id.iv_ps6);
        piece6.setOnClickListener(this);
        piece9 = findViewById(R.id.iv_ps9);
        piece9.setOnClickListener(this);
        piece16 = findViewById(R.id.iv_ps16);
        piece16.setOnClickListener(this);
        piece25 = findViewById(R.id.iv_ps25);
        piece25.setOnClickListener(this);
        // Restores the saved count so the right selector is highlighted on entry. This also writes
        // the same value back to TagStore.
        selectPieceCount(TagStore.getPieceCount(JigsawActivity.this));
        findViewById(R.id.back).setOnClickListener(this);

        // recyclerview
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // Two columns. The item decoration below assumes the span index is 0 or 1.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // 使用自定义的ItemDecoration，对GridLayoutManager的间距进行设置
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Returns -1 when the layout manager is not a GridLayoutManager. getItemOffsets casts
            // to GridLayoutManager regardless.
            public final int getSpanCount(RecyclerView parent) {
                // 列数
                int spanCount = -1;
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                }
                return spanCount;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                // With the default span size lookup, each item spans one column, so spanIndex is
                // position % 2. For example, position 5 gives 1 and lands in the right column.
                int position = layoutParams.getViewLayoutPosition();

                int spanCount = getSpanCount(parent);
                int indent = 4;
                GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
                final int spanIndex = gridLayoutManager.getSpanSizeLookup().getSpanIndex(position,
                        spanCount);
                // Two columns: the outer edge of each column gets 8 and the side facing the other
                // column gets 4. The gap between columns is therefore two 4s, one from each side.
                // All sides pass through SizeUtils.dp2px.
                if (spanIndex == 0) { // 左列外侧留更宽的边距
                    outRect.left = SizeUtils.dp2px(8);
                    outRect.top = SizeUtils.dp2px(indent);
                    outRect.right = SizeUtils.dp2px(indent);
                    outRect.bottom = SizeUtils.dp2px(indent);
                } else {
                    outRect.left = SizeUtils.dp2px(indent);
                    outRect.top = SizeUtils.dp2px(indent);
                    outRect.right = SizeUtils.dp2px(8);
                    outRect.bottom = SizeUtils.dp2px(indent);
                }

            }
        });
        // The same list instance is passed, so loadImages can update it without handing the
        // adapter a new list.
        adapter = new PieceAdapter(imageItems);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                animateClick(view);
                Sound.play(Sound.SoundType.CLICK);
                // Each handler returns true when it has taken over the tap, and the photo view is
                // not opened in that case.
                if(CommonUtils.handleAppRecommend(JigsawActivity.this, imageItems.get(position))) return;
                // Members skip the reward check completely. For others, onDone refreshes the grid
                // so the lock icon follows the new reward state.
                if (!Membership.isMember(JigsawActivity.this)) {
                    if(CommonUtils.handleRewardItem(JigsawActivity.this, imageItems.get(position), new CommonUtils.OnDoneListener() {
                        @Override
                        public void onDone() {
                            JigsawActivity.this.adapter.notifyDataSetChanged();
                        }
                    })) return;
                }
                Intent intent = new Intent(JigsawActivity.this, PhotoViewActivity.class);
                // By this point the pic is a local path, because only ready items are in the list.
                intent.putExtra("currentPhotoPath", imageItems.get(position).getPic());
                Bundle bundle = new Bundle();

                // The cast needs imageItems to stay an ArrayList or another Serializable list, and the
                // ImageItem objects travel inside the Intent with it.
                bundle.putSerializable("images", (Serializable) imageItems);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        // status Layout
        statusLayout = GridLoader.bind(findViewById(R.id.root),
                new ItemClickBinder() {
                    @Override
                    public void bind(View rootView) {
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the loader's root shows it again and reruns loadImages,
                                // which serves as the retry after an offline or incomplete load.
                                // The earlier load's downloads are cancelled first, so they add
                                // nothing to the list the retry fills.
                                statusLayout.showLoading();
                                CommonUtils.cancelDownloads();
                                loadImages();
                            }
                        });
                    }
                });
        // Shown before the first load, so the grid stays hidden until a showContent call in
        // loadImages.
        statusLayout.showLoading();

        // init
        loadImages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the music started in onCreate. cancelDownloads is the same call the retry path
        // makes before reloading.
        BackgroundMusic.release();

        CommonUtils.cancelDownloads();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes BACK and returns true so the default handling does not run, and the exit dialog
        // decides whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the music while the screen is not in the foreground.
        BackgroundMusic.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart runs before onResume, so the active flag goes false and then true when the
        // screen returns to the foreground.
        BackgroundMusic.setActive(true);
        // Re-applies bar hiding on every resume, not only once at creation.
        CommonUtils.hideSystemBars(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        BackgroundMusic.setActive(false);
    }

    public void exitActivity() {
        // The activity finishes only from the dialog's onExit callback, and the reason value is
        // not used.
        ExitHelper.getInstance().showExitDialog(this, new ExitListener() {
            @Override
            public void onExit(int reason) {
                JigsawActivity.this.finish();
            }
        });
    }

    /**
     * Binds each ImageItem to the jg_port_item layout, showing its thumbnail and a lock icon.
     */
    public class PieceAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {

        /**
         * loadImages only mutates imageItems and calls notifyDataSetChanged, so the adapter has to be
         * built on that same list instance.
         */
        public PieceAdapter(List<ImageItem> data) {
            super(R.layout.jg_port_item, data);
        }

        @Override
        public void convert(BaseViewHolder helper, ImageItem item) {
            // Loads from the pic path, which is local for every item in the list.
            Glide.with(mContext).load(item.getPic()).into((ImageView) helper.getView(R.id.thumbnail));
            // In BaseViewHolder, setGone(id, true) makes the view visible and false makes it gone.
            // The lock shows only when needsReward is false for the pic, option has isReward, the
            // user is not a member and isReward is true. Every other case hides it.
            if(!CommonUtils.needsReward(mContext, item.getPic()) && item.getOption() != null && item.getOption().containsKey("isReward")){
                if (!Membership.isMember(mContext)) {
                    // The cast needs isReward to be stored as a Boolean. Any other type throws
                    // ClassCastException while the row is being bound.
                    if (((Boolean) item.getOption().get("isReward")).booleanValue()) {
                        helper.setGone(R.id.lock,true);
                    } else {
                        helper.setGone(R.id.lock,false);
                    }
                } else {
                    helper.setGone(R.id.lock,false);
                }
            }else{
                helper.setGone(R.id.lock,false);
            }
        }
    }
}
