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
 * Subclasses supply getControls() and may override the color, radius, zoom, fade and feature-flag
 * getters. The loader reads those getters while building the zone map.
 */
public abstract class LormeTorActivity extends AppCompatActivity {
    // Tap modes held in currMode
    public static final byte NONE_OPERATION = 0;
    public static final byte CONSUME_COLOR = 1;
    public static final byte BOMB = 2;
    public static final byte MAGIC_WAND = 3;
    public byte currMode = NONE_OPERATION;
    public boolean useDefaultImage = false;

    public ColorZoneMap zoneMap;
    public ZoomImageView imageView;
    public String saveFileName;
    public boolean loaded = false;

    public ColorBar colorBarOne;
    public ColorBar colorBarTwo;
    public ColorBar colorBarThree;
    public ColorPalette paletteView;
    public long lastTouchTime;
    public float lastTouchX;
    public boolean ready = false;
    public Point anchorPoint;
    public int progressMax = 0;
    public String imagePath;
    public String overlayPath;

    public abstract GameListener getControls();

    public int getWandRadius() {
        return 100;
    }

    public static boolean setReady(LormeTorActivity lormeTorActivity, boolean z) {
        lormeTorActivity.ready = z;
        return z;
    }

    public static int getProgressMax(LormeTorActivity lormeTorActivity) {
        return lormeTorActivity.progressMax;
    }

    public static boolean setLoaded(LormeTorActivity lormeTorActivity, boolean z) {
        lormeTorActivity.loaded = z;
        return z;
    }

    public static int setProgressMax(LormeTorActivity lormeTorActivity, int i) {
        lormeTorActivity.progressMax = i;
        return i;
    }

    public static float getLastTouchX(LormeTorActivity lormeTorActivity) {
        return lormeTorActivity.lastTouchX;
    }

    public static float setLastTouchX(LormeTorActivity lormeTorActivity, float f) {
        lormeTorActivity.lastTouchX = f;
        return f;
    }

    public static long setLastTouchTime(LormeTorActivity lormeTorActivity, long j) {
        lormeTorActivity.lastTouchTime = j;
        return j;
    }

    public static long getLastTouchTime(LormeTorActivity lormeTorActivity) {
        return lormeTorActivity.lastTouchTime;
    }


    public class LoadTask extends AsyncTask<Void, Integer, Boolean> {
        public WeakReference<Context> mContext;
        public Callback callback;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public LoadTask(Context context, Callback callback) {
            this.mContext = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        public void onProgressUpdate(Integer... numArr) {
            super.onProgressUpdate(numArr);
            if (this.callback != null) {
                this.callback.onValues(numArr);
            }
        }

        @Override
        public void onPostExecute(Boolean bool) {
            // Runs on the UI thread. It checks loaded rather than the task result, because
            // doInBackground always returns true.
            if (isLoaded()) {
                LormeTorActivity.this.getControls().setPalette(LormeTorActivity.this.zoneMap.getPalette());
                LormeTorActivity.this.getControls().updateProgress(LormeTorActivity.this.zoneMap.getProgress());
                LormeTorActivity.this.getControls().setColorCount(LormeTorActivity.this.zoneMap.getColorCount());
                LormeTorActivity.this.setupImageView();
            }
            if (this.callback != null) {
                this.callback.onResult(isLoaded());
            }
        }

        @Override
        public Boolean doInBackground(Void... voidArr) {
            loadInBackground();
            return Boolean.valueOf(true);
        }

        public final void loadInBackground() {
            // ready is cleared at the start of every load.
            LormeTorActivity.setReady(LormeTorActivity.this, false);
            ColorDocument pictureXml = new ColorDocument();
            int i2 = 0;
            if (isCancelled()) {
                return;
            }
            Bitmap bitmap = LormeTorActivity.this.loadBitmap(LormeTorActivity.this.imagePath);
            Bitmap loadBitmap = LormeTorActivity.this.loadBitmap(LormeTorActivity.this.overlayPath);
            ArrayList<ColorDocument.Node> arrayList = null;
            InputStream inputStream = null;
            // Saved progress in app-private storage wins over the bundled asset. Only when it is
            // missing does the asset open, and then the picture is reported as new. This runs on
            // the background thread.
            try {
                inputStream = this.mContext.get().openFileInput(CommonUtils.getFileName(LormeTorActivity.this.saveFileName));
            } catch (FileNotFoundException e) {
                try {
                    inputStream = AssetLoader.openAsset(LormeTorActivity.this, LormeTorActivity.this.saveFileName);
                    LormeTorActivity.this.getControls().onNewPicture();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (inputStream != null) {
                arrayList = pictureXml.parse(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            LormeTorActivity.this.zoneMap = new ColorZoneMap(bitmap).withWhiteColor(LormeTorActivity.this.getWhiteColor()).withLightBlueColor(LormeTorActivity.this.getLightBlueColor()).withLightGrayColor(LormeTorActivity.this.getLightGrayColor()).withBombs(LormeTorActivity.this.allowsBombs()).withWand(LormeTorActivity.this.allowsWand());
            if (LormeTorActivity.this.imageView != null) {
                LormeTorActivity.this.imageView.setMaxZoom(LormeTorActivity.this.getMaxZoomLimit());
            }
            LormeTorActivity.this.setupTouchListener();
            // With no parsed nodes, loading continues only when useDefaultImage is set. Otherwise
            // the error is shown and loaded stays false.
            if (arrayList == null) {
                if (!LormeTorActivity.this.useDefaultImage) {
                    LormeTorActivity.this.getControls().showError("Readed nodes is empty");
                    return;
                } else {
                    LormeTorActivity.this.zoneMap.setOverlay(loadBitmap);
                    // No saved nodes: go on with the default image only
                    arrayList = new ArrayList<>();
                }
            } else {
                // The progress bar maximum is one step per top-level node plus 5 plus the map's
                // own extra steps. i2 advances once for every node, including nodes that are not
                // color_group, and once per star bitmap.
                LormeTorActivity.setProgressMax(LormeTorActivity.this, arrayList.size() + 5 + LormeTorActivity.this.zoneMap.getExtraSteps());
            }
            if (this.callback != null) {
                this.callback.onCount(LormeTorActivity.getProgressMax(LormeTorActivity.this));
            }
            Iterator<ColorDocument.Node> it = arrayList.iterator();
            boolean z = false;
            while (it.hasNext()) {
                ColorDocument.Node next = it.next();
                // Cancellation is checked once per node. An early return leaves loaded false.
                if (isCancelled()) {
                    return;
                }
                // Progress is published before the node-name check, so skipped nodes still move
                // the bar.
                i2++;
                publishProgress(new Integer[]{Integer.valueOf(i2)});
                if (!(next == null || !next.getName().equals("color_group"))) {
                    // The zones of this group get consecutive indices starting at the current zone
                    // count. That start and the tile count s2 are what addGroup receives, and
                    // buildColorGroups later reads the group back through getLimit() and
                    // getTileCount().
                    short size = (short) LormeTorActivity.this.zoneMap.getZones().size();
                    // Defaults used when a group has no txt_color or color attribute: opaque black
                    // (0xFF000000) for text and opaque white (0xFFFFFFFF) for the fill. A
                    // malformed color string makes Color.parseColor throw
                    // IllegalArgumentException.
                    int i3 = -16777216;
                    int i4 = -1;
                    for (ColorDocument.Attribute next2 : next.getAttributes()) {
                        if (next2.getName().equals("color")) {
                            i4 = Color.parseColor(next2.getValue());
                        }
                        if (next2.getName().equals("txt_color")) {
                            i3 = Color.parseColor(next2.getValue());
                        }
                    }
                    ArrayList<Tile> arrayList2 = new ArrayList<>();
                    Iterator<ColorDocument.Node> it2 = next.getChildren().iterator();
                    boolean z2 = false;
                    short s = 0;
                    short s2 = 0;
                    while (it2.hasNext()) {
                        short s3 = 0;
                        short s4 = 0;
                        byte b = 0;
                        boolean z3 = false;
                        boolean z4 = false;
                        for (ColorDocument.Attribute next3 : it2.next().getAttributes()) {
                            if (next3.getName().equals("centerX")) {
                                // Short.parseShort throws NumberFormatException on anything
                                // outside -32768..32767 or on non-numeric text.
                                s3 = Short.parseShort(next3.getValue());
                            }
                            if (next3.getName().equals("centerY")) {
                                s4 = Short.parseShort(next3.getValue());
                            }
                            // centerMass is stored as a byte. Values above 127 are clamped to 127.
                            // Values below -128 are not clamped and wrap on the cast, so -200
                            // becomes 56.
                            if (next3.getName().equals("centerMass")) {
                                int parseInt = Integer.parseInt(next3.getValue());
                                if (parseInt > 127) {
                                    parseInt = 127;
                                }
                                b = (byte) parseInt;
                            }
                            if (next3.getName().equals("colored")) {
                                z3 = Boolean.parseBoolean(next3.getValue());
                            }
                            // Any zone that carries a "glitter" attribute sets z, even when its
                            // value is "false". That alone makes the star bitmaps load after the
                            // loop.
                            if (next3.getName().equals("glitter")) {
                                z4 = Boolean.parseBoolean(next3.getValue());
                                z = true;
                            }
                        }
                        s2 = (short) (s2 + 1);
                        LormeTorActivity.this.zoneMap.addZone(s3, s4, b, z3, z4);
                        arrayList2.add((Tile) LormeTorActivity.this.zoneMap.getZones().get(LormeTorActivity.this.zoneMap.getZones().size() - 1));
                        if (z3) {
                            s = (short) (s + 1);
                        }
                    }
                    // A group counts as done only when every tile was saved as colored. An empty
                    // group has s == s2 == 0, so it also counts as done. addGroup receives the
                    // inverse.
                    if (s == s2) {
                        z2 = true;
                    }
                    LormeTorActivity.this.zoneMap.addGroup(arrayList2, i4, i3, size, s2, !z2);
                    ColorStyle colorStyle = new ColorStyle();
                    colorStyle.setColor(i4);
                    colorStyle.setTextColor(i3);
                    colorStyle.setAvailable(!LormeTorActivity.this.zoneMap.containsColor(i4));
                    LormeTorActivity.this.zoneMap.getPalette().add(colorStyle);
                }
            }
            LormeTorActivity.this.zoneMap.setOverlay(loadBitmap);
            if (z) {
                if (isCancelled()) {
                    return;
                }
                ArrayList arrayList3 = new ArrayList();
                // Six star bitmaps are loaded by resource name, star_0 through star_5.
                for (int i5 = 0; i5 <= 5; i5++) {
                    i2++;
                    publishProgress(new Integer[]{Integer.valueOf(i2)});
                    arrayList3.add(BitmapFactory.decodeResource(LormeTorActivity.this.getResources(), LormeTorActivity.this.getResources().getIdentifier("star_" + i5, "drawable", LormeTorActivity.this.getPackageName())));
                }
                LormeTorActivity.this.zoneMap.setStars(arrayList3);
            }
            // The map counts as loaded only when its bitmap exists and is not recycled. Otherwise
            // onPostExecute skips view setup and reports false to the callback.
            if (LormeTorActivity.this.zoneMap.getBitmap() != null && !LormeTorActivity.this.zoneMap.getBitmap().isRecycled()) {
                LormeTorActivity.this.zoneMap.setAnchorPoint(LormeTorActivity.this.anchorPoint);
                LormeTorActivity.this.zoneMap.setHintsEnabled(LormeTorActivity.this.allowsHints());
                LormeTorActivity.this.zoneMap.prepare();
                LormeTorActivity.setLoaded(LormeTorActivity.this, true);
                // The bars get the first, the middle (by integer division: 7 groups gives index 3)
                // and the last group. A default image without saved nodes has no group for them.
                if (!LormeTorActivity.this.zoneMap.getGroups().isEmpty()) {
                    LormeTorActivity.this.colorBarOne.setConsumeMainColor(((Grid) LormeTorActivity.this.zoneMap.getGroups().get(0)).getRows());
                    LormeTorActivity.this.colorBarTwo.setConsumeMainColor(((Grid) LormeTorActivity.this.zoneMap.getGroups().get(LormeTorActivity.this.zoneMap.getGroups().size() / 2)).getRows());
                    LormeTorActivity.this.colorBarThree.setConsumeMainColor(((Grid) LormeTorActivity.this.zoneMap.getGroups().get(LormeTorActivity.this.zoneMap.getGroups().size() - 1)).getRows());
                }
            }
        }

    }

    public void setupTouchListener() {
        this.imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == 0) {
                    LormeTorActivity.setLastTouchX(LormeTorActivity.this, motionEvent.getX());
                    LormeTorActivity.setLastTouchTime(LormeTorActivity.this, motionEvent.getEventTime());
                } else if (action == 1) {
                    float abs = Math.abs(LormeTorActivity.getLastTouchX(LormeTorActivity.this) - motionEvent.getX());
                    // A tap counts only when the finger is down under 200 ms and moves under 100
                    // px horizontally. Vertical movement is not checked. Action 0 is ACTION_DOWN
                    // and 1 is ACTION_UP.
                    if (motionEvent.getEventTime() - LormeTorActivity.getLastTouchTime(LormeTorActivity.this) < 200 && abs < 100.0f) {
                        float x = motionEvent.getX();
                        float y = motionEvent.getY();
                        Point point = LormeTorActivity.this.screenToImage(x, y, LormeTorActivity.this.imageView.getPos(), LormeTorActivity.this.imageView.getImageWidth(), LormeTorActivity.this.imageView.getImageHeight());
                        // The snapshot is taken before onTapAt changes the map's bitmap, so the
                        // crossfade runs from the old picture to the new one.
                        Bitmap copy = LormeTorActivity.this.zoneMap.getBitmap().copy(Bitmap.Config.RGB_565, true);
                        LormeTorActivity.this.onTapAt((short) point.x, (short) point.y, x, y);
                        LormeTorActivity.this.crossfadeImages(copy, LormeTorActivity.this.zoneMap.getBitmap(), LormeTorActivity.this.getFadeDuration());
                    }
                }
                return true;
            }
        });
    }

    public int getHintRadius() {
        return 28;
    }

    public int getWhiteColor() {
        return Color.parseColor("#ffffff");
    }

    public int getLightBlueColor() {
        return Color.parseColor("#BFCBD8");
    }

    public int getLightGrayColor() {
        return Color.parseColor("#D8DDE6");
    }

    public float getMaxZoomLimit() {
        return 25.0f;
    }

    public int getFadeDuration() {
        return 150;
    }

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

    public Bitmap loadBitmap(String str) {
        return AssetLoader.loadBitmap(this, str);
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public Bitmap downscale(Bitmap bitmap, float f) {
        return Bitmap.createScaledBitmap(bitmap, Math.round(((float) bitmap.getWidth()) / f), Math.round(((float) bitmap.getHeight()) / f), false);
    }

    public void applyColorChange(int i) {
        setMode(CONSUME_COLOR);
        // The snapshot is taken after setMode, whose own crossfade may already have cleared a
        // previous selection. If the mode already was CONSUME_COLOR, the old selection is not
        // cleared before the new color is chosen.
        Bitmap copy = this.zoneMap.getBitmap().copy(Bitmap.Config.RGB_565, true);
        this.zoneMap.selectColor(i);
        crossfadeImages(copy, this.zoneMap.getBitmap(), getFadeDuration());
    }

    public void onTapAt(short s, short s2, float f, float f2) {
        short s3 = s;
        short s4 = s2;
        ColorZoneMap colorZoneMap = this.zoneMap;
        if (colorZoneMap != null && this.paletteView != null) {
            PointF pointF = new PointF(f, f2);
            byte b = this.currMode;
            // Mode 1 is CONSUME_COLOR, 2 is BOMB and 3 is MAGIC_WAND. NONE_OPERATION does nothing
            // here.
            if (b == 1) {
                ColorZoneMap colorZoneMap2 = this.zoneMap;
                // The hit radius is given in image pixels and shrinks with zoom. 28 px at zoom 4
                // is 7, and at zoom 25 it is 1, after truncation by the cast.
                short zone = colorZoneMap2.colorZoneAt(s3, s4, (short) ((int) (((float) getHintRadius()) / this.imageView.getCurrentZoom())));
                // A negative zone means no zone was found near the tap.
                if (zone >= 0) {
                    getControls().onToolHit(ToolType.HINT);
                } else {
                    getControls().onToolMiss(ToolType.HINT);
                }
                // Palette and progress update only once the tapped group is complete. An
                // incomplete group just refreshes its palette entry.
                if (zone < 0 || !colorZoneMap2.isGroupComplete(zone)) {
                    if (zone >= 0) {
                        this.paletteView.updateZone(zone, colorZoneMap2.getGroupProgress(zone));
                    }
                    return;
                }
                this.paletteView.onColorFinished();
                if (colorZoneMap2.isFinished()) {
                    getControls().onPictureCompleted();
                } else {
                    getControls().onColoringProgress();
                }
                getControls().updateProgress(colorZoneMap2.getProgress());
            } else if (b != 2) {
                if (b == 3) {
                    ColorZoneMap colorZoneMap3 = this.zoneMap;
                    // A miss keeps the wand mode so the user can tap again. A hit returns to
                    // NONE_OPERATION.
                    short wandZone = colorZoneMap3.magicWandAt(s3, s4, (short) ((int) (((float) getHintRadius()) / this.imageView.getCurrentZoom())));
                    if (wandZone < 0) {
                        getControls().showToolEffect(ToolType.MAGIC_WAND, pointF, true);
                        return;
                    }
                    getControls().onToolHit(ToolType.MAGIC_WAND);
                    getControls().showToolEffect(ToolType.MAGIC_WAND, pointF, false);
                    setMode(NONE_OPERATION);
                    this.paletteView.markGroupDone(wandZone);
                    if (colorZoneMap3.isFinished()) {
                        getControls().onPictureCompleted();
                    } else {
                        getControls().onColoringProgress();
                    }
                    getControls().updateProgress(colorZoneMap3.getProgress());
                }
            } else {
                // The bomb radius comes from getWandRadius() and is not divided by zoom, so it
                // covers a fixed area of the image.
                ArrayList<Short> hitZones = this.zoneMap.bombAt(s3, s4, (short) getWandRadius());
                if (hitZones.size() > 0) {
                    getControls().onToolHit(ToolType.BOMB);
                    getControls().showToolEffect(ToolType.BOMB, pointF, false);
                    setMode(NONE_OPERATION);
                    Iterator<Short> it = hitZones.iterator();
                    while (it.hasNext()) {
                        short shortValue = it.next().shortValue();
                        // Every hit zone refreshes its palette entry. Overall progress is pushed
                        // only when a hit group becomes complete.
                        this.paletteView.updateZone(shortValue, this.zoneMap.getGroupProgress(shortValue));
                        if (this.zoneMap.isGroupComplete(shortValue)) {
                            this.paletteView.markGroupDone(shortValue);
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
     * Converts a view touch into bitmap pixels. The offset from the displayed image's origin is
     * divided by its displayed size to get a 0..1 fraction, then scaled by the map's image size.
     * For example, pos.x=50, displayed width 500, tap x=300 gives 0.5, which on a 1000-pixel-wide
     * map is x=500.
     */
    public Point screenToImage(double d, double d2, PointF pointF, float f, float f2) {
        float f3 = pointF.x;
        double d3 = (double) f3;
        double d4 = (double) f;
        Double.isNaN(d4);
        double d5 = (d - d3) / d4;
        double d6 = (double) pointF.y;
        double d7 = (double) f2;
        Double.isNaN(d7);
        double d8 = (d2 - d6) / d7;
        double imageWidth = (double) this.zoneMap.getImageWidth();
        Double.isNaN(imageWidth);
        int round = (int) Math.round(imageWidth * d5);
        double imageHeight = (double) this.zoneMap.getImageHeight();
        Double.isNaN(imageHeight);
        return new Point(round, (int) Math.round(imageHeight * d8));
    }

    public final void zoomToHint(boolean z, int i) {
        Point hintPoint = this.zoneMap.getHintPoint();
        if (!z) {
            if (hintPoint.x >= 0) {
                ZoomImageView zoomImageView = this.imageView;
                zoomImageView.zoomTo(zoomImageView.getMaxZoom(), hintPoint.x, hintPoint.y);
            }
        } else if (i > 0 && hintPoint.x >= 0) {
            ZoomImageView zoomImageView2 = this.imageView;
            zoomImageView2.zoomTo(zoomImageView2.getMaxZoom(), hintPoint.x, hintPoint.y);
        }
    }

    public final void handleBomb(boolean z, int i) {
        // When z is false the tool is always selected. When z is true nothing happens unless i is
        // positive, and the press toggles.
        if (!z) {
            setMode(BOMB);
            getControls().setToolSelected(ToolType.BOMB, true);
        } else if (i > 0) {
            // A second press while the bomb is active turns it off. currMode is written directly
            // because leaving BOMB needs no cleanup beyond deselecting the tool.
            if (this.currMode == BOMB) {
                this.currMode = NONE_OPERATION;
                getControls().setToolSelected(ToolType.BOMB, false);
                return;
            }
            setMode(BOMB);
            getControls().setToolSelected(ToolType.BOMB, true);
        }
    }

    public final void handleMagicWand(boolean z, int i) {
        if (!z) {
            setMode(MAGIC_WAND);
            getControls().setToolSelected(ToolType.MAGIC_WAND, true);
        } else if (i > 0) {
            if (this.currMode == MAGIC_WAND) {
                this.currMode = NONE_OPERATION;
                getControls().setToolSelected(ToolType.MAGIC_WAND, false);
                return;
            }
            setMode(MAGIC_WAND);
            getControls().setToolSelected(ToolType.MAGIC_WAND, true);
        }
    }

    public void dispatchTool(ToolType toolType, boolean z, int i) {
        if (toolType == ToolType.HINT) {
            zoomToHint(z, i);
        } else if (toolType == ToolType.BOMB) {
            handleBomb(z, i);
        } else if (toolType == ToolType.MAGIC_WAND) {
            handleMagicWand(z, i);
        }
    }

    public void reloadImage() {
        ColorZoneMap colorZoneMap = this.zoneMap;
        if (colorZoneMap != null) {
            colorZoneMap.resetProgress();
            colorZoneMap.resetZones();
            this.paletteView.reload(colorZoneMap);
            // The snapshot is taken before redraw, so the fade goes from the colored picture to
            // the reset one.
            Bitmap copy = colorZoneMap.getBitmap().copy(Bitmap.Config.RGB_565, true);
            colorZoneMap.redraw();
            crossfadeImages(copy, colorZoneMap.getBitmap(), getFadeDuration());
            getControls().updateProgress(colorZoneMap.getProgress());
        }
    }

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
            // The view is initialized and the zoom listener attached before the image is shown.
            // The map then gets its first viewport before onImageShown fires.
            this.showImage();
            this.updateZoomState();
            this.getControls().onImageShown();
        }
    }

    /**
     * Leaving CONSUME_COLOR clears the color selection in both the map and the palette, with a
     * crossfade. Setting the same mode again does nothing.
     */
    public final void setMode(byte b) {
        byte b2 = this.currMode;
        if (b2 != b) {
            if (b2 == CONSUME_COLOR) {
                Bitmap copy = this.zoneMap.getBitmap().copy(Bitmap.Config.RGB_565, true);
                this.zoneMap.clearSelection();
                this.paletteView.clearSelection();
                crossfadeImages(copy, this.zoneMap.getBitmap(), this.getFadeDuration());
                getControls().setToolSelected(ToolType.BOMB, false);
                getControls().setToolSelected(ToolType.MAGIC_WAND, false);
            } else if (b2 == BOMB) {
                getControls().setToolSelected(ToolType.BOMB, false);
                getControls().setToolSelected(ToolType.MAGIC_WAND, false);
            } else if (b2 == MAGIC_WAND) {
                getControls().setToolSelected(ToolType.MAGIC_WAND, false);
            }
            this.currMode = b;
        }
    }

    public void resetZoom() {
        ZoomImageView.resetState();
        // Zooms out around the view's centre, and only when not already at the minimum zoom.
        if (this.imageView != null && this.imageView.getCurrentZoom() != this.imageView.getMinZoom()) {
            ZoomImageView zoomImageView = this.imageView;
            zoomImageView.zoomTo(zoomImageView.getMinZoom(), zoomImageView.getWidth() / 2, zoomImageView.getHeight() / 2);
        }
    }

    public void updateZoomState() {
        if (this.imageView != null) {
            float imageWidth = this.imageView.getImageWidth();
            float imageHeight = this.imageView.getImageHeight();
            PointF pos = this.imageView.getPos();
            float currentZoom = this.imageView.getCurrentZoom();
            if (this.zoneMap != null) {
                this.zoneMap.updateViewport(imageWidth, imageHeight, pos, currentZoom);
            }
            // The picture counts as zoomed only when the zoom is strictly above the minimum.
            getControls().setZoomed(currentZoom > this.imageView.getMinZoom());
        }
    }

    public void showImage() {
        ZoomImageView zoomImageView = this.imageView;
        if (zoomImageView != null && this.zoneMap != null) {
            zoomImageView.setImageBitmap(this.zoneMap.getBitmap());
        }
    }

    public void crossfadeImages(Bitmap bitmap, Bitmap bitmap2, int i) {
        if (this.imageView != null && this.zoneMap != null) {
            // Shows the first bitmap fading into the second over i milliseconds. A later showImage
            // replaces this drawable with the plain map bitmap.
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{new BitmapDrawable(getResources(), bitmap), new BitmapDrawable(getResources(), bitmap2)});
            this.imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ColorZoneMap colorZoneMap = this.zoneMap;
        if (colorZoneMap != null) {
            colorZoneMap.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int currColor = this.paletteView.getCurrColor();
        // A current color of 0 is treated as no selection, and it is reapplied only in
        // CONSUME_COLOR mode.
        if (currColor != 0 && this.currMode == CONSUME_COLOR) {
            this.zoneMap.selectColor(currColor);
        }
        this.showImage();
    }

    public void saveImage(Bitmap bitmap, String str, String str2) {
        new ImageSaver(this).setDirectoryName(str).setFileName(str2).save(bitmap);
    }

    public void saveCurrentImage() {
        // Saves the picture at half size, for example 1000x750 becomes 500x375, without filtering.
        saveImage(downscale(this.zoneMap.getBitmap(), 2.0f), CommonUtils.buildFileName(this.imagePath), CommonUtils.getFileName(this.imagePath));
    }

    public static double distance(int i, int i2, int i3, int i4) {
        // Euclidean distance: (0,0) to (3,4) is 5.
        return Math.sqrt(Math.pow((double) (i3 - i), 2.0d) + Math.pow((double) (i4 - i2), 2.0d));
    }

    public static float[] rgbToHsv(int i) {
        float[] fArr = new float[3];
        Color.RGBToHSV(Color.red(i), Color.green(i), Color.blue(i), fArr);
        return fArr;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float f, boolean z) {
        // Fits the bitmap inside an f-by-f box and keeps its aspect ratio. 800x400 with f=200
        // gives a scale of 0.25 and 200x100. Smaller bitmaps are scaled up.
        float min = Math.min(f / ((float) bitmap.getWidth()), f / ((float) bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(((float) bitmap.getWidth()) * min), Math.round(((float) bitmap.getHeight()) * min), z);
    }

    public ArrayList<ColorDocument.Node> buildColorGroups() {
        ArrayList<ColorDocument.Node> arrayList = new ArrayList<>();
        for (int i = 0; i < this.zoneMap.getGroups().size(); i++) {
            Grid grid = (Grid) this.zoneMap.getGroups().get(i);
            int rows = grid.getRows();
            int columns = grid.getColumns();
            ColorDocument.Node groupNode = new ColorDocument.Node("color_group");
            groupNode.addAttribute(new ColorDocument.Attribute("num_in_palete", "" + i));
            // The mask keeps only RGB, so alpha is dropped: 0xFF336699 is written as "#336699".
            // Color.parseColor reads a six-digit value back as opaque. The loader stores this
            // "color" value as the group's color, which Grid returns from getRows().
            groupNode.addAttribute(new ColorDocument.Attribute("color", String.format("#%06X", new Object[]{Integer.valueOf(16777215 & rows)})));
            groupNode.addAttribute(new ColorDocument.Attribute("txt_color", String.format("#%06X", new Object[]{Integer.valueOf(columns & 16777215)})));
            short limit = grid.getLimit();
            short tileCount = grid.getTileCount();
            // Zones are written in index order from getLimit() for getTileCount() entries. The
            // loader assigns indices purely by reading order, so this order must match the map's
            // zone list for a save to load back the same layout.
            for (short s = limit; s < limit + tileCount; s = (short) (s + 1)) {
                Tile tile = (Tile) this.zoneMap.getZones().get(s);
                byte level = tile.getLevel();
                ColorDocument.Node zoneNode = new ColorDocument.Node("color_zone");
                zoneNode.addAttribute(new ColorDocument.Attribute("centerX", String.valueOf(tile.getRow())));
                zoneNode.addAttribute(new ColorDocument.Attribute("centerY", String.valueOf(tile.getColumn())));
                zoneNode.addAttribute(new ColorDocument.Attribute("centerMass", String.valueOf(level)));
                zoneNode.addAttribute(new ColorDocument.Attribute("colored", String.valueOf(tile.isMarked())));
                zoneNode.addAttribute(new ColorDocument.Attribute("glitter", String.valueOf(tile.isLocked())));
                // The loader reads only the position, mass and flag attributes of a zone and
                // rebuilds indices from order. Neither "id" here nor "num_in_palete" above is read
                // back.
                zoneNode.addAttribute(new ColorDocument.Attribute("id", String.valueOf(s)));
                groupNode.addChild(zoneNode);
            }
            arrayList.add(groupNode);
        }
        return arrayList;
    }
}
