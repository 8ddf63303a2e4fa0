/*
 * A portrait, fullscreen screen that shows a two-column grid of pictures parsed from the JSON
 * "data" intent extra, and opens DetailActivity for a tapped picture. loadData parses a MenuItem
 * and swaps every http URL in its options, and in each ImageItem's pic, options and data list, for
 * a local file URI. That URI comes from a file already on disk or from one saved later by
 * CommonUtils.downloadAndSave. An item joins the shared images list behind SpotAdapter once
 * resolveItem finds no http reference left in it. Download callbacks add items later and switch
 * GridLoader from loading to content when every parsed item is present, so onCreate must create
 * the adapter and statusHelper before the first loadData.
 */
package app.spot;

import app.resources.R;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.model.ImageItem;
import com.common.model.MenuItem;
import com.common.tools.BackgroundMusic;
import com.common.tools.CommonUtils;
import com.common.tools.ExitHelper;
import com.common.tools.Membership;
import com.common.tools.Sound;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import adsdk.mediation.ExitListener;
import loader.GridLoader;
import loader.ItemClickBinder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpotActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Switches the grid area between loading and content. It is assigned in onCreate before the
     * first loadData, whose size checks call showContent on it.
     */
    public GridLoader statusHelper;

    /**
     * Built in onCreate before loadData runs, because loadData and its download callbacks call
     * notifyDataSetChanged on it.
     */
    public SpotAdapter adapter;
    /**
     * Backs the grid and is indexed by the click handler. loadData fills it only with items whose
     * references all point to local files. It starts as an ArrayList, which the Serializable cast
     * on click relies on.
     */
    public List<ImageItem> images = new ArrayList<>();
    /**
     * Parsed from the data extra by loadData; the click handler reads its pointsUrl option again.
     */
    public MenuItem spotItem;

    /**
     * Rewrites each string value that starts with http (in any case) to the URI of its local copy,
     * in place. It returns false at the first value that has no local copy and leaves later
     * entries as they were. Non-string values are skipped, and a null map returns true. For
     * example, an option whose pic holds an http URL of a file already saved becomes a pic holding
     * the local URI, and the call returns true.
     */
    public final boolean resolveOptions(HashMap option) {
        if (option != null) {
            for (Object key : option.keySet()) {
                if (!(option.get(key) instanceof String)) {
                    continue;
                }
                String url = (String) option.get(key);
                if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {

                    String fileName = CommonUtils.getFileName(url);
                    String dirName = CommonUtils.buildFileName(url);
                    String uri = CommonUtils.findFileUri(SpotActivity.this, dirName, fileName);
                    if (uri != null) {
                        // Replacing the value of a key already in the HashMap is not a structural
                        // change, so the keySet iteration can go on.
                        option.put(key, uri);
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns true only when no http reference remains in the item. The pic must already be empty
     * or not start with http, and this check is case-sensitive, unlike the option and data checks.
     * Option strings and data entries that start with http are swapped for local URIs found on
     * disk. The method stops at the first URL with no local copy, and any replacements made before
     * it stay. loadData uses the result as the test for adding an item to images.
     */
    public final boolean resolveItem(ImageItem item) {
        // main pic
        {
            String text = item.getPic();
            if (TextUtils.isEmpty(text) || !text.startsWith("http")) {
            } else {
                return false;
            }

        }

        // options
        {
            if (item.getOption() != null) {
                for (String key : item.getOption().keySet()) {
                    if (!(item.getOption().get(key) instanceof String)) {
                        continue;
                    }
                    String url = (String) item.getOption().get(key);
                    if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {

                        String fileName = CommonUtils.getFileName(url);
                        String dirName = CommonUtils.buildFileName(url);
                        String uri = CommonUtils.findFileUri(SpotActivity.this, dirName, fileName);
                        if (uri != null) {
                            item.getOption().put(key, uri);
                        } else {
                            return false;
                        }
                    }
                }
            }
        }

        // data
        {
            if (item.getData() != null) {
                for (int i = 0; i < item.getData().size(); i++) {
                    // Data entries are cast straight to String with no instanceof test, so the
                    // list must hold only strings or nulls.
                    String url = (String) item.getData().get(i);
                    if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
                        String fileName = CommonUtils.getFileName(url);
                        String dirName = CommonUtils.buildFileName(url);
                        String uri = CommonUtils.findFileUri(SpotActivity.this, dirName, fileName);
                        if (uri != null) {
                            item.getData().set(i, uri);
                        } else {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Runs from onCreate and again from the retry click. Work that needs a download finishes later
     * in a callback, so the method can return before the grid is complete.
     */
    public final void loadData() {
        // parse data
        {
            Gson gson = new Gson();
            String json = getIntent().getStringExtra("data");
            // A missing extra parses to a null spotItem, and the method then returns with the grid
            // still loading.
            spotItem = gson.fromJson(json, MenuItem.class);
            if (spotItem == null) {
                return;
            }

            if (spotItem.getOption() != null) {
                // MenuItem's option map is raw, so its keys are walked as Object and only String
                // values are considered.
                HashMap option = spotItem.getOption();
                for (Object key : option.keySet()) {
                    if (!(option.get(key) instanceof String)) {
                        continue;
                    }
                    String url = (String) option.get(key);
                    if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {

                        // The same dirName and fileName are passed to both findFileUri and
                        // downloadAndSave, so a file saved on one run is found by the next lookup
                        // without the network.
                        String fileName = CommonUtils.getFileName(url);
                        String dirName = CommonUtils.buildFileName(url);
                        String uri = CommonUtils.findFileUri(SpotActivity.this, dirName, fileName);
                        if (uri == null) {
                            // With no network, a missing file starts no download and the option
                            // keeps its http URL.
                            if (CommonUtils.isNetworkAvailable(SpotActivity.this)) {
                                CommonUtils.downloadAndSave(SpotActivity.this, url, dirName, fileName, new CommonUtils.OnFileReadyListener() {
                                    @Override
                                    public void onFileReady(String localUri) {
                                        option.put(key, localUri);
                                        // The boolean from resolveOptions is not used here. The
                                        // call only swaps in other options whose local copies now
                                        // exist.
                                        resolveOptions(option);
                                    }
                                });
                            }
                        } else {
                            option.put(key, uri);
                            resolveOptions(option);
                        }
                    }
                }
            }

            if (spotItem.getData() == null) {
                return;
            }

            // Writing the data field back to JSON and parsing it with a TypeToken turns it into a
            // typed List<ImageItem>, whatever element type MenuItem gives that field.
            json = gson.toJson(spotItem.getData());
            List<ImageItem> items = gson.fromJson(json, new TypeToken<List<ImageItem>>() {
            }.getType());
            // An empty or missing list returns before images.clear(), so the previous contents
            // stay on a retry.
            if (items == null || items.size() == 0) {
                return;
            }
            // Cleared so that a retry rebuilds the list instead of appending to it.
            images.clear();
            for (int i = 0; i < items.size(); i++) {
                ImageItem imageItem = items.get(i);

                // main pic
                if (TextUtils.isEmpty(imageItem.getPic()) || imageItem.getPic().startsWith("file")) {
                    // A pic that is empty or already a file URI needs no download. The item is
                    // added now if its options and data also resolve. Otherwise a later option or
                    // data completion can still add it.
                    if (resolveItem(imageItem)) {
                        images.add(imageItem);
                    }
                    adapter.notifyDataSetChanged();
                } else if (imageItem.getPic().startsWith("http")) {

                    // An http pic is looked up on disk first. A pic that matches neither prefix
                    // skips this block, but the option and data blocks below can still add the
                    // item.
                    String fileName = CommonUtils.getFileName(imageItem.getPic());
                    String dirName = CommonUtils.buildFileName(imageItem.getPic());
                    String uri = CommonUtils.findFileUri(SpotActivity.this, dirName, fileName);

                    if (uri == null) {
                        // download image
                        if (CommonUtils.isNetworkAvailable(SpotActivity.this)) {
                            // Runs after the download finishes. It stores the local URI, adds the
                            // item only if resolveItem finds every other reference local, and
                            // shows the content once images is as long as items. For example, with
                            // three items of which two were added at once, the count stays at 2 of
                            // 3 until this callback makes it 3.
                            CommonUtils.downloadAndSave(SpotActivity.this, imageItem.getPic(), dirName, fileName, new CommonUtils.OnFileReadyListener() {
                                @Override
                                public void onFileReady(String localUri) {
                                    imageItem.setPic(localUri);
                                    if (resolveItem(imageItem)) {
                                        images.add(imageItem);
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (images.size() == items.size()) {
                                        statusHelper.showContent();
                                    }
                                }
                            });
                        }
                    } else {
                        // The file is already on disk, so the item is checked and possibly added
                        // right away, with the same size check as in the callback.
                        imageItem.setPic(uri);
                        if (resolveItem(imageItem)) {
                            images.add(imageItem);
                            adapter.notifyDataSetChanged();
                        }
                        if (images.size() == items.size()) {
                            statusHelper.showContent();
                        }
                    }
                }


                // options
                {
                    // Each http option value goes through the same lookup-or-download path as the
                    // pic. Each completion re-checks the whole item with resolveItem, because the
                    // item is ready only when its last reference is local.
                    if (imageItem.getOption() != null) {
                        for (String key : imageItem.getOption().keySet()) {
                            if (!(imageItem.getOption().get(key) instanceof String)) {
                                continue;
                            }
                            String url = (String) imageItem.getOption().get(key);
                            if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {

                                String fileName = CommonUtils.getFileName(url);
                                String dirName = CommonUtils.buildFileName(url);

                                String uri = CommonUtils.findFileUri(SpotActivity.this, dirName, fileName);
                                if (uri == null) {
                                    if (CommonUtils.isNetworkAvailable(SpotActivity.this)) {
                                        CommonUtils.downloadAndSave(SpotActivity.this, url, dirName, fileName, new CommonUtils.OnFileReadyListener() {
                                            @Override
                                            public void onFileReady(String localUri) {
                                                imageItem.getOption().put(key, localUri);
                                                if (resolveItem(imageItem)) {
                                                    images.add(imageItem);
                                                    adapter.notifyDataSetChanged();
                                                }
                                                if (images.size() == items.size()) {
                                                    statusHelper.showContent();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    imageItem.getOption().put(key, uri);
                                    if (resolveItem(imageItem)) {
                                        images.add(imageItem);
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (images.size() == items.size()) {
                                        statusHelper.showContent();
                                    }
                                }
                            }
                        }
                    }
                }

                // data
                {
                    if (imageItem.getData() != null) {
                        for (int j = 0; j < imageItem.getData().size(); j++) {
                            String url = (String) imageItem.getData().get(j);
                            if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
                                String fileName = CommonUtils.getFileName(url);
                                String dirName = CommonUtils.buildFileName(url);

                                String uri = CommonUtils.findFileUri(SpotActivity.this, dirName, fileName);
                                if (uri == null) {
                                    if (CommonUtils.isNetworkAvailable(SpotActivity.this)) {
                                        // The loop counter keeps changing, so the index is copied
                                        // into a final local and the callback writes the right
                                        // slot.
                                        final int position = j;
                                        CommonUtils.downloadAndSave(SpotActivity.this, url, dirName, fileName, new CommonUtils.OnFileReadyListener() {
                                            @Override
                                            public void onFileReady(String localUri) {
                                                imageItem.getData().set(position, localUri);
                                                if (resolveItem(imageItem)) {
                                                    images.add(imageItem);
                                                    adapter.notifyDataSetChanged();
                                                }
                                                if (images.size() == items.size()) {
                                                    statusHelper.showContent();
                                                }
                                            }
                                        });
                                    }
                                    continue;
                                } else {
                                    // set replaces the entry without changing the list size, so
                                    // the index loop is not disturbed.
                                    imageItem.getData().set(j, uri);
                                    if (resolveItem(imageItem)) {
                                        images.add(imageItem);
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (images.size() == items.size()) {
                                        statusHelper.showContent();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // When every item was added without a download, no callback fires, so content is shown
            // here. One more resolveItem pass first confirms that no image still holds an http
            // reference. If any item waits on a download the sizes differ, and the callbacks call
            // showContent instead.
            if (images.size() == items.size()) {
                boolean done = true;
                for (ImageItem image : images) {
                    if (!resolveItem(image)) {
                        done = false;
                    }
                }
                if (done) {
                    statusHelper.showContent();
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // System back, the back key and the on-screen back button all lead to the same exit
        // dialog.
        exitActivity();
    }

    /**
     * The activity finishes only from the dialog's onExit callback, whatever flag it receives.
     */
    public void exitActivity() {
        ExitHelper.getInstance().showExitDialog(SpotActivity.this, new ExitListener() {
            @Override
            public void onExit(int flag) {
                finish();
            }
        });
    }

    public final void animateClick(View view) {
        // Used for both the back button and grid items before the click sound plays.
        view.startAnimation(AnimationUtils.loadAnimation(SpotActivity.this, R.anim.pop_in_low));
    }

    @Override
    public void onClick(View view) {
        animateClick(view);
        Sound.play(Sound.SoundType.CLICK);
        // Only the back button is registered with this listener in onCreate.
        if (view.getId() == R.id.back) {
            exitActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so title removal comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.spot_port);

        // Hides the system bars once here. onResume hides them again each time the screen returns.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Starts the screen's music. onStart, onResume, onPause and onDestroy then toggle, pause
        // and release it.
        BackgroundMusic.play(this, R.raw.spot_bg);

        findViewById(R.id.back).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // Two spans; the item decoration below treats every column other than the first as the
        // right one.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Outer edges get 8 and the inner side of each column gets 4, so the gap between the two
        // columns is 4 + 4 = 8, matching the screen edges. All sides go through the same
        // SizeUtils.dp2px call.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Returns the span count of a GridLayoutManager, or -1 for any other manager. Here it
            // reads the grid set just above.
            public final int spanCountOf(RecyclerView parent) {
                int spanCount = -1;
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                }
                return spanCount;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The layout position is used as the adapter position when asking for the span
                // index.
                int childAdapterPosition = lp.getViewLayoutPosition();

                int spanCount = spanCountOf(parent);
                GridLayoutManager glm = (GridLayoutManager) parent.getLayoutManager();
                GridLayoutManager.SpanSizeLookup spanSizeLookup = glm.getSpanSizeLookup();
                // With the default lookup, where each item takes one span, the index is position
                // modulo the span count. For example, position 5 gives 1, the right column.
                int index = spanSizeLookup.getSpanIndex(childAdapterPosition, spanCount);

                if (index == 0) { // left col
                    outRect.left = SizeUtils.dp2px(8);
                    outRect.top = SizeUtils.dp2px(4);
                    outRect.right = SizeUtils.dp2px(4);
                    outRect.bottom = SizeUtils.dp2px(4);
                } else { // right col
                    outRect.left = SizeUtils.dp2px(4);
                    outRect.top = SizeUtils.dp2px(4);
                    outRect.right = SizeUtils.dp2px(8);
                    outRect.bottom = SizeUtils.dp2px(4);
                }
            }
        });
        // Created before loadData is first called, which needs it for notifyDataSetChanged.
        adapter = new SpotAdapter(images);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter adapter, View view, final int position) {
                animateClick(view);
                Sound.play(Sound.SoundType.CLICK);
                // A true result means the tap was handled as a recommendation, so no detail screen
                // opens.
                if (CommonUtils.handleAppRecommend(SpotActivity.this, images.get(position))) {
                    return;
                } else {
                    if (!Membership.isMember(SpotActivity.this)) {
                        // For non-members, a true result stops the tap. Its onDone refreshes the
                        // grid so convert redraws the lock views.
                        if (CommonUtils.handleRewardItem(SpotActivity.this, images.get(position), new CommonUtils.OnDoneListener() {
                            @Override
                            public void onDone() {
                                SpotActivity.this.adapter.notifyDataSetChanged();
                            }
                        })) {
                            return;
                        }
                    }
                }

                // An item without options has no second picture, so no game opens.
                if (images.get(position).getOption() == null) {
                    return;
                }

                Intent intent = new Intent(SpotActivity.this, DetailActivity.class);
                // By this point the pic is the local URI that loadData swapped in.
                intent.putExtra("image_1", images.get(position).getPic());
                // image_2 and image_name come from the option keys pic and name, cast to String. A
                // missing key gives a null extra.
                intent.putExtra("image_2", (String) images.get(position).getOption().get("pic"));
                intent.putExtra("image_name", (String) images.get(position).getOption().get("name"));

                // images gets entries only after loadData has parsed a non-null spotItem, so
                // spotItem is set whenever a grid item can be tapped.
                if (spotItem.getOption() != null) {
                    HashMap option = spotItem.getOption();
                    if (option != null) {
                        if (option.containsKey("pointsUrl")) {
                            String pointsUrl = (String) option.get("pointsUrl");
                            intent.putExtra("points", pointsUrl);
                        }
                    }
                }

                Bundle bundle = new Bundle();
                // The whole list goes along, so DetailActivity receives every picture, not just
                // the tapped one.
                bundle.putSerializable("images", (Serializable) images);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        // Tapping the bound view shows loading again and repeats the whole parse and lookup. The
        // earlier load's downloads are cancelled first, so they add nothing to the new grid.
        statusHelper = GridLoader.bind(recyclerView, new ItemClickBinder() {
            @Override
            public void bind(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Loading is shown before the reload, so the grid stays hidden until the
                        // size checks call showContent again.
                        statusHelper.showLoading();
                        CommonUtils.cancelDownloads();
                        loadData();
                    }
                });
            }
        });

        // The first load starts in the loading state and switches to content only through the size
        // checks in loadData.
        statusHelper.showLoading();

        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the music started in onCreate and asks CommonUtils to cancel its downloads when
        // the screen is destroyed.
        BackgroundMusic.release();
        CommonUtils.cancelDownloads();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the exit dialog decides whether the
        // activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music pauses whenever the screen leaves the foreground.
        BackgroundMusic.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart runs before onResume, so the music is marked inactive while the screen starts
        // and active once it is resumed.
        BackgroundMusic.setActive(true);
        CommonUtils.hideSystemBars(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        BackgroundMusic.setActive(false);
    }

    /**
     * Binds each ImageItem to spot_port_item: a thumbnail loaded from pic with a loading
     * placeholder, and a lock view driven by reward and membership state.
     */
    public class SpotAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {

        public SpotAdapter(List<ImageItem> images) {
            super(R.layout.spot_port_item, images);
        }

        @Override
        public void convert(BaseViewHolder helper, ImageItem item) {
            // Glide loads the pic string, which is the local URI loadData swapped in.
            Glide.with(mContext)
                    .load(item.getPic())
                    .placeholder(R.drawable.loading)
                    .into((ImageView) helper.getView(R.id.thumbnail));

            // check if has permission
            if (!CommonUtils.needsReward(mContext, item.getPic())) {
                // setGone receives true only when needsReward is false, the option has isReward,
                // the user is not a member and isReward is true. Every other path passes false.
                if (item.getOption() != null) {
                    if (item.getOption().containsKey("isReward")) {
                        if (Membership.isMember(mContext)) {
                            helper.setGone(R.id.lock, false);
                        } else {
                            // The cast needs isReward to hold a Boolean, such as Gson produces for
                            // a JSON true or false.
                            if ((boolean) item.getOption().get("isReward")) {
                                helper.setGone(R.id.lock, true);
                            } else {
                                helper.setGone(R.id.lock, false);
                            }
                        }
                    } else {
                        helper.setGone(R.id.lock, false);
                    }
                } else {
                    helper.setGone(R.id.lock, false);
                }
            } else {
                helper.setGone(R.id.lock, false);
            }
        }
    }
}
