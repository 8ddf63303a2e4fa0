/*
 * Runs a colouring screen: onCreate resets the AppState drawing fields, binds views, builds the
 * colour picker and the item strip, adds a DoodleView to the scene and opens the ImagePicker
 * chooser, whose photo onActivityResult paints onto the canvas. An onClick dispatcher handles
 * toolbar taps by view id, and several actions share a one-second cooldown held in clickAllowed.
 * Tool state is split between static AppState fields and isSpecialPen and textureMode, which
 * HorizontalAdapter reads. showItems marks the strip's last item through selectedItemPosition and
 * pendingItemIndex, and the next bind applies it. Stickers float as StickerView children of the
 * scene until committed into the canvas.
 */
package app.imageeditor;

import colorpicker.widget.ColorPickerView;

import app.helper.AdHelper;
import app.image.MainActivity;
import app.image.StickerAdapter;
import app.image.VerticalSeekBar;
import app.image.MusicPlayer;
import app.image.PrefsStore;
import app.image.ShareArtActivity;
import coloring.common.AppState;


import coloringbook.res.R;

import drawing.view.DoodleView;

import sticker.widget.StickerView;

import stickers.actions.StickerActions;

import picker.ColorChangeListener;

import com.blankj.utilcode.util.ScreenUtils;
import app.image.ImageSaver2;
import app.image.ItemInfo;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.tools.PermissionHelper;
import com.common.tools.ExitHelper;
import com.common.tools.ImagePool;
import com.union.utils.AdPosType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adsdk.mediation.ExitListener;

/**
 * Colouring editor that draws on a DoodleView over a picked photo. It offers a strip of colour,
 * glitter or pattern items, stickers, a five-slot custom colour history, 2× zoom, and save and
 * finish actions. Drawing state shared with other screens lives in static AppState fields.
 */
public class ImageEditorActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The canvas the user paints on. onCreate creates it in code rather than from the layout and
     * adds it to sceneLayout at match-parent size; onDestroy recycles its canvasBitmap and
     * outlineBitmap.
     */
    public DoodleView drawingView;

    public static ImageView previewImage;
    public PrefsStore preferences;
    /**
     * The colour last taken from the picker or from a history slot. Opening the picker through the
     * colour button copies it into AppState.brushColor.
     */
    public int selectedColor;
    /**
     * Drawable ids shown in the sticker grid, filled by initStickers; a tapped grid position is
     * used directly as an index into this list.
     */
    public ArrayList<Integer> stickerIds = new ArrayList<>();
    /**
     * Replaced by showItems each time a pen button changes the strip's contents;
     * setupHorizontalList creates the first one so that resetColor has an adapter to refresh
     * before showItems runs.
     */
    public HorizontalAdapter horizontalAdapter;
    public RecyclerView stickerRecyclerView, horizontalRecyclerView;
    public RelativeLayout sceneLayout, adViewTopLayout;
    public LinearLayout stickerPanel, colorPickerContainer, colorHistory;
    public View layerOverlay;
    public ConstraintLayout popUpPicker, brushSizeLayout;
    public ColorPickerView colorPicker;
    public ImageView colorPickerButton, closePickerButton, tickButton, stickersButton,brushLargeButton,brushMediumButton,brushSmallButton,zoomButton,undoButton,eraserButton,penButton,penGlitterButton,penPatternButton;
    public SeekBar horizontalSeekBar;
    public VerticalSeekBar verticalSeekBar;
    public RelativeLayout seekBarLayout;
    public FrameLayout zoomFrame;
    /**
     * When true, strip taps and pending binds hand the item label to setTexture instead of setting
     * a pattern or a colour. onCreate and each of the three pen buttons set it back to false.
     */
    public boolean textureMode;
    public boolean colorModified;
    public StickerView stickerView = null;
    /**
     * Five custom colours, one per child of colorHistory; colorIndex picks the slot that picker
     * changes are written into. Every slot starts as R.color.color25.
     */
    public int[] colorValues;
    /**
     * Label of the pattern last given to drawingView.setPattern, held statically so it can be read
     * without an activity reference.
     */
    public static String currentPatternName;
    /**
     * Chooses how a strip item is applied: true passes the item label to setPattern, false turns
     * its colorRes into AppState.brushColor. The glitter and pattern buttons set it; the plain pen
     * button, picker changes and history slot taps clear it.
     */
    public static boolean isSpecialPen;
    public MusicPlayer backgroundMusic;
    public AdHelper soundPlayer;
    /**
     * Set by each picker change and read by the close button, which refreshes the strip only when
     * a change happened and then resets it.
     */
    public boolean colorPickerChanged = false;
    /**
     * State of the zoom button: false means scale 1, true means scale 2 with the pivot seek bars
     * visible.
     */
    public boolean isZoomed = false;
    /**
     * Zoom pivot in pixels of zoomFrame, written by the two seek bars; each bar reapplies the
     * other axis's last value so moving one axis keeps the other where it was.
     */
    public static float zoomPivotX;
    public static float zoomPivotY;
    /**
     * Strip position waiting to be applied, or -1 when nothing waits. showItems sets it to the
     * last position, selectItem acts only when asked for this position, and updateItemBias clears
     * it when that row binds.
     */
    public int pendingItemIndex = -1;
    /**
     * Current history slot, 0 to 4; showColorPicker puts any value outside that range back to 0.
     */
    public int colorIndex = 0;
    /**
     * Cooldown flag: false for one second after startClickCooldown, during which the gated actions
     * and hidePanels do nothing.
     */
    public boolean clickAllowed = true;
    /**
     * Strip position drawn raised, or -1 for none. Opening the colour picker or changing its
     * colour sets -1, so no strip item looks chosen while a custom colour is in use.
     */
    public int selectedItemPosition = -1;
    /**
     * Set in onCreate to the newest instance, so it is null until the first onCreate.
     */
    public static ImageEditorActivity instance;

    public final int galleryRequestCode = 1001;
    public final int cameraRequestCode = 111;

    /**
     * Resets the static drawing state before any view exists: plain pen type, no tool chosen yet
     * (toolMode -1 until resetColor picks the default pen) and the current screen size.
     */
    public final void initDrawingState() {
        isSpecialPen = false;
        AppState.penType = 0;
        AppState.screenWidth = ScreenUtils.getScreenWidth();
        AppState.screenHeight = ScreenUtils.getScreenHeight();
        // The cast makes the division floating point: on a 1080 × 2340 screen the ratio is about
        // 0.4615, where integer division would give 0.
        AppState.screenRatio = AppState.screenWidth / (double) AppState.screenHeight;
        AppState.pendingRefresh = false;
        AppState.toolMode = -1;
        colorModified = false;
        isSpecialPen = false;
    }

    /**
     * The banner is placed in the adViewTop layout only when ImagePool.isAdEnabled allows it;
     * otherwise the layout is set GONE so it takes up no room.
     */
    public final void loadTopAd(){
        RelativeLayout adViewTopLayout = findViewById(R.id.adViewTop);
        if (ImagePool.isAdEnabled(this))
            ExitHelper.getInstance().showBanner(this, adViewTopLayout, AdPosType.CENTER_NONE);
        else
            adViewTopLayout.setVisibility(View.GONE);
    }

    public final void resetSizeChangeCount() {
        AppState.sizeChangeCount = 0;
    }

    /**
     * Static accessor for the most recently created editor.
     */
    public static ImageEditorActivity getInstance() {
        return instance;
    }

    /**
     * Static accessor HorizontalAdapter uses to read the enclosing activity's textureMode.
     */
    public static boolean isTextureMode(ImageEditorActivity imageEditorActivity) {
        return imageEditorActivity.textureMode;
    }

    /**
     * soundPlayer is used by click handlers and by the picker callbacks, so onCreate calls this
     * before bindViews and requestPickerPermissions; backgroundMusic must exist before onResume,
     * onPause and onDestroy touch it.
     */
    public final void initAudio() {
        soundPlayer = new AdHelper(this);
        soundPlayer.init();
        backgroundMusic = new MusicPlayer();
        backgroundMusic.load(this, R.raw.coloring);
    }

    /**
     * Looks up the controls by id and makes this activity the click listener for the toolbar
     * buttons, so onClick can dispatch by id. It must run after setContentView and before
     * initColorPicker, which fills colorPickerContainer and wires colorHistory.
     */
    public final void bindViews() {
        sceneLayout = findViewById(R.id.scene);
        stickersButton = findViewById(R.id.stickers);
        stickerPanel = findViewById(R.id.lay_sticker);
        stickerRecyclerView = findViewById(R.id.st_recyclerview);

        colorPickerButton = findViewById(R.id.col_picker);
        closePickerButton = findViewById(R.id.close_picker);
        tickButton = findViewById(R.id.tick);

        brushSizeLayout = findViewById(R.id.lay_brush_size);
         popUpPicker = findViewById(R.id.lay_popUpPicker);
         colorPickerContainer = findViewById(R.id.picker_container);
         closePickerButton = findViewById(R.id.close_picker);
         colorHistory = findViewById(R.id.col_history);
         layerOverlay = findViewById(R.id.layer);

         brushSmallButton = findViewById(R.id.brush_small);
         brushMediumButton = findViewById(R.id.brush_medium);
         brushLargeButton = findViewById(R.id.brush_large);
         zoomButton = findViewById(R.id.zoom);

         horizontalSeekBar = findViewById(R.id.seekbar_hor);
         verticalSeekBar = findViewById(R.id.seekbar_var);
         seekBarLayout = findViewById(R.id.seekbar_lay);
         zoomFrame = findViewById(R.id.zoomFrame);

         penGlitterButton = findViewById(R.id.pen_glit);
         penPatternButton = findViewById(R.id.pen_patt);
         horizontalRecyclerView = findViewById(R.id.horizontal_recycler_view);

         penButton = findViewById(R.id.pen);
         adViewTopLayout = findViewById(R.id.adViewTop);
         eraserButton = findViewById(R.id.eraser);
         undoButton = findViewById(R.id.undo);


         previewImage = findViewById(R.id.iv);
        penButton.setOnClickListener(this);
        penGlitterButton.setOnClickListener(this);
        penPatternButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        stickersButton.setOnClickListener(this);
        closePickerButton.setOnClickListener(this);
        tickButton.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);
        closePickerButton.setOnClickListener(this);
        brushSmallButton.setOnClickListener(this);
        brushMediumButton.setOnClickListener(this);
        brushLargeButton.setOnClickListener(this);
        // The picker panel starts hidden; the colour button's branch in onClick tests this
        // visibility to decide between showing and hiding it.
        popUpPicker.setVisibility(View.GONE);
        horizontalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is read as a percentage of the frame width and computed in integers
                // before it is stored: a 1000 px frame at progress 37 gives a pivot of 370. The
                // guard skips the update once the pivot reaches the full width, for example at
                // progress 100.
                zoomPivotX = ((zoomFrame.getWidth() * progress) / 100);
                if (zoomPivotX < zoomFrame.getWidth()) {
                    zoomFrame.setPivotX((zoomFrame.getWidth() * progress) / 100);
                    zoomFrame.setPivotY(zoomPivotY);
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
                // Same for the vertical axis: a 1600 px tall frame at progress 25 gives 400, and
                // the stored horizontal pivot is reapplied unchanged.
                zoomPivotY = ((zoomFrame.getHeight() * progress) / 100);
                if (zoomPivotY < zoomFrame.getHeight()) {
                    zoomFrame.setPivotX(zoomPivotX);
                    zoomFrame.setPivotY((zoomFrame.getHeight() * progress) / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * One third of the screen height in whole pixels, for example 780 on a 2340 px tall screen;
     * addSticker uses it as the starting size of each new sticker.
     */
    public final void initStickerSize() {
        AppState.stickerSize = ScreenUtils.getScreenHeight() / 3;
    }

    /**
     * Opens ImagePicker's chooser when the editor starts. Each choice plays the click sound first.
     * The gallery path asks for permission 2 and, once granted, permission 9, opening the gallery
     * only when both are granted; the camera path asks for 9 alone. A refusal does nothing further
     * here.
     */
    public final void requestPickerPermissions() {
        ImagePicker.requestPermissions(this, new ImagePicker.PickerCallback() {
            @Override
            public void onGallery() {
                soundPlayer.playSound(R.raw.click);
                PermissionHelper.requestPermission(ImageEditorActivity.this, 2, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean granted) {
                        if (granted) {

                            PermissionHelper.requestPermission(ImageEditorActivity.this, 9, new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onResult(int requestCode, boolean granted) {
                                    if (granted) openGallery();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onCamera() {
                soundPlayer.playSound(R.raw.click);
                PermissionHelper.requestPermission(ImageEditorActivity.this, 9, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean granted) {
                        if (granted) openCamera();
                    }
                });
            }

            @Override
            public void onSkip() {
                soundPlayer.playSound(R.raw.click);
                finish();
                try {
                    Object skip = ImagePool.getConfig(ImageEditorActivity.this, "skipToMain");
                    // A missing or non-Boolean config value falls through to MainActivity, because
                    // the failed cast is swallowed by the catch. finish() has already run, so the
                    // editor closes either way.
                    if (skip != null && (Boolean) skip) return;
                } catch (Exception ignored) {}
                startActivity(new Intent(ImageEditorActivity.this, MainActivity.class));
            }
        });
    }

    /**
     * Starts ImagePicker on the gallery with request code 100, which onActivityResult checks. The
     * picked image's aspect ratio is locked to AppState.aspectRatioX by aspectRatioY, measured
     * from the canvas after its first layout, and its size is capped at 1000 × 1000.
     */
    public void openGallery() {
        Intent intent = new Intent(this, ImagePicker.class);
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", AppState.aspectRatioX);
        intent.putExtra("aspect_ratio_Y", AppState.aspectRatioY);
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        startActivityForResult(intent, 100);
    }

    /**
     * Same request code and aspect-ratio lock as openGallery, without the 1000 × 1000 size cap.
     */
    public void openCamera() {
        Intent intent = new Intent(this, ImagePicker.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", AppState.aspectRatioX);
        intent.putExtra("aspect_ratio_Y", AppState.aspectRatioY);
        startActivityForResult(intent, 100);
    }


    /**
     * The horizontal layout manager lays items out in reverse order. Later calls to showItems swap
     * in a new adapter but keep this layout manager.
     */
    public final void setupHorizontalList(List<ItemInfo> items) {
        horizontalAdapter = new HorizontalAdapter(items, getApplication());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        horizontalRecyclerView.setLayoutManager(layoutManager);
        horizontalRecyclerView.setAdapter(horizontalAdapter);
        layoutManager.setStackFromEnd(true);
    }

    /**
     * Sets the default brush colour and the plain pen and marks position 27 of the colour strip.
     * It needs horizontalAdapter from setupHorizontalList; in onCreate, showItems runs soon after
     * and replaces the mark with the last position, 30.
     */
    public final void resetColor() {
        AppState.brushColor = ContextCompat.getColor(this, R.color.color2);
        selectDefaultPen();
        selectedItemPosition = 27;
        horizontalAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the picker view inside colorPickerContainer and wires the history slots. A colour
     * change is written into the current slot and becomes the brush colour at once; a slot tap
     * loads that slot's colour back into the picker and the brush. Each slot's handler captures
     * its own index in a final local.
     */
    public void initColorPicker() {
        colorPicker = new ColorPickerView(this);
        colorPicker.setInitialColor(colorValues[colorIndex]);
        colorPicker.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int colorValue, boolean fromUser, boolean isFinal) {
                try {
                    // A picker change also clears the strip selection and isSpecialPen, so the
                    // canvas returns to plain colour even after a glitter or pattern pen.
                    selectedColor = colorValue;
                    colorValues[colorIndex] = colorValue;
                    ((ImageView) colorHistory.getChildAt(colorIndex)).setColorFilter(colorValues[colorIndex]);
                    colorPickerChanged = true;
                    colorPickerButton.setColorFilter(selectedColor);
                    selectedItemPosition = -1;
                    isSpecialPen = false;
                    horizontalAdapter.notifyDataSetChanged();
                    int brushColor = selectedColor;
                    AppState.brushColor = brushColor;
                    drawingView.setPathColor(brushColor);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        // removeAllViews keeps a single picker view in the container if this method runs again.
        colorPickerContainer.removeAllViews();
        colorPickerContainer.addView(colorPicker);

        for (int i = 0; i < colorHistory.getChildCount(); i++) {
            final int index = i;
            colorHistory.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClicked(v);
                    soundPlayer.stopAll();

                    // The slot's colour goes into the picker and straight into the brush, without
                    // changing which strip row is selected.
                    colorIndex = index;
                    colorPicker.setInitialColor(colorValues[colorIndex]);
                    selectedColor = colorValues[index];
                    AppState.brushColor = selectedColor;
                    isSpecialPen = false;
                    horizontalAdapter.notifyDataSetChanged();
                    drawingView.setPathColor(AppState.brushColor);
                    colorPickerButton.setColorFilter(selectedColor);
                    // Marks the chosen slot by shrinking it to 90 % and returns the other slots to
                    // full size; the loop runs over colorValues.length, so colorHistory needs at
                    // least five children.
                    for (int j = 0; j < colorValues.length; j++) {
                        if (j == colorIndex) {
                            colorHistory.getChildAt(j).setScaleX(0.9f);
                            colorHistory.getChildAt(j).setScaleY(0.9f);
                        } else {
                            colorHistory.getChildAt(j).setScaleX(1.0f);
                            colorHistory.getChildAt(j).setScaleY(1.0f);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the tool to the plain pen before a strip item is applied: when toolMode is 2, or 0
     * with isSpecialPen set, it highlights the pen icon, sets toolMode 1, copies brushSize into
     * lastBrushSize and clears pendingRefresh. isSpecialPen itself is left as it was, and any
     * other toolMode is left alone.
     */
    public void ensurePenMode() {
        if (AppState.toolMode == 2) {
            setPenIcons(1);
            AppState.toolMode = 1;
            AppState.lastBrushSize = AppState.brushSize;
            AppState.pendingRefresh = false;
        }

        if (AppState.toolMode == 0 && isSpecialPen) {
            setPenIcons(1);
            AppState.toolMode = 1;
            AppState.lastBrushSize = AppState.brushSize;
            AppState.pendingRefresh = false;
        }
    }

    /**
     * The unconditional form of ensurePenMode, used by resetColor and by selectItem when
     * pendingRefresh is set.
     */
    public void selectDefaultPen() {
        setPenIcons(1);
        AppState.toolMode = 1;
        AppState.lastBrushSize = AppState.brushSize;
        AppState.pendingRefresh = false;
    }

    /**
     * Called with 20, 30 or 40 by the three size buttons. It also forces toolMode 1 and plays the
     * select sound, even while the click cooldown is running.
     */
    public final void setBrushSize(int size) {
        AppState.toolMode = 1;
        soundPlayer.playSound(R.raw.select);
        AppState.brushSize = size;
        AppState.pendingRefresh = false;
    }

    /**
     * Highlights one of the three pen icons, 1 plain, 2 glitter and 3 pattern; any other value
     * leaves the icons as they are.
     */
    public final void setPenIcons(int mode) {
        if (mode == 1) {
            penButton.setImageResource(R.drawable.btn_crayoncol_sel);
            penGlitterButton.setImageResource(R.drawable.btn_crayonglitter);
            penPatternButton.setImageResource(R.drawable.btn_crayonpatt);
        } else if (mode == 2) {
            penButton.setImageResource(R.drawable.btn_crayoncol);
            penGlitterButton.setImageResource(R.drawable.btn_crayonglitter_sel);
            penPatternButton.setImageResource(R.drawable.btn_crayonpatt);
        } else if (mode == 3) {
            penButton.setImageResource(R.drawable.btn_crayoncol);
            penGlitterButton.setImageResource(R.drawable.btn_crayonglitter);
            penPatternButton.setImageResource(R.drawable.btn_crayonpatt_sel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature must come before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (this.preferences == null) {
            this.preferences = new PrefsStore("pref_name", "pref_key");
        }
        instance = this;
        textureMode = false;
        clickAllowed = true;

        // The current colour and all five history slots start as R.color.color25.
        selectedColor = ContextCompat.getColor(this, R.color.color25);
        colorValues = new int[5];
        colorValues[0] = ContextCompat.getColor(this, R.color.color25);
        colorValues[1] = ContextCompat.getColor(this, R.color.color25);
        colorValues[2] = ContextCompat.getColor(this, R.color.color25);
        colorValues[3] = ContextCompat.getColor(this, R.color.color25);
        colorValues[4] = ContextCompat.getColor(this, R.color.color25);

        // Order matters here: the static state is reset before views bind, audio exists before any
        // handler can play, views are bound before the picker and strip use them, and the strip
        // adapter exists before resetColor refreshes it.
        initDrawingState();
        resetSizeChangeCount();
        initAudio();
        setContentView(R.layout.activity_image_editor);
        bindViews();
        initColorPicker();
        List<ItemInfo> initialItems = getItemsForType(0);
        setupHorizontalList(initialItems);
        resetColor();
        // drawingView is created only after the strip is set up. This works because RecyclerView
        // binds its rows, which call selectItem and drawingView, during a later layout pass rather
        // than inside setAdapter.
        drawingView = new DoodleView(this, null);
        drawingView.initPaints();
        // penType is 0 after initDrawingState, so showItems here only marks the last colour for
        // the next bind and does not call setPattern.
        showItems(initialItems);
        initStickers();
        // The listener removes itself on its first call, so the ratio is taken once, from the
        // canvas's first laid-out size.
        drawingView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        drawingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Aspect ratio handed to the image picker, in units of 100 px
                        float widthRatio = ((float) drawingView.getWidth()) / 100;
                        float heightRatio = ((float) drawingView.getHeight()) / 100;

                        // Each side is rounded to the nearest whole number: a 1080 × 1650 canvas
                        // gives 10.8 and 16.5, which become 11 and 17.
                        if (widthRatio > (Math.round(widthRatio) + 0.5)) {
                            AppState.aspectRatioX = Math.round(widthRatio) + 1;
                        } else {
                            AppState.aspectRatioX = Math.round(widthRatio);
                        }
                        if (heightRatio > (Math.round(heightRatio) + 0.5)) {
                            AppState.aspectRatioY = Math.round(heightRatio) + 1;
                        } else {
                            AppState.aspectRatioY = Math.round(heightRatio);
                        }
                    }
                });

        RelativeLayout.LayoutParams pictureLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // When the canvas reports a touch on a sticker, with its resource, size, position and
        // rotation, any floating StickerView is released and replaced by a new one built from
        // those values and added on top of the scene. Committing hands that view's drawable,
        // angle, size and points back to drawingView.addSticker and removes the view at the index
        // it reports.
        drawingView.addOnStickerTouchListener(new StickerActions.OnStickerTouchListener() {
            @Override
            public void onStickerTouched(int resourceId, int size, Point position, float rotation) {
                if (stickerView != null) {
                    stickerView.release();
                    stickerView = null;
                }
                stickerView = new StickerView(getApplicationContext(), size, resourceId, position, rotation);
                stickerView.addOnEventChangeListener(new StickerView.StickerEventListener() {
                    @Override
                    public void onCommit(int index) {
                        drawingView.addSticker(stickerView.getDrawableId(), stickerView.getCurrentAngle(),
                                stickerView.getSize(), stickerView.getPoints());
                        sceneLayout.performClick();
                        sceneLayout.removeViewAt(index);
                        // Clearing the field lets the next addSticker or sticker touch skip
                        // releasing a view that has already been removed from the scene.
                        stickerView = null;
                    }

                    @Override
                    public void onRemove(int index) {
                        sceneLayout.removeViewAt(index);
                    }
                });
                sceneLayout.addView(stickerView);
            }
        });
        // Added after the sticker listener is registered; sticker views added later sit above it
        // in sceneLayout.
        drawingView.setLayoutParams(pictureLayoutParams);
        sceneLayout.addView(drawingView);
        // The banner loads first and then the picker chooser opens; the canvas has no picture
        // until the picker returns.
        loadTopAd();
        requestPickerPermissions();
    }

    /**
     * Save path taken from the dialog's yes button: once permission 9 is granted, the canvas's
     * drawing cache is written out through ImageSaver2.saveBitmap. A refusal does nothing.
     */
    public void saveDrawing() {
        PermissionHelper.requestPermission(this, 9,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean granted) {
                        if (granted) {
                            // The cache is destroyed whether or not saving succeeded. The shutter
                            // sound plays only when saveBitmap wrote the file; otherwise a message
                            // says the picture was not saved.
                            drawingView.setDrawingCacheEnabled(true);
                            try {
                                if (ImageSaver2.saveBitmap(ImageEditorActivity.this, getContentResolver(), drawingView.getDrawingCache(), "", "") == null) {
                                    throw new IOException();
                                }
                                soundPlayer.playSound(R.raw.camera_click);
                            } catch (Exception e) {
                                Toast.makeText(ImageEditorActivity.this, R.string.save_failed_message, Toast.LENGTH_SHORT).show();
                            }
                            drawingView.destroyDrawingCache();
                        }
                    }
                });
    }


    public void onColorPickerClosed() {
    }

    /**
     * The canvas calls this once it has its size. There is no page to load: the photo comes
     * later, through the picker's result.
     */
    public void onCanvasReady() {
    }

    /**
     * Clears clickAllowed and posts a main-thread task that sets it back after 1000 ms. Callers in
     * this class check clickAllowed before calling, so at most one re-enable is pending at a time.
     */
    public final void startClickCooldown() {
        clickAllowed = false;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickAllowed = true;
            }
        }, 1000);
    }



    /**
     * Called from the sticker grid with a drawable id. A floating sticker still in progress is
     * released first, so the new one replaces it; the new view starts at AppState.stickerSize, is
     * added on top of the scene, and the sticker panel closes. Committing writes it into the
     * canvas the same way as the touch listener in onCreate.
     */
    public void addSticker(int stickerResId) {
        if (stickerView != null) {
            stickerView.release();
            stickerView = null;
        }

        stickerView = new StickerView(getApplicationContext(), AppState.stickerSize, stickerResId);
        stickerView.addOnEventChangeListener(new StickerView.StickerEventListener() {

            @Override
            public void onCommit(int index) {
                drawingView.addSticker(
                        stickerView.getDrawableId(),
                        stickerView.getCurrentAngle(),
                        stickerView.getSize(),
                        stickerView.getPoints()
                );
                sceneLayout.performClick();
                sceneLayout.removeViewAt(index);
                stickerView = null;
            }

            @Override
            public void onRemove(int index) {
                sceneLayout.removeViewAt(index);
            }
        });

        sceneLayout.addView(stickerView);
        stickerPanel.setVisibility(View.GONE);
    }

    /**
     * The pivot is set before the scale so the frame grows about that point; the zoom button
     * passes (0, 0), scaling about the top-left corner.
     */
    public void setZoom(Float scaleX, Float scaleY, PointF pivot) {
        zoomFrame.setPivotX(pivot.x);
        zoomFrame.setPivotY(pivot.y);

        zoomFrame.setScaleX(scaleX);
        zoomFrame.setScaleY(scaleY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 100, shared by openGallery and openCamera, is handled.
        if (requestCode != 100) {
            return;
        } else if (resultCode == RESULT_OK) {
            // ImagePicker returns the image Uri in the "path" extra.
            Uri selectedImage = intent != null ? intent.getParcelableExtra("path") : null;
            try {
                Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                // The picked image is drawn over drawingView's paint layer, stretched to it, so
                // the pens colour on it. ImagePicker.finishPicking runs only when loading succeeded.
                drawingView.drawCanvas.drawBitmap(imageBitmap, null, new Rect(0, 0, drawingView.canvasBitmap.getWidth(), drawingView.canvasBitmap.getHeight()), null);
                drawingView.invalidate();
                ImagePicker.finishPicking(this);
            } catch (IOException e) {
                Toast.makeText(this, R.string.picker_open_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any other result, such as backing out of the picker, closes the editor.
            finish();
        }
    }


    /**
     * The first back press only closes an open sticker panel; otherwise the exit dialog decides
     * whether to leave.
     */
    @Override
    public void onBackPressed() {
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.setVisibility(View.GONE);
        } else {
            exitToMain();
        }
    }


    /**
     * Adapter for the item strip. Each row is a thumbnail whose tap applies the item to the
     * canvas, and the selected or pending row is raised to the top of its cell. Its lists come
     * from getColorItems, getGlitterItems or getPatternItems.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {
        public List<ItemInfo> items = Collections.emptyList();
        public Context context;
        public int thumbnailSize;
        public int itemWidth;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public MyViewHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(R.id.imageview);

            }
        }

        public HorizontalAdapter(List<ItemInfo> list, Application application) {
            this.items = list;
            this.context = application;

            // Row width follows the screen width: on a 1080 px screen, 1080 / 5.2 = 207.7 rounds
            // to 208, and 40 % of that, 83.2, rounds to 83 px per row.
            int screenWidth = ScreenUtils.getScreenWidth();

            thumbnailSize = Math.round(screenWidth / 5.2f);

            itemWidth = Math.round(thumbnailSize * 0.40f);
        }

        /**
         * Applies the item at index to the canvas, but only when index is the pending position set
         * by showItems; other calls do nothing. The choice then matches a tap: a texture in
         * texture mode, a pattern when isSpecialPen is set, otherwise the item's colour.
         */
        public final void selectItem(int index) {
            if (index == ImageEditorActivity.this.pendingItemIndex) {
                ensurePenMode();
                if (AppState.pendingRefresh) {
                    selectDefaultPen();
                }

                if (ImageEditorActivity.isTextureMode(ImageEditorActivity.this)) {
                    drawingView.setTexture(items.get(index).getLabel());
                } else {
                    if (isSpecialPen) {
                        drawingView.setPattern(items.get(index).getLabel());
                        currentPatternName = items.get(index).getLabel();
                    } else {
                        AppState.brushColor = ContextCompat.getColor(context, items.get(index).colorRes);
                        drawingView.setPathColor(AppState.brushColor);
                    }
                }

            }
        }


        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.vertical_menu_sn, viewGroup, false);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            params.width = itemWidth;
            itemView.setLayoutParams(params);
            return new MyViewHolder(itemView);
        }


        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * The cast requires the thumbnail's parent in vertical_menu_sn to be a ConstraintLayout.
         */
        public final void updateItemBias(MyViewHolder holder, int position) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            // While an item is pending, the row at the pending index is raised when it binds and
            // clears the mark. After that, a row is raised only if it is the selected one. Bias 0 puts the thumbnail at the top
            // of its constraints and 1 at the bottom.
            if (ImageEditorActivity.this.pendingItemIndex != -1) {
                if (position == ImageEditorActivity.this.pendingItemIndex) {
                    params.verticalBias = 0.0f;
                    holder.thumbnail.setLayoutParams(params);
                    ImageEditorActivity.this.pendingItemIndex = -1;
                } else {
                    params.verticalBias = 1.0f;
                    holder.thumbnail.setLayoutParams(params);
                }
            } else if (ImageEditorActivity.this.selectedItemPosition == position) {
                params.verticalBias = 0.0f;
                holder.thumbnail.setLayoutParams(params);
            } else {
                params.verticalBias = 1.0f;
                holder.thumbnail.setLayoutParams(params);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            // A tap closes the sticker panel, turns drawing back on, returns to the plain pen if
            // needed, marks the row selected and rebinds every row so the raised row moves. The
            // position used is the one captured at bind time.
            holder.thumbnail.setImageResource(items.get(position).imageRes);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stickerPanel.getVisibility() == View.VISIBLE) {
                        stickerPanel.setVisibility(View.GONE);
                    }
                    drawingView.drawingEnabled = true;
                    soundPlayer.playSound(R.raw.click);
                    ensurePenMode();
                    selectedItemPosition = position;
                    notifyDataSetChanged();

                    if (ImageEditorActivity.isTextureMode(ImageEditorActivity.this)) {
                        drawingView.setTexture(items.get(position).getLabel());
                    } else {
                        // On the glitter or pattern strip, penType 2 or 1 forces isSpecialPen on,
                        // so a tap sets a pattern even after a colour change had cleared it.
                        // Example: tapping "g_3" on the glitter strip calls setPattern("g_3").
                        if (AppState.penType == 1 || AppState.penType == 2) {
                            isSpecialPen = true;
                        }
                        if (isSpecialPen) {
                            drawingView.setPattern(items.get(position).getLabel());
                            currentPatternName = items.get(position).getLabel();
                        } else {
                            AppState.brushColor = ContextCompat.getColor(context, items.get(position).colorRes);
                            drawingView.setPathColor(AppState.brushColor);
                        }
                    }

                }
            });

            // Each bind asks selectItem for the selected position; the item is applied only while
            // that position is still pending, so binds of other rows can apply it more than once
            // until its own row binds.
            if (ImageEditorActivity.this.selectedItemPosition != -1) {
                selectItem(ImageEditorActivity.this.selectedItemPosition);
            }
            // Runs after selectItem, so the pending item reaches the canvas before updateItemBias
            // clears its mark.
            updateItemBias(holder, position);
        }

    }


    /**
     * 31 entries kept in this order, not reversed; showItems marks the last, whose colour is
     * R.color.color2. A tap reads colorRes, and the label reaches the canvas only in texture mode
     * or with isSpecialPen set.
     */
    public List<ItemInfo> getColorItems() {
        List<ItemInfo> items = new ArrayList<>();
        items.clear();

        items.add(new ItemInfo(1, R.drawable.c10_white_sn, "Image 2", R.color.color25));
        items.add(new ItemInfo(1, R.drawable.c14_light_black_sn, "Image 2", R.color.color26));

        items.add(new ItemInfo(2, R.drawable.c13_gray_sn, "Image 1", R.color.grey));
        items.add(new ItemInfo(3, R.drawable.c9_grey2_sn, "Image 1", R.color.color24));
        items.add(new ItemInfo(4, R.drawable.c8_brown2_sn, "Image 2", R.color.color23));
        items.add(new ItemInfo(5, R.drawable.c8_brown1_sn, "Image 1", R.color.color22));
        items.add(new ItemInfo(6, R.drawable.c8_brown0_sn, "Image 1", R.color.color220));

        items.add(new ItemInfo(7, R.drawable.c7_pink3_sn, "Image 3", R.color.color21));
        items.add(new ItemInfo(8, R.drawable.c7_pink2_sn, "Image 2", R.color.color20));
        items.add(new ItemInfo(9, R.drawable.c7_pink1_sn, "Image 1", R.color.color19));

        items.add(new ItemInfo(10, R.drawable.c6_purple3_sn, "Image 3", R.color.color18));
        items.add(new ItemInfo(11, R.drawable.c6_purple2_sn, "Image 2", R.color.color17));
        items.add(new ItemInfo(12, R.drawable.c6_purple1_sn, "Image 1", R.color.color16));

        items.add(new ItemInfo(13, R.drawable.c5_blue4_sn, "Image 3", R.color.color15));
        items.add(new ItemInfo(14, R.drawable.c5_blue3_sn, "Image 2", R.color.color14));
        items.add(new ItemInfo(15, R.drawable.c5_blue2_sn, "Image 1", R.color.color13));
        items.add(new ItemInfo(16, R.drawable.c5_blue1_sn, "Image 3", R.color.color12));
        items.add(new ItemInfo(17, R.drawable.c5_blue0_sn, "Image 3", R.color.color120));

        items.add(new ItemInfo(18, R.drawable.c4_green4_sn, "Image 2", R.color.color11));
        items.add(new ItemInfo(19, R.drawable.c4_green3_sn, "Image 1", R.color.color10));
        items.add(new ItemInfo(20, R.drawable.c4_green2_sn, "Image 3", R.color.color9));
        items.add(new ItemInfo(21, R.drawable.c4_green1_sn, "Image 2", R.color.color8));
        items.add(new ItemInfo(22, R.drawable.c12_skin_sn, "Image 2", R.color.skin));
        items.add(new ItemInfo(23, R.drawable.c4_green0_sn, "Image 2", R.color.color80));

        items.add(new ItemInfo(24, R.drawable.c3_yellow2_sn, "Image 1", R.color.color7));
        items.add(new ItemInfo(25, R.drawable.c3_yellow1_sn, "Image 3", R.color.color6));
        items.add(new ItemInfo(26, R.drawable.c3_yellow0_sn, "Image 3", R.color.color60));

        items.add(new ItemInfo(27, R.drawable.c2_orange2_sn, "Image 2", R.color.color5));
        items.add(new ItemInfo(28, R.drawable.c2_orange1_sn, "Image 1", R.color.color4));

        items.add(new ItemInfo(29, R.drawable.c1_red3_sn, "Image 3", R.color.color3));
        items.add(new ItemInfo(30, R.drawable.c1_red2_sn, "Image 2", R.color.color2));

        return items;
    }

    /**
     * Twelve glitter items whose labels go to setPattern. The list is reversed, so g_1 ends up
     * last and is the item showItems marks.
     */
    public List<ItemInfo> getGlitterItems() {
        List<ItemInfo> items = new ArrayList<>();
        items.clear();

        items.add(new ItemInfo(1, R.drawable.git_1_sn, "g_1", R.color.color25));
        items.add(new ItemInfo(2, R.drawable.git_2_sn, "g_2", R.color.color24));
        items.add(new ItemInfo(3, R.drawable.git_3_sn, "g_3", R.color.color23));
        items.add(new ItemInfo(4, R.drawable.git_4_sn, "g_4", R.color.color22));
        items.add(new ItemInfo(5, R.drawable.git_5_sn, "g_5", R.color.color21));
        items.add(new ItemInfo(6, R.drawable.git_6_sn, "g_6", R.color.color20));
        items.add(new ItemInfo(7, R.drawable.git_7_sn, "g_7", R.color.color19));
        items.add(new ItemInfo(8, R.drawable.git_8_sn, "g_8", R.color.color18));
        items.add(new ItemInfo(9, R.drawable.git_9_sn, "g_9", R.color.color17));
        items.add(new ItemInfo(10, R.drawable.git_10_sn, "g_10", R.color.color16));
        items.add(new ItemInfo(11, R.drawable.git_11_sn, "g_11", R.color.color15));
        items.add(new ItemInfo(12, R.drawable.git_12_sn, "g_12", R.color.color14));
        Collections.reverse(items);
        return items;
    }

    /**
     * Twenty pattern items, reversed like the glitter list, so patt_1 is last and is the item
     * showItems marks.
     */
    public List<ItemInfo> getPatternItems() {
        List<ItemInfo> items = new ArrayList<>();
        items.clear();

        items.add(new ItemInfo(1, R.drawable.pat_1_sn, "patt_1", R.color.color25));
        items.add(new ItemInfo(2, R.drawable.pat_2_sn, "patt_2", R.color.color24));
        items.add(new ItemInfo(3, R.drawable.pat_3_sn, "patt_3", R.color.color23));
        items.add(new ItemInfo(4, R.drawable.pat_4_sn, "patt_4", R.color.color22));
        items.add(new ItemInfo(5, R.drawable.pat_5_sn, "patt_5", R.color.color21));
        items.add(new ItemInfo(6, R.drawable.pat_6_sn, "patt_6", R.color.color20));
        items.add(new ItemInfo(7, R.drawable.pat_7_sn, "patt_7", R.color.color19));
        items.add(new ItemInfo(8, R.drawable.pat_8_sn, "patt_8", R.color.color18));
        items.add(new ItemInfo(9, R.drawable.pat_9_sn, "patt_9", R.color.color17));
        items.add(new ItemInfo(10, R.drawable.pat_10_sn, "patt_10", R.color.color16));
        items.add(new ItemInfo(11, R.drawable.pat_11_sn, "patt_11", R.color.color15));
        items.add(new ItemInfo(12, R.drawable.pat_12_sn, "patt_12", R.color.color14));
        items.add(new ItemInfo(13, R.drawable.pat_13_sn, "patt_13", R.color.color13));
        items.add(new ItemInfo(14, R.drawable.pat_14_sn, "patt_14", R.color.color12));
        items.add(new ItemInfo(15, R.drawable.pat_15_sn, "patt_15", R.color.color11));
        items.add(new ItemInfo(16, R.drawable.pat_16_sn, "patt_16", R.color.color10));
        items.add(new ItemInfo(17, R.drawable.pat_17_sn, "patt_17", R.color.color9));
        items.add(new ItemInfo(18, R.drawable.pat_18_sn, "patt_18", R.color.color9));
        items.add(new ItemInfo(19, R.drawable.pat_19_sn, "patt_19", R.color.color9));
        items.add(new ItemInfo(20, R.drawable.pat_20_sn, "patt_20", R.color.color9));
        Collections.reverse(items);
        return items;
    }


    /**
     * Maps a pen type to its list: 0 colours, 1 patterns, 2 glitter, any other value colours. The
     * pen buttons pass the same number they store in AppState.penType.
     */
    public final List<ItemInfo> getItemsForType(int typeIndex) {
        if (typeIndex == 0) {
            return getColorItems();
        } else if (typeIndex == 1) {
            return getPatternItems();
        } else {
            return (typeIndex != 2) ? getColorItems() : getGlitterItems();
        }
    }


    /**
     * Fills a three-column grid with 40 sticker drawables and sets the starting sticker size. A
     * tap turns the grid position into a drawable id through stickerIds and calls addSticker.
     */
    public final void initStickers() {
        stickerRecyclerView.setHasFixedSize(true);
        stickerRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        stickerIds.clear();
        stickerIds.add(R.drawable.stick_1_sn);
        stickerIds.add(R.drawable.stick_2_sn);
        stickerIds.add(R.drawable.stick_3_sn);
        stickerIds.add(R.drawable.stick_4_sn);
        stickerIds.add(R.drawable.stick_5_sn);
        stickerIds.add(R.drawable.stick_6_sn);
        stickerIds.add(R.drawable.stick_7_sn);
        stickerIds.add(R.drawable.stick_8_sn);
        stickerIds.add(R.drawable.stick_9_sn);
        stickerIds.add(R.drawable.stick_10_sn);
        stickerIds.add(R.drawable.stick_11_sn);
        stickerIds.add(R.drawable.stick_12_sn);
        stickerIds.add(R.drawable.stick_13_sn);
        stickerIds.add(R.drawable.stick_14_sn);
        stickerIds.add(R.drawable.stick_15_sn);
        stickerIds.add(R.drawable.stick_16_sn);
        stickerIds.add(R.drawable.stick_17_sn);
        stickerIds.add(R.drawable.stick_18_sn);
        stickerIds.add(R.drawable.stick_19_sn);
        stickerIds.add(R.drawable.stick_20_sn);
        stickerIds.add(R.drawable.stick_21_sn);
        stickerIds.add(R.drawable.stick_22_sn);
        stickerIds.add(R.drawable.stick_23_sn);
        stickerIds.add(R.drawable.stick_24_sn);
        stickerIds.add(R.drawable.stick_25_sn);
        stickerIds.add(R.drawable.stick_26_sn);
        stickerIds.add(R.drawable.stick_27_sn);
        stickerIds.add(R.drawable.stick_28_sn);
        stickerIds.add(R.drawable.stick_29_sn);
        stickerIds.add(R.drawable.stick_30_sn);
        stickerIds.add(R.drawable.stick_31_sn);
        stickerIds.add(R.drawable.stick_32_sn);
        stickerIds.add(R.drawable.stick_33_sn);
        stickerIds.add(R.drawable.stick_34_sn);
        stickerIds.add(R.drawable.stick_35_sn);
        stickerIds.add(R.drawable.stick_36);
        stickerIds.add(R.drawable.stick_37);
        stickerIds.add(R.drawable.stick_38);
        stickerIds.add(R.drawable.stick_39);
        stickerIds.add(R.drawable.stick_40);


        StickerAdapter adapter = new StickerAdapter(this, stickerIds);
        stickerRecyclerView.setAdapter(adapter);
        adapter.addOnItemClickListener(new StickerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                addSticker(stickerIds.get(position));
            }
        });
        initStickerSize();
    }

    /**
     * Swaps in a new adapter for the given list and marks its last position as both selected and
     * pending, for example 19 for the twenty patterns, so the next bind applies it. For penType 1
     * or 2 the pattern is also set at once, so AppState.penType must be updated before this call.
     */
    public final void showItems(List<ItemInfo> items) {
        horizontalAdapter = new HorizontalAdapter(items, getApplication());
        horizontalRecyclerView.setAdapter(horizontalAdapter);
        selectedItemPosition = pendingItemIndex = horizontalAdapter.getItemCount() - 1;
        horizontalAdapter.notifyDataSetChanged();

        if (AppState.penType == 2 || AppState.penType == 1) {
            drawingView.setPattern(items.get(pendingItemIndex).getLabel());
        }
    }

    public void animateClicked(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_in_low));
    }

    /**
     * The editor closes only when the exit dialog reports onExit. The skipToMain config then
     * decides whether MainActivity follows.
     */
    public void exitToMain() {
        soundPlayer.playSound(R.raw.click);
        ExitHelper.getInstance().showExitDialog(this, new ExitListener() {
            @Override
            public void onExit(int result) {
                soundPlayer.release();
                ImageEditorActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left_sn);
                ImageEditorActivity.this.finish();
                try {
                    Object skip = ImagePool.getConfig(ImageEditorActivity.this, "skipToMain");
                    if (skip != null && (Boolean) skip) return;
                } catch (Exception ignored) {}
                ImageEditorActivity.this.startActivity(new Intent(ImageEditorActivity.this, MainActivity.class));
            }
        });
    }

    /**
     * Opens the colour picker panel. It clears the strip selection, clamps colorIndex to 0–4,
     * marks the current history slot at 90 % scale, and slides the panel up over half a second.
     */
    public final void showColorPicker() {
        selectedItemPosition = -1;
        if (colorIndex < 0 || colorIndex >= 5) {
            colorIndex = 0;
        }
        for (int i = 0; i < colorValues.length; i++) {
            if (i == colorIndex) {
                colorHistory.getChildAt(i).setScaleX(0.9f);
                colorHistory.getChildAt(i).setScaleY(0.9f);
            } else {
                colorHistory.getChildAt(i).setScaleX(1.0f);
                colorHistory.getChildAt(i).setScaleY(1.0f);
            }
        }

        // This TranslateAnimation constructor takes pixel offsets, so the slide starts 2000 px
        // below the panel's final position.
        Animation animation = new TranslateAnimation(0.0f, 0.0f, 2000.0f, 0.0f);
        animation.setDuration(500L);
        popUpPicker.setVisibility(View.VISIBLE);
        popUpPicker.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation1) {
                // The close button stays disabled while the panel slides in, so hideColorPicker
                // cannot start partway through this animation.
                layerOverlay.setVisibility(View.GONE);
                popUpPicker.setVisibility(View.VISIBLE);
                closePickerButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation1) {
                closePickerButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation1) {
            }
        });
    }

    /**
     * Slides the picker panel 2000 px down over half a second. The panel stays visible until the
     * slide ends and is then set GONE, and the overlay layer is shown again.
     */
    public final void hideColorPicker() {
        Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 2000.0f);
        animation.setDuration(500L);
        popUpPicker.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation1) {
                layerOverlay.setVisibility(View.VISIBLE);
                closePickerButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation1) {
                layerOverlay.setVisibility(View.VISIBLE);
                popUpPicker.setVisibility(View.GONE);
                closePickerButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation1) {
            }
        });
    }

    /**
     * Slides the brush size panel in from 2000 px below over one second; its listener does
     * nothing.
     */
    public final void showBrushSize() {
        Animation animation = new TranslateAnimation(0.0F, 0.0F, 2000.0F, 0.0F);
        animation.setDuration(1000L);
        brushSizeLayout.setVisibility(View.VISIBLE);
        brushSizeLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation1) {
            }

            @Override
            public void onAnimationEnd(Animation animation1) {
            }

            @Override
            public void onAnimationRepeat(Animation animation1) {
            }
        });
    }

    /**
     * Slides the brush size panel down over one second and sets it GONE only at the end, so a
     * visibility check during the slide still sees VISIBLE.
     */
    public final void hideBrushSize() {
        Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 2000.0F);
        animation.setDuration(1000L);
        brushSizeLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation1) {
            }

            @Override
            public void onAnimationEnd(Animation animation1) {
                brushSizeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation1) {
            }
        });
    }

    /**
     * Builds the save confirmation dialog sized from the screen height: the width is the height
     * minus a ninth, and the height is that width plus an eighth. On a 1080 px tall screen that
     * gives 1080 − 120 = 960 wide and 960 + 120 = 1080 tall.
     */
    public void showSaveDialog() {
        int screenHeight = ScreenUtils.getScreenHeight();
        int width = screenHeight - screenHeight / 9;
        int height = width / 8 + width;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.gravity = Gravity.CENTER;

        try {
            Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
            // The window stays non-focusable until the system bars are hidden below and is made
            // focusable again at the end, so showing the dialog does not bring the bars back.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setContentView(R.layout.dialog_save_delete_sn);
            dialog.setCancelable(false);

            ConstraintLayout constraintLayout = dialog.findViewById(R.id.bg_dialog);
            constraintLayout.setLayoutParams(layoutParams);

            ImageView imageView = dialog.findViewById(R.id.picture);
            ImageView yesButton = dialog.findViewById(R.id.yes);
            ImageView noButton = dialog.findViewById(R.id.no);
            TextView textView = dialog.findViewById(R.id.msg);

            imageView.setImageResource(R.drawable.img_save_sn);
            textView.setText(getString(R.string.store_picture_title));

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateClicked(view);
                    soundPlayer.playSound(R.raw.click);
                    dialog.dismiss();
                    saveDrawing();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateClicked(view);
                    soundPlayer.playSound(R.raw.click);
                    dialog.dismiss();
                }
            });
            dialog.show();
            // From API level R on, the bars are hidden through WindowInsetsController; older
            // levels use the immersive sticky UI flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dialog.getWindow().setDecorFitsSystemWindows(false);
                WindowInsetsController insetsController = dialog.getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each toolbar tap first plays the pop animation and the click sound, then is dispatched by
     * view id.
     */
    @Override
    public void onClick(View view) {
        animateClicked(view);
        soundPlayer.playSound(R.raw.click);
        int id = view.getId();


        if (id == R.id.back) {
            if (stickerPanel.getVisibility() == View.VISIBLE) {
                stickerPanel.setVisibility(View.GONE);
            }
            onBackPressed();
        } else {
            // The size is applied even during the cooldown; only closing the brush size panel
            // waits for it.
            if (id == R.id.brush_large) {
                setBrushSize(40);
                if (clickAllowed) {
                    startClickCooldown();
                    if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                        hideBrushSize();
                    }
                }
            } else {
                if (id == R.id.brush_medium) {
                    setBrushSize(30);
                    if (clickAllowed) {
                        startClickCooldown();
                        if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                            hideBrushSize();
                        }
                    }
                } else {
                    if (id == R.id.brush_small) {
                        setBrushSize(20);
                        if (clickAllowed) {
                            startClickCooldown();
                            if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                                hideBrushSize();
                            }
                        }
                    } else {
                        // The strip is refreshed only when the picker changed the colour, so that
                        // its raised row matches the cleared selection.
                        if (id == R.id.close_picker) {
                            if (colorPickerChanged) {
                                horizontalAdapter.notifyDataSetChanged();
                            }
                            colorPickerChanged = false;
                            hidePanels(true);
                        } else {
                            // Toggles the picker panel. Opening it also makes selectedColor the
                            // brush colour and refreshes the strip, which then shows no raised row
                            // because showColorPicker set the selection to -1.
                            if (id == R.id.col_picker) {
                                if (popUpPicker.getVisibility() == View.VISIBLE) {
                                    hideColorPicker();
                                } else {
                                    showColorPicker();
                                    AppState.brushColor = selectedColor;
                                    horizontalAdapter.notifyDataSetChanged();

                                }
                                if (clickAllowed) {
                                    startClickCooldown();
                                    if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                                        hideBrushSize();
                                    }
                                }
                            } else {
                                // Switches the canvas to eraser mode and closes open panels,
                                // subject to the cooldown.
                                if (id == R.id.eraser) {
                                    drawingView.setEraserMode();
                                    hidePanels(true);
                                    if (stickerPanel.getVisibility() == View.VISIBLE) {
                                        stickerPanel.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Plain pen: clears texture and special-pen state, shows the
                                    // brush size panel and fills the strip with colours. penType
                                    // is set before showItems because showItems reads it, and
                                    // hidePanels(false) closes the picker but keeps the brush
                                    // panel just opened.
                                    if (id == R.id.pen) {
                                        textureMode = false;
                                        drawingView.drawingEnabled = true;
                                        isSpecialPen = false;
                                        AppState.toolMode = 1;
                                        AppState.pendingRefresh = false;
                                        setPenIcons(1);

                                        if (brushSizeLayout.getVisibility() != View.VISIBLE) {
                                            showBrushSize();
                                        }
                                        if (stickerPanel.getVisibility() == View.VISIBLE) {
                                            stickerPanel.setVisibility(View.GONE);
                                        }
                                        AppState.penType = 0;
                                        showItems(getItemsForType(0));

                                        hidePanels(false);
                                    } else {
                                        // Glitter pen: as the plain pen but with penType 2 and the
                                        // glitter list, so showItems sets the last glitter item,
                                        // g_1, as the pattern at once.
                                        if (id == R.id.pen_glit) {
                                            textureMode = false;
                                            drawingView.drawingEnabled = true;
                                            isSpecialPen = true;
                                            AppState.toolMode = 1;
                                            AppState.pendingRefresh = false;
                                            setPenIcons(2);

                                            if (brushSizeLayout.getVisibility() != View.VISIBLE) {
                                                showBrushSize();
                                            }
                                            if (stickerPanel.getVisibility() == View.VISIBLE) {
                                                stickerPanel.setVisibility(View.GONE);
                                            }
                                            AppState.penType = 2;
                                            showItems(getItemsForType(2));
                                            hidePanels(false);
                                        } else {
                                            // Pattern pen: penType 1 with the pattern list, so
                                            // showItems sets patt_1 as the pattern at once.
                                            if (id == R.id.pen_patt) {
                                                textureMode = false;
                                                drawingView.drawingEnabled = true;
                                                isSpecialPen = true;
                                                AppState.toolMode = 1;
                                                AppState.pendingRefresh = false;
                                                setPenIcons(3);

                                                if (brushSizeLayout.getVisibility() != View.VISIBLE) {
                                                    showBrushSize();
                                                }
                                                if (stickerPanel.getVisibility() == View.VISIBLE) {
                                                    stickerPanel.setVisibility(View.GONE);
                                                }
                                                AppState.penType = 1;
                                                showItems(getItemsForType(1));
                                                hidePanels(false);
                                            } else {
                                                // The dialog opens at once; the cooldown only guards
                                                // hiding the brush size panel.
                                                if (id == R.id.save) {
                                                    showSaveDialog();
                                                    if (clickAllowed) {
                                                        startClickCooldown();
                                                        if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                                                            hideBrushSize();
                                                        }
                                                    }
                                                    if (stickerPanel.getVisibility() == View.VISIBLE) {
                                                        stickerPanel.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    // Toggles the sticker grid and turns drawing off, so
                                                    // touches on the canvas do not paint; a strip tap or
                                                    // any pen button turns it back on.
                                                    if (id == R.id.stickers) {
                                                        drawingView.drawingEnabled = false;
                                                        if (stickerPanel.getVisibility() == View.VISIBLE) {
                                                            stickerPanel.setVisibility(View.GONE);
                                                        } else {
                                                            stickerPanel.setVisibility(View.VISIBLE);
                                                        }
                                                        hidePanels(true);
                                                        if (clickAllowed) {
                                                            startClickCooldown();
                                                            if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                                                                hideBrushSize();
                                                            }
                                                        }
                                                    } else {
                                                        if (id == R.id.tick) {
                                                            // The whole finish action is gated by the cooldown,
                                                            // so a double tap within a second starts
                                                            // ShareArtActivity once.
                                                            if (clickAllowed) {
                                                                startClickCooldown();
                                                                AppState.useCache = false;
                                                                if (stickerPanel.getVisibility() == View.VISIBLE) {
                                                                    stickerPanel.setVisibility(View.GONE);
                                                                }
                                                                // The old cache is dropped first so getDrawingCache
                                                                // builds a fresh bitmap of the current drawing. That
                                                                // bitmap is kept in AppState.drawingCache and saved
                                                                // through ImageSaver2, whose last file
                                                                // ShareArtActivity shows; when it is not
                                                                // saved, a message says so instead.
                                                                drawingView.destroyDrawingCache();
                                                                drawingView.setDrawingCacheEnabled(true);
                                                                AppState.drawingCache = drawingView.getDrawingCache();
                                                                if (ImageSaver2.saveBitmap(this, getContentResolver(), AppState.drawingCache, "", "") != null) {
                                                                    startActivity(new Intent(this, ShareArtActivity.class));
                                                                } else {
                                                                    Toast.makeText(this, R.string.save_failed_message, Toast.LENGTH_SHORT).show();
                                                                }
                                                            }

                                                        } else {
                                                            // Undoes on the canvas, then closes open panels,
                                                            // subject to the cooldown.
                                                            if (id == R.id.undo) {
                                                                drawingView.undo();
                                                                hidePanels(true);
                                                                if (stickerPanel.getVisibility() == View.VISIBLE) {
                                                                    stickerPanel.setVisibility(View.GONE);
                                                                }
                                                            } else {
                                                                // Resets both pivot seek bars to 0, then toggles
                                                                // between scale 1 and scale 2 about the top-left
                                                                // corner and swaps the button icon; the pivot bars
                                                                // are shown only while zoomed.
                                                                if (id == R.id.zoom) {
                                                                    horizontalSeekBar.setProgress(0);
                                                                    verticalSeekBar.setProgress(0);
                                                                    if (isZoomed) {
                                                                        seekBarLayout.setVisibility(View.GONE);
                                                                        setZoom(1f, 1f, new PointF(0f, 0f));
                                                                        isZoomed = false;
                                                                        zoomButton.setImageResource(R.drawable.btn_zoomin);

                                                                    } else {
                                                                        seekBarLayout.setVisibility(View.VISIBLE);
                                                                        setZoom(2f, 2f, new PointF(0f, 0f));
                                                                        isZoomed = true;
                                                                        zoomButton.setImageResource(R.drawable.btn_zoomout);

                                                                    }
                                                                    hidePanels(true);
                                                                    if (stickerPanel.getVisibility() == View.VISIBLE) {
                                                                        stickerPanel.setVisibility(View.GONE);
                                                                    }
                                                                    if (clickAllowed) {
                                                                        startClickCooldown();
                                                                        if (brushSizeLayout.getVisibility() == View.VISIBLE) {
                                                                            hideBrushSize();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Music pauses in both onPause and onStop and resumes in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        backgroundMusic.pause();
    }

    /**
     * Frees the canvas bitmaps and both players after super.onDestroy; each bitmap field is set to
     * null after recycle, so later code finds null instead of a recycled bitmap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(drawingView.canvasBitmap!=null){
            drawingView.canvasBitmap.recycle();
            drawingView.canvasBitmap=null;
        }
        if(drawingView.outlineBitmap!=null){
            drawingView.outlineBitmap.recycle();
            drawingView.outlineBitmap=null;
        }
        backgroundMusic.release();
        soundPlayer.release();
    }

    /**
     * Passes each permission result, with this activity, to PermissionHelper.handleResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Music resumes before super.onResume; the system bars are hidden again and
     * PermissionHelper.checkPermissions runs on each resume.
     */
    @Override
    public void onResume() {
        backgroundMusic.resume();
        super.onResume();
        com.common.tools.CommonUtils.hideSystemBars(this);
        PermissionHelper.checkPermissions(this);
    }

    @Override
    public void onStart() {
        com.common.tools.CommonUtils.hideSystemBars(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        backgroundMusic.pause();
    }

    /**
     * The system bars are hidden in onStart, in onResume and whenever the window regains focus,
     * for example after a dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            com.common.tools.CommonUtils.hideSystemBars(this);
        }
    }

    /**
     * Closes the colour picker and, when includeBrushLayout is true, the brush size panel. The
     * whole call is skipped during the cooldown and otherwise starts a new one, so a second panel
     * action within a second leaves the panels open.
     */
    public void hidePanels(boolean includeBrushLayout) {
        if (!clickAllowed) {
            return;
        }
        startClickCooldown();

        if (popUpPicker.getVisibility() == View.VISIBLE) {
            hideColorPicker();
        }

        if (includeBrushLayout && brushSizeLayout.getVisibility() == View.VISIBLE) {
            hideBrushSize();
        }
    }
}
