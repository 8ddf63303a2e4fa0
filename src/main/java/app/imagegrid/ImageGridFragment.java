/*
 * Shows a sideways-scrolling grid of image cells built from a JSON list in the "data" argument,
 * styled by an optional "option" JSON holding ratio, column and itemType. onCreateViewLazy reads
 * the options, sets up a 60-span horizontal GridLayoutManager, the inset decoration, the click
 * handler and a GridLoader, then calls loadItems. loadItems replaces each http reference in an
 * item with a local file, taken from disk or from a download, and adds the item to the shared
 * items list once nothing remote is left. When the list reaches the parsed count, it inserts up to
 * two random extras and shows the content. ImageAdapter binds each cell by showing one of seven
 * layouts chosen by itemType and sizing it from the screen height, column and ratio, so the
 * decoration inset and the width formula in convert must agree.
 */
package app.imagegrid;

import app.kids.R;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import loader.GridLoader;
import loader.ItemClickBinder;

public class ImageGridFragment extends LazyFragment {

    /**
     * The seven itemType values. The decoration and convert both branch on them, so an "itemType"
     * option only gets an inset and a cell layout when it equals one of these numbers.
     */
    public final int squareType = 10080;
    public final int glowType = 10081;
    public final int circularType = 10082;
    public final int rectangleType = 10083;
    public final int cardType = 10084;
    public final int glow2Type = 10085;
    public final int square2Type = 10086;

    /**
     * Built over this same items list in onCreateViewLazy, so a change to items shows up after
     * notifyDataSetChanged.
     */
    public ImageAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Switches between the loading, failure and content views. It is assigned in onCreateViewLazy
     * before the first loadItems call, and loadItems calls showContent on it, so loadItems must
     * not run earlier.
     */
    public GridLoader gridLoader;
    public ImageSaver imageSaver;
    /**
     * The displayed list. loadItems clears it and refills it item by item as files resolve, and
     * addExtraItems inserts up to two random images into it.
     */
    public List<ImageItem> items = new ArrayList<>();
    /**
     * Number of cells stacked across the grid's cross axis. It drives both the span size
     * (60/column) and the cell size in convert. Any value from 1 to 60 keeps the span size at
     * least 1.
     */
    public int column = 3;
    /**
     * Divides the cell's scroll-axis width in convert. The cross-axis height stays at the computed
     * cell size, so 1.0 gives square cells and 2.0 gives cells half as wide as they are tall.
     */
    public double ratio = 1.0;
    public int itemType=squareType;
    /**
     * Set on the first addExtraItems call and never cleared, so extras are inserted at most once
     * per fragment instance, even across reloads.
     */
    public boolean extrasAdded = false;

    @Override
    public void onDestroyViewLazy() {
        // Pending downloads started by loadItems are cancelled after the superclass handling of
        // onDestroyViewLazy.
        super.onDestroyViewLazy();
        // 取消加载
        CommonUtils.cancelDownloads();
    }

    // 处理显示内容
    @Override
    public void onCreateViewLazy(Bundle savedInstanceState) {
        // Options are parsed before the decoration, span lookup and adapter are set up, because
        // all three read column, ratio or itemType when they run.
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_image);
        // Holds a JSON object such as {"ratio":"1.5","column":"4","itemType":"10084"}, which would
        // give ratio 1.5, four cells per line and cardType. An absent or empty string keeps the
        // defaults 1.0, 3 and squareType.
        String optionText = getArguments().getString("option");
        if (!TextUtils.isEmpty(optionText)){
            Gson gson = new Gson();
            // Gson fills a raw HashMap with its own types, so a bare JSON number arrives as a
            // Double. The implied String cast then throws inside the try below, and the catch
            // keeps the default, so values only take effect when written as JSON strings.
            HashMap<String, String> map = gson.fromJson(optionText, HashMap.class);
            if (map != null && map.containsKey("ratio")){
                try {
                    // A value that does not parse is logged and leaves the field at its previous
                    // value. The three keys are handled independently, so one bad key does not
                    // block the others.
                    ratio = Double.parseDouble(map.get("ratio"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (map != null && map.containsKey("column")){
                try {
                    // Integer.parseInt also rejects a string such as "3.0", which leaves column at
                    // 3.
                    column = Integer.parseInt(map.get("column"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            if (map != null && map.containsKey("itemType")){
                try {
                    itemType = Integer.parseInt(map.get("itemType"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Created before the adapter binds, because convert uses it to check and load cached
        // bitmaps when an item sets isCachePrior.
        imageSaver = new ImageSaver(getActivity());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // With 60 spans in horizontal orientation, the spans divide the vertical axis and the grid
        // scrolls sideways. Each cell takes 60/column spans, so column cells stack in each
        // vertical strip. 60 divides evenly by 1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30 and 60.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 60, RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        // Adds the same inset to all four sides of every cell, picked from itemType each time the
        // layout asks for offsets.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Returns -1 when the manager is not a GridLayoutManager. Here it is always the
            // 60-span manager set above.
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

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int position = params.getViewLayoutPosition();//item position
                int spanCount = getSpanCount(parent);//得到列数

                // The cast relies on the GridLayoutManager installed above. Replacing the manager
                // with another type would make this line throw.
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                //得到SpanSizeLookup
                GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
                //得到当前条目的spanIndex
                int spanIndex = spanSizeLookup.getSpanIndex(position, spanCount);
                //得到当前条目所占的span数量
                int size = spanSizeLookup.getSpanSize(position);
                // Each side gets the same offset, so two neighbouring cells end up twice that
                // apart. glowType uses 8f per side and convert subtracts SizeUtils.dp2px(16f)
                // per column in its glowType branch. The other pairs are: circularType 5f with
                // 10f, rectangleType and glow2Type 2f with 4f, square2Type 6f with 12f, and
                // squareType and cardType 0f with 0f. Change both places together. An itemType
                // outside the seven constants leaves outRect untouched.
                if (itemType == squareType){
                    outRect.left = SizeUtils.dp2px(0f);
                    outRect.top = SizeUtils.dp2px(0f);
                    outRect.right = SizeUtils.dp2px(0f);
                    outRect.bottom = SizeUtils.dp2px(0f);
                }else if(itemType == glowType){
                    outRect.left = SizeUtils.dp2px(8f);
                    outRect.top = SizeUtils.dp2px(8f);
                    outRect.right = SizeUtils.dp2px(8f);
                    outRect.bottom = SizeUtils.dp2px(8f);
                }else if(itemType == circularType){
                    outRect.left = SizeUtils.dp2px(5f);
                    outRect.top = SizeUtils.dp2px(5f);
                    outRect.right = SizeUtils.dp2px(5f);
                    outRect.bottom = SizeUtils.dp2px(5f);
                }else if(itemType == rectangleType){
                    outRect.left = SizeUtils.dp2px(2f);
                    outRect.top = SizeUtils.dp2px(2f);
                    outRect.right = SizeUtils.dp2px(2f);
                    outRect.bottom = SizeUtils.dp2px(2f);
                }else if(itemType == cardType){
                    outRect.left = SizeUtils.dp2px(0f);
                    outRect.top = SizeUtils.dp2px(0f);
                    outRect.right = SizeUtils.dp2px(0f);
                    outRect.bottom = SizeUtils.dp2px(0f);
                }
                else if(itemType == glow2Type){
                    outRect.left = SizeUtils.dp2px(2f);
                    outRect.top = SizeUtils.dp2px(2f);
                    outRect.right = SizeUtils.dp2px(2f);
                    outRect.bottom = SizeUtils.dp2px(2f);
                }else if(itemType == square2Type){
                    outRect.left = SizeUtils.dp2px(6f);
                    outRect.top = SizeUtils.dp2px(6f);
                    outRect.right = SizeUtils.dp2px(6f);
                    outRect.bottom = SizeUtils.dp2px(6f);
                }
            }
        });

        // openLoadAnimation animates cells as they are bound, which is how items added by later
        // download callbacks appear.
        adapter = new ImageAdapter(items);
        adapter.openLoadAnimation();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click sound plays before any check, so it also plays when a later step
                // consumes the click or no intent is built.
                Sound.play(Sound.SoundType.CLICK);
                // When CommonUtils treats the item as an app recommendation it handles the whole
                // click, and nothing below runs.
                if (CommonUtils.handleAppRecommend(getActivity(), items.get(position))) {
                    return;
                }
                // Members skip this check. For other users, handleRewardItem may take over the
                // click. Its onDone refreshes every cell so that lock icons, which depend on
                // CommonUtils.needsReward, are bound again.
                if (!Membership.isMember(getContext()) && CommonUtils.handleRewardItem(getActivity(), items.get(position), new CommonUtils.OnDoneListener() {
                    @Override
                    public void onDone() {
                        // This is the adapter parameter of onItemClick, which is the same
                        // ImageAdapter the fragment owns.
                        adapter.notifyDataSetChanged();
                    }
                })) {
                    return;
                }
                // A null intent ends the click quietly after the sound, with no event logged and
                // no tag change.
                Intent intent = CommonUtils.buildLaunchIntent(getActivity(), items.get(position));
                if (intent != null) {
                    // Logged only once an intent exists. By then pic holds the local URI that
                    // loadItems put in place of any http address.
                    EventLogger.logEvent(getActivity(), "Image", items.get(position).getPic());

                    // The optional "sticker" argument of the fragment is passed on unchanged to
                    // every launched intent.
                    String sticker = getArguments().getString("sticker");

                    if (!TextUtils.isEmpty(sticker)) {
                        intent.putExtra("sticker", sticker);
                    }
                    try {
                        // A hosting activity that implements ActivityIntentHandler receives the
                        // intent itself, and startActivity is used only otherwise.
                        if (getActivity()!= null && getActivity() instanceof ActivityIntentHandler){
                            ((ActivityIntentHandler) getActivity()).handleIntent(intent);
                        } else {
                            startActivity(intent);
                        }

                        // 有标签处理下
                        if (items.get(position).getOption() != null && items.get(position).getOption().containsKey("tag")){
                            String tag = (String) items.get(position).getOption().get("tag");
                            if (!tag.isEmpty()){
                                TagStore.setFlag(getActivity(), CommonUtils.getFileName(items.get(position).getPic()) + "-" + tag, false);
                            }
                        }
                    }catch (ActivityNotFoundException e){
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // Every position gets the same span size. With column 3 each cell takes 20 of the 60
        // spans, so three cells fill a strip. With column 7 each cell takes 8, seven cells use 56
        // spans and the remaining 4 stay empty.
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                return 60/column;
            }
        });


        // Attached after the decoration and span lookup, so the first layout already uses both.
        recyclerView.setAdapter(adapter);

        // 占位加载器
        gridLoader = GridLoader.bind(recyclerView, new ItemClickBinder() {
            @Override
            public void bind(View failureView) {
                failureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry from the failure view shows the loading state again and cancels
                        // pending downloads before loadItems clears and rebuilds items from the
                        // same "data" argument.
                        gridLoader.showLoading();
                        CommonUtils.cancelDownloads();
                        loadItems();
                    }
                });
            }
        });
        // The loading state is shown before items are parsed; gridLoader.showContent() is reached only
        // from a completion check.
        gridLoader.showLoading();
        loadItems();
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        // Rebinds every cell on return, so tag badges cleared by a click, and reward or membership
        // changes, show without a reload.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when no reference in the item still points to http, replacing each remote
     * option or data value that already has a local file with that file's URI. The pic check is
     * case-sensitive, while option and data values are lowercased before the "http" test.
     */
    public final boolean resolveItem(ImageItem item) {
        // A remote pic fails at once without touching option or data. loadItems sets pic to a
        // local URI before calling this, so the check passes once the pic is local.
        if (!TextUtils.isEmpty(item.getPic()) && item.getPic().startsWith("http")) {
            return false;
        }
        if (item.getOption() != null) {
            // Only String values are checked, so flags such as isReward, isCachePrior and
            // isAppRcmd, stored as Booleans, are skipped.
            for (String key : (Set<String>) item.getOption().keySet()) {
                if (!(item.getOption().get(key) instanceof String)) {
                    continue;
                }
                //字符串
                String value = (String) item.getOption().get(key);
                if (!TextUtils.isEmpty(value) && value.toLowerCase().startsWith("http")) {
                    String fileName = CommonUtils.getFileName(value);
                    String dirName = CommonUtils.buildFileName(value);
                    // findFileUri looks up the file under the name and directory derived from the
                    // URL, the same pair loadItems passes to downloadAndSave. A null result means
                    // the file has not been saved yet.
                    String picUri = CommonUtils.findFileUri(getActivity(), dirName, fileName);
                    if (picUri == null) {
                        // Values replaced earlier in this call stay replaced, so a later call only
                        // looks up what is still remote. For example, with keys a and b where only
                        // a's file exists, a becomes a local URI and the call returns false at b.
                        return false;
                    }
                    // Writes to a key that is already present, replacing its value with the local
                    // URI.
                    item.getOption().put(key, picUri);
                }
            }
        }
        if (item.getData() != null) {
            for (int i = 0; i < item.getData().size(); i++) {
                // Each data entry is read as a String and, like the option values, replaced in
                // place by its local URI.
                String value = (String) item.getData().get(i);
                if (!TextUtils.isEmpty(value) && value.toLowerCase().startsWith("http")) {
                    String fileName = CommonUtils.getFileName(value);
                    String dirName = CommonUtils.buildFileName(value);
                    String picUri = CommonUtils.findFileUri(getActivity(), dirName, fileName);
                    if (picUri == null) {
                        return false;
                    }
                    item.getData().set(i, picUri);
                }
            }
        }

        // Also reached when pic is empty and option and data are null, so such an item counts as
        // resolved.
        return true;
    }

    /**
     * Inserts the first one or two images from ImagePool.getRandomImages at random positions into
     * the displayed list, once per fragment instance.
     */
    public final void addExtraItems() {
        if (!extrasAdded) {
            // The guard is set before the size checks, so a call that finds the grid or the pool
            // empty still uses up the only chance to add extras.
            extrasAdded = true;
            // This local list hides the field, and this.items refers to the displayed grid. Only
            // its first two entries are used.
            List<ImageItem> items = ImagePool.getRandomImages(getActivity());
            if (items != null && items.size() > 0 && this.items.size() > 0) {
                // The index ranges from 0 to size-1, so the first extra is never placed after the
                // last item.
                int pos1 = new Random().nextInt(this.items.size());
                this.items.add(pos1, items.get(0));
                if (items.size() > 1) {
                    // The list is already one longer here, so this index can reach the new last
                    // slot.
                    int pos2 = new Random().nextInt(this.items.size());
                    // One retry is made on a clash. If the positions match again, the second
                    // position becomes (pos1 + 5) % size. With 8 items after the first insert and
                    // both draws at 2, pos2 becomes 7.
                    if (pos1 == pos2) {
                        pos2 = new Random().nextInt(this.items.size());
                        if (pos1 == pos2) {
                            pos1 += 5;
                            pos2 = pos1 % this.items.size();
                        }
                    }
                    this.items.add(pos2, items.get(1));
                }
                // A single full refresh covers both insertions.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds this.items from the "data" argument. Items whose files are already local go in at
     * once; items with http files go in from download callbacks. Loading counts as complete when
     * this.items reaches the size of the parsed list, which triggers addExtraItems and
     * gridLoader.showContent().
     */
    public final void loadItems() {
        // Expected to be a JSON array of ImageItem. It is read again on every call, including a
        // retry from the failure view.
        final String dataText = getArguments().getString("data");
        // Missing data or an empty list returns before the clear, so the current grid stays as it
        // is and shows in place of the loading view.
        if (TextUtils.isEmpty(dataText)) {
            gridLoader.showContent();
            return;
        }
        Gson gson = new Gson();
        // This parsed list hides the field and is the completion target. Items whose files can't
        // be had are removed from it, so the target shrinks and the size checks can still be met.
        final List<ImageItem> items = gson.fromJson(dataText, new TypeToken<List<ImageItem>>() {}.getType());
        if (items == null || items.size() == 0) {
            gridLoader.showContent();
            return;
        }
        // Cleared only after the data parsed to a non-empty list, so an empty list never wipes a
        // grid that is already showing.
        this.items.clear();
        // Runs over a copy, since an item with a file that cannot be had (offline with no local
        // copy, or a pic of another prefix) is taken out of items, the size the checks wait for.
        for (final ImageItem item : new ArrayList<>(items)) {
            // 图片处理
            if (TextUtils.isEmpty(item.getPic()) || item.getPic().startsWith("file")) {
                // An item whose option or data files are still remote goes in from their own
                // branch below, once they resolve, so it is never added twice.
                if (resolveItem(item)) {
                    // No completion check is done here. The check after the loop covers lists
                    // whose items all resolve in this branch.
                    this.items.add(item);
                }
                // Refreshes even when the item was not added, so earlier additions keep showing as
                // the loop goes on.
                adapter.notifyDataSetChanged();
            } else {
                if (item.getPic().startsWith("http")) {
                    // The file name and directory come from the URL. downloadAndSave stores the
                    // file under this pair and findFileUri looks it up, so a file saved once is
                    // found on later loads without another download.
                    final String fileName = CommonUtils.getFileName(item.getPic());
                    final String dirName = CommonUtils.buildFileName(item.getPic());
                    String picUri = CommonUtils.findFileUri(getActivity(), dirName, fileName);
                    if (picUri == null) {
                        // Offline with no local copy, this branch adds nothing and schedules no
                        // callback, so the item leaves the count.
                        if (CommonUtils.isNetworkAvailable(getActivity())) {
                            // Each missing file starts its own download. The callback finishes the
                            // item only when this was its last outstanding remote reference.
                            CommonUtils.downloadAndSave(getActivity(), item.getPic(), dirName, fileName, new CommonUtils.OnFileReadyListener() {
                                @Override
                                public void onFileReady(String picUri) {
                                    // pic is replaced before resolveItem runs, because resolveItem
                                    // fails on any pic that still starts with http.
                                    item.setPic(picUri);
                                    // The item is added only if its option and data files are
                                    // local too. Otherwise the callback for the last missing file
                                    // adds it.
                                    if (resolveItem(item)) {
                                        ImageGridFragment.this.items.add(item);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Compares against the parsed list as it stands now. For
                                    // example, with 5 parsed items and 1 removed while offline,
                                    // content shows when the fourth item is added.
                                    if (ImageGridFragment.this.items.size() == items.size()) {
                                        addExtraItems();
                                        gridLoader.showContent();
                                    }
                                }
                            });
                        } else {
                            items.remove(item);
                        }
                    } else {
                        // Same steps as the download callback, done at once because the file is
                        // already on disk.
                        item.setPic(picUri);
                        if (resolveItem(item)) {
                            ImageGridFragment.this.items.add(item);
                            adapter.notifyDataSetChanged();
                        }
                        // During the loop this check can only pass while the last item is
                        // processed, since unprocessed items still count in the target. When
                        // extras were inserted, the list grows past the target, so the check after
                        // the loop does not fire a second time.
                        if (ImageGridFragment.this.items.size() == items.size()) {
                            addExtraItems();
                            gridLoader.showContent();
                        }
                    }
                } else {
                    items.remove(item);
                }
            }
            // 有多张图片
            if (item.getOption() != null) {
                for (String key : (Set<String>) item.getOption().keySet()) {
                    if (!(item.getOption().get(key) instanceof String)) {
                        continue;
                    }
                    //字符串
                    final String value = (String) item.getOption().get(key);
                    // Lowercased before the prefix test, so "HTTP" values are handled here even
                    // though pic is tested case-sensitively.
                    if (!TextUtils.isEmpty(value) && value.toLowerCase().startsWith("http")) {
                        final String fileName = CommonUtils.getFileName(value);
                        final String dirName = CommonUtils.buildFileName(value);
                        String picUri = CommonUtils.findFileUri(getActivity(), dirName, fileName);
                        if (picUri == null) {
                            // Offline with a missing option file, the item is removed from the
                            // target even when its pic is local. Repeat removals of the same item
                            // cause no further change.
                            if (CommonUtils.isNetworkAvailable(getActivity())) {
                                CommonUtils.downloadAndSave(getActivity(), value, dirName, fileName, new CommonUtils.OnFileReadyListener() {
                                    @Override
                                    public void onFileReady(String picUri) {
                                        // Stores the local URI under the same key, then finishes
                                        // the item as in the pic callback.
                                        item.getOption().put(key, picUri);
                                        if (resolveItem(item)) {
                                            ImageGridFragment.this.items.add(item);
                                            adapter.notifyDataSetChanged();
                                        }
                                        if (ImageGridFragment.this.items.size() == items.size()) {
                                            addExtraItems();
                                            gridLoader.showContent();
                                        }
                                    }
                                });
                            } else {
                                items.remove(item);
                            }
                        } else {
                            // With the pic still downloading, resolveItem returns false here and
                            // the pic's callback adds the item later.
                            item.getOption().put(key, picUri);
                            if (resolveItem(item)) {
                                ImageGridFragment.this.items.add(item);
                                adapter.notifyDataSetChanged();
                            }
                            if (ImageGridFragment.this.items.size() == items.size()) {
                                addExtraItems();
                                gridLoader.showContent();
                            }
                        }
                    }
                }
            }
            // 有多张图片
            if (item.getData() != null) {
                // Mirrors the option loop for list entries, addressed by index.
                for (int i = 0; i < item.getData().size(); i++) {
                    // The index is copied into a final local so the download callback writes back
                    // to the slot that started it.
                    final int index = i;
                    final String value = (String) item.getData().get(index);
                    if (!TextUtils.isEmpty(value) && value.toLowerCase().startsWith("http")) {
                        final String fileName = CommonUtils.getFileName(value);
                        final String dirName = CommonUtils.buildFileName(value);
                        String picUri = CommonUtils.findFileUri(getActivity(), dirName, fileName);
                        if (picUri == null) {
                            if (CommonUtils.isNetworkAvailable(getActivity())) {
                                CommonUtils.downloadAndSave(getActivity(), value, dirName, fileName, new CommonUtils.OnFileReadyListener() {
                                    @Override
                                    public void onFileReady(String picUri) {
                                        // Replaces only the slot this download was for, then
                                        // finishes the item as in the other callbacks.
                                        item.getData().set(index, picUri);
                                        if (resolveItem(item)) {
                                            ImageGridFragment.this.items.add(item);
                                            adapter.notifyDataSetChanged();
                                        }
                                        if (ImageGridFragment.this.items.size() == items.size()) {
                                            addExtraItems();
                                            gridLoader.showContent();
                                        }
                                    }
                                });
                            } else {
                                // Offline with a missing data file, the item leaves the target
                                // just as in the option loop.
                                items.remove(item);
                            }
                        } else {
                            item.getData().set(index, picUri);
                            if (resolveItem(item)) {
                                ImageGridFragment.this.items.add(item);
                                adapter.notifyDataSetChanged();
                            }
                            if (ImageGridFragment.this.items.size() == items.size()) {
                                addExtraItems();
                                gridLoader.showContent();
                            }
                        }
                    }
                }
            }

        }
        // Covers lists that needed no callback. With 3 items whose pics all start with "file" and
        // resolve, both sizes are 3, so extras are added and content shows. If every item was
        // removed while offline, both sizes are 0, an empty grid shows and extrasAdded becomes
        // true.
        if (this.items.size() == items.size()) {
            boolean flag = true;
            for (ImageItem item : this.items) {
                // Each item added here resolved when it was added, and this call only looks up
                // values still remote, so the flag stays true unless an item was modified in
                // between.
                if (!resolveItem(item)) {
                    flag = false;
                }
            }
            if (flag) {
                addExtraItems();
                gridLoader.showContent();
            }
        }
        // A final refresh so the grid reflects every item added during the loop.
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds one ImageItem to a cell and reads itemType, column, ratio and imageSaver from the
     * fragment, so those must be set before the first bind.
     */
    public class ImageAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {

        /**
         * The item layout contains all seven style containers, and convert makes exactly one of
         * them visible.
         */
        public ImageAdapter(List<ImageItem> data) {
            super(R.layout.fragment_image_item, data);
        }

        @Override
        public void convert(BaseViewHolder helper, ImageItem item) {
            // Both flags are read as Booleans from option, and a missing key means false.
            boolean isCachePrior = item.getOption() != null && item.getOption().containsKey("isCachePrior") ? (boolean) item.getOption().get("isCachePrior") : false;
            boolean isAppRcmd = item.getOption() != null && item.getOption().containsKey("isAppRcmd") ? (boolean) item.getOption().get("isAppRcmd") : false;
            // The cache is checked only when isCachePrior is set. The ImageSaver calls are chained
            // to select a file named from the current pic, and exists() reports whether that saved
            // bitmap is present.
            final boolean savedReplace = isCachePrior ? imageSaver.setFileName(CommonUtils.getFileName(item.getPic())).setDirectoryName(CommonUtils.buildFileName(item.getPic())).exists() : false;

            // setGone(id, true) makes a view visible in BaseViewHolder, so the tag view is hidden
            // first and shown only when its flag allows it. This matters because cell views are
            // reused across positions.
            helper.setGone(R.id.tag, false);
            if (item.getOption() != null && item.getOption().containsKey("tag")){
                String tag = (String) item.getOption().get("tag");
                if (!tag.isEmpty()){
                    // The flag defaults to true, so a new tag shows until a click stores false
                    // under this same key.
                    if (TagStore.getFlag(mContext, CommonUtils.getFileName(item.getPic()) + "-" + tag, true)){
                        helper.setText(R.id.tag, tag);
                        helper.setGone(R.id.tag, true);
                    }
                }
            }

            if (helper.getLayoutPosition() == 0 || helper.getLayoutPosition() == 1) {

            }

            // Cell width is (S - P * column) / column, where S is ScreenUtils.getScreenHeight() (the
            // grid's cross axis) minus SizeUtils.dp2px(50f) and P is the per-item inset matching the decoration. With S
            // 930, P 0 and column 3 the cell is 310.
            if(itemType == squareType){
                // Sizing happens on every bind, because the cell size depends on fields that are
                // read here and not stored in the view.
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) helper.itemView.getLayoutParams();
                double availableHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(50f);
                int itemWidth = (int)((availableHeight - SizeUtils.dp2px(0f) * column) / column);
                //动态设置当前item的宽高
                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                // This overwrites the width set just above. With a cell of 310 and ratio 2 the
                // cell is 155 wide and 310 tall. With ratio 0.5 it is 620 wide.
                layoutParams.width = (int)(itemWidth / ratio);

                // Every branch sets all seven containers, because a reused view may still show the
                // container from its previous itemType.
                helper.setGone(R.id.square_layout, true);
                helper.setGone(R.id.glow_layout, false);
                helper.setGone(R.id.circular_layout, false);
                helper.setGone(R.id.rectangle_layout, false);
                helper.setGone(R.id.card_layout, false);
                helper.setGone(R.id.glow2_layout, false);
                helper.setGone(R.id.square2_layout, false);
                // 有缓存，直接从缓存读取
                if (savedReplace) {
                    helper.setImageBitmap(R.id.iv_drawingItemWhite, imageSaver.setFileName(CommonUtils.getFileName(item.getPic())).setDirectoryName(CommonUtils.buildFileName(item.getPic())).loadBitmap());
                } else {
                    // 否则默认图片 优先采用图片缓存
                    if(isAppRcmd){
                        // Only app-recommendation items get rounded corners, of
                        // SizeUtils.dp2px(10f).
                        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10f)));

                        Glide.with(mContext).load(item.getPic())
                                .apply(requestOptions)
                                .into(((ImageView) helper.getView(R.id.iv_drawingItemWhite)));
                    }else{
                        Glide.with(mContext).load(item.getPic())
                                .into(((ImageView) helper.getView(R.id.iv_drawingItemWhite)));
                    }
                }

                // The lock shows only when CommonUtils.needsReward returns false, option contains
                // isReward set to true, and the user is not a member. Every other case hides it,
                // which clears any lock left from a reused view.
                if (!CommonUtils.needsReward(mContext, item.getPic()) && item.getOption() != null && item.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                    if ((boolean) item.getOption().get("isReward")) {

                        helper.setGone(R.id.iv_watchVideo, true);
                    } else {
                        helper.setGone(R.id.iv_watchVideo, false);
                    }
                }else{
                    helper.setGone(R.id.iv_watchVideo, false);
                }
            }else if(itemType == glowType){
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) helper.itemView.getLayoutParams();
                double availableHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(50f);
                // Here P is SizeUtils.dp2px(16f), twice the decoration's 8f per side. With S
                // 930, P 48 and column 3 the cell is (930 - 144) / 3 = 262.
                int itemWidth = (int)((availableHeight - SizeUtils.dp2px(16f) * column) / column);

                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                layoutParams.width = (int)(itemWidth / ratio);

                helper.setGone(R.id.square_layout, false);
                helper.setGone(R.id.glow_layout, true);
                helper.setGone(R.id.circular_layout, false);
                helper.setGone(R.id.rectangle_layout, false);
                helper.setGone(R.id.card_layout, false);
                helper.setGone(R.id.glow2_layout, false);
                helper.setGone(R.id.square2_layout, false);
                // 有缓存，直接从缓存读取
                if (savedReplace) {
                    // With a saved bitmap, both extra glow layers are shown and all three views
                    // get the same bitmap, loaded separately for each view.
                    helper.setGone(R.id.iv_drawingItemGlow2, true);
                    helper.setGone(R.id.iv_drawingItemGlow3, true);
                    helper.setImageBitmap(R.id.iv_drawingItemGlow, imageSaver.setFileName(CommonUtils.getFileName(item.getPic())).setDirectoryName(CommonUtils.buildFileName(item.getPic())).loadBitmap());
                    helper.setImageBitmap(R.id.iv_drawingItemGlow2, imageSaver.setFileName(CommonUtils.getFileName(item.getPic())).setDirectoryName(CommonUtils.buildFileName(item.getPic())).loadBitmap());
                    helper.setImageBitmap(R.id.iv_drawingItemGlow3, imageSaver.setFileName(CommonUtils.getFileName(item.getPic())).setDirectoryName(CommonUtils.buildFileName(item.getPic())).loadBitmap());
                } else {
                    // 否则默认图片 优先采用图片缓存
                    if(isAppRcmd){
                        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10f)));

                        Glide.with(mContext).load(item.getPic())
                                .apply(requestOptions)
                                .into(((ImageView) helper.getView(R.id.iv_drawingItemGlow)));
                        // App-recommendation items get only the main view, with rounded corners,
                        // and the two extra layers are hidden.
                        helper.setGone(R.id.iv_drawingItemGlow2, false);
                        helper.setGone(R.id.iv_drawingItemGlow3, false);
                    }else {
                        // Otherwise the two extra layers are made visible and Glide loads the same
                        // pic into all three views.
                        helper.setGone(R.id.iv_drawingItemGlow2, true);
                        helper.setGone(R.id.iv_drawingItemGlow3, true);
                        Glide.with(mContext).load(item.getPic())
                                .into(((ImageView) helper.getView(R.id.iv_drawingItemGlow)));

                        Glide.with(mContext).load(item.getPic())
                                .into(((ImageView) helper.getView(R.id.iv_drawingItemGlow2)));

                        Glide.with(mContext).load(item.getPic())
                                .into(((ImageView) helper.getView(R.id.iv_drawingItemGlow3)));
                    }
                }

                if (!CommonUtils.needsReward(mContext, item.getPic()) && item.getOption() != null && item.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                    if ((boolean) item.getOption().get("isReward")) {

                        // Same lock rule as the square branch, applied to this style's lock view.
                        helper.setGone(R.id.lock_glow, true);
                    } else {
                        helper.setGone(R.id.lock_glow, false);
                    }
                }else{
                    helper.setGone(R.id.lock_glow, false);
                }
            } else if(itemType == circularType) {
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) helper.itemView.getLayoutParams();
                double availableHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(50f);
                // Here P is SizeUtils.dp2px(10f), twice the decoration's 5f. At density 3, with S
                // 930 and column 3, the cell is (930 - 90) / 3 = 280.
                int itemWidth = (int)((availableHeight - SizeUtils.dp2px(10f) * column) / column);

                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                layoutParams.width = (int)(itemWidth / ratio);

                helper.setGone(R.id.square_layout, false);
                helper.setGone(R.id.glow_layout, false);
                helper.setGone(R.id.circular_layout, true);
                helper.setGone(R.id.rectangle_layout, false);
                helper.setGone(R.id.card_layout, false);
                helper.setGone(R.id.glow2_layout, false);
                helper.setGone(R.id.square2_layout, false);
                // 有缓存，直接从缓存读取
                if (savedReplace) {
                    // The circular style puts the image in its inner view, either the cached
                    // bitmap or a Glide load.
                    helper.setImageBitmap(R.id.imageViewInside, imageSaver.setFileName(CommonUtils.getFileName(item.getPic())).setDirectoryName(CommonUtils.buildFileName(item.getPic())).loadBitmap());
                } else {
                    // 否则默认图片 优先采用图片缓存
                    if(isAppRcmd){
                        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10f)));

                        Glide.with(mContext).load(item.getPic())
                                .apply(requestOptions)
                                .into(((ImageView) helper.getView(R.id.imageViewInside)));
                    }else{
                        Glide.with(mContext).load(item.getPic())
                                .into(((ImageView) helper.getView(R.id.imageViewInside)));
                    }
                }

                if (!CommonUtils.needsReward(mContext, item.getPic()) && item.getOption() != null && item.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                    if ((boolean) item.getOption().get("isReward")) {

                        // Same lock rule as the square branch, using this style's lock view.
                        helper.setGone(R.id.lock, true);
                    } else {
                        helper.setGone(R.id.lock, false);
                    }
                }else{
                    helper.setGone(R.id.lock, false);
                }
            }else if(itemType == rectangleType) {
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) helper.itemView.getLayoutParams();
                double availableHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(50f);
                // Here P is SizeUtils.dp2px(4f), twice the decoration's 2f. At density 3, with S
                // 930 and column 3, the cell is (930 - 36) / 3 = 298.
                int itemWidth = (int)((availableHeight - SizeUtils.dp2px(4f) * column) / column);

                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                layoutParams.width = (int)(itemWidth / ratio);

                helper.setGone(R.id.square_layout, false);
                helper.setGone(R.id.glow_layout, false);
                helper.setGone(R.id.circular_layout, false);
                helper.setGone(R.id.rectangle_layout, true);
                helper.setGone(R.id.card_layout, false);
                helper.setGone(R.id.glow2_layout, false);
                helper.setGone(R.id.square2_layout, false);
                // 有缓存，直接从缓存读取
                if (savedReplace) {
                    helper.setImageBitmap(R.id.thumbnail, imageSaver.setFileName(CommonUtils.getFileName(item.getPic())).setDirectoryName(CommonUtils.buildFileName(item.getPic())).loadBitmap());
                } else {
                    // 否则默认图片 优先采用图片缓存
                    if(isAppRcmd){
                        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10f)));

                        Glide.with(mContext).load(item.getPic())
                                .apply(requestOptions)
                                .into(((ImageView) helper.getView(R.id.thumbnail)));
                    }else{
                        Glide.with(mContext).load(item.getPic())
                                .into(((ImageView) helper.getView(R.id.thumbnail)));
                    }
                }

                if (!CommonUtils.needsReward(mContext, item.getPic()) && item.getOption() != null && item.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                    if ((boolean) item.getOption().get("isReward")) {

                        // Same lock rule, for the rectangle style's lock view.
                        helper.setGone(R.id.lock1, true);
                    } else {
                        helper.setGone(R.id.lock1, false);
                    }
                }else{
                    helper.setGone(R.id.lock1, false);
                }
            }else if(itemType == cardType) {
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) helper.itemView.getLayoutParams();
                double availableHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(50f);
                // P is 0 here, matching the 0f card inset, so cards touch.
                int itemWidth = (int)((availableHeight - SizeUtils.dp2px(0f) * column) / column);

                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                layoutParams.width = (int)(itemWidth / ratio);

                helper.setGone(R.id.square_layout, false);
                helper.setGone(R.id.glow_layout, false);
                helper.setGone(R.id.circular_layout, false);
                helper.setGone(R.id.rectangle_layout, false);
                helper.setGone(R.id.card_layout, true);
                helper.setGone(R.id.glow2_layout, false);
                helper.setGone(R.id.square2_layout, false);

                // 锁图标按卡片内宽等比缩放
                int innerWidth = layoutParams.width - SizeUtils.dp2px(10f) * 2;
                FrameLayout.LayoutParams lockParams = (FrameLayout.LayoutParams) helper.getView(R.id.card_lock).getLayoutParams();
                // Integer arithmetic throughout. At density 3 with a 310-wide cell, the inner
                // width is 250, the lock is 250 * 138 / 480 = 71 wide and 71 * 147 / 281 = 37
                // tall.
                lockParams.width = innerWidth * 138 / 480;
                lockParams.height = lockParams.width * 147 / 281;
                // 有缓存，直接从缓存读取
                if (savedReplace) {
                    helper.setImageBitmap(R.id.card_thumbnail, imageSaver.setFileName(CommonUtils.getFileName(item.getPic())).setDirectoryName(CommonUtils.buildFileName(item.getPic())).loadBitmap());
                } else {
                    // 否则默认图片 优先采用图片缓存
                    if(isAppRcmd){
                        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10f)));

                        Glide.with(mContext).load(item.getPic())
                                .apply(requestOptions)
                                .into(((ImageView) helper.getView(R.id.card_thumbnail)));
                    }else{
                        Glide.with(mContext).load(item.getPic())
                                .into(((ImageView) helper.getView(R.id.card_thumbnail)));
                    }
                }

                if (!CommonUtils.needsReward(mContext, item.getPic()) && item.getOption() != null && item.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                    if ((boolean) item.getOption().get("isReward")) {

                        // Same lock rule as the square branch, for the card's lock view.
                        helper.setGone(R.id.card_lock, true);
                    } else {
                        helper.setGone(R.id.card_lock, false);
                    }
                }else{
                    helper.setGone(R.id.card_lock, false);
                }
            }
            else if(itemType == glow2Type){
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) helper.itemView.getLayoutParams();
                double availableHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(50f);
                // Here P is SizeUtils.dp2px(4f), twice the decoration's 2f for glow2Type.
                int itemWidth = (int)((availableHeight - SizeUtils.dp2px(4f) * column) / column);

                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                layoutParams.width = (int)(itemWidth / ratio);

                helper.setGone(R.id.square_layout, false);
                helper.setGone(R.id.glow_layout, false);
                helper.setGone(R.id.circular_layout, false);
                helper.setGone(R.id.rectangle_layout, false);
                helper.setGone(R.id.card_layout, false);
                helper.setGone(R.id.glow2_layout, true);
                helper.setGone(R.id.square2_layout, false);
                // 有缓存，直接从缓存读取
                if (savedReplace) {
                    // Same three-layer handling as the glow branch, using the glow2 views.
                    helper.setGone(R.id.glow_thumbnail2, true);
                    helper.setGone(R.id.glow_thumbnail3, true);
                    helper.setImageBitmap(R.id.glow_thumbnail, imageSaver.setFileName(CommonUtils.getFileName(item.getPic())).setDirectoryName(CommonUtils.buildFileName(item.getPic())).loadBitmap());
                    helper.setImageBitmap(R.id.glow_thumbnail2, imageSaver.setFileName(CommonUtils.getFileName(item.getPic())).setDirectoryName(CommonUtils.buildFileName(item.getPic())).loadBitmap());
                    helper.setImageBitmap(R.id.glow_thumbnail3, imageSaver.setFileName(CommonUtils.getFileName(item.getPic())).setDirectoryName(CommonUtils.buildFileName(item.getPic())).loadBitmap());
                } else {
                    // 否则默认图片 优先采用图片缓存
                    if(isAppRcmd){
                        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10f)));

                        Glide.with(mContext).load(item.getPic())
                                .apply(requestOptions)
                                .into(((ImageView) helper.getView(R.id.glow_thumbnail)));
                        // App-recommendation items keep only the main rounded view, as in the glow
                        // branch.
                        helper.setGone(R.id.glow_thumbnail2, false);
                        helper.setGone(R.id.glow_thumbnail3, false);
                    }else {
                        // Otherwise the two extra layers are shown and each gets the same pic.
                        helper.setGone(R.id.glow_thumbnail2, true);
                        helper.setGone(R.id.glow_thumbnail3, true);
                        Glide.with(mContext).load(item.getPic())
                                .into(((ImageView) helper.getView(R.id.glow_thumbnail)));

                        Glide.with(mContext).load(item.getPic())
                                .into(((ImageView) helper.getView(R.id.glow_thumbnail2)));

                        Glide.with(mContext).load(item.getPic())
                                .into(((ImageView) helper.getView(R.id.glow_thumbnail3)));
                    }
                }

                if (!CommonUtils.needsReward(mContext, item.getPic()) && item.getOption() != null && item.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                    if ((boolean) item.getOption().get("isReward")) {

                        // Same lock rule, for glow2's lock view.
                        helper.setGone(R.id.glow_lock1, true);
                    } else {
                        helper.setGone(R.id.glow_lock1, false);
                    }
                }else{
                    helper.setGone(R.id.glow_lock1, false);
                }
            }else if(itemType == square2Type){
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) helper.itemView.getLayoutParams();
                double availableHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(50f);
                // Here P is SizeUtils.dp2px(12f), twice the decoration's 6f. At density 3, with S
                // 930 and column 3, the cell is (930 - 108) / 3 = 274.
                int itemWidth = (int)((availableHeight - SizeUtils.dp2px(12f) * column) / column);

                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                layoutParams.width = (int)(itemWidth / ratio);

                helper.setGone(R.id.square_layout, false);
                helper.setGone(R.id.glow_layout, false);
                helper.setGone(R.id.circular_layout, false);
                helper.setGone(R.id.rectangle_layout, false);
                helper.setGone(R.id.card_layout, false);
                helper.setGone(R.id.glow2_layout, false);
                helper.setGone(R.id.square2_layout, true);
                // 有缓存，直接从缓存读取
                if (savedReplace) {
                    // A saved bitmap replaces the Glide load, as in the other branches.
                    helper.setImageBitmap(R.id.square2_thumbnail, imageSaver.setFileName(CommonUtils.getFileName(item.getPic())).setDirectoryName(CommonUtils.buildFileName(item.getPic())).loadBitmap());
                } else {
                    // 否则默认图片 优先采用图片缓存
                    if(isAppRcmd){
                        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10f)));

                        Glide.with(mContext).load(item.getPic())
                                .apply(requestOptions)
                                .into(((ImageView) helper.getView(R.id.square2_thumbnail)));
                    }else{
                        Glide.with(mContext).load(item.getPic())
                                .into(((ImageView) helper.getView(R.id.square2_thumbnail)));
                    }
                }

                if (!CommonUtils.needsReward(mContext, item.getPic()) && item.getOption() != null && item.getOption().containsKey("isReward") && !Membership.isMember(mContext)) {
                    if ((boolean) item.getOption().get("isReward")) {

                        // Same lock rule, for square2's lock view. An itemType outside the seven
                        // constants skips all sizing and visibility changes, so the cell keeps
                        // whatever state it already has.
                        helper.setGone(R.id.square2_lock, true);
                    } else {
                        helper.setGone(R.id.square2_lock, false);
                    }
                }else{
                    helper.setGone(R.id.square2_lock, false);
                }
            }
        }
    }

}
