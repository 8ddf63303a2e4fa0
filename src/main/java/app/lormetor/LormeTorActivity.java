/*
 * Loads a coloring picture and its zone document into a ColorZoneMap on a background task, then
 * shows the result in a zoomable image view and turns taps into coloring, bomb or magic-wand
 * actions. LoadTask reads the picture and overlay bitmaps, parses the private save file or falls
 * back to a bundled asset, and builds zones, groups and palette entries. When it finishes, it
 * hands palette, progress and color count to the GameListener from getControls() before
 * setupImageView wires up the view. Every handler shares zoneMap, imageView, paletteView and
 * currMode, and visual changes copy the map bitmap before changing it so crossfadeImages can fade
 * from the old look to the new. buildColorGroups writes the groups back in the same node layout
 * that the loader reads.
 */
package app.lormetor;

import coloring.views.ColorBar;
import coloring.views.ColorPalette;
import coloring.tools.ToolType;

import zones.ColorZoneMap;

import model.Grid;
import model.Tile;

import listener.Callback;
import listener.GameListener;

import data.AssetLoader;
import data.ColorDocument;

import style.ColorStyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.common.tools.CommonUtils;
import com.common.tools.ImageSaver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subclasses supply getControls() and may override the tuning getters. imagePath, overlayPath,
 * saveFileName, imageView, paletteView and anchorPoint must be set before a LoadTask runs, because
 * loadInBackground reads them. setupTouchListener, which the task calls, dereferences imageView
 * without a null check. The three color bars are touched only when at least one group was loaded.
 */
public abstract class LormeTorActivity extends AppCompatActivity {
    // Tap modes held in currMode
    public static final byte NONE_OPERATION = 0;
    public static final byte CONSUME_COLOR = 1;
    public static final byte BOMB = 2;
    public static final byte MAGIC_WAND = 3;
    /**
     * onTapAt reads this to choose an action. It normally changes through setMode, but the
     * toggle-off paths in handleBomb and handleMagicWand assign NONE_OPERATION directly and skip
     * setMode's cleanup.
     */
    public byte currMode = NONE_OPERATION;
    /**
     * Decides whether a load with no readable nodes stops with an error or goes on with an empty
     * node list. It is also passed to zoneMap.attachTo.
     */
    public boolean useDefaultImage = false;

    public ColorZoneMap zoneMap;
    public ZoomImageView imageView;
    /**
     * Used in two forms: CommonUtils.getFileName(saveFileName) names the private save file, and
     * the raw value names the asset fallback.
     */
    public String saveFileName;
    /**
     * Becomes true only at the end of loadInBackground, when the new map has a usable bitmap.
     * onPostExecute gates all UI setup and the callback result on it.
     */
    public boolean loaded = false;

    public ColorBar colorBarOne;
    public ColorBar colorBarTwo;
    public ColorBar colorBarThree;
    public ColorPalette paletteView;
    /**
     * Recorded on ACTION_DOWN and compared on ACTION_UP to tell a tap from a drag.
     */
    public long lastTouchTime;
    public float lastTouchX;
    /**
     * Cleared at the start of every load. isReady reports it.
     */
    public boolean ready = false;
    public Point anchorPoint;
    /**
     * Set only when nodes were read. In the default-image branch without nodes it keeps its
     * previous value, 0 on a first load, and onCount receives that value.
     */
    public int progressMax = 0;
    /**
     * Source of the picture bitmap and also of the directory and file name used by
     * saveCurrentImage.
     */
    public String imagePath;
    public String overlayPath;

    /**
     * Every UI notification in this class goes through the listener returned here, including the
     * calls made from loadInBackground.
     */
    public abstract GameListener getControls();

    /**
     * A radius in image pixels, cast to short and passed to bombAt.
     */
    public int getBombRadius() {
        return 100;
    }

    /**
     * These static accessors return the value they write, so the task and the touch listener can
     * use them inside expressions.
     */
    public static boolean setReady(LormeTorActivity activity, boolean ready) {
        activity.ready = ready;
        return ready;
    }

    public static int getProgressMax(LormeTorActivity activity) {
        return activity.progressMax;
    }

    public static boolean setLoaded(LormeTorActivity activity, boolean loaded) {
        activity.loaded = loaded;
        return loaded;
    }

    public static int setProgressMax(LormeTorActivity activity, int progressMax) {
        activity.progressMax = progressMax;
        return progressMax;
    }

    public static float getLastTouchX(LormeTorActivity activity) {
        return activity.lastTouchX;
    }

    public static float setLastTouchX(LormeTorActivity activity, float x) {
        activity.lastTouchX = x;
        return x;
    }

    public static long setLastTouchTime(LormeTorActivity activity, long time) {
        activity.lastTouchTime = time;
        return time;
    }

    public static long getLastTouchTime(LormeTorActivity activity) {
        return activity.lastTouchTime;
    }


    /**
     * Progress values are step numbers. The callback receives onCount with the total, onValues
     * with each step and onResult with the final loaded flag. It must be created through an
     * activity instance, because it reads that activity's fields directly.
     */
    public class LoadTask extends AsyncTask<Void, Integer, Boolean> {
        public WeakReference<Context> mContext;
        public Callback callback;

        /**
         * Adds nothing beyond the base class.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public LoadTask(Context context, Callback callback) {
            this.mContext = new WeakReference<>(context);
            this.callback = callback;
        }

        /**
         * AsyncTask runs this on the main thread and passes the steps published by
         * loadInBackground through to the callback.
         */
        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (this.callback != null) {
                this.callback.onValues(values);
            }
        }

        /**
         * The Boolean argument is ignored; success is read from isLoaded(). A load that returned
         * early because nodes were missing leaves the flag as it was, which is false on a first
         * load. AsyncTask does not call this method for a cancelled task.
         */
        @Override
        public void onPostExecute(Boolean result) {
            if (isLoaded()) {
                // Palette, progress and color count are handed over before setupImageView, which
                // then passes the same map to paletteView.
                LormeTorActivity.this.getControls().setPalette(LormeTorActivity.this.zoneMap.getPalette());
                LormeTorActivity.this.getControls().updateProgress(LormeTorActivity.this.zoneMap.getProgress());
                LormeTorActivity.this.getControls().setColorCount(LormeTorActivity.this.zoneMap.getColorCount());
                LormeTorActivity.this.setupImageView();
            }
            if (this.callback != null) {
                this.callback.onResult(isLoaded());
            }
        }

        /**
         * Always returns true. The real outcome travels through the loaded flag.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            loadInBackground();
            return true;
        }

        /**
         * Runs in this order: clear ready, load bitmaps, open and parse the document, build the
         * map, install touch handling, add zones and groups per node, load star bitmaps if needed,
         * then prepare the map and mark it loaded.
         */
        public final void loadInBackground() {
            LormeTorActivity.setReady(LormeTorActivity.this, false);
            ColorDocument document = new ColorDocument();
            // Counts published progress steps: one per top-level node, then one per star bitmap.
            int step = 0;
            if (isCancelled()) {
                return;
            }
            // Both bitmaps are loaded before the document is opened, because the overlay is needed
            // in both the default-image branch and the normal path.
            Bitmap picture = LormeTorActivity.this.loadBitmap(LormeTorActivity.this.imagePath);
            Bitmap overlay = LormeTorActivity.this.loadBitmap(LormeTorActivity.this.overlayPath);
            ArrayList<ColorDocument.Node> nodes = null;
            InputStream inputStream = null;
            // A private save file takes priority over the bundled asset, so saved coloring
            // progress wins.
            try {
                inputStream = this.mContext.get().openFileInput(CommonUtils.getFileName(LormeTorActivity.this.saveFileName));
            } catch (FileNotFoundException e) {
                try {
                    // Reached only when no save file exists. onNewPicture tells the controls that
                    // this picture starts fresh. If the asset also fails, the exception is
                    // printed, inputStream stays null and nodes stays null.
                    inputStream = AssetLoader.openAsset(LormeTorActivity.this, LormeTorActivity.this.saveFileName);
                    LormeTorActivity.this.getControls().onNewPicture();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (inputStream != null) {
                // The stream is closed right after parsing. A close failure is only printed and
                // the parsed nodes are still used.
                nodes = document.parse(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A new map is built on every load, from the picture plus colors and tool flags taken
            // from the overridable getters.
            LormeTorActivity.this.zoneMap = new ColorZoneMap(picture).withWhiteColor(LormeTorActivity.this.getWhiteColor()).withLightBlueColor(LormeTorActivity.this.getLightBlueColor()).withLightGrayColor(LormeTorActivity.this.getLightGrayColor()).withBombs(LormeTorActivity.this.allowsBombs()).withWand(LormeTorActivity.this.allowsWand());
            if (LormeTorActivity.this.imageView != null) {
                LormeTorActivity.this.imageView.setMaxZoom(LormeTorActivity.this.getMaxZoomLimit());
            }
            // Installed before any zones are added. Taps read zoneMap, which already refers to
            // this new map.
            LormeTorActivity.this.setupTouchListener();
            if (nodes == null) {
                if (!LormeTorActivity.this.useDefaultImage) {
                    // Without saved nodes and without the default-image option, the load stops
                    // here, loaded keeps its value and onPostExecute reports that value.
                    LormeTorActivity.this.getControls().showError("Readed nodes is empty");
                    return;
                } else {
                    LormeTorActivity.this.zoneMap.setOverlay(overlay);
                    // No saved nodes: go on with the default image only
                    nodes = new ArrayList<>();
                }
            } else {
                // The progress bar maximum is one step per top-level node plus 5 plus the map's
                // own extra steps. step advances once for every node, including nodes that are
                // not color_group, and once per star bitmap.
                LormeTorActivity.setProgressMax(LormeTorActivity.this, nodes.size() + 5 + LormeTorActivity.this.zoneMap.getExtraSteps());
            }
            // In the default-image branch this reports whatever progressMax already held.
            if (this.callback != null) {
                this.callback.onCount(LormeTorActivity.getProgressMax(LormeTorActivity.this));
            }
            Iterator<ColorDocument.Node> it = nodes.iterator();
            boolean hasGlitter = false;
            while (it.hasNext()) {
                ColorDocument.Node node = it.next();
                // Checked once per node. A cancelled load leaves the map partly filled and does
                // not mark it loaded.
                if (isCancelled()) {
                    return;
                }
                step++;
                publishProgress(step);
                // Skips null nodes and any node whose name is not color_group. Those nodes still
                // advanced step above.
                if (!(node == null || !node.getName().equals("color_group"))) {
                    // The zones of this group get consecutive indices starting at the current zone
                    // count. That start and the tile count are what addGroup receives, and
                    // buildColorGroups later reads the group back through getFirstZone() and
                    // getTileCount().
                    short firstZone = (short) LormeTorActivity.this.zoneMap.getZones().size();
                    // Defaults when the attributes are absent are white fill with black text.
                    // Color.parseColor throws IllegalArgumentException on a value it cannot read.
                    int textColor = Color.BLACK;
                    int color = Color.WHITE;
                    for (ColorDocument.Attribute attribute : node.getAttributes()) {
                        if (attribute.getName().equals("color")) {
                            color = Color.parseColor(attribute.getValue());
                        }
                        if (attribute.getName().equals("txt_color")) {
                            textColor = Color.parseColor(attribute.getValue());
                        }
                    }
                    // Collects the Tile objects created for this group, in reading order, for
                    // addGroup.
                    ArrayList<Tile> tiles = new ArrayList<>();
                    Iterator<ColorDocument.Node> zoneNodes = node.getChildren().iterator();
                    boolean allColored = false;
                    short coloredCount = 0;
                    // tileCount and coloredCount are shorts, so the counts wrap past 32767 zones
                    // in one group.
                    short tileCount = 0;
                    while (zoneNodes.hasNext()) {
                        // A zone without the matching attributes is added at center 0,0 with mass
                        // 0, uncolored and without glitter.
                        short centerX = 0;
                        short centerY = 0;
                        byte centerMass = 0;
                        boolean colored = false;
                        boolean glitter = false;
                        for (ColorDocument.Attribute attribute : zoneNodes.next().getAttributes()) {
                            if (attribute.getName().equals("centerX")) {
                                // Short.parseShort throws NumberFormatException for text outside
                                // -32768..32767.
                                centerX = Short.parseShort(attribute.getValue());
                            }
                            if (attribute.getName().equals("centerY")) {
                                centerY = Short.parseShort(attribute.getValue());
                            }
                            if (attribute.getName().equals("centerMass")) {
                                // Values above 127 are clamped so they fit in a byte. A saved mass
                                // of 300 is stored as 127.
                                int mass = Integer.parseInt(attribute.getValue());
                                if (mass > 127) {
                                    mass = 127;
                                }
                                centerMass = (byte) mass;
                            }
                            if (attribute.getName().equals("colored")) {
                                colored = Boolean.parseBoolean(attribute.getValue());
                            }
                            // Any zone that carries a "glitter" attribute sets hasGlitter, even
                            // when its value is "false". That alone makes the star bitmaps load
                            // after the loop.
                            if (attribute.getName().equals("glitter")) {
                                glitter = Boolean.parseBoolean(attribute.getValue());
                                hasGlitter = true;
                            }
                        }
                        tileCount = (short) (tileCount + 1);
                        // The new tile is taken as the last element of getZones(), so this relies
                        // on addZone appending to the end of that list.
                        LormeTorActivity.this.zoneMap.addZone(centerX, centerY, centerMass, colored, glitter);
                        tiles.add(LormeTorActivity.this.zoneMap.getZones().get(LormeTorActivity.this.zoneMap.getZones().size() - 1));
                        if (colored) {
                            coloredCount = (short) (coloredCount + 1);
                        }
                    }
                    // A group counts as done only when every tile was saved as colored. An empty
                    // group has coloredCount == tileCount == 0, so it also counts as done. addGroup
                    // receives the inverse.
                    if (coloredCount == tileCount) {
                        allColored = true;
                    }
                    LormeTorActivity.this.zoneMap.addGroup(tiles, color, textColor, firstZone, tileCount, !allColored);
                    // One palette entry is made per group, in group order. It is marked available
                    // only when containsColor reports false for its color.
                    ColorStyle colorStyle = new ColorStyle();
                    colorStyle.setColor(color);
                    colorStyle.setTextColor(textColor);
                    colorStyle.setAvailable(!LormeTorActivity.this.zoneMap.containsColor(color));
                    LormeTorActivity.this.zoneMap.getPalette().add(colorStyle);
                }
            }
            // Runs again here even when the default-image branch already set the overlay, so the
            // overlay is applied after all zones exist.
            LormeTorActivity.this.zoneMap.setOverlay(overlay);
            if (hasGlitter) {
                if (isCancelled()) {
                    return;
                }
                ArrayList<Bitmap> stars = new ArrayList<>();
                // Loads six bitmaps, star_0 to star_5, looked up by resource name in this
                // package's drawables.
                for (int i = 0; i <= 5; i++) {
                    step++;
                    publishProgress(step);
                    stars.add(BitmapFactory.decodeResource(LormeTorActivity.this.getResources(), LormeTorActivity.this.getResources().getIdentifier("star_" + i, "drawable", LormeTorActivity.this.getPackageName())));
                }
                LormeTorActivity.this.zoneMap.setStars(stars);
            }
            // Only a map whose bitmap exists and is not recycled counts as loaded. Anchor point
            // and hint setting are applied before prepare, and the loaded flag is set after it.
            if (LormeTorActivity.this.zoneMap.getBitmap() != null && !LormeTorActivity.this.zoneMap.getBitmap().isRecycled()) {
                LormeTorActivity.this.zoneMap.setAnchorPoint(LormeTorActivity.this.anchorPoint);
                LormeTorActivity.this.zoneMap.setHintsEnabled(LormeTorActivity.this.allowsHints());
                LormeTorActivity.this.zoneMap.prepare();
                LormeTorActivity.setLoaded(LormeTorActivity.this, true);
                // The bars get the first, the middle (by integer division: 7 groups gives index 3)
                // and the last group. A default image without saved nodes has no group for them.
                if (!LormeTorActivity.this.zoneMap.getGroups().isEmpty()) {
                    LormeTorActivity.this.colorBarOne.setBarColor(LormeTorActivity.this.zoneMap.getGroups().get(0).getColor());
                    LormeTorActivity.this.colorBarTwo.setBarColor(LormeTorActivity.this.zoneMap.getGroups().get(LormeTorActivity.this.zoneMap.getGroups().size() / 2).getColor());
                    LormeTorActivity.this.colorBarThree.setBarColor(LormeTorActivity.this.zoneMap.getGroups().get(LormeTorActivity.this.zoneMap.getGroups().size() - 1).getColor());
                }
            }
        }

    }

    /**
     * The listener returns true for every event it receives. It acts only on ACTION_UP events that
     * pass the tap test.
     */
    public void setupTouchListener() {
        this.imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    LormeTorActivity.setLastTouchX(LormeTorActivity.this, motionEvent.getX());
                    LormeTorActivity.setLastTouchTime(LormeTorActivity.this, motionEvent.getEventTime());
                } else if (action == MotionEvent.ACTION_UP) {
                    // Measured from the ACTION_DOWN x saved in lastTouchX.
                    float distanceX = Math.abs(LormeTorActivity.getLastTouchX(LormeTorActivity.this) - motionEvent.getX());
                    // A tap counts only when the finger is down under 200 ms and moves under 100
                    // px horizontally. Vertical movement is not checked.
                    if (motionEvent.getEventTime() - LormeTorActivity.getLastTouchTime(LormeTorActivity.this) < 200 && distanceX < 100.0f) {
                        float x = motionEvent.getX();
                        float y = motionEvent.getY();
                        // Converts the view position into bitmap pixels through the image's
                        // current on-screen position and size.
                        Point point = LormeTorActivity.this.screenToImage(x, y, LormeTorActivity.this.imageView.getPos(), LormeTorActivity.this.imageView.getImageWidth(), LormeTorActivity.this.imageView.getImageHeight());
                        // The copy is taken before onTapAt changes the map, so the fade starts
                        // from the previous look. It runs even when the tap changed nothing.
                        Bitmap copy = LormeTorActivity.this.zoneMap.getBitmap().copy(Bitmap.Config.RGB_565, true);
                        LormeTorActivity.this.onTapAt((short) point.x, (short) point.y, x, y);
                        LormeTorActivity.this.crossfadeImages(copy, LormeTorActivity.this.zoneMap.getBitmap(), LormeTorActivity.this.getFadeDuration());
                    }
                }
                return true;
            }
        });
    }

    /**
     * Given in screen pixels. Callers divide it by the current zoom and truncate to short: at zoom
     * 4 it gives 7 image pixels, and at zoom 2.5 it gives 11.
     */
    public int getTapRadius() {
        return 28;
    }

    /**
     * These three colors are handed to the ColorZoneMap builder on every load.
     */
    public int getWhiteColor() {
        return Color.parseColor("#ffffff");
    }

    public int getLightBlueColor() {
        return Color.parseColor("#BFCBD8");
    }

    public int getLightGrayColor() {
        return Color.parseColor("#D8DDE6");
    }

    /**
     * Applied to imageView during loading, when imageView is set.
     */
    public float getMaxZoomLimit() {
        return 25.0f;
    }

    /**
     * Milliseconds used by every crossfade this class starts.
     */
    public int getFadeDuration() {
        return 150;
    }

    /**
     * These three flags are read once per load and passed to the map.
     */
    public boolean allowsHints() {
        return true;
    }

    public boolean allowsWand() {
        return true;
    }

    public boolean allowsBombs() {
        return true;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Every bitmap the load task reads goes through here, so subclasses can override this to
     * change the source.
     */
    public Bitmap loadBitmap(String path) {
        return AssetLoader.loadBitmap(this, path);
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Divides both dimensions by factor and rounds them, with no filtering. A factor of 2 turns
     * 1000x750 into 500x375.
     */
    public Bitmap downscale(Bitmap bitmap, float factor) {
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() / factor), Math.round(bitmap.getHeight() / factor), false);
    }

    /**
     * setMode runs first, so leaving bomb or wand mode clears those tool highlights. If color mode
     * is already active it does nothing. The copy is taken before selectColor for the fade.
     */
    public void applyColorChange(int color) {
        setMode(CONSUME_COLOR);
        Bitmap copy = this.zoneMap.getBitmap().copy(Bitmap.Config.RGB_565, true);
        this.zoneMap.selectColor(color);
        crossfadeImages(copy, this.zoneMap.getBitmap(), getFadeDuration());
    }

    /**
     * x and y are bitmap pixels used for hit tests. touchX and touchY are view coordinates, used
     * only to place tool effects.
     */
    public void onTapAt(short x, short y, float touchX, float touchY) {
        if (this.zoneMap != null && this.paletteView != null) {
            PointF pointF = new PointF(touchX, touchY);
            byte mode = this.currMode;
            // NONE_OPERATION does nothing here.
            if (mode == CONSUME_COLOR) {
                // The tap radius is scaled down by zoom, so the same finger size covers fewer
                // image pixels when zoomed in.
                short group = this.zoneMap.colorZoneAt(x, y, (short) (getTapRadius() / this.imageView.getCurrentZoom()));
                // A negative group means no zone was found near the tap.
                if (group >= 0) {
                    // Color mode reports its hit or miss under the HINT tool type.
                    getControls().onToolHit(ToolType.HINT);
                } else {
                    getControls().onToolMiss(ToolType.HINT);
                }
                // A hit on a group that is still incomplete only refreshes that group's palette
                // progress. The steps below run only when the tapped group is complete.
                if (group < 0 || !this.zoneMap.isGroupComplete(group)) {
                    if (group >= 0) {
                        this.paletteView.updateZone(group, this.zoneMap.getGroupProgress(group));
                    }
                    return;
                }
                this.paletteView.onColorFinished();
                if (this.zoneMap.isFinished()) {
                    getControls().onPictureCompleted();
                } else {
                    getControls().onColoringProgress();
                }
                getControls().updateProgress(this.zoneMap.getProgress());
            } else if (mode != BOMB) {
                if (mode == MAGIC_WAND) {
                    short group = this.zoneMap.magicWandAt(x, y, (short) (getTapRadius() / this.imageView.getCurrentZoom()));
                    // On a miss the effect is shown with true as its last argument, and wand mode
                    // stays active for another try.
                    if (group < 0) {
                        getControls().showToolEffect(ToolType.MAGIC_WAND, pointF, true);
                        return;
                    }
                    getControls().onToolHit(ToolType.MAGIC_WAND);
                    getControls().showToolEffect(ToolType.MAGIC_WAND, pointF, false);
                    // After a hit the mode returns to NONE_OPERATION, so each wand selection acts
                    // on one successful tap.
                    setMode(NONE_OPERATION);
                    this.paletteView.markGroupDone(group);
                    if (this.zoneMap.isFinished()) {
                        getControls().onPictureCompleted();
                    } else {
                        getControls().onColoringProgress();
                    }
                    getControls().updateProgress(this.zoneMap.getProgress());
                }
            } else {
                // The bomb radius comes from getBombRadius() and is not divided by zoom, so it
                // covers a fixed area of the image.
                ArrayList<Short> hitGroups = this.zoneMap.bombAt(x, y, (short) getBombRadius());
                // On a miss the bomb effect is shown with true as its last argument, and bomb mode
                // stays active.
                if (hitGroups.size() > 0) {
                    getControls().onToolHit(ToolType.BOMB);
                    getControls().showToolEffect(ToolType.BOMB, pointF, false);
                    setMode(NONE_OPERATION);
                    Iterator<Short> it = hitGroups.iterator();
                    while (it.hasNext()) {
                        short group = it.next();
                        // Every hit group refreshes its palette entry. Overall progress is pushed
                        // only when a hit group becomes complete.
                        this.paletteView.updateZone(group, this.zoneMap.getGroupProgress(group));
                        if (this.zoneMap.isGroupComplete(group)) {
                            this.paletteView.markGroupDone(group);
                            getControls().updateProgress(this.zoneMap.getProgress());
                        }
                    }
                    if (this.zoneMap.isFinished()) {
                        getControls().onPictureCompleted();
                    } else {
                        getControls().onColoringProgress();
                    }
                } else {
                    getControls().showToolEffect(ToolType.BOMB, pointF, true);
                }
            }
        }
    }

    /**
     * Uses the tap's fraction across the displayed image times the bitmap size. With pos (100,50),
     * displayed width 800 and tap x 500, the fraction is 0.5, which gives x 1000 for a
     * 2000-pixel-wide bitmap. Taps outside the image give negative values or values past the size.
     */
    public Point screenToImage(double x, double y, PointF pos, float width, float height) {
        double fractionX = (x - pos.x) / width;
        double fractionY = (y - pos.y) / height;
        return new Point((int) Math.round(this.zoneMap.getImageWidth() * fractionX), (int) Math.round(this.zoneMap.getImageHeight() * fractionY));
    }

    /**
     * A negative hint x means there is no hint point. In limited mode the zoom happens only when
     * remaining is positive, and remaining is not decremented here.
     */
    public final void zoomToHint(boolean limited, int remaining) {
        Point hintPoint = this.zoneMap.getHintPoint();
        if (!limited) {
            if (hintPoint.x >= 0) {
                this.imageView.zoomTo(this.imageView.getMaxZoom(), hintPoint.x, hintPoint.y);
            }
        } else if (remaining > 0 && hintPoint.x >= 0) {
            this.imageView.zoomTo(this.imageView.getMaxZoom(), hintPoint.x, hintPoint.y);
        }
    }

    /**
     * The toggle-off path assigns currMode directly, so setMode's cleanup for the old mode does
     * not run.
     */
    public final void handleBomb(boolean limited, int remaining) {
        // When limited is false the tool is always selected. When limited is true nothing happens
        // unless remaining is positive, and the press toggles.
        if (!limited) {
            setMode(BOMB);
            getControls().setToolSelected(ToolType.BOMB, true);
        } else if (remaining > 0) {
            if (this.currMode == BOMB) {
                this.currMode = NONE_OPERATION;
                getControls().setToolSelected(ToolType.BOMB, false);
                return;
            }
            setMode(BOMB);
            getControls().setToolSelected(ToolType.BOMB, true);
        }
    }

    /**
     * Works like handleBomb, for the magic wand.
     */
    public final void handleMagicWand(boolean limited, int remaining) {
        if (!limited) {
            setMode(MAGIC_WAND);
            getControls().setToolSelected(ToolType.MAGIC_WAND, true);
        } else if (remaining > 0) {
            if (this.currMode == MAGIC_WAND) {
                this.currMode = NONE_OPERATION;
                getControls().setToolSelected(ToolType.MAGIC_WAND, false);
                return;
            }
            setMode(MAGIC_WAND);
            getControls().setToolSelected(ToolType.MAGIC_WAND, true);
        }
    }

    /**
     * Tool types other than these three are ignored.
     */
    public void dispatchTool(ToolType toolType, boolean limited, int remaining) {
        if (toolType == ToolType.HINT) {
            zoomToHint(limited, remaining);
        } else if (toolType == ToolType.BOMB) {
            handleBomb(limited, remaining);
        } else if (toolType == ToolType.MAGIC_WAND) {
            handleMagicWand(limited, remaining);
        }
    }

    /**
     * Clears all progress and zones, rebuilds the palette from the reset map, redraws with a fade
     * from the pre-reset copy and pushes the new progress. currMode is left unchanged.
     */
    public void reloadImage() {
        if (this.zoneMap != null) {
            this.zoneMap.resetProgress();
            this.zoneMap.resetZones();
            this.paletteView.reload(this.zoneMap);
            Bitmap copy = this.zoneMap.getBitmap().copy(Bitmap.Config.RGB_565, true);
            this.zoneMap.redraw();
            crossfadeImages(copy, this.zoneMap.getBitmap(), getFadeDuration());
            getControls().updateProgress(this.zoneMap.getProgress());
        }
    }

    /**
     * Order matters. The palette is set up first, then the map attaches to the image view's
     * parent, which is cast to RelativeLayout and fails for any other parent type. After that the
     * view is initialized, listens for changes, shows the bitmap, syncs zoom state and only then
     * reports onImageShown.
     */
    public void setupImageView() {
        if (this.zoneMap != null) {
            this.paletteView.setup(this.zoneMap, this.imageView.getContext());
            this.zoneMap.attachTo(this.imageView.getContext(), (RelativeLayout) this.imageView.getParent(), this.useDefaultImage);
            this.imageView.initialize();
            this.imageView.setMainListener(new ZoomImageView.MainListener() {
                @Override
                public void onChanged() {
                    LormeTorActivity.this.updateZoomState();
                }
            });
            this.showImage();
            this.updateZoomState();
            this.getControls().onImageShown();
        }
    }

    /**
     * Cleanup depends on the mode being left, and selecting the same mode does nothing. Leaving
     * color mode also clears the map and palette selection with a fade. This method never turns a
     * new tool's highlight on; callers do that.
     */
    public final void setMode(byte mode) {
        byte oldMode = this.currMode;
        if (oldMode != mode) {
            if (oldMode == CONSUME_COLOR) {
                Bitmap copy = this.zoneMap.getBitmap().copy(Bitmap.Config.RGB_565, true);
                this.zoneMap.clearSelection();
                this.paletteView.clearSelection();
                crossfadeImages(copy, this.zoneMap.getBitmap(), this.getFadeDuration());
                getControls().setToolSelected(ToolType.BOMB, false);
                getControls().setToolSelected(ToolType.MAGIC_WAND, false);
            } else if (oldMode == BOMB) {
                getControls().setToolSelected(ToolType.BOMB, false);
                getControls().setToolSelected(ToolType.MAGIC_WAND, false);
            } else if (oldMode == MAGIC_WAND) {
                getControls().setToolSelected(ToolType.MAGIC_WAND, false);
            }
            this.currMode = mode;
        }
    }

    /**
     * ZoomImageView's static state is reset first. Then the view zooms back to its minimum around
     * its center, unless it is already there.
     */
    public void resetZoom() {
        ZoomImageView.resetState();
        if (this.imageView != null && this.imageView.getCurrentZoom() != this.imageView.getMinZoom()) {
            this.imageView.zoomTo(this.imageView.getMinZoom(), this.imageView.getWidth() / 2, this.imageView.getHeight() / 2);
        }
    }

    /**
     * Called on every view change through the MainListener. It pushes the visible viewport into
     * the map and tells the controls whether the view is zoomed past its minimum.
     */
    public void updateZoomState() {
        if (this.imageView != null) {
            float imageWidth = this.imageView.getImageWidth();
            float imageHeight = this.imageView.getImageHeight();
            PointF pos = this.imageView.getPos();
            float currentZoom = this.imageView.getCurrentZoom();
            if (this.zoneMap != null) {
                this.zoneMap.updateViewport(imageWidth, imageHeight, pos, currentZoom);
            }
            getControls().setZoomed(currentZoom > this.imageView.getMinZoom());
        }
    }

    /**
     * Replaces any crossfade drawable with the map's bitmap itself.
     */
    public void showImage() {
        if (this.imageView != null && this.zoneMap != null) {
            this.imageView.setImageBitmap(this.zoneMap.getBitmap());
        }
    }

    /**
     * Callers pass a copy taken before the map changed as from and the map's bitmap as to, so the
     * first layer keeps the old look.
     */
    public void crossfadeImages(Bitmap from, Bitmap to, int duration) {
        if (this.imageView != null && this.zoneMap != null) {
            // Shows the first bitmap fading into the second over duration milliseconds. A later
            // showImage replaces this drawable with the plain map bitmap.
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{new BitmapDrawable(getResources(), from), new BitmapDrawable(getResources(), to)});
            this.imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(duration);
        }
    }

    /**
     * Releases the map's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.zoneMap != null) {
            this.zoneMap.release();
        }
    }

    /**
     * Reapplies the palette's current color when color mode is active, because 0 means no color is
     * selected. paletteView must be set before resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        int currColor = this.paletteView.getCurrColor();
        if (currColor != 0 && this.currMode == CONSUME_COLOR) {
            this.zoneMap.selectColor(currColor);
        }
        this.showImage();
    }

    public void saveImage(Bitmap bitmap, String directoryName, String fileName) {
        new ImageSaver(this).setDirectoryName(directoryName).setFileName(fileName).save(bitmap);
    }

    /**
     * Saves a half-size copy of the map bitmap. Both the directory and the file name come from
     * imagePath.
     */
    public void saveCurrentImage() {
        saveImage(downscale(this.zoneMap.getBitmap(), 2.0f), CommonUtils.buildFileName(this.imagePath), CommonUtils.getFileName(this.imagePath));
    }

    /**
     * Euclidean distance: (0,0) to (3,4) gives 5.0.
     */
    public static double distance(int x1, int y1, int x2, int y2) {
        return Math.sqrt(Math.pow(x2 - x1, 2.0d) + Math.pow(y2 - y1, 2.0d));
    }

    /**
     * Alpha is ignored. The array holds hue in degrees 0 to 360, then saturation and value from 0
     * to 1.
     */
    public static float[] rgbToHsv(int color) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        return hsv;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float size, boolean filter) {
        // Fits the bitmap inside a size-by-size box and keeps its aspect ratio. 800x400 with size
        // 200 gives a scale of 0.25 and 200x100. Smaller bitmaps are scaled up.
        float scale = Math.min(size / bitmap.getWidth(), size / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), filter);
    }

    /**
     * Produces one color_group node per group, in group order, with color_zone children. The
     * loader in this class reads color, txt_color and the zone attributes, but not num_in_palete
     * or id.
     */
    public ArrayList<ColorDocument.Node> buildColorGroups() {
        ArrayList<ColorDocument.Node> groups = new ArrayList<>();
        for (int i = 0; i < this.zoneMap.getGroups().size(); i++) {
            Grid grid = this.zoneMap.getGroups().get(i);
            int color = grid.getColor();
            int textColor = grid.getTextColor();
            ColorDocument.Node groupNode = new ColorDocument.Node("color_group");
            groupNode.addAttribute(new ColorDocument.Attribute("num_in_palete", "" + i));
            // The mask keeps only RGB, so alpha is dropped: 0xFF336699 is written as "#336699".
            // Color.parseColor reads a six-digit value back as opaque. The loader stores this
            // "color" value as the group's color, which Grid returns from getColor().
            groupNode.addAttribute(new ColorDocument.Attribute("color", String.format("#%06X", 0xFFFFFF & color)));
            groupNode.addAttribute(new ColorDocument.Attribute("txt_color", String.format("#%06X", textColor & 0xFFFFFF)));
            short firstZone = grid.getFirstZone();
            short tileCount = grid.getTileCount();
            // Zones are written in index order from getFirstZone() for getTileCount() entries. The
            // loader assigns indices purely by reading order, so this order must match the map's
            // zone list for a save to load back the same layout.
            for (short zone = firstZone; zone < firstZone + tileCount; zone++) {
                Tile tile = this.zoneMap.getZones().get(zone);
                byte centerMass = tile.getCenterMass();
                ColorDocument.Node zoneNode = new ColorDocument.Node("color_zone");
                zoneNode.addAttribute(new ColorDocument.Attribute("centerX", String.valueOf(tile.getCenterX())));
                zoneNode.addAttribute(new ColorDocument.Attribute("centerY", String.valueOf(tile.getCenterY())));
                // Written as a signed byte value, at most 127 after the loader's clamp.
                zoneNode.addAttribute(new ColorDocument.Attribute("centerMass", String.valueOf(centerMass)));
                zoneNode.addAttribute(new ColorDocument.Attribute("colored", String.valueOf(tile.isColored())));
                zoneNode.addAttribute(new ColorDocument.Attribute("glitter", String.valueOf(tile.isGlitter())));
                zoneNode.addAttribute(new ColorDocument.Attribute("id", String.valueOf(zone)));
                groupNode.addChild(zoneNode);
            }
            groups.add(groupNode);
        }
        return groups;
    }
}
