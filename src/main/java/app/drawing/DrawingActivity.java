/*
 * Runs the drawing screen: a canvas (drawView) holding the page from the intent, a two-row menu of
 * colours, patterns, graphics or textures, brush and colour drawers, a pop-up colour picker with
 * five history swatches, a sticker panel, zoom, and save, share and clear actions. Tool and colour
 * state lives in static AppConfig fields (toolMode, colorMode, paintColor, penWidth, toolWidth,
 * eraserSelected) and in this activity's flags. The handlers write that state and then push it to
 * drawView and to the menu and bar backgrounds. Menu rebinds pass through HorizontalAdapter, which
 * applies the default row that updateMenu stores in pendingTickPosition unless refreshPending
 * holds it back.
 */
package app.drawing;

import colorpicker.widget.ColorPickerView;

import app.helper.AdHelper;
import app.image.AppConfig;
import app.image.ItemInfo;
import app.image.VerticalSeekBar;
import app.sticker.view.DoodleActivity;
import app.sticker.view.StickerCanvasView;

import drawingapp.resources.R;

import picker.ColorChangeListener;

import adsdk.mediation.ExitListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.model.HistoryItem;
import com.common.model.ImageItem;
import com.common.tools.CommonUtils;
import com.common.tools.DatabaseManager;
import com.common.tools.ExitHelper;
import com.common.tools.BackgroundMusic;
import com.common.tools.PermissionHelper;
import com.common.tools.Sound;
import com.common.tools.SoundEffects;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The static instance and previewImage are assigned in onCreate and initViews, so they refer to
 * the most recently created screen.
 */
public class DrawingActivity extends DoodleActivity<ItemInfo> implements View.OnClickListener {
    public static DrawingActivity instance;
    public static ImageView previewImage;
    /**
     * Zoom pivot in zoomFrame pixels. Each seek bar listener stores its own axis here and
     * reapplies the value the other bar last stored.
     */
    public static float pivotX;
    public static float pivotY;
    public ImageView backButton;
    public ImageView bucketButton, closePickerButton;
    public ImageView colorTypeButton;
    public View brushDrawer, colorDrawer, layer;
    public ImageView eraserButton;
    public FrameLayout menuFrame, zoomFrame;
    public HorizontalScrollView leftTopScroll;
    public StickerCanvasView drawView;
    public ImageView penButton, saveButton, shareButton, newPageButton, stickersButton;
    public DrawerLayout colorDrawerLayout, brushDrawerLayout;
    public SeekBar horizontalSeekBar;
    public RelativeLayout seekBarLayout;
    public LinearLayout colorPickerContainer, historyColorLayout, stickerLayout;
    public RecyclerView menuRecycler, stickerRecycler;
    public ColorPickerView colorPicker;
    public ImageView zoomButton;
    public VerticalSeekBar verticalSeekBar;
    public HorizontalAdapter menuAdapter;
    public StickerRVAdapter stickerAdapter;
    /**
     * Colour of the custom swatch, which is menu row 1 in palette mode. The colour picker and the
     * history swatches set it, and it becomes AppConfig.paintColor when palette row 0 or 1 is
     * tapped.
     */
    public int currentColor;
    /**
     * While true, HorizontalAdapter.selectItem does nothing, so rebinding the menu neither
     * switches the eraser back to the pen nor applies the default row. The eraser and the texture
     * swatch set it. A menu tap, the bucket and the pen clear it.
     */
    public boolean refreshPending;
    /**
     * Adapter position of the highlighted menu row. It is -1 until resetToNewColor sets 2, and a
     * tap on palette row 0 moves it to 1.
     */
    public int selectedMenuPosition = -1;
    public ConstraintLayout popUpPicker;
    /**
     * One colour per child of historyColorLayout. selectedColorIndex names the slot that the
     * picker edits and reports into.
     */
    public int[] colorPalette;
    public int selectedColorIndex = 0;
    /**
     * debounceClicks clears this for 700 ms. While it is false, updateToolState and the row-0
     * picker toggle skip their work.
     */
    public boolean clickEnabled;
    /**
     * Set by the picker's colour callback, and read and cleared by the close_picker button to
     * decide whether the menu needs a rebind.
     */
    public boolean colorChanged = false;
    public boolean zoomed = false;
    /**
     * These record whether each drawer was opened here. The pen and colour-type buttons toggle on
     * them instead of asking the DrawerLayout, so the close paths in this class reset them as
     * well.
     */
    public boolean brushDrawerOpen = false;
    public boolean colorDrawerOpen = false;
    /**
     * A value of -1 means no default is pending. updateMenu stores the default row here, and
     * HorizontalAdapter.convert applies it once through selectItem and then puts -1 back.
     */
    public int pendingTickPosition = -1;
    /**
     * stickerAdapter is built on this same list instance, so items added to it later appear after
     * notifyDataSetChanged.
     */
    public List<ImageItem> stickers = new ArrayList<>();
    /**
     * With 30, isNearWhite accepts a pixel only when red, green and blue are each above 225.
     */
    public int whiteThreshold = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDefaults();
        resetSizeChangeCount();
        // soundPlayer is released again in onDestroy.
        soundPlayer = new AdHelper(this);
        setContentView(R.layout.activity_drawing);
        // getInstance returns this from here on. Before the first onCreate it returns null.
        instance = this;
        // The views come before the menu, the menu before resetToNewColor, which refreshes it, and
        // colorPalette (initDefaults) before initColorPicker. The canvas loads the page from the
        // intent once it has its size.
        initViews();
        initHorizontalMenu(getMenuItems(0));
        initBrushDrawer();
        initColorDrawer();
        resetToNewColor();
        initColorPicker();
    }

    @Override
    public void onClick(View v){
        // Every view that reaches this handler gets the pop animation and click sound before the
        // id checks, including ids that match no branch.
        animateClick(v);
        Sound.play(Sound.SoundType.CLICK);
            int id = v.getId();
            if(id == R.id.back) {
                // Yes saves and then goes back only when the save succeeds. No goes straight to
                // the exit dialog, and the cross only closes the question.
                showSaveDialog();
            }else  if(id == R.id.choose_colortype) {
                    // The layout is made visible first because onResume and the drawer-closed
                    // callback leave it GONE and disabled.
                    drawView.isDrawingMode = true;
                showColorDrawer(colorDrawerLayout);
                    // The drawer opens or closes according to colorDrawerOpen, and the flag flips
                    // with it.
                    if(!colorDrawerOpen) {
                        colorDrawerLayout.openDrawer(colorDrawer);
                        colorDrawerOpen = true;
                    } else {
                        colorDrawerLayout.closeDrawer(colorDrawer);
                        colorDrawerOpen = false;
                    }
                // updateToolState starts the 700 ms click debounce and slides the picker away if
                // it is open, but only while clickEnabled is true. A second tap inside 700 ms
                // skips both steps.
                updateToolState();
                }else  if(id == R.id.close_picker) {
                        // The menu is rebound only when the picker changed a colour, so row 1
                        // redraws with the new currentColor tint. The picker itself is closed by
                        // updateToolState, which does nothing while a debounce is running.
                        if(colorChanged) {
                            menuAdapter.notifyDataSetChanged();
                        }
                        colorChanged = false;
                    updateToolState();
                        } else if(id == R.id.eraser) {
                            drawView.isDrawingMode = true;
                        // Eraser means icon 3 and tool mode 2. Choosing a menu row later goes
                        // through resetToolState, which turns mode 2 back into the pen.
                        updateMenuIcons(3);
                            AppConfig.toolMode = 2;
                            AppConfig.eraserSelected = true;
                            // toolWidth takes eraserSize here. selectPenMode and resetToolState
                            // later put penWidth back into it.
                            AppConfig.toolWidth = AppConfig.eraserSize;
                        closeDrawers();
                            // With refreshPending set, rebinding the menu does not reach
                            // selectItem's resetToolState, so the eraser is not switched back to
                            // the pen by a redraw.
                            refreshPending = true;
                            updateToolState();
                        } else if(id == R.id.mPaint) {
                            // The bucket uses tool mode 0, icon 6 and a toolWidth of 0, and it
                            // turns texture mode off.
                            textureMode = false;
                            drawView.isDrawingMode = true;
                        updateMenuIcons(6);
                            AppConfig.toolMode = 0;
                            AppConfig.eraserSelected = false;
                            AppConfig.toolWidth = 0;
                        closeDrawers();
                            // Colour mode 3 is the texture menu. Texture mode has just been turned
                            // off, so the menu falls back to the palette (mode 0) before
                            // updateMenu reads the mode.
                            if(AppConfig.colorMode == 3) {
                                AppConfig.colorMode = 0;
                            }
                            updateMenu(getMenuItems(AppConfig.colorMode));
                            // refreshPending is cleared after updateMenu, so the default row it
                            // set can be applied when the rows are bound.
                            if(refreshPending) {
                                refreshPending = false;
                            }
                            updateToolState();
                        } else if(id == R.id.newPage) {
                        updateMenuIcons(5);
                    // The canvas is only cleared from this dialog's yes button.
                    showClearDialog(-1);
                            closeDrawers();
                            updateToolState();
                        } else if(id == R.id.share) {
                        updateMenuIcons(8);
                        // The drawing cache is turned on just long enough to hand its bitmap to
                        // shareBitmap and is then destroyed. The last two arguments of the share
                        // call are empty strings.
                        drawView.setDrawingCacheEnabled(true);
                        CommonUtils.shareBitmap(this, drawView.getDrawingCache(), "", "");
                        drawView.destroyDrawingCache();
                        closeDrawers();
                            updateToolState();
                        } else if(id == R.id.pen) {
                            // The pen sets tool mode 1 but leaves toolWidth as it was. The
                            // brush-size buttons in the drawer change only penWidth.
                            textureMode = false;
                            drawView.isDrawingMode = true;
                        AppConfig.toolMode = 1;
                        AppConfig.eraserSelected = false;
                        updateMenuIcons(1);
                        // Same toggle as the colour drawer: the layout is made visible, then the
                        // drawer opens or closes according to brushDrawerOpen.
                        showBrushDrawer(brushDrawerLayout);
                        if(!brushDrawerOpen) {
                            brushDrawerLayout.openDrawer(brushDrawer);
                            brushDrawerOpen = true;
                        } else {
                            brushDrawerLayout.closeDrawer(brushDrawer);
                            brushDrawerOpen = false;
                        }
                        // As with the bucket, an open texture menu is swapped for the palette
                        // before updateMenu rebuilds it.
                        if(AppConfig.colorMode == 3) {
                            AppConfig.colorMode = 0;
                        }
                        updateMenu(getMenuItems(AppConfig.colorMode));
                        if(refreshPending) {
                            refreshPending = false;
                        }
                            updateToolState();
                        } else if(id == R.id.save) {
                            updateMenuIcons(4);
                            // Saving needs the permission result for request code 9. If the "data"
                            // extra is missing or empty, nothing is saved and no message is shown.
                            // A failure while saving is told in a message, and the cache is still
                            // released afterwards.
                            PermissionHelper.requestPermission(this, 9, new PermissionHelper.PermissionCallback() {
                                @Override
                                public final void onResult(int requestCode, boolean granted) {
                                    if(granted) {
                                        // The drawing cache is the bitmap that gets written. It is
                                        // turned on before the try and destroyed after it, whether
                                        // the save succeeded or failed.
                                        drawView.setDrawingCacheEnabled(true);
                                        try {
                                            Sound.play(Sound.SoundType.CAMERA_CLICK_1);
                                            String extra = getIntent().getStringExtra("data");
                                            if(!TextUtils.isEmpty(extra)) {
                                                // The "data" extra is the same ImageItem JSON that
                                                // loadImageFromIntent reads. Its pic value is passed
                                                // to saveBitmapAsPng together with the bitmap.
                                                ImageItem item = new Gson().fromJson(extra, ImageItem.class);
                                                String savedPath = CommonUtils.saveBitmapAsPng(DrawingActivity.this, drawView.getDrawingCache(), item.getPic());
                                                // The history record stores the saved path as both
                                                // its art and source file, this class's name as its
                                                // sketch, and type 0.
                                                HistoryItem historyItem = new HistoryItem();
                                                historyItem.setArtFile(savedPath);
                                                historyItem.setSrcFile(savedPath);
                                                historyItem.setSketch(DrawingActivity.class.getName());
                                                historyItem.setType(0);
                                                DatabaseManager.getDatabase(DrawingActivity.this).getDao().insert(historyItem);
                                                new AlertDialog.Builder(DrawingActivity.this).setMessage(getString(R.string.saved_to_gallery_message)).setPositiveButton(getString(R.string.lbl_ok), null).show();
                                            }

                                        } catch(Exception e) {
                                            new AlertDialog.Builder(DrawingActivity.this).setMessage(getString(R.string.save_failed_message)).setPositiveButton(getString(R.string.lbl_ok), null).show();
                                        }
                                        drawView.destroyDrawingCache();
                                    }
                                }
                            });
                            // These two calls run as soon as the request is made, not from the
                            // permission callback.
                            closeDrawers();
                            updateToolState();
                        } else if(id == R.id.stickers) {
                            // Drawing is switched off while stickers are used. Hiding the panel
                            // here or picking a sticker does not switch it back on. The tool
                            // buttons that set isDrawingMode do that.
                            drawView.isDrawingMode = false;
                            if(stickerLayout.getVisibility() == LinearLayout.VISIBLE) {
                                stickerLayout.setVisibility(LinearLayout.GONE);
                            } else {
                                stickerLayout.setVisibility(LinearLayout.VISIBLE);
                            }
                            updateToolState();
                        } else if(id == R.id.zoom) {
                            // Both seek bars go back to 0, so the pivot sliders start at the
                            // top-left corner, matching the (0, 0) pivot given to applyZoom.
                            horizontalSeekBar.setProgress(0);
                            verticalSeekBar.setProgress(0);
                            if(zoomed) {
                                seekBarLayout.setVisibility(View.GONE);
                                // Zoom toggles between 1x and 2x about the top-left corner of
                                // zoomFrame. The seek bars shown while zoomed move the pivot.
                                applyZoom(1.0f, 1.0f, new PointF(0.0f, 0.0f));
                                zoomed = false;
                                zoomButton.setImageResource(R.drawable.zoom_game_in);
                            } else {
                                seekBarLayout.setVisibility(View.VISIBLE);
                                applyZoom(2.0f, 2.0f, new PointF(0.0f, 0.0f));
                                zoomed = true;
                                zoomButton.setImageResource(R.drawable.zoom_game_out);
                            }
                            updateToolState();
                        }
        }

    @Override
    public void onResume() {
        // The system bars are hidden and both drawer layouts set to GONE and non-interactive on
        // each resume, before the background music is marked active.
        CommonUtils.hideSystemBars(this);
        hideColorDrawer(colorDrawerLayout);
        hideBrushDrawer(brushDrawerLayout);
        BackgroundMusic.setActive(true);
        super.onResume();
        // The permission check comes after super.onResume, once the activity is resumed.
        PermissionHelper.checkPermissions(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both canvas bitmaps are recycled and their fields set to null, so code that tests them
        // for null, such as the delayed check in checkCanvasLoaded, treats them as absent.
        if(drawView.drawingBitmap != null) {
            drawView.drawingBitmap.recycle();
            drawView.drawingBitmap = null;
        }
        if(drawView.overlayBitmap != null) {
            drawView.overlayBitmap.recycle();
            drawView.overlayBitmap = null;
        }
        // The canvas's executor is shut down, the sound player released and the downloads started
        // through CommonUtils cancelled.
        drawView.executor.shutdown();
        soundPlayer.release();
        CommonUtils.cancelDownloads();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back and home are intercepted; other keys keep the default handling. For those two
        // the exit dialog is shown and true is returned, so the key is consumed here.
        if(keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, event);
        }
        ExitHelper.getInstance().showExitDialog(this, new ExitListener() {
            @Override
            public void onExit(int exitPosition) {
                // Before finishing, the sticker panel is hidden and both drawers are closed.
                // exitPosition is not consulted.
                if(stickerLayout.getVisibility() == LinearLayout.VISIBLE) {
                    stickerLayout.setVisibility(LinearLayout.GONE);
                }
                closeDrawers();

                finish();
            }
        });
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        BackgroundMusic.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission result is handed to PermissionHelper with this activity. The save paths
        // wait on the result for request code 9.
        PermissionHelper.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            CommonUtils.hideSystemBars(this);
        }
    }

    /**
     * Static accessors used from the anonymous listeners in initStickers and
     * loadStickersFromIntent. They return the live adapter and list held by the given activity.
     */
    public static StickerRVAdapter getStickerAdapter(DrawingActivity ins) {
        return ins.stickerAdapter;
    }

    public static List getStickerList(DrawingActivity ins) {
        return ins.stickers;
    }

    public void checkCanvasLoaded() {
        // One second after the call, on the main thread, sound effects are stopped if the canvas
        // still has no overlay bitmap. Once a page is loaded they keep playing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(drawView.overlayBitmap == null){
                    SoundEffects.stop();
                }
            }
        }, 1000);
    }

    public void stopSoundEffects() {
        SoundEffects.stop();
    }

    public void resetSizeChangeCount() {
        AppConfig.sizeChangeCount = 0;
    }

    /**
     * Same save as the Save button, without the confirmation message. Only after a granted
     * permission and a save that did not fail does it go back, and going back opens the exit
     * dialog instead of finishing straight away. A failed save is told in a message and the
     * drawing stays open.
     */
    public void saveAndExit() {
        PermissionHelper.requestPermission(this, 9, new PermissionHelper.PermissionCallback() {
            @Override
            public final void onResult(int requestCode, boolean granted) {
                if(granted) {
                    drawView.setDrawingCacheEnabled(true);
                    try {
                        Sound.play(Sound.SoundType.CAMERA_CLICK_1);
                        // As with the Save button, an empty "data" extra writes nothing. No
                        // exception is thrown in that case, so it still goes back afterwards.
                        String extra = getIntent().getStringExtra("data");
                        if(!TextUtils.isEmpty(extra)) {
                            ImageItem item = new Gson().fromJson(extra, ImageItem.class);
                            String savedPath = CommonUtils.saveBitmapAsPng(DrawingActivity.this, drawView.getDrawingCache(), item.getPic());
                            HistoryItem historyItem = new HistoryItem();
                            historyItem.setArtFile(savedPath);
                            historyItem.setSrcFile(savedPath);
                            historyItem.setSketch(DrawingActivity.class.getName());
                            historyItem.setType(0);
                            DatabaseManager.getDatabase(DrawingActivity.this).getDao().insert(historyItem);
                        }

                    } catch(Exception e) {
                        new AlertDialog.Builder(DrawingActivity.this).setMessage(getString(R.string.save_failed_message)).setPositiveButton(getString(R.string.lbl_ok), null).show();
                        // The cache is released here because the return skips both the release and
                        // the onBackPressed call below.
                        drawView.destroyDrawingCache();
                        return;
                    }
                    drawView.destroyDrawingCache();
                    onBackPressed();
                }
            }
        });
    }

    public void animateClick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_in_low));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity finishes only when the exit dialog
        // calls onExit. The no button of the save dialog and saveAndExit also end up here.
        ExitHelper.getInstance().showExitDialog(this, new ExitListener() {
            @Override
            public void onExit(int exitPosition) {
                if(stickerLayout.getVisibility() == LinearLayout.VISIBLE) {
                    stickerLayout.setVisibility(LinearLayout.GONE);
                }
                closeDrawers();

                finish();
            }
        });
    }

    public void initViews() {
        stickersButton = findViewById(R.id.stickers);
        stickerLayout = findViewById(R.id.lay_sticker);
        stickerRecycler = findViewById(R.id.st_recyclerview);
        popUpPicker = findViewById(R.id.lay_popUpPicker);
        colorPickerContainer = findViewById(R.id.picker_container);
        closePickerButton = findViewById(R.id.close_picker);
        historyColorLayout = findViewById(R.id.col_history);
        layer = findViewById(R.id.layer);
        zoomButton = findViewById(R.id.zoom);
        zoomButton.setOnClickListener(this);
        horizontalSeekBar = findViewById(R.id.seekbar_hor);
        verticalSeekBar = findViewById(R.id.seekbar_var);
        seekBarLayout = findViewById(R.id.seekbar_lay);
        zoomFrame = findViewById(R.id.zoomFrame);
        menuRecycler = findViewById(R.id.horizontal_recycler_view);
        menuFrame = findViewById(R.id.horizontal_recycler_view_frameview);
        leftTopScroll = findViewById(R.id.leftTop);
        drawView = findViewById(R.id.draw);
        penButton = findViewById(R.id.pen);
        colorTypeButton = findViewById(R.id.choose_colortype);
        backButton = findViewById(R.id.back);
        eraserButton = findViewById(R.id.eraser);
        saveButton = findViewById(R.id.save);
        newPageButton = findViewById(R.id.newPage);
        shareButton = findViewById(R.id.share);
        bucketButton = findViewById(R.id.mPaint);
        // The preview view is stored both as the superclass cursor and as the static previewImage.
        cursor = previewImage = findViewById(R.id.iv);
        // Each toolbar button registered here is handled by onClick, which tells them apart by
        // view id.
        penButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        newPageButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        bucketButton.setOnClickListener(this);
        colorTypeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        stickersButton.setOnClickListener(this);
        closePickerButton.setOnClickListener(this);
        horizontalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The pivot is computed in integers before it becomes a float. A 1080 px wide
                // frame at progress 33 gives 1080 * 33 = 35640, and 35640 / 100 = 356.
                pivotX = ((zoomFrame.getWidth() * progress) / 100);
                // The pivot is applied only while it lies inside the frame. pivotX keeps the
                // computed value either way, and the vertical bar's listener reuses it.
                if(pivotX < zoomFrame.getWidth()) {
                    zoomFrame.setPivotX(((zoomFrame.getWidth() * progress) / 100));
                    zoomFrame.setPivotY(pivotY);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same integer arithmetic on the height. A 1920 px frame at progress 50 gives 960,
                // and the stored pivotX is applied along with it.
                pivotY = ((zoomFrame.getHeight() * progress) / 100);
                if(pivotY < zoomFrame.getHeight()) {
                    zoomFrame.setPivotX(pivotX);
                    zoomFrame.setPivotY(((zoomFrame.getHeight() * progress) / 100));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // initStickers needs stickerRecycler, found above. The picker starts GONE so that
        // showPicker can slide it in.
        initStickers();
        popUpPicker.setVisibility(View.GONE);
    }

    public void loadImageFromIntent() {
        // Nothing happens when the "data" extra is missing or empty, or when loadBitmap returns
        // null. Otherwise the bitmap goes to loadCanvasBitmap.
        String intentData = getIntent().getStringExtra("data");
        if(!TextUtils.isEmpty(intentData)) {
            Bitmap bitmap = loadBitmap(new Gson().fromJson(intentData, ImageItem.class).getPic());
            if(bitmap != null) {
                loadCanvasBitmap(bitmap);
            }
        }
    }

    /**
     * Resets the shared AppConfig state as well as the activity's own fields. The five
     * palette slots start with the same colour, and showPicker's 0..4 range depends on that count.
     */
    public void initDefaults() {
        System.err.println("testing car");
        getWindowManager().getDefaultDisplay();
        // Height over width as a double. A 1080 x 2400 screen gives 2400 / 1080 ≈ 2.22.
        AppConfig.screenRatio = ScreenUtils.getScreenHeight() * 1.0 / (ScreenUtils.getScreenWidth() * 1.0);
        AppConfig.eraserSelected = false;
        // Tool mode -1 means no tool is chosen yet. resetToNewColor switches to the pen (mode 1)
        // later in onCreate.
        AppConfig.toolMode = -1;
        AppConfig.colorMode = 0;
        // The pattern bitmap and both mode flags are cleared, so a new screen starts in plain
        // colour mode.
        AppConfig.patternBitmap = null;
        textureMode = false;
        refreshPending = false;
        patternMode = false;
        clickEnabled = true;
        int color25 = R.color.color25;
        // currentColor starts as the same colour as the five palette slots.
        currentColor = ContextCompat.getColor(this, color25);
        colorPalette = new int[]{ContextCompat.getColor(this, color25), ContextCompat.getColor(this, color25),
                ContextCompat.getColor(this, color25), ContextCompat.getColor(this, color25),
                ContextCompat.getColor(this, color25)};
    }

    public Bitmap loadBitmap(String filePath) {
        if(filePath.startsWith("file:///android_asset/")) {
            return loadAssetBitmap(filePath.replaceAll("file:///android_asset/", ""));
        }
        return BitmapFactory.decodeFile(filePath.replaceAll("file://", ""));
    }

    /**
     * Returns null when the asset cannot be opened, and decodeStream gives null for data it cannot
     * decode. An opened stream is always closed, and an error while closing is ignored.
     */
    public final Bitmap loadAssetBitmap(String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(fileName);
            return BitmapFactory.decodeStream(inputStream);
        } catch(IOException e) {
            return null;
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(IOException e) {
                }
            }
        }
    }

    /**
     * Fits the bitmap inside AppConfig.canvasWidth x canvasHeight and turns every near-white pixel
     * transparent. Afterwards it always switches the tool to the bucket icon (tool mode 0, icon 6),
     * unless an exception skips the rest of the block.
     */
    public void loadCanvasBitmap(Bitmap bitmap) {
        try {
            // The original bitmap is stored first, so it stays as the overlay, unscaled and
            // unwhitened, when the scaled size would be 0 in either dimension, for example while
            // the canvas size is still 0.
            drawView.overlayBitmap = bitmap;
            double heightRatio = (double) AppConfig.canvasHeight / (double) bitmap.getHeight();
            double widthRatio = (double) AppConfig.canvasWidth / (double) bitmap.getWidth();
            // heightRatio ends as the smaller of the two ratios, so the image fits both ways. On a
            // 1000 x 1500 canvas a 500 x 500 image has ratios 3.0 and 2.0, so it scales by 2.0 to
            // 1000 x 1000.
            if(heightRatio > widthRatio) {
                heightRatio = widthRatio;
            }
            // The cast truncates, so a scaled width of 333.9 px becomes 333.
            int bitmapWidth = (int) (drawView.overlayBitmap.getWidth() * heightRatio);
            int bitmapHeight = (int) (drawView.overlayBitmap.getHeight() * heightRatio);
            if(bitmapHeight > 0 && bitmapWidth > 0) {
                // copy(ARGB_8888, true) gives a mutable bitmap with an alpha channel, which the
                // setPixel calls below need.
                drawView.overlayBitmap = Bitmap.createScaledBitmap(drawView.overlayBitmap, bitmapWidth, bitmapHeight, true).copy(Bitmap.Config.ARGB_8888, true);

                // Each pixel is read and written one call at a time, width × height getPixel
                // calls: a million for a 1000 x 1000 page, all on the calling thread.
                for(int i = 0; i < drawView.overlayBitmap.getWidth(); i++) {
                    for(int j = 0; j < drawView.overlayBitmap.getHeight(); j++) {
                        int pixel = drawView.overlayBitmap.getPixel(i, j);

                        // Check if the pixel is near-white within the threshold range
                        boolean nearWhite = isNearWhite(pixel, whiteThreshold);

                        if(nearWhite) {
                            // Set the pixel to transparent
                            drawView.overlayBitmap.setPixel(i, j, Color.TRANSPARENT);
                        }
                    }
                }
                drawView.invalidate();
                // The stroke index is only initialised when it still holds -1. Any other value set
                // earlier is kept.
                if(AppConfig.counter == -1) {
                    AppConfig.counter = 1;
                }
            }

            // These run even when scaling was skipped. Only an exception stops them, and it is
            // printed and swallowed.
            AppConfig.toolMode = 0;
            updateMenuIcons(6);
            AppConfig.toolWidth = 0;
            AppConfig.eraserSelected = false;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares each colour channel with 255 - whiteThreshold. With 30 the limit is 225: (230, 240,
     * 226) counts as near-white, (225, 255, 255) does not, because 225 is not above 225.
     */
    public final boolean isNearWhite(int pixel, int whiteThreshold) {
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);

        int threshold = 255 - whiteThreshold;

        // Alpha is not looked at, so a near-white pixel counts whatever its transparency.
        return red > threshold && green > threshold && blue > threshold;
    }


    public final void initStickers() {
        // The grid has three columns. The list is cleared before the adapter is built on it and is
        // then filled by loadStickersFromIntent.
        stickerRecycler.setHasFixedSize(true);
        stickerRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        stickers.clear();
        stickerAdapter = new StickerRVAdapter(stickers);
        stickerRecycler.setAdapter(stickerAdapter);
        stickerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Sound.play(Sound.SoundType.CLICK);
                // The clicked position indexes the live stickers list, and its pic path is added
                // to the canvas.
                onStickerClicked(((ImageItem) getStickerList(DrawingActivity.this).get(position)).getPic());
            }
        });
        loadStickersFromIntent();
    }

    public final void loadStickersFromIntent() {
        // The "sticker" extra is a JSON array of ImageItem. A missing or empty extra leaves list
        // null.
        String stickerJson = getIntent().getStringExtra("sticker");
        List<ImageItem> list = null;
        if(stickerJson != null && !stickerJson.isEmpty()) {
            list = new Gson().fromJson(stickerJson, new TypeToken<List<ImageItem>>() {}.getType());
        }

        // A null or empty result leaves the current stickers as they are. A non-empty one replaces
        // them.
        if(list != null && list.size() != 0) {
            this.stickers.clear();
            for(ImageItem item : list) {
                // Paths starting with "file" are used as they are. The "http" test also matches
                // https. Items with any other prefix are dropped.
                if(item.getPic().startsWith("file")) {
                    this.stickers.add(item);
                } else if(item.getPic().startsWith("http")) {
                    String fileName = CommonUtils.getFileName(item.getPic());
                    String folderName = CommonUtils.buildFileName(item.getPic());
                    // The URL gives both a folder name and a file name. A non-null result means
                    // the file is already stored and is used at once.
                    String localPath = CommonUtils.findFileUri(this, folderName, fileName);
                    if(localPath == null) {
                        // Not cached yet: download it and add it once the file is ready
                        if(CommonUtils.isNetworkAvailable(this)) {
                            CommonUtils.downloadAndSave(this, item.getPic(), folderName, fileName, new CommonUtils.OnFileReadyListener() {
                                @Override
                                public final void onFileReady(String filePath) {
                                    // Downloaded stickers are appended after the cached ones, in
                                    // the order their callbacks arrive, and the adapter is
                                    // refreshed each time.
                                    item.setPic(filePath);
                                    getStickerList(DrawingActivity.this).add(item);
                                    if(getStickerAdapter(DrawingActivity.this) != null) {
                                        getStickerAdapter(DrawingActivity.this).notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } else {
                        item.setPic(localPath);
                        this.stickers.add(item);
                    }
                }
            }
            // The adapter already exists when this is called from initStickers, which creates it
            // first.
            if(this.stickerAdapter != null) {
                this.stickerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updateToolState() {
        // The picker is only hidden here, never shown. showPicker is reached only from palette row
        // 0.
        if(clickEnabled) {
            debounceClicks();
            if(popUpPicker.getVisibility() == View.VISIBLE) {
                hidePicker();
            }
        }
    }

    /**
     * Only acts while the eraser is active (tool mode 2). It switches back to the pen and restores
     * the brush size as the saved mode.
     */
    public void resetToolState() {
        if(AppConfig.toolMode == 2) {
            updateMenuIcons(2);
            AppConfig.toolMode = 1;
            AppConfig.eraserSelected = false;
            AppConfig.toolWidth = AppConfig.penWidth;
            updateMenuIcons(1);
        }
    }

    public void hidePicker() {
        // Slides the picker 2000 px down over 500 ms. It stays VISIBLE during the slide and
        // becomes GONE in onAnimationEnd. The close button is disabled for that time and enabled
        // again at the end.
        Animation slideOut = new TranslateAnimation(0.0f, 0.0f, 0.0f, 2000.0f);
        slideOut.setDuration(500);
        popUpPicker.startAnimation(slideOut);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // layer is made visible at the start and again at the end of the slide. showPicker
                // hides it while the picker is up.
                layer.setVisibility(View.VISIBLE);
                popUpPicker.setVisibility(View.GONE);
                closePickerButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                layer.setVisibility(View.VISIBLE);
                closePickerButton.setEnabled(false);
            }
        });
    }

    public void closeDrawers() {
        // Both drawers close with their animation and the flags are cleared at once. The
        // drawer-closed callbacks set up in initColorDrawer and initBrushDrawer then set the
        // layouts to GONE.
        colorDrawerLayout.closeDrawer(colorDrawer);
        brushDrawerLayout.closeDrawer(brushDrawer);
        colorDrawerOpen = false;
        brushDrawerOpen = false;
    }

    /**
     * Replaces the menu contents and chooses the default row. In palette mode (menu mode 0) that is
     * row 2, which is the color_new swatch once the palette list is reversed. In every other mode
     * it is row 0. AppConfig.colorMode must already hold the new mode, because it is read
     * here.
     */
    public final void updateMenu(List<ItemInfo> items) {
        menuAdapter.setNewData(items);
        if(AppConfig.colorMode == 0) {
            // In palette mode the default is row 2, color_new. For patterns, graphics and textures
            // it is row 0, so a new pattern menu starts on patt_20.
            pendingTickPosition = BACKGROUND_TICK_INDEX;
        } else {
            pendingTickPosition = DEFAULT_TICK_INDEX;
        }
        // selectedMenuPosition matches pendingTickPosition, which is what
        // HorizontalAdapter.convert checks before applying the default.
        this.selectedMenuPosition = pendingTickPosition;
        menuAdapter.notifyDataSetChanged();
        if(AppConfig.colorMode == 2 || AppConfig.colorMode == 1) {
            // Pattern and graphic menus apply their row-0 label to the canvas here, without
            // waiting for a rebind. Palette and texture menus rely on selectItem during binding.
            drawView.setPattern(items.get(pendingTickPosition).getLabel());
        }
    }

    /**
     * The rows are listed in reverse and flipped at the end, so row 0 is the picker button
     * (col_picker), row 1 the custom swatch (picked_col_top), row 2 color_new, and white comes
     * last, 34 rows in all.
     */
    public List<ItemInfo> getPaletteItems() {
        ArrayList<ItemInfo> items = new ArrayList<>();
        items.clear();



        // colorRes is the paint colour for a tapped row. imageRes is only the picture drawn in the
        // menu.
        items.add(new ItemInfo(1, R.drawable.c10_white, "Image 2", R.color.color25));
        items.add(new ItemInfo(1, R.drawable.c14_light_black, "Image 2", R.color.color26));
        items.add(new ItemInfo(1, R.drawable.c13_gray, "Image 2", R.color.grey));


        items.add(new ItemInfo(2, R.drawable.c9_grey2, "Image 1", R.color.color24));


        items.add(new ItemInfo(3, R.drawable.c8_brown2, "Image 2", R.color.color23));
        items.add(new ItemInfo(4, R.drawable.c8_brown1, "Image 1", R.color.color22));
        items.add(new ItemInfo(5, R.drawable.c8_brown0, "Image 1", R.color.color220));


        items.add(new ItemInfo(6, R.drawable.c7_pink3, "Image 3", R.color.color21));
        items.add(new ItemInfo(7, R.drawable.c7_pink2, "Image 2", R.color.color20));
        items.add(new ItemInfo(8, R.drawable.c7_pink1, "Image 1", R.color.color19));


        items.add(new ItemInfo(9, R.drawable.c6_purple3, "Image 3", R.color.color18));
        items.add(new ItemInfo(10, R.drawable.c6_purple2, "Image 2", R.color.color17));
        items.add(new ItemInfo(11, R.drawable.c6_purple1, "Image 1", R.color.color16));


        items.add(new ItemInfo(12, R.drawable.c5_blue4, "Image 3", R.color.color15));
        items.add(new ItemInfo(13, R.drawable.c5_blue3, "Image 2", R.color.color14));
        items.add(new ItemInfo(14, R.drawable.c5_blue2, "Image 1", R.color.color13));
        items.add(new ItemInfo(15, R.drawable.c5_blue1, "Image 3", R.color.color12));
        items.add(new ItemInfo(16, R.drawable.c5_blue0, "Image 3", R.color.color120));


        items.add(new ItemInfo(17, R.drawable.c4_green4, "Image 2", R.color.color11));
        items.add(new ItemInfo(18, R.drawable.c4_green3, "Image 1", R.color.color10));
        items.add(new ItemInfo(19, R.drawable.c4_green2, "Image 3", R.color.color9));
        items.add(new ItemInfo(20, R.drawable.c4_green1, "Image 2", R.color.color8));
        items.add(new ItemInfo(1, R.drawable.c12_skin, "Image 2", R.color.skin));
        items.add(new ItemInfo(21, R.drawable.c4_green0, "Image 2", R.color.color80));


        items.add(new ItemInfo(22, R.drawable.c3_yellow2, "Image 1", R.color.color7));
        items.add(new ItemInfo(23, R.drawable.c3_yellow1, "Image 3", R.color.color6));
        items.add(new ItemInfo(24, R.drawable.c3_yellow0, "Image 3", R.color.color60));


        items.add(new ItemInfo(25, R.drawable.c2_orange2, "Image 2", R.color.color5));
        items.add(new ItemInfo(26, R.drawable.c2_orange1, "Image 1", R.color.color4));


        items.add(new ItemInfo(27, R.drawable.c1_red3, "Image 3", R.color.color3));
        items.add(new ItemInfo(28, R.drawable.c1_red2, "Image 2", R.color.color2));
        items.add(new ItemInfo(29, R.drawable.c1_red1, "Image 2", R.color.color_new));

        // After the reverse these two entries are rows 1 and 0. In the tap handler those rows
        // paint with currentColor, not with this colorRes.
        items.add(new ItemInfo(30, R.drawable.picked_col_top, "Image 2", R.color.color2));
        items.add(new ItemInfo(30, R.drawable.col_picker, "Image 2", R.color.color2));


        Collections.reverse(items);
        return items;
    }

    public List<ItemInfo> getPatternItems() {
        // 20 entries, flipped so that row 0 is patt_20. The label is the string passed to
        // drawView.setPattern.
        ArrayList<ItemInfo> patternList = new ArrayList<>();
        patternList.clear();
        patternList.add(new ItemInfo(1, R.drawable.pat_1, "patt_1", R.color.color25));
        patternList.add(new ItemInfo(2, R.drawable.pat_2, "patt_2", R.color.color24));
        patternList.add(new ItemInfo(3, R.drawable.pat_3, "patt_3", R.color.color23));
        patternList.add(new ItemInfo(4, R.drawable.pat_4, "patt_4", R.color.color22));
        patternList.add(new ItemInfo(5, R.drawable.pat_5, "patt_5", R.color.color21));
        patternList.add(new ItemInfo(6, R.drawable.pat_6, "patt_6", R.color.color20));
        patternList.add(new ItemInfo(7, R.drawable.pat_7, "patt_7", R.color.color19));
        patternList.add(new ItemInfo(8, R.drawable.pat_8, "patt_8", R.color.color18));
        patternList.add(new ItemInfo(9, R.drawable.pat_9, "patt_9", R.color.color17));
        patternList.add(new ItemInfo(10, R.drawable.pat_10, "patt_10", R.color.color16));
        patternList.add(new ItemInfo(11, R.drawable.pat_11, "patt_11", R.color.color15));
        patternList.add(new ItemInfo(12, R.drawable.pat_12, "patt_12", R.color.color14));
        patternList.add(new ItemInfo(13, R.drawable.pat_13, "patt_13", R.color.color13));
        patternList.add(new ItemInfo(14, R.drawable.pat_14, "patt_14", R.color.color12));
        patternList.add(new ItemInfo(15, R.drawable.pat_15, "patt_15", R.color.color11));
        patternList.add(new ItemInfo(16, R.drawable.pat_16, "patt_16", R.color.color10));
        patternList.add(new ItemInfo(17, R.drawable.pat_17, "patt_17", R.color.color9));
        patternList.add(new ItemInfo(18, R.drawable.pat_18, "patt_18", R.color.color9));
        patternList.add(new ItemInfo(19, R.drawable.pat_19, "patt_19", R.color.color9));
        patternList.add(new ItemInfo(20, R.drawable.pat_20, "patt_20", R.color.color9));

        Collections.reverse(patternList);
        return patternList;
    }

    public List<ItemInfo> getGraphicItems() {

        // 12 entries, flipped so that row 0 is g_12. Graphic mode runs with patternMode on, so
        // these labels also go to drawView.setPattern.
        ArrayList<ItemInfo> graphicList = new ArrayList<>();
        graphicList.clear();
        graphicList.add(new ItemInfo(1, R.drawable.git_1, "g_1", R.color.color25));
        graphicList.add(new ItemInfo(2, R.drawable.git_2, "g_2", R.color.color24));
        graphicList.add(new ItemInfo(3, R.drawable.git_3, "g_3", R.color.color23));
        graphicList.add(new ItemInfo(4, R.drawable.git_4, "g_4", R.color.color22));
        graphicList.add(new ItemInfo(5, R.drawable.git_5, "g_5", R.color.color21));
        graphicList.add(new ItemInfo(6, R.drawable.git_6, "g_6", R.color.color20));
        graphicList.add(new ItemInfo(7, R.drawable.git_7, "g_7", R.color.color19));
        graphicList.add(new ItemInfo(8, R.drawable.git_8, "g_8", R.color.color18));
        graphicList.add(new ItemInfo(9, R.drawable.git_9, "g_9", R.color.color17));
        graphicList.add(new ItemInfo(10, R.drawable.git_10, "g_10", R.color.color16));
        graphicList.add(new ItemInfo(11, R.drawable.git_11, "g_11", R.color.color15));
        graphicList.add(new ItemInfo(12, R.drawable.git_12, "g_12", R.color.color14));
        Collections.reverse(graphicList);
        return graphicList;
    }

    public List<ItemInfo> getTextureItems() {

        // 21 entries listed in descending order and flipped into ascending order. Row 0 is the
        // white entry with an empty label, followed by txtr1 up to txtr20, whose labels go to
        // drawView.setTexture.
        ArrayList<ItemInfo> items = new ArrayList<>();
        items.clear();
        items.add(new ItemInfo(20, R.drawable.txt20, "txtr20", R.color.color23));
        items.add(new ItemInfo(19, R.drawable.txt19, "txtr19", R.color.color22));
        items.add(new ItemInfo(18, R.drawable.txt18, "txtr18", R.color.color220));
        items.add(new ItemInfo(17, R.drawable.txt17, "txtr17", R.color.color21));
        items.add(new ItemInfo(16, R.drawable.txt16, "txtr16", R.color.color20));
        items.add(new ItemInfo(15, R.drawable.txt15, "txtr15", R.color.color19));
        items.add(new ItemInfo(14, R.drawable.txt14, "txtr14", R.color.color18));
        items.add(new ItemInfo(13, R.drawable.txt13, "txtr13", R.color.color17));
        items.add(new ItemInfo(12, R.drawable.txt12, "txtr12", R.color.color16));
        items.add(new ItemInfo(11, R.drawable.txt11, "txtr11", R.color.color15));
        items.add(new ItemInfo(10, R.drawable.txt10, "txtr10", R.color.color14));
        items.add(new ItemInfo(9, R.drawable.txt9, "txtr9", R.color.color13));
        items.add(new ItemInfo(8, R.drawable.txt8, "txtr8", R.color.color12));
        items.add(new ItemInfo(7, R.drawable.txt7, "txtr7", R.color.color120));
        items.add(new ItemInfo(6, R.drawable.txt6, "txtr6", R.color.color11));
        items.add(new ItemInfo(5, R.drawable.txt5, "txtr5", R.color.color10));
        items.add(new ItemInfo(4, R.drawable.txt4, "txtr4", R.color.color9));
        items.add(new ItemInfo(3, R.drawable.txt3, "txtr3", R.color.color8));
        items.add(new ItemInfo(2, R.drawable.txt2, "txtr2", R.color.skin));
        items.add(new ItemInfo(1, R.drawable.txt1, "txtr1", R.color.color80));
        items.add(new ItemInfo(0, R.drawable.c10_white, "", R.color.color25));
        Collections.reverse(items);
        return items;
    }

    public static DrawingActivity getInstance() {
        return instance;
    }

    public List<ItemInfo> getMenuItems(int mode) {
        // Mode 0 is the palette, 1 patterns, 2 graphics and 3 textures. Any other value also gives
        // the palette.
        if(mode == 0) {
            return getPaletteItems();
        }
        if(mode == 1) {
            return getPatternItems();
        }
        if(mode == 2) {
            return getGraphicItems();
        }
        if(mode == 3) {
            return getTextureItems();
        }
        return getPaletteItems();
    }

    public void hideSystemBars(Dialog dialog) {
        // A null dialog, or one without a window, is left untouched.
        if(dialog != null) {
            Window window = dialog.getWindow();
            if(window == null) {
                return;
            }
            // From API 30 on, the dialog draws behind the bars, and both status and navigation
            // bars are hidden but can be swiped back for a moment.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false);
                if(window.getInsetsController() != null) {
                    window.getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                // Before API 30 only the navigation bar is hidden, in sticky immersive mode.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    public void hideColorDrawer(DrawerLayout drawerLayout) {
        // A hidden layout is GONE and also not focusable, clickable or enabled. The show methods
        // put all four back.
        drawerLayout.setVisibility(DrawerLayout.GONE);
        drawerLayout.setFocusable(false);
        drawerLayout.setClickable(false);
        drawerLayout.setEnabled(false);
    }

    public void showColorDrawer(DrawerLayout drawerLayout) {
        drawerLayout.setVisibility(DrawerLayout.VISIBLE);
        drawerLayout.setFocusable(true);
        drawerLayout.setClickable(true);
        drawerLayout.setEnabled(true);
    }

    public void showBrushDrawer(DrawerLayout drawerLayout) {
        // Same steps as showColorDrawer, kept separate for the brush layout.
        drawerLayout.setVisibility(DrawerLayout.VISIBLE);
        drawerLayout.setFocusable(true);
        drawerLayout.setClickable(true);
        drawerLayout.setEnabled(true);
    }

    public void hideBrushDrawer(DrawerLayout drawerLayout) {
        drawerLayout.setVisibility(DrawerLayout.GONE);
        drawerLayout.setFocusable(false);
        drawerLayout.setClickable(false);
        drawerLayout.setEnabled(false);
    }

    /**
     * The dialog is sized from the screen width: the width is the screen width minus 1/9, and the
     * height is that width plus 1/8. With a 1080 px screen, 1080 - 120 = 960 wide and 960 + 120 =
     * 1080 high.
     */
    public void showClearDialog(int arg) {
        final Dialog dialog;
        int screenWidth = ScreenUtils.getScreenWidth();
        int dialogWidth = screenWidth - (screenWidth / 9);
        int dialogHeight = dialogWidth + (dialogWidth / 8);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = dialogHeight;
        params.width = dialogWidth;
        params.gravity = Gravity.CENTER;

        try {
            dialog = new Dialog(this, R.style.AlertDialogCustom);
            // The window stays non-focusable while it is shown and is made focusable right after
            // show, so the immersive settings above are in place before it takes focus.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setContentView(R.layout.port_delete_dialog);
            ImmersionBar.with(this, dialog).init();
            // The dialog cannot be cancelled, so only yes or no closes it.
            dialog.setCancelable(false);
            hideSystemBars(dialog);
            ConstraintLayout layout = dialog.findViewById(R.id.bg_dialog);
            layout.setLayoutParams(params);
            ImageView dialogImage = dialog.findViewById(R.id.picture);
            ImageView yesButton = dialog.findViewById(R.id.yes);
            ImageView noButton = dialog.findViewById(R.id.no);
            TextView msgView = dialog.findViewById(R.id.msg);
            dialogImage.setImageResource(R.drawable.img_delete);
            msgView.setText(getString(R.string.clear));
            msgView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/english.ttf"));
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClick(v);
                    Sound.play(Sound.SoundType.CLICK);
                    // Both buttons release the ImmersionBar setup before dismissing. Only yes
                    // clears the canvas, after the dialog is gone.
                    ImmersionBar.destroy(DrawingActivity.this, dialog);
                    dialog.dismiss();
                    drawView.clearCanvas();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClick(v);
                    Sound.play(Sound.SoundType.CLICK);
                    ImmersionBar.destroy(DrawingActivity.this, dialog);
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void showSaveDialog() {
        final Dialog dialog;
        int screenWidth = ScreenUtils.getScreenWidth();
        int dialogWidth = screenWidth - (screenWidth / 9);
        int dialogHeight = dialogWidth + (dialogWidth / 8);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = dialogHeight;
        params.width = dialogWidth;
        params.gravity = Gravity.CENTER;

        try {
            dialog = new Dialog(this, R.style.AlertDialogCustom);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setContentView(R.layout.port_delete_dialog);
            ImmersionBar.with(this, dialog).init();
            // Unlike showClearDialog, the system bars are hidden through CommonUtils and the
            // dialog stays cancelable.
            CommonUtils.hideDialogSystemBars(dialog);
            ConstraintLayout layout = dialog.findViewById(R.id.bg_dialog);
            layout.setLayoutParams(params);
            ImageView dialogImage = dialog.findViewById(R.id.picture);
            ImageView yesButton = dialog.findViewById(R.id.yes);
            ImageView noButton = dialog.findViewById(R.id.no);
            ImageView crossButton = dialog.findViewById(R.id.cross);
            // The cross button is shown only in this dialog. It closes the question and nothing
            // else.
            crossButton.setVisibility(View.VISIBLE);
            TextView msgView = dialog.findViewById(R.id.msg);
            dialogImage.setImageResource(R.drawable.img_save);
            msgView.setText(getString(R.string.store_picture_title));
            msgView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/english.ttf"));
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClick(v);
                    Sound.play(Sound.SoundType.CLICK);
                    ImmersionBar.destroy(DrawingActivity.this, dialog);
                    dialog.dismiss();
                    // saveAndExit asks for the permission again and opens the exit dialog only
                    // after a save without an exception.
                    saveAndExit();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClick(v);
                    Sound.play(Sound.SoundType.CLICK);
                    ImmersionBar.destroy(DrawingActivity.this, dialog);
                    dialog.dismiss();
                    // No discards nothing on its own. It opens the exit dialog, and finishing
                    // there leaves without saving.
                    onBackPressed();
                }
            });
            crossButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClick(v);
                    Sound.play(Sound.SoundType.CLICK);
                    // The cross only dismisses. Unlike yes and no, it does not call
                    // ImmersionBar.destroy.
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void debounceClicks() {
        // Each call posts its own 700 ms re-enable. The callers start it only while clickEnabled
        // is true, so at most one is pending from them.
        clickEnabled = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                clickEnabled = true;
            }
        }, 700);
    }


    public void initColorDrawer() {
        colorDrawerLayout = findViewById(R.id.dr_layout_color);
        colorDrawer = findViewById(R.id.drawer_color);
        // Any touch that reaches a drawer layout closes both drawers, clears both flags and is
        // consumed.
        colorDrawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                brushDrawerLayout.closeDrawer(brushDrawer);
                colorDrawerLayout.closeDrawer(colorDrawer);
                brushDrawerOpen = false;
                colorDrawerOpen = false;
                return true;
            }
        });
        View colorSize1 = findViewById(R.id.ivColorSize1);
        View colorSize2 = findViewById(R.id.ivColorSize2);
        View colorSize3 = findViewById(R.id.ivColorSize3);
        View colorSize4 = findViewById(R.id.ivColorSize4);
        colorDrawerLayout.closeDrawer(colorDrawer);
        colorDrawerOpen = false;
        // Palette swatch: mode 0 with patternMode off, so rows set a paint colour.
        colorSize1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.isDrawingMode = true;
                textureMode = false;
                selectColorSwatch(colorDrawerLayout, colorDrawer, COLOR_MODE_1, false);
                AppConfig.colorMode = COLOR_MODE_1;
            }
        });
        // Pattern swatch: mode 1 with patternMode on, so rows go to drawView.setPattern.
        colorSize2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.isDrawingMode = true;
                textureMode = false;
                selectColorSwatch(colorDrawerLayout, colorDrawer, COLOR_MODE_2, true);
                AppConfig.colorMode = COLOR_MODE_2;
            }
        });
        // Graphic swatch: mode 2, also with patternMode on, so its labels go to setPattern too.
        colorSize3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.isDrawingMode = true;
                textureMode = false;
                selectColorSwatch(colorDrawerLayout, colorDrawer, COLOR_MODE_3, true);
                AppConfig.colorMode = COLOR_MODE_3;
            }
        });
        colorSize4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                // Texture swatch: textureMode and refreshPending are set at once, so when the menu
                // rebinds, selectItem leaves row 0's texture unapplied. A texture changes only
                // when a row is tapped.
                textureMode = true;
                AppConfig.colorMode = COLOR_MODE_4;
                refreshPending = true;
                // The menu switch comes 100 ms later, through a Handler on the current thread's
                // looper. patternMode stays off because isPattern is false.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectColorSwatch(colorDrawerLayout, colorDrawer, COLOR_MODE_4, false);
                    }
                }, 100);
            }
        });
        // The toggle is used only as a drawer listener, with a Toolbar that is not attached to the
        // screen. Closing plays a sound and hides the layout, opening plays a sound and shows it.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, colorDrawerLayout, new Toolbar(this), R.string.app_name, R.string.black_bat) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                Sound.play(Sound.SoundType.DRAWER_CLOSE);
                hideColorDrawer(colorDrawerLayout);
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                Sound.play(Sound.SoundType.DRAWER);
                showColorDrawer(colorDrawerLayout);
            }
        };
        colorDrawerLayout.addDrawerListener(drawerToggle);

    }

    public void initBrushDrawer() {
        brushDrawerLayout = findViewById(R.id.dr_layout_brush);
        brushDrawer = findViewById(R.id.drawer_brush);
        brushDrawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                colorDrawerLayout.closeDrawer(colorDrawer);
                brushDrawerLayout.closeDrawer(brushDrawer);
                colorDrawerOpen = false;
                brushDrawerOpen = false;
                return true;
            }
        });
        View brushSize1 = findViewById(R.id.ivBrushSize1);
        View brushSize2 = findViewById(R.id.ivBrushSize2);
        View brushSize3 = findViewById(R.id.ivBrushSize3);
        brushDrawerLayout.closeDrawer(brushDrawer);
        brushDrawerOpen = false;
        // The three sizes write 20, 40 or 60 into AppConfig.penWidth. toolWidth picks the new size
        // up the next time selectPenMode or resetToolState runs.
        brushSize1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBrushSize(brushDrawerLayout, brushDrawer, 20);
            }
        });
        brushSize2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBrushSize(brushDrawerLayout, brushDrawer, 40);
            }
        });
        brushSize3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBrushSize(brushDrawerLayout, brushDrawer, 60);
            }

        });

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, brushDrawerLayout, new Toolbar(this), R.string.app_name, R.string.black_bat) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                Sound.play(Sound.SoundType.DRAWER_CLOSE);
                hideBrushDrawer(brushDrawerLayout);
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                Sound.play(Sound.SoundType.DRAWER);
                showBrushDrawer(brushDrawerLayout);
            }
        };
        brushDrawerLayout.addDrawerListener(drawerToggle);
    }

    public void resetToNewColor() {
        // The default colour is color_new, which is palette row 2. The menu frame and the top bar
        // take the same background.
        AppConfig.paintColor = ContextCompat.getColor(this, R.color.color_new);
        menuFrame.setBackgroundColor(AppConfig.paintColor);
        leftTopScroll.setBackgroundColor(AppConfig.paintColor);
        selectPenMode();
        // Row 2 is marked directly, without updateMenu, so pendingTickPosition stays -1 and no
        // default is applied again on the next bind.
        selectedMenuPosition = 2;
        menuAdapter.notifyDataSetChanged();
    }

    public void selectBrushSize(DrawerLayout drawerLayout, View view, int newBrushSize) {
        // Choosing a size also selects the pen (tool mode 1) and turns the eraser flag off.
        AppConfig.toolMode = 1;
        drawerLayout.closeDrawer(view);
        Sound.play(Sound.SoundType.SELECT);
        brushDrawerOpen = false;
        AppConfig.penWidth = newBrushSize;
        AppConfig.eraserSelected = false;

    }

    public void initColorPicker() {
        // The picker starts on the colour of the current slot and is placed inside
        // colorPickerContainer below.
        colorPicker = new ColorPickerView(this);
        colorPicker.setInitialColor(colorPalette[selectedColorIndex]);
        colorPicker.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int color, boolean fromUser, final boolean isFinish) {
                try {
                    // Each change writes the colour into currentColor and into the current palette
                    // slot, and tints that slot's history view. colorChanged tells close_picker to
                    // rebind the menu.
                    currentColor = color;
                    colorPalette[selectedColorIndex] = color;
                    ((ImageView) historyColorLayout.getChildAt(selectedColorIndex)).setColorFilter(colorPalette[selectedColorIndex]);
                    colorChanged = true;
                    menuAdapter.notifyDataSetChanged();
                    // The paint colour follows the picker only in palette mode and only while row
                    // 1, the custom swatch, is selected. The bar backgrounds are updated either
                    // way.
                    if(AppConfig.colorMode == 0) {
                        if(selectedMenuPosition == 1) {
                            AppConfig.paintColor = currentColor;
                        }
                    }
                    menuFrame.setBackgroundColor(AppConfig.paintColor);
                    leftTopScroll.setBackgroundColor(AppConfig.paintColor);
                } catch(IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        colorPickerContainer.removeAllViews();
        colorPickerContainer.addView(colorPicker);
        // Each history swatch gets a listener bound to its index. Every child index must be below
        // colorPalette.length (5), because the click reads colorPalette[index].
        for(int i = 0; i < historyColorLayout.getChildCount(); i++) {
            final int index = i;
            historyColorLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClick(v);
                    Sound.play(Sound.SoundType.CLICK);
                    selectedColorIndex = index;
                    // Clicking a slot selects it in the picker, makes its colour current and
                    // paints with it at once.
                    colorPicker.setInitialColor(colorPalette[selectedColorIndex]);
                    currentColor = colorPalette[index];
                    AppConfig.paintColor = currentColor;
                    menuAdapter.notifyDataSetChanged();
                    drawView.setPathColor(AppConfig.paintColor);
                    menuFrame.setBackgroundColor(AppConfig.paintColor);
                    leftTopScroll.setBackgroundColor(AppConfig.paintColor);
                    // The chosen slot is drawn at 90% size and the others at full size. This needs
                    // at least five children in historyColorLayout.
                    for(int j = 0; j < colorPalette.length; j++) {
                        if(j == selectedColorIndex) {
                            historyColorLayout.getChildAt(j).setScaleX(0.90f);
                            historyColorLayout.getChildAt(j).setScaleY(0.90f);
                        } else {
                            historyColorLayout.getChildAt(j).setScaleX(1f);
                            historyColorLayout.getChildAt(j).setScaleY(1f);
                        }
                    }
                }
            });
        }
    }

    public void showPicker() {
        if(selectedColorIndex < 0 || selectedColorIndex >= 5) {
            selectedColorIndex = 0;
        }

        // Marks the current slot the same way the history click handler does, before the picker
        // slides in.
        for(int i = 0; i < colorPalette.length; i++) {
            if(i == selectedColorIndex) {
                historyColorLayout.getChildAt(i).setScaleX(0.90f);
                historyColorLayout.getChildAt(i).setScaleY(0.90f);
            } else {
                historyColorLayout.getChildAt(i).setScaleX(1f);
                historyColorLayout.getChildAt(i).setScaleY(1f);
            }
        }

        // Slides the picker up from 2000 px below over 500 ms. It is made VISIBLE first so the
        // animation can be seen.
        Animation slideIn = new TranslateAnimation(0f,
                0f, 2000, 0f);
        slideIn.setDuration(500);

        popUpPicker.setVisibility(View.VISIBLE);
        popUpPicker.startAnimation(slideIn);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                // layer is hidden while the picker is up, and the close button is enabled only
                // after the slide ends.
                layer.setVisibility(View.GONE);
                popUpPicker.setVisibility(View.VISIBLE);
                closePickerButton.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                closePickerButton.setEnabled(true);
            }
        });
    }

    public void onStickerClicked(String imagePath) {
        // The sticker is added from its file path and the panel closes. isDrawingMode stays false.
        drawView.addSticker(imagePath);
        stickerLayout.setVisibility(LinearLayout.GONE);
    }

    /**
     * Menu modes stored in AppConfig.colorMode. They must stay in step with the branches of
     * getMenuItems.
     */
    private static final int COLOR_MODE_1 = 0;
    private static final int COLOR_MODE_2 = 1;
    private static final int COLOR_MODE_3 = 2;
    private static final int COLOR_MODE_4 = 3;
    /**
     * Palette row 2 is color_new. Every other menu defaults to row 0.
     */
    private static final int BACKGROUND_TICK_INDEX = 2;
    private static final int DEFAULT_TICK_INDEX = 0;

    /**
     * Exactly one of the six toolbar buttons shows its _sel image for modes 1 and 3 to 8. Modes 2
     * and 7 highlight none, and any other value leaves the icons unchanged.
     */
    public final void updateMenuIcons(int mode) {
        switch(mode) {
            case 1: // PEN mode
                penButton.setImageResource(R.drawable.p_menu1pencil_sel);
                eraserButton.setImageResource(R.drawable.p_menu4eraser);
                saveButton.setImageResource(R.drawable.p_menu5save);
                newPageButton.setImageResource(R.drawable.p_menu7close);
                bucketButton.setImageResource(R.drawable.p_menu3bucket);
                shareButton.setImageResource(R.drawable.p_menu8share);
                break;
            case 2: // no tool highlighted
                penButton.setImageResource(R.drawable.p_menu1pencil);
                eraserButton.setImageResource(R.drawable.p_menu4eraser);
                saveButton.setImageResource(R.drawable.p_menu5save);
                newPageButton.setImageResource(R.drawable.p_menu7close);
                bucketButton.setImageResource(R.drawable.p_menu3bucket);
                shareButton.setImageResource(R.drawable.p_menu8share);
                break;
            case 3: // ERASER mode
                penButton.setImageResource(R.drawable.p_menu1pencil);
                eraserButton.setImageResource(R.drawable.p_menu4eraser_sel);
                saveButton.setImageResource(R.drawable.p_menu5save);
                newPageButton.setImageResource(R.drawable.p_menu7close);
                bucketButton.setImageResource(R.drawable.p_menu3bucket);
                shareButton.setImageResource(R.drawable.p_menu8share);
                break;
            case 4: // SAVE mode
                penButton.setImageResource(R.drawable.p_menu1pencil);
                eraserButton.setImageResource(R.drawable.p_menu4eraser);
                saveButton.setImageResource(R.drawable.p_menu5save_sel);
                newPageButton.setImageResource(R.drawable.p_menu7close);
                bucketButton.setImageResource(R.drawable.p_menu3bucket);
                shareButton.setImageResource(R.drawable.p_menu8share);
                break;
            case 5: // NEW PAGE mode
                penButton.setImageResource(R.drawable.p_menu1pencil);
                eraserButton.setImageResource(R.drawable.p_menu4eraser);
                saveButton.setImageResource(R.drawable.p_menu5save);
                newPageButton.setImageResource(R.drawable.p_menu7close_sel);
                bucketButton.setImageResource(R.drawable.p_menu3bucket);
                shareButton.setImageResource(R.drawable.p_menu8share);
                break;
            case 6: // PAINT mode
                penButton.setImageResource(R.drawable.p_menu1pencil);
                eraserButton.setImageResource(R.drawable.p_menu4eraser);
                saveButton.setImageResource(R.drawable.p_menu5save);
                newPageButton.setImageResource(R.drawable.p_menu7close);
                bucketButton.setImageResource(R.drawable.p_menu3bucket_sel);
                shareButton.setImageResource(R.drawable.p_menu8share);
                break;
            case 7: // no tool highlighted
                penButton.setImageResource(R.drawable.p_menu1pencil);
                eraserButton.setImageResource(R.drawable.p_menu4eraser);
                saveButton.setImageResource(R.drawable.p_menu5save);
                newPageButton.setImageResource(R.drawable.p_menu7close);
                bucketButton.setImageResource(R.drawable.p_menu3bucket);
                shareButton.setImageResource(R.drawable.p_menu8share);
                break;
            case 8: // SHARE mode
                penButton.setImageResource(R.drawable.p_menu1pencil);
                eraserButton.setImageResource(R.drawable.p_menu4eraser);
                saveButton.setImageResource(R.drawable.p_menu5save);
                newPageButton.setImageResource(R.drawable.p_menu7close);
                bucketButton.setImageResource(R.drawable.p_menu3bucket);
                shareButton.setImageResource(R.drawable.p_menu8share_sel);
                break;
        }
    }

    /**
     * patternMode is first cleared and then set from isPattern, so it ends up equal to isPattern.
     * The menu mode is set before updateMenu, because updateMenu chooses its default row from it.
     */
    public void selectColorSwatch(DrawerLayout drawerLayout, View view, int newColorType, boolean isPattern) {
        patternMode = false;
        drawerLayout.closeDrawer(view);

        AppConfig.colorMode = newColorType;
        colorDrawerOpen = false;
        patternMode = isPattern;
        updateMenu(getMenuItems(newColorType));

    }

    public void selectPenMode() {
        // Switches to the pen (tool mode 1, icon 1) and copies penWidth into toolWidth, so a size
        // picked in the brush drawer takes effect here.
        updateMenuIcons(1);
        AppConfig.toolMode = 1;
        AppConfig.eraserSelected = false;
        AppConfig.toolWidth = AppConfig.penWidth;

    }

    public void applyZoom(Float scaleX, Float scaleY, PointF pivot) {
        // The pivot is set before the scale, so the scale is applied around the given point. The
        // boxed Float arguments are unboxed, so null throws.
        zoomFrame.setPivotX(pivot.x);
        zoomFrame.setPivotY(pivot.y);
        zoomFrame.setScaleX(scaleX);
        zoomFrame.setScaleY(scaleY);
    }

    /**
     * Binds menu rows and carries the automatic selection. selectItem runs on every bind but acts
     * only for the pending default row.
     */
    public class HorizontalAdapter extends BaseQuickAdapter<ItemInfo, BaseViewHolder> {


        public HorizontalAdapter(List<ItemInfo> paintPatternListModels) {
            super(R.layout.port_vertical_menu, paintPatternListModels);
        }

        @Override
        public void convert(BaseViewHolder helper, ItemInfo item) {
            // The click is registered on the row's image view, so taps arrive in onItemChildClick
            // rather than as item clicks.
            helper.addOnClickListener(R.id.imageview);
            helper.setImageResource(R.id.imageview, item.imageRes);

            // Only in palette mode (neither texture nor pattern) does row 1 get the picked_col_top
            // image and a background tinted with currentColor. Other rows keep their own image.
            if(!textureMode && patternMode == false) {
                if(helper.getLayoutPosition() == 1) {
                    helper.setImageResource(R.id.imageview, R.drawable.picked_col_top);
                    helper.setImageResource(R.id.color, R.drawable.picked_col_bg);
                    ((ImageView) helper.getView(R.id.color)).setColorFilter(currentColor);
                }
            }

            // selectItem acts only while pendingTickPosition is set and matches the argument, so a
            // default row is applied once per updateMenu, on the first bind, before the pending
            // value is cleared below.
            selectItem(selectedMenuPosition);


            // While a default is pending, the first row bound with the values matching shows the
            // tick and clears it. After updateMenu in pattern mode, row 0 binds first, 0 equals 0,
            // so row 0 gets the tick.
            if(pendingTickPosition != -1) {
                if(selectedMenuPosition == pendingTickPosition) {
                    helper.setVisible(R.id.imageviewTick, true);
                    pendingTickPosition = -1;
                } else {
                    helper.setVisible(R.id.imageviewTick, false);
                }
            } else {
                // With nothing pending, the tick simply follows selectedMenuPosition.
                if(selectedMenuPosition == helper.getLayoutPosition()) {
                    helper.setVisible(R.id.imageviewTick, true);
                } else {
                    helper.setVisible(R.id.imageviewTick, false);
                }
            }

            // Palette row 0 is the picker button and never shows a tick. In the palette case the
            // pending tick that landed on row 0 is hidden again here, and row 2 shows it through
            // the branch above.
            if(AppConfig.colorMode == 0 && helper.getLayoutPosition() == DEFAULT_TICK_INDEX) {
                helper.setVisible(R.id.imageviewTick, false);
            }
        }

        public final void selectItem(int position) {
            // A matching position with refreshPending off first ends eraser mode, through
            // resetToolState or, if the eraser flag is still set, selectPenMode.
            if(position == pendingTickPosition && refreshPending == false) {
                resetToolState();
                if(AppConfig.eraserSelected) {
                    selectPenMode();
                }

                // Textures are set by label and only the top bar takes the paint colour. Pattern
                // and graphic rows go to setPattern by label.
                if(textureMode) {
                    drawView.setTexture(getData().get(position).getLabel());
                    leftTopScroll.setBackgroundColor(AppConfig.paintColor);
                } else if(patternMode == false) {
                    // In palette mode row 1 paints with currentColor and other rows with their
                    // colorRes, which is then pushed to the canvas and both backgrounds.
                    if(position == 1) {
                        AppConfig.paintColor = currentColor;
                    } else {
                        AppConfig.paintColor = ContextCompat.getColor(DrawingActivity.this, getData().get(position).colorRes);
                    }
                    drawView.setPathColor(AppConfig.paintColor);
                    menuFrame.setBackgroundColor(AppConfig.paintColor);
                    leftTopScroll.setBackgroundColor(AppConfig.paintColor);
                } else {
                    drawView.setPattern(getData().get(position).getLabel());
                }
            }
        }
    }

    public void initHorizontalMenu(List<ItemInfo> items) {
        menuAdapter = new HorizontalAdapter(items);
        menuAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap always clears refreshPending and ends eraser mode before anything else, so
                // a tapped texture or colour applies at once.
                refreshPending = false;
                Sound.play(Sound.SoundType.CLICK);
                resetToolState();
                // The tapped row is marked and the menu redrawn. pendingTickPosition is usually -1
                // by now, so the tick follows this row.
                selectedMenuPosition = position;


                menuAdapter.notifyDataSetChanged();
                if(textureMode) {
                    drawView.setTexture((((ItemInfo) adapter.getData().get(position)).getLabel()));
                    leftTopScroll.setBackgroundColor(AppConfig.paintColor);
                } else {
                    drawView.isDrawingMode = true;

                    if(patternMode) {
                        drawView.setPattern((((ItemInfo) adapter.getData().get(position)).getLabel()));
                    } else {
                        // Palette row 0 does not paint by itself: it selects the custom swatch
                        // (row 1), paints with currentColor, and toggles the picker if no debounce
                        // is running, closing the drawers before showing it.
                        if(position == 0) {
                            selectedMenuPosition = 1;
                            AppConfig.paintColor = currentColor;
                            if(clickEnabled) {
                                menuAdapter.notifyDataSetChanged();
                                debounceClicks();
                                if(popUpPicker.getVisibility() == View.VISIBLE) {
                                    hidePicker();
                                } else {
                                    closeDrawers();
                                    showPicker();
                                }
                            }
                        } else if(position == 1) {
                            // Row 1 paints with the custom colour. Any other palette row paints
                            // with its colorRes. Both go through updateToolState, which hides an
                            // open picker.
                            AppConfig.paintColor = currentColor;
                            updateToolState();
                        } else {
                            AppConfig.paintColor = ContextCompat.getColor(DrawingActivity.this, (((ItemInfo) adapter.getData().get(position)).colorRes));
                            updateToolState();
                        }
                        // For every palette row the new paint colour goes to the canvas, the menu
                        // frame and the top bar.
                        drawView.setPathColor(AppConfig.paintColor);
                        menuFrame.setBackgroundColor(AppConfig.paintColor);
                        leftTopScroll.setBackgroundColor(AppConfig.paintColor);
                    }
                }
            }
        });
        // Only the decoration at index 0 is removed before one is added, so calling this again
        // does not stack offsets.
        if(menuRecycler.getItemDecorationCount() > 0) {
            menuRecycler.removeItemDecorationAt(0);
        }
        menuRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                int spanCount = getSpanCount(parent);
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
                // In this horizontal two-row grid, span index 0 is the top row and 1 the bottom
                // row. Position 5 has span index 1, so it gets 1 dp above and 5 dp below.
                int spanIndex = spanSizeLookup.getSpanIndex(position, spanCount);
                if(spanIndex == 0) {
                    outRect.left = SizeUtils.dp2px(2.0f);
                    outRect.top = SizeUtils.dp2px(5);
                    outRect.right = SizeUtils.dp2px(2.0f);
                    outRect.bottom = SizeUtils.dp2px(1);
                } else {
                    outRect.left = SizeUtils.dp2px(2.0f);
                    outRect.top = SizeUtils.dp2px(1);
                    outRect.right = SizeUtils.dp2px(2.0f);
                    outRect.bottom = SizeUtils.dp2px(5);
                }
            }

            public final int getSpanCount(RecyclerView parent) {
                int spanCount = -1;
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if(layoutManager instanceof GridLayoutManager) {
                    spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                }
                return spanCount;
            }
        });
        // Two rows that scroll sideways. Positions fill columns top to bottom, so palette rows 0
        // and 1 share the first column and row 2 starts the second.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false);

        menuRecycler.setLayoutManager(layoutManager);
        menuRecycler.setHasFixedSize(true);
        menuRecycler.setAdapter(menuAdapter);

    }

    /**
     * Binds each sticker as a square cell that shows the same image twice: a white-tinted copy in
     * bg_icon and the plain image in icon.
     */
    public class StickerRVAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {
        public StickerRVAdapter(List<ImageItem> items) {
            super(R.layout.port_sticker_list_item, items);
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, ImageItem item) {
            // The cell side is the dialog width divided by 3.2. On a 1080 px screen, 1080 - 120 =
            // 960 and 960 / 3.2 = 300, so each cell is 300 x 300.
            final int screenWidth = ScreenUtils.getScreenWidth();
            final int dialogWidth = screenWidth - (screenWidth / 9);
            final float screenBasedSize = dialogWidth / 3.2f;
            ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.height = Math.round(screenBasedSize);
            layoutParams.width = Math.round(screenBasedSize);
            baseViewHolder.itemView.setLayoutParams(layoutParams);
            Glide.with(this.mContext).load(item.getPic()).into((ImageView) baseViewHolder.getView(R.id.bg_icon));
            ((ImageView) baseViewHolder.getView(R.id.bg_icon)).setColorFilter(this.mContext.getResources().getColor(R.color.white));
            Glide.with(this.mContext).load(item.getPic()).into(((ImageView) baseViewHolder.getView(R.id.icon)));
        }
    }
}
