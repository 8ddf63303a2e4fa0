/*
 * Runs a colouring screen: a StickerCanvasView page with a toolbar (pen, eraser, fill, save,
 * share, clear, stickers, zoom), two side drawers for brush size and menu type, a two-row menu of
 * colours, patterns or textures, a pop-up colour picker with five swatches, and a sticker grid.
 * Tool and colour state live in static AppConfig fields (toolMode, toolWidth, penWidth,
 * eraserSelected, colorMode, paintColor) and in this activity's flags textureMode, patternMode,
 * reloadPending, pendingSelect and selectedMenuIndex. Toolbar taps go through onClick, menu taps
 * through the HorizontalAdapter child listener, and every menu rebind runs applySelection, which
 * applies the item that applyMenuItems marked as pending. Most actions end in dismissPicker, which
 * also starts a 700 ms click debounce.
 */
package app.widget.vertical;

import paint.resources.R;

import colorpicker.widget.ColorPickerView;

import picker.ColorChangeListener;

import app.helper.AdHelper;
import app.image.AppConfig;
import app.image.ItemInfo;
import app.image.VerticalSeekBar;
import app.sticker.view.DoodleActivity;
import app.sticker.view.StickerCanvasView;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.model.HistoryItem;
import com.common.model.ImageItem;
import com.common.tools.DatabaseManager;
import com.common.tools.CommonUtils;
import com.common.tools.BackgroundMusic;
import com.common.tools.Sound;
import com.common.tools.PermissionHelper;
import com.common.tools.ExitHelper;
import com.common.tools.SoundEffects;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaintActivity extends DoodleActivity<ItemInfo> implements View.OnClickListener {
    /**
     * Assigned in onCreate to the running activity and returned by getInstance.
     */
    public static PaintActivity instance=null;
    public View colorDrawer;

    /**
     * Five swatch colours, all color25 after initState. The entry at selectedSwatch is the one the
     * picker writes, and the historyLayout child at the same index is tinted with it.
     */
    public int[] colorPalette;
    public ImageView backButton, colorTypeButton, eraserButton;

    /**
     * The Brush drawer.
     */
    public View brushDrawer;
    /**
     * One adapter serves all four menu lists. applyMenuItems swaps its data instead of creating a
     * new adapter, so the click listener set in initHorizontalMenu stays attached.
     */
    public HorizontalAdapter menuAdapter;
    public RecyclerView horizontalRecycler;

    /**
     * The Horizontal recycler frame.
     */
    public FrameLayout horizontalRecyclerFrame;
    /**
     * The Brush drawer layout.
     */
    public DrawerLayout brushDrawerLayout;
    /**
     * The Color drawer layout.
     */
    public DrawerLayout colorDrawerLayout;
    public ImageView stickersButton;

    /**
     * The Left top scroll.
     */
    public HorizontalScrollView leftTopScroll;
    public ImageView paintButton;

    /**
     * The Draw view.
     */
    public StickerCanvasView drawView;
    public ImageView shareButton;

    /**
     * The New page button.
     */
    public ImageView newPageButton;
    public LinearLayout stickerLayout;

    /**
     * The Pen button.
     */
    public ImageView penButton;
    public RecyclerView stickerRecycler;

    public LinearLayout historyLayout;

    /**
     * The Horizontal seek bar.
     */
    public SeekBar horizontalSeekBar;
    /**
     * Set whenever the picker reports a colour. The close_picker button refreshes the menu only
     * while this is set, then clears it.
     */
    public boolean menuChanged = false;
    /**
     * Toggled by the zoom button: true means the frame is at 2x with the pivot seek bars shown,
     * false means 1x with them hidden.
     */
    public boolean zoomed = false;

    /**
     * The Save button.
     */
    public ImageView saveButton;
    public RelativeLayout seekBarLayout;

    /**
     * The Vertical seek bar.
     */
    public VerticalSeekBar verticalSeekBar;

    public View layerView;
    public LinearLayout pickerContainer;
    public ImageView zoomButton;

    /**
     * The Close picker button.
     */
    public ImageView closePickerButton;

    /**
     * The Pop up picker.
     */
    public ConstraintLayout popUpPicker;
    public ColorPickerView colorPicker;

    /**
     * The Zoom frame.
     */
    public FrameLayout zoomFrame;

    public StickerRVAdapter stickerAdapter;
    /**
     * Index 0 to 4 into colorPalette and into historyLayout's children. showPicker puts any
     * out-of-range value back to 0.
     */
    public int selectedSwatch = 0;
    /**
     * Open states that the toggle buttons read to decide between openDrawer and closeDrawer. The
     * drawer touch listeners, closeDrawers and the size and type handlers reset them to false.
     */
    public boolean isBrushDrawerOpen = false;
    public boolean isColorDrawerOpen = false;
    /**
     * -1 means nothing pending. applyMenuItems sets 2 for the colour list and 0 for the other
     * lists. The first bind that finds it equal to selectedMenuIndex shows the tick and puts it
     * back to -1.
     */
    public int pendingSelect = -1;
    public List<ImageItem> stickerItems = new ArrayList<>();
    /**
     * Position of the ticked menu row. resetToNewColor sets 2, applyMenuItems copies
     * pendingSelect, a menu tap sets the tapped position, and a tap on position 0 in colour mode
     * moves it to 1.
     */
    public int selectedMenuIndex = -1;
    /**
     * Debounce gate: debounceClicks makes it false for 700 ms. While it is false, dismissPicker
     * does nothing and a tap on the picker entry does not toggle the picker.
     */
    public boolean clickReady;
    /**
     * Tolerance passed to isNearWhite when a loaded page is cleaned in setupCanvasBitmap.
     */
    public int whiteThreshold = 30;
    /**
     * While true, applySelection leaves the pending menu item unapplied. The eraser button and the
     * texture option set it. A menu tap and the pen or mPaint buttons clear it.
     */
    public boolean reloadPending;
    /**
     * Colour of the custom slot at menu position 1. The picker and the swatch clicks write it, and
     * it is used as paintColor whenever that slot is chosen.
     */
    public int selectedColor;
    /**
     * Zoom pivot in pixels, set from the horizontal seek bar. It is static, so the vertical bar's
     * listener can reapply it with the new Y.
     */
    public static float pivotX;
    public static float pivotY;

    /**
     * The Image preview.
     */
    public static ImageView imagePreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initState only fills AppConfig and fields, so it can run before setContentView. The
        // later steps find views and need the layout to be set first.
        initState();
        resetSizeChangeCount();
        // Kept in the inherited soundPlayer field and released in onDestroy.
        soundPlayer = new AdHelper(this);
        setContentView(R.layout.activity_drawing);
        instance = this;
        // The views come before the menu, the menu before resetToNewColor, which refreshes it, and
        // colorPalette (initState) before setupColorPicker. The canvas loads the page from the
        // intent once it has its size.
        initViews();
        initHorizontalMenu(getMenuItems(0));
        setupBrushDrawer();
        setupColorDrawer();
        resetToNewColor();
        setupColorPicker();
    }

    /* What the canvas calls on a touch: the picker closes. */
    public void updateToolState() {
        // Because dismissPicker is gated by clickReady, a canvas touch less than 700 ms after
        // another debounced action leaves the picker open.
        dismissPicker();
    }

    /**
     * Reset draw state.
     */
    public void resetDrawState() {
        // Only eraser mode (2) is left. The pen becomes the active tool, its icon is highlighted,
        // and the brush size is restored as the saved size.
        if (AppConfig.toolMode == 2) {
            // Case 2 draws all six buttons unselected. This clears the eraser highlight before
            // case 1 highlights the pen.
            setMenuIcons(2);
            AppConfig.toolMode = 1;
            AppConfig.toolWidth = AppConfig.penWidth;
            AppConfig.eraserSelected = false;
            setMenuIcons(1);
        }
    }

    /**
     * Hide drawer layout.
     *
     * @param layout the layout
     */
    public void hideDrawerLayout(DrawerLayout layout) {
        // A GONE layout takes no space and gets no touches. Same steps as hideDrawerPanel.
        // onResume and the colour drawer's close callback use this one.
        layout.setVisibility(View.GONE);
        layout.setFocusable(false);
        layout.setClickable(false);
        layout.setEnabled(false);
    }

    /**
     * Gets menu items.
     *
     * @param type the type
     * @return the menu items
     */
    public List<ItemInfo> getMenuItems(int type) {
        // Type 0 gives colours, 1 patterns, 2 the git list and 3 the txtr list used as textures.
        // Any other value falls back to colours, so getMenuItems(7) equals getMenuItems(0).
        if (type == 0) return getColorMenuItems();
        if (type == 1) return getPatternMenuItems();
        if (type == 2) return getGitMenuItems();
        if (type == 3) return getStickerMenuItems();
        return getColorMenuItems();
    }

    /**
     * Select sticker.
     *
     * @param path the path
     */
    public void selectSticker(String path) {
        // Called from the sticker grid's item click with that item's path. Hiding the grid returns
        // the screen to the canvas with the new sticker on it.
        drawView.addSticker(path);
        stickerLayout.setVisibility(View.GONE);
    }

    /**
     * Close drawers.
     */
    public void closeDrawers() {
        // Only the flags are reset directly. Hiding the drawer layouts is left to the toggles'
        // onDrawerClosed callbacks.
        colorDrawerLayout.closeDrawer(colorDrawer);
        brushDrawerLayout.closeDrawer(brushDrawer);
        isColorDrawerOpen = false;
        isBrushDrawerOpen = false;
    }

    /**
     * Hide picker popup.
     */
    public void hidePickerPopup() {
        // Reverses showPicker: a 2000 px slide down over 500 ms. The close button is disabled for
        // the length of the slide so it cannot start a second hide. At the end, the picker is set
        // GONE and the layer view, hidden by showPicker, is visible again.
        TranslateAnimation slideDown = new TranslateAnimation(0, 0, 0, 2000);
        slideDown.setDuration(500);
        popUpPicker.startAnimation(slideDown);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                layerView.setVisibility(View.VISIBLE);
                closePickerButton.setEnabled(false);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                layerView.setVisibility(View.VISIBLE);
                popUpPicker.setVisibility(View.GONE);
                closePickerButton.setEnabled(true);
            }
        });
    }

    /**
     * Dismiss picker.
     */
    public void dismissPicker() {
        // When clickReady holds, this starts a new 700 ms debounce even if the picker is already
        // hidden. Most buttons call it, so after a toolbar tap a tap on the picker entry needs to
        // wait 700 ms before it opens the picker.
        if (clickReady) {
            debounceClicks();
            if (popUpPicker.getVisibility() == View.VISIBLE) {
                hidePickerPopup();
            }
        }
    }

    /**
     * Hide drawer panel.
     *
     * @param layout the layout
     */
    public void hideDrawerPanel(DrawerLayout layout) {
        // Same steps as hideDrawerLayout. The brush drawer's close callback and onResume use this
        // one.
        layout.setVisibility(View.GONE);
        layout.setFocusable(false);
        layout.setClickable(false);
        layout.setEnabled(false);
    }

    /**
     * Show new page dialog.
     *
     * @param index the index
     */
    public void showNewPageDialog(int index) {
        // This value is the one initState stores as AppConfig.offsetY.
        int screenWidth = ScreenUtils.getScreenWidth();
        // Integer sizing. For a 1080 px screen: 1080 - 120 = 960 wide and 960 + 120 = 1080 tall,
        // so the dialog is one eighth taller than it is wide.
        int dialogWidth = screenWidth - (screenWidth / 9);
        int dialogHeight = dialogWidth + (dialogWidth / 8);
        FrameLayout.LayoutParams layParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layParam.height = dialogHeight;
        layParam.width = dialogWidth;
        layParam.gravity = Gravity.CENTER;
        try {
            Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
            // The window is not focusable while show() runs, and focus is restored right after it.
            // Together with hideSystemBars before show, this keeps the dialog from taking focus
            // away from the activity's immersive window as it appears.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setContentView(R.layout.mini_delete_dialog);
            ImmersionBar.with(this, dialog).init();
            // Back and outside taps are ignored, so only the yes and no buttons close this dialog.
            dialog.setCancelable(false);
            hideSystemBars(dialog);
            ConstraintLayout bgLayout = dialog.findViewById(R.id.bg_dialog);
            bgLayout.setLayoutParams(layParam);
            ImageView imageView = dialog.findViewById(R.id.picture);
            ImageView yesButton = dialog.findViewById(R.id.yes), noButton = dialog.findViewById(R.id.no);
            TextView textView = dialog.findViewById(R.id.msg);
            imageView.setImageResource(R.drawable.img_delete);
            textView.setText(getString(R.string.clear));
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/english.ttf");
            textView.setTypeface(font);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ImmersionBar is released before the dialog is dismissed. On yes, the canvas
                    // is cleared only after the dialog has gone.
                    animateClick(v);
                    Sound.play(Sound.SoundType.CLICK);
                    ImmersionBar.destroy(PaintActivity.this, dialog);
                    dialog.dismiss();
                    drawView.clearCanvas();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClick(v);
                    Sound.play(Sound.SoundType.CLICK);
                    ImmersionBar.destroy(PaintActivity.this, dialog);
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (final Exception e) {
            // Any failure while building the dialog is printed, and no dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * Debounce clicks.
     */
    public void debounceClicks() {
        // Example: a tap at t = 0 makes clickReady false, and it becomes true again at t = 700 ms
        // on the main thread. Each call posts its own runnable, so two calls 500 ms apart reopen
        // the gate at 700 and 1200 ms, and it stays open from the first of these.
        clickReady = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                clickReady = true;
            }
        }, 700);
    }

    /**
     * Setup brush drawer.
     */
    public void setupBrushDrawer() {
        // The touch listener below also reads colorDrawerLayout, which is only assigned in
        // setupColorDrawer. It runs only on a touch, after onCreate has set both.
        brushDrawerLayout = findViewById(R.id.dr_layout_brush);
        brushDrawer = findViewById(R.id.drawer_brush);
        // Returning true consumes every touch on the drawer layout. A touch anywhere on it closes
        // both drawers.
        brushDrawerLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                colorDrawerLayout.closeDrawer(colorDrawer);
                brushDrawerLayout.closeDrawer(brushDrawer);
                isBrushDrawerOpen = false;
                isColorDrawerOpen = false;
                return true;
            }
        });

        brushDrawerLayout.closeDrawer(brushDrawer);
        isBrushDrawerOpen = false;

        View brushSize1 = findViewById(R.id.ivBrushSize1),
                brushSize2 = findViewById(R.id.ivBrushSize2),
                brushSize3 = findViewById(R.id.ivBrushSize3);


        // The three buttons differ only in width: 20, 40 or 60 goes into AppConfig.penWidth.
        // AppConfig.toolWidth takes that value the next time resetPenState or resetDrawState
        // copies it.
        brushSize1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBrushSize(brushDrawerLayout, brushDrawer, 20);
            }
        });

        brushSize2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBrushSize(brushDrawerLayout, brushDrawer, 40);
            }
        });

        brushSize3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBrushSize(brushDrawerLayout, brushDrawer, 60);
            }
        });

        // The Toolbar is created here and not added to the layout. The toggle is used only as a
        // drawer listener that plays a sound and shows or hides the layout once a drawer settles.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, brushDrawerLayout,
                new Toolbar(this), R.string.app_name, R.string.black_bat) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                Sound.play(Sound.SoundType.DRAWER_CLOSE);
                hideDrawerPanel(brushDrawerLayout);
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Sound.play(Sound.SoundType.DRAWER);
                showDrawerLayout(brushDrawerLayout);
            }
        };
        brushDrawerLayout.addDrawerListener(toggle);
    }

    /**
     * Show drawer layout.
     *
     * @param layout the layout
     */
    public void showDrawerLayout(DrawerLayout layout) {
        // The pen button calls this before openDrawer, so a layout left GONE by hideDrawerPanel is
        // visible again for the drawer to slide in. Same steps as showDrawerPanel.
        layout.setVisibility(View.VISIBLE);
        layout.setFocusable(true);
        layout.setClickable(true);
        layout.setEnabled(true);
    }

    /**
     * Setup color drawer.
     */
    public void setupColorDrawer() {
        // Four type buttons: 0 colours and 1 patterns (pattern mode), 2 the git list (pattern
        // mode) and 3 the txtr list in texture mode. Each one ends in selectMenuItem, which swaps
        // the menu list.
        colorDrawerLayout = findViewById(R.id.dr_layout_color);
        colorDrawer = findViewById(R.id.drawer_color);
        colorDrawerLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                brushDrawerLayout.closeDrawer(brushDrawer);
                colorDrawerLayout.closeDrawer(colorDrawer);
                isBrushDrawerOpen = false;
                isColorDrawerOpen = false;
                return true;
            }
        });

        View colorSize1 = findViewById(R.id.ivColorSize1),
                colorSize2 = findViewById(R.id.ivColorSize2),
                colorSize3 = findViewById(R.id.ivColorSize3),
                colorSize4 = findViewById(R.id.ivColorSize4);

        colorDrawerLayout.closeDrawer(colorDrawer);
        isColorDrawerOpen = false;

        colorSize1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawView.isDrawingMode = true;
                textureMode = false;
                selectMenuItem(colorDrawerLayout, colorDrawer, 0, false);
                // selectMenuItem has already stored 0 in colorMode. Options 2 and 3 below repeat
                // the same store.
                AppConfig.colorMode = 0;
            }
        });

        colorSize2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawView.isDrawingMode = true;
                textureMode = false;
                selectMenuItem(colorDrawerLayout, colorDrawer, 1, true);
                AppConfig.colorMode = 1;
            }
        });

        colorSize3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawView.isDrawingMode = true;
                textureMode = false;
                selectMenuItem(colorDrawerLayout, colorDrawer, 2, true);
                AppConfig.colorMode = 2;
            }
        });
        colorSize4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                // Setting reloadPending keeps applySelection from applying the first texture as
                // the new list binds, so no texture is active until a menu item is tapped. The
                // list itself is swapped 100 ms later on this thread's looper.
                textureMode = true;
                AppConfig.colorMode = 3;
                reloadPending = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectMenuItem(colorDrawerLayout, colorDrawer, 3, false);
                    }
                }, 100);
            }
        });

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                colorDrawerLayout,
                new Toolbar(this),
                R.string.app_name,
                R.string.black_bat) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                Sound.play(Sound.SoundType.DRAWER_CLOSE);
                hideDrawerLayout(colorDrawerLayout);
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Sound.play(Sound.SoundType.DRAWER);
                showDrawerPanel(colorDrawerLayout);
            }
        };
        colorDrawerLayout.addDrawerListener(toggle);
    }

    /**
     * Show drawer panel.
     *
     * @param layout the layout
     */
    public void showDrawerPanel(DrawerLayout layout) {
        // Same steps as showDrawerLayout. The colour-type button and the colour drawer's open
        // callback use this one.
        layout.setVisibility(View.VISIBLE);
        layout.setFocusable(true);
        layout.setClickable(true);
        layout.setEnabled(true);
    }

    /**
     * Nothing happens for a null dialog or a dialog without a window. On API 30 and up, the insets
     * controller hides the status and navigation bars, which can be shown again briefly by a
     * swipe. Older versions use the immersive and hide-navigation flags.
     */
    public void hideSystemBars(Dialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window == null) return;
            // Modern way for Android 11+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false);
                if (window.getInsetsController() != null) {
                    window.getInsetsController().hide(
                            WindowInsets.Type.statusBars() |
                                    WindowInsets.Type.navigationBars()
                    );
                    window.getInsetsController().setSystemBarsBehavior(
                            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    );
                }
            } else {
                // Deprecated fallback for older versions
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                );
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The bars are hidden again each time the window regains focus, for example after a dialog
        // closes.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            CommonUtils.hideSystemBars(this);
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded. The stream is closed in finally on
     * both paths, and a failed close is ignored.
     */
    public final Bitmap loadAssetBitmap(String filePath) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = getAssets().open(filePath);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException ignored) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Init views.
     */
    public void initViews() {
        // Finds the views, wires the toolbar buttons to onClick and the two seek bars to the zoom
        // pivot, builds the sticker grid, and starts with the picker hidden.
        stickersButton = findViewById(R.id.stickers);
        stickerLayout = findViewById(R.id.lay_sticker);
        stickerRecycler = findViewById(R.id.st_recyclerview);
        popUpPicker = findViewById(R.id.lay_popUpPicker);
        pickerContainer = findViewById(R.id.picker_container);
        closePickerButton = findViewById(R.id.close_picker);
        historyLayout = findViewById(R.id.col_history);

        layerView = findViewById(R.id.layer);

        zoomButton = findViewById(R.id.zoom);
        zoomButton.setOnClickListener(this);

        horizontalSeekBar = findViewById(R.id.seekbar_hor);
        verticalSeekBar = findViewById(R.id.seekbar_var);
        seekBarLayout = findViewById(R.id.seekbar_lay);
        zoomFrame = findViewById(R.id.zoomFrame);
        horizontalRecycler = findViewById(R.id.horizontal_recycler_view);
        horizontalRecyclerFrame = findViewById(R.id.horizontal_recycler_view_frameview);
        leftTopScroll = findViewById(R.id.leftTop);
        drawView = findViewById(R.id.draw);
        penButton = findViewById(R.id.pen);
        colorTypeButton = findViewById(R.id.choose_colortype);

        backButton = findViewById(R.id.back);

        eraserButton = findViewById(R.id.eraser);
        saveButton = findViewById(R.id.save);
        newPageButton = findViewById(R.id.newPage);
        shareButton = findViewById(R.id.share);
        paintButton = findViewById(R.id.mPaint);
        // Both fields point at the same ImageView.
        cursor = imagePreview = findViewById(R.id.iv);

        penButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        newPageButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        colorTypeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        stickersButton.setOnClickListener(this);
        closePickerButton.setOnClickListener(this);

        horizontalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer arithmetic runs before the float store. A 1080 px frame at progress 37
                // gives 39960 / 100 = 399. At progress 100 the result equals the width, so the
                // stored pivot changes but is not applied.
                pivotX = (zoomFrame.getWidth() * progress) / 100;
                // The new pivot is applied only while pivotX is below the frame's width.
                // Otherwise only the stored pivotX changes.
                if (pivotX < zoomFrame.getWidth()) {
                    zoomFrame.setPivotX((zoomFrame.getWidth() * progress) / 100);
                    zoomFrame.setPivotY(pivotY);
                }
            }
        });

        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same rule as the X bar. A 1920 px frame at progress 50 gives pivotY 960, which
                // is applied with the stored pivotX.
                pivotY = (zoomFrame.getHeight() * progress) / 100;
                if (pivotY < zoomFrame.getHeight()) {
                    zoomFrame.setPivotX(pivotX);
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

        // The sticker list starts loading here, before the menus and picker are set up in
        // onCreate.
        setupStickerRecycler();
        popUpPicker.setVisibility(View.GONE);
    }

    /**
     * Load bitmap bitmap.
     *
     * @param src the src
     * @return the bitmap
     */
    public Bitmap loadBitmap(String src) {
        if (src.startsWith("file:///android_asset/")) {
            return loadAssetBitmap(src.replaceAll("file:///android_asset/", ""));
        }
        return BitmapFactory.decodeFile(src.replaceAll("file://", ""));
    }

    /**
     * Init state.
     */
    public void initState() {
        System.err.println("testing car");
        getWindowManager().getDefaultDisplay();
        // Screen height goes into frameCount and width into offsetY. Their ratio is height over
        // width, for example 2340 / 1080 ≈ 2.17.
        AppConfig.frameCount = ScreenUtils.getScreenHeight();
        AppConfig.offsetY = ScreenUtils.getScreenWidth();
        AppConfig.screenRatio = (double) AppConfig.frameCount / AppConfig.offsetY;
        AppConfig.eraserSelected = false;
        // -1 means no tool until resetToNewColor calls resetPenState, which selects the pen (1).
        AppConfig.toolMode = -1;
        AppConfig.colorMode = 0;
        AppConfig.patternBitmap = null;
        textureMode = false;
        reloadPending = false;
        patternMode = false;
        clickReady = true;
        // The custom slot starts as color25, the same colour as every swatch.
        selectedColor = ContextCompat.getColor(this, R.color.color25);

        colorPalette = new int[]{
                ContextCompat.getColor(this, R.color.color25),
                ContextCompat.getColor(this, R.color.color25),
                ContextCompat.getColor(this, R.color.color25),
                ContextCompat.getColor(this, R.color.color25),
                ContextCompat.getColor(this, R.color.color25)
        };
    }

    /**
     * Setup canvas bitmap.
     *
     * @param loadedBitmap the loaded bitmap
     */
    public void setupCanvasBitmap(Bitmap loadedBitmap) {
        // Any exception is only printed. Once one is thrown, the steps after it are skipped and
        // AppConfig may be left partly updated.
        try {
            drawView.overlayBitmap = loadedBitmap;
            Bitmap bitmap = loadedBitmap;
            int actualWidth = bitmap.getWidth();
            int actualHeight = bitmap.getHeight();
            // Fit-inside scale: the smaller ratio wins. A 2000 x 2000 picture on a 1000 x 1500
            // canvas gives ratios 0.75 and 0.5, so 0.5 and a 1000 x 1000 overlay. If
            // AppConfig.canvasWidth or canvasHeight is still 0, the size comes out 0, the block
            // below is skipped, and the unscaled picture stays as overlayBitmap.
            double heightScale = (double) AppConfig.canvasHeight / actualHeight;
            double widthScale = (double) AppConfig.canvasWidth / actualWidth;
            double finalScale = heightScale > widthScale ? widthScale : heightScale;

            int scaledWidth = (int) (finalScale * drawView.overlayBitmap.getWidth());
            int scaledHeight = (int) (finalScale * drawView.overlayBitmap.getHeight());

            if (scaledHeight > 0 && scaledWidth > 0) {
                // The copy gives a mutable ARGB_8888 bitmap, which setPixel requires.
                drawView.overlayBitmap = Bitmap.createScaledBitmap(drawView.overlayBitmap, scaledWidth, scaledHeight, true).copy(Bitmap.Config.ARGB_8888, true);
                // Each near-white pixel is replaced by 0, fully transparent, so only the darker
                // line art stays opaque. This runs one getPixel per pixel and one setPixel per
                // near-white pixel, a million reads for a 1000 x 1000 overlay, on the calling
                // thread.
                for (int x = 0; x < drawView.overlayBitmap.getWidth(); x++) {

                    for (int y = 0; y < drawView.overlayBitmap.getHeight(); y++) {

                        if (isNearWhite(drawView.overlayBitmap.getPixel(x, y), whiteThreshold)) {
                            drawView.overlayBitmap.setPixel(x, y, 0);
                        }
                    }
                }
                drawView.invalidate();
                if (AppConfig.counter == -1) {
                    AppConfig.counter = 1;
                }
            }
            // Loading a picture always ends in tool mode 0 with the mPaint icon highlighted
            // (setMenuIcons(6)), the same state the mPaint button sets.
            AppConfig.toolMode = 0;
            setMenuIcons(6);
            AppConfig.toolWidth = 0;
            AppConfig.eraserSelected = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load image from intent.
     */

    public void loadImageFromIntent() {
        // The "data" extra holds an ImageItem as JSON, and its pic is the path to load. An empty
        // extra or a bitmap that fails to load leaves the canvas untouched.
        String extra = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(extra)) {
            Gson gson = new Gson();
            ImageItem item = gson.fromJson(extra, ImageItem.class);

            Bitmap loadedBitmap = loadBitmap(item.getPic());
            if (loadedBitmap != null) {
                setupCanvasBitmap(loadedBitmap);
            }
        }
    }

    /**
     * Tests one colour against near-white. A pixel matches only when red, green and blue are each
     * strictly above 255 - tolerance; alpha is not looked at. With the default whiteThreshold of
     * 30, all three channels must be at least 226.
     */
    public final boolean isNearWhite(int clr, int tolerance) {

        // tolerance should be in range 0 - 255, 0 to remove only exact white pixels

        boolean w = false;
        // With tolerance 30 each channel must exceed 225. For example, (230, 240, 250) matches,
        // while (230, 220, 250) fails on green.
        if (Color.red(clr) > (255 - tolerance)) {

            if (Color.green(clr) > (255 - tolerance)) {

                if (Color.blue(clr) > (255 - tolerance)) {
                    w = true;
                }
            }
        }
        return w;
    }

    /*...........................stickers section.............*/

    public final void loadStickers() {
        // The "sticker" extra holds a JSON list of ImageItem. A path starting with "file" is added
        // as it is. An "http" URL is swapped for a copy found on the device, or else downloaded
        // when the network is up and added in the callback, so downloaded stickers can join the
        // grid later and out of order. An http sticker is dropped when it is neither stored nor
        // reachable, and so is any pic with another prefix.
        String stickerJson = getIntent().getStringExtra("sticker");
        List<ImageItem> stickers = null;
        if (stickerJson != null && !stickerJson.isEmpty()) {
            Gson gson = new Gson();
            stickers = gson.fromJson(stickerJson, new TypeToken<List<ImageItem>>() {
            }.getType());
        }

        if (stickers != null && stickers.size() != 0) {
            // The list is cleared only when the extra held at least one sticker. Otherwise the
            // grid keeps whatever it already had.
            stickerItems.clear();
            for (final ImageItem item : stickers) {
                if (item.getPic().startsWith("file")) {
                    stickerItems.add(item);
                } else if (item.getPic().startsWith("http")) {
                    String fileName = CommonUtils.getFileName(item.getPic());
                    String fileExt = CommonUtils.buildFileName(item.getPic());
                    String file = CommonUtils.findFileUri(this, fileExt, fileName);
                    if (file != null) {
                        item.setPic(file);
                        stickerItems.add(item);
                    } else {
                        if (CommonUtils.isNetworkAvailable(this)) {
                            CommonUtils.downloadAndSave(this, item.getPic(), fileExt, fileName, new CommonUtils.OnFileReadyListener() {
                                public void onFileReady(String storedFile) {
                                    item.setPic(storedFile);
                                    stickerItems.add(item);
                                    if (stickerAdapter != null) {
                                        stickerAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                }
            }
            if (stickerAdapter != null) {
                stickerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Gets sticker menu items.
     *
     * @return the sticker menu items
     */
    public List<ItemInfo> getStickerMenuItems() {
        // 21 entries. After the reverse, position 0 is a white entry with an empty label and
        // positions 1 to 20 are txtr1 to txtr20. In texture mode the label is what
        // drawView.setTexture receives.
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

    /**
     * After the swap, the colour list marks position 2 (the first fixed colour, after the picker
     * entry and the custom slot) and every other list marks 0. Patterns and the git list get their
     * first label right away, for example "patt_20" or "g_12". Otherwise the first rebind applies
     * the item through applySelection, unless reloadPending is set.
     */
    public final void applyMenuItems(List<ItemInfo> menuItems) {
        menuAdapter.setNewData(menuItems);
        if (AppConfig.colorMode == 0) {
            pendingSelect = 2;
        } else {
            pendingSelect = 0;
        }
        selectedMenuIndex = pendingSelect;
        menuAdapter.notifyDataSetChanged();

        if (AppConfig.colorMode == 2 || AppConfig.colorMode == 1) {
            drawView.setPattern(menuItems.get(pendingSelect).getLabel());
        }
    }

    /*...........................stickers section.............*/

    public final void setupStickerRecycler() {
        // Three columns. The adapter wraps stickerItems itself, so stickers that loadStickers adds
        // later show up after notifyDataSetChanged. A tap adds that item's pic to the canvas.
        stickerRecycler.setHasFixedSize(true);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        stickerRecycler.setLayoutManager(gridLayoutManager);
        stickerItems.clear();
        stickerAdapter = new StickerRVAdapter(stickerItems);
        stickerRecycler.setAdapter(this.stickerAdapter);
        stickerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                Sound.play(Sound.SoundType.CLICK);
                selectSticker(stickerItems.get(i).getPic());
            }
        });
        loadStickers();
    }


    /**
     * Set menu icons.
     *
     * @param type the type
     */
    public final void setMenuIcons(int type) {
        // Each case sets all six icons and highlights at most one: 1 pen, 3 eraser, 4 save, 5 new
        // page, 6 paint bucket, 8 share. Cases 2 and 7 highlight none, and any other value leaves
        // the icons as they are.
        switch (type) {
            case 1:
                penButton.setImageResource(R.drawable.menu1pencil_sel);
                eraserButton.setImageResource(R.drawable.menu4eraser);
                saveButton.setImageResource(R.drawable.menu5save);
                newPageButton.setImageResource(R.drawable.menu7close);
                paintButton.setImageResource(R.drawable.menu3bucket);
                shareButton.setImageResource(R.drawable.menu8share);
                return;
            case 2:
                penButton.setImageResource(R.drawable.menu1pencil);
                eraserButton.setImageResource(R.drawable.menu4eraser);
                saveButton.setImageResource(R.drawable.menu5save);
                newPageButton.setImageResource(R.drawable.menu7close);
                paintButton.setImageResource(R.drawable.menu3bucket);
                shareButton.setImageResource(R.drawable.menu8share);
                return;
            case 3:
                penButton.setImageResource(R.drawable.menu1pencil);
                eraserButton.setImageResource(R.drawable.menu4eraser_sel);
                saveButton.setImageResource(R.drawable.menu5save);
                newPageButton.setImageResource(R.drawable.menu7close);
                paintButton.setImageResource(R.drawable.menu3bucket);
                shareButton.setImageResource(R.drawable.menu8share);
                return;
            case 4:
                penButton.setImageResource(R.drawable.menu1pencil);
                eraserButton.setImageResource(R.drawable.menu4eraser);
                saveButton.setImageResource(R.drawable.menu5save_sel);
                newPageButton.setImageResource(R.drawable.menu7close);
                paintButton.setImageResource(R.drawable.menu3bucket);
                shareButton.setImageResource(R.drawable.menu8share);
                return;
            case 5:
                penButton.setImageResource(R.drawable.menu1pencil);
                eraserButton.setImageResource(R.drawable.menu4eraser);
                saveButton.setImageResource(R.drawable.menu5save);
                newPageButton.setImageResource(R.drawable.menu7close_sel);
                paintButton.setImageResource(R.drawable.menu3bucket);
                shareButton.setImageResource(R.drawable.menu8share);
                return;
            case 6:
                penButton.setImageResource(R.drawable.menu1pencil);
                eraserButton.setImageResource(R.drawable.menu4eraser);
                saveButton.setImageResource(R.drawable.menu5save);
                newPageButton.setImageResource(R.drawable.menu7close);
                paintButton.setImageResource(R.drawable.menu3bucket_sel);
                shareButton.setImageResource(R.drawable.menu8share);
                return;
            case 7:
                penButton.setImageResource(R.drawable.menu1pencil);
                eraserButton.setImageResource(R.drawable.menu4eraser);
                saveButton.setImageResource(R.drawable.menu5save);
                newPageButton.setImageResource(R.drawable.menu7close);
                paintButton.setImageResource(R.drawable.menu3bucket);
                shareButton.setImageResource(R.drawable.menu8share);
                return;
            case 8:
                penButton.setImageResource(R.drawable.menu1pencil);
                eraserButton.setImageResource(R.drawable.menu4eraser);
                saveButton.setImageResource(R.drawable.menu5save);
                newPageButton.setImageResource(R.drawable.menu7close);
                paintButton.setImageResource(R.drawable.menu3bucket);
                shareButton.setImageResource(R.drawable.menu8share_sel);
                return;
            default:
                return;
        }
    }

    /**
     * Show picker.
     */
    public void showPicker() {
        // The scale loop needs historyLayout to have at least as many children as colorPalette has
        // entries. The current swatch is drawn at 90 % to mark it.
        if (selectedSwatch < 0 || selectedSwatch >= 5) {
            selectedSwatch = 0;
        }
        for (int i = 0; i < colorPalette.length; i++)
            if (i == selectedSwatch) {
                historyLayout.getChildAt(i).setScaleX(0.9f);
                historyLayout.getChildAt(i).setScaleY(0.9f);
            } else {
                historyLayout.getChildAt(i).setScaleX(1.0f);
                historyLayout.getChildAt(i).setScaleY(1.0f);
            }
        // A 2000 px slide up over 500 ms. The layer view is hidden while the picker is open, and
        // the close button is enabled again only when the slide ends.
        TranslateAnimation slideUp = new TranslateAnimation(0, 0, 2000, 0);
        slideUp.setDuration(500);

        popUpPicker.setVisibility(View.VISIBLE);
        popUpPicker.startAnimation(slideUp);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                layerView.setVisibility(View.GONE);
                popUpPicker.setVisibility(View.VISIBLE);
                closePickerButton.setEnabled(false);

            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                closePickerButton.setEnabled(true);
            }
        });
    }

    /**
     * Show discard dialog.
     */
    public void showDiscardDialog() {

        // Same 8/9 width and 9/8 height sizing as showNewPageDialog. This dialog adds a cross
        // button that only dismisses it, and it stays cancelable because setCancelable is not
        // called.
        int screenWidth = ScreenUtils.getScreenWidth();

        int dialogWidth = screenWidth - (screenWidth / 9);
        int dialogHeight = dialogWidth + (dialogWidth / 8);
        FrameLayout.LayoutParams layParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layParam.height = dialogHeight;
        layParam.width = dialogWidth;
        layParam.gravity = Gravity.CENTER;
        try {
            Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setContentView(R.layout.mini_delete_dialog);
            ImmersionBar.with(this, dialog).init();
            CommonUtils.hideDialogSystemBars(dialog);
            ConstraintLayout bgLayout = dialog.findViewById(R.id.bg_dialog);
            bgLayout.setLayoutParams(layParam);
            ImageView imageView = dialog.findViewById(R.id.picture);
            ImageView yes, no, cross;
            yes = dialog.findViewById(R.id.yes);
            no = dialog.findViewById(R.id.no);
            cross = dialog.findViewById(R.id.cross);
            cross.setVisibility(View.VISIBLE);
            TextView textView = dialog.findViewById(R.id.msg);
            imageView.setImageResource(R.drawable.img_save);
            textView.setText(getString(R.string.store_picture_title));
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/english.ttf");
            textView.setTypeface(font);
            yes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    animateClick(view);
                    Sound.play(Sound.SoundType.CLICK);
                    ImmersionBar.destroy(PaintActivity.this, dialog);
                    dialog.dismiss();
                    // The dialog is gone before saving starts, and leaving the screen is up to
                    // saveDrawing's success path.
                    saveDrawing();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    animateClick(view);
                    Sound.play(Sound.SoundType.CLICK);
                    ImmersionBar.destroy(PaintActivity.this, dialog);
                    dialog.dismiss();
                    // onBackPressed shows the exit dialog first. The activity finishes only when
                    // the dialog's exit callback fires.
                    onBackPressed();
                }
            });

            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClick(v);
                    Sound.play(Sound.SoundType.CLICK);
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets color menu items.
     *
     * @return the color menu items
     */
    public List<ItemInfo> getColorMenuItems() {
        // 34 entries. After the reverse, position 0 is the picker entry, 1 the custom slot, 2
        // c1_red1 with color_new, and 33 c10_white. Only colorRes is read for this list, so
        // position 3 paints with color2. The labels are passed only in pattern or texture mode,
        // which use other lists.
        ArrayList<ItemInfo> items = new ArrayList<>();
        items.clear();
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
        items.add(new ItemInfo(30, R.drawable.picked_col_top, "Image 2", R.color.color2));
        items.add(new ItemInfo(30, R.drawable.col_picker, "Image 2", R.color.color2));
        // Reversing puts the last two entries first: position 0 is the picker entry (col_picker)
        // and position 1 the custom slot (picked_col_top). That puts c1_red1 / color_new at
        // position 2, the index applyMenuItems and resetToNewColor select. The click handler and
        // HorizontalAdapter rely on this order.
        Collections.reverse(items);
        return items;
    }

    /**
     * Setup horizontal menu.
     *
     * @param menuItems the menu items
     */
    public void initHorizontalMenu(List<ItemInfo> menuItems) {
        // Handles a menu tap. It clears reloadPending, leaves eraser mode through resetDrawState
        // and moves the tick. Texture mode then sets the tapped texture and pattern mode the
        // tapped pattern, which returns early and keeps the colour. In colour mode, position 0
        // toggles the picker, position 1 uses selectedColor, and any other position uses its
        // colour resource, which goes to the path and both toolbars.
        menuAdapter = new HorizontalAdapter(menuItems);
        menuAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                reloadPending = false;
                Sound.play(Sound.SoundType.CLICK);
                resetDrawState();
                selectedMenuIndex = position;
                menuAdapter.notifyDataSetChanged();
                if (textureMode) {
                    drawView.setTexture(((ItemInfo) adapter.getData().get(position)).getLabel());
                    leftTopScroll.setBackgroundColor(AppConfig.paintColor);
                } else {
                    drawView.isDrawingMode = true;
                    if (patternMode) {
                        drawView.setPattern(((ItemInfo) adapter.getData().get(position)).getLabel());
                        return;
                    }
                    // A tap on the picker entry ticks the custom slot instead and paints with
                    // selectedColor. Example: a tap 300 ms after the mPaint button still sets that
                    // colour, but clickReady is false, so the picker neither opens nor closes.
                    if (position == 0) {
                        selectedMenuIndex = 1;
                        AppConfig.paintColor = selectedColor;
                        if (clickReady) {
                            menuAdapter.notifyDataSetChanged();
                            debounceClicks();
                            if (popUpPicker.getVisibility() == View.VISIBLE) {
                                hidePickerPopup();
                            } else {
                                closeDrawers();
                                showPicker();
                            }
                        }
                    } else if (position == 1) {
                        AppConfig.paintColor = selectedColor;
                        dismissPicker();
                    } else {
                        AppConfig.paintColor = ContextCompat.getColor(PaintActivity.this, ((ItemInfo) adapter.getData().get(position)).colorRes);
                        dismissPicker();
                    }
                    drawView.setPathColor(AppConfig.paintColor);
                    horizontalRecyclerFrame.setBackgroundColor(AppConfig.paintColor);
                    leftTopScroll.setBackgroundColor(AppConfig.paintColor);
                }
            }
        });
        // initHorizontalMenu can be called again, and removing the old decoration keeps the
        // offsets from adding up.
        if (horizontalRecycler.getItemDecorationCount() > 0) {
            horizontalRecycler.removeItemDecorationAt(0);
        }
        horizontalRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int getSpanCount(RecyclerView parent) {
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    return ((GridLayoutManager) layoutManager).getSpanCount();
                }
                return -1;
            }

            // Top-row items (span 0) get 5 dp above and 1 dp below, and bottom-row items the
            // reverse. This gives 2 dp between the rows and 5 dp at the outer edges, with 2 dp on
            // each side of every item.
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                int spanCount = getSpanCount(parent);
                GridLayoutManager.SpanSizeLookup spanSizeLookup = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup();
                int spanIndex = spanSizeLookup.getSpanIndex(position, spanCount);
                if (spanIndex == 0) {
                    outRect.left = SizeUtils.dp2px(2.0f);
                    outRect.top = SizeUtils.dp2px(5.0f);
                    outRect.right = SizeUtils.dp2px(2.0f);
                    outRect.bottom = SizeUtils.dp2px(1.0f);
                    return;
                }
                outRect.left = SizeUtils.dp2px(2.0f);
                outRect.top = SizeUtils.dp2px(1.0f);
                outRect.right = SizeUtils.dp2px(2.0f);
                outRect.bottom = SizeUtils.dp2px(5.0f);
            }
        });
        // Two rows filled column by column: position 0 on top and 1 below it. In colour mode this
        // puts the picker entry above the custom slot.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false);
        horizontalRecycler.setLayoutManager(gridLayoutManager);
        horizontalRecycler.setHasFixedSize(true);
        horizontalRecycler.setAdapter(menuAdapter);
    }

    /**
     * Gets git menu items.
     *
     * @return the git menu items
     */
    public List<ItemInfo> getGitMenuItems() {
        // Twelve entries. After the reverse, position 0 is "g_12", which applyMenuItems hands to
        // setPattern when this list is chosen.
        ArrayList<ItemInfo> items = new ArrayList<>();
        items.clear();
        items.add(new ItemInfo(1, R.drawable.git_1, "g_1", R.color.color25));
        items.add(new ItemInfo(2, R.drawable.git_2, "g_2", R.color.color24));
        items.add(new ItemInfo(3, R.drawable.git_3, "g_3", R.color.color23));
        items.add(new ItemInfo(4, R.drawable.git_4, "g_4", R.color.color22));
        items.add(new ItemInfo(5, R.drawable.git_5, "g_5", R.color.color21));
        items.add(new ItemInfo(6, R.drawable.git_6, "g_6", R.color.color20));
        items.add(new ItemInfo(7, R.drawable.git_7, "g_7", R.color.color19));
        items.add(new ItemInfo(8, R.drawable.git_8, "g_8", R.color.color18));
        items.add(new ItemInfo(9, R.drawable.git_9, "g_9", R.color.color17));
        items.add(new ItemInfo(10, R.drawable.git_10, "g_10", R.color.color16));
        items.add(new ItemInfo(11, R.drawable.git_11, "g_11", R.color.color15));
        items.add(new ItemInfo(12, R.drawable.git_12, "g_12", R.color.color14));

        Collections.reverse(items);
        return items;
    }

    /**
     * Gets pattern menu items.
     *
     * @return the pattern menu items
     */
    public List<ItemInfo> getPatternMenuItems() {
        // Twenty entries. After the reverse, position 0 is "patt_20", the pattern applied as soon
        // as the pattern list is chosen.
        ArrayList<ItemInfo> items = new ArrayList<>();

        items.clear();

        items.add(new ItemInfo(1, R.drawable.pat_1, "patt_1", R.color.color25));
        items.add(new ItemInfo(2, R.drawable.pat_2, "patt_2", R.color.color24));
        items.add(new ItemInfo(3, R.drawable.pat_3, "patt_3", R.color.color23));
        items.add(new ItemInfo(4, R.drawable.pat_4, "patt_4", R.color.color22));
        items.add(new ItemInfo(5, R.drawable.pat_5, "patt_5", R.color.color21));
        items.add(new ItemInfo(6, R.drawable.pat_6, "patt_6", R.color.color20));
        items.add(new ItemInfo(7, R.drawable.pat_7, "patt_7", R.color.color19));
        items.add(new ItemInfo(8, R.drawable.pat_8, "patt_8", R.color.color18));
        items.add(new ItemInfo(9, R.drawable.pat_9, "patt_9", R.color.color17));
        items.add(new ItemInfo(10, R.drawable.pat_10, "patt_10", R.color.color16));
        items.add(new ItemInfo(11, R.drawable.pat_11, "patt_11", R.color.color15));
        items.add(new ItemInfo(12, R.drawable.pat_12, "patt_12", R.color.color14));
        items.add(new ItemInfo(13, R.drawable.pat_13, "patt_13", R.color.color13));
        items.add(new ItemInfo(14, R.drawable.pat_14, "patt_14", R.color.color12));
        items.add(new ItemInfo(15, R.drawable.pat_15, "patt_15", R.color.color11));
        items.add(new ItemInfo(16, R.drawable.pat_16, "patt_16", R.color.color10));
        items.add(new ItemInfo(17, R.drawable.pat_17, "patt_17", R.color.color9));
        items.add(new ItemInfo(18, R.drawable.pat_18, "patt_18", R.color.color9));
        items.add(new ItemInfo(19, R.drawable.pat_19, "patt_19", R.color.color9));
        items.add(new ItemInfo(20, R.drawable.pat_20, "patt_20", R.color.color9));

        Collections.reverse(items);
        return items;
    }

    /**
     * Setup color picker.
     */
    public void setupColorPicker() {
        // The picker view is built in code and put into pickerContainer, starting at the current
        // swatch's colour. onCreate calls this after initState, which fills colorPalette.
        colorPicker = new ColorPickerView(this);
        colorPicker.setInitialColor(colorPalette[selectedSwatch]);
        colorPicker.setOnColorChangedListener(new ColorChangeListener() {
            public void onColorChanged(int color, boolean isUser, boolean isRelease) {
                try {
                    // Each change rewrites the custom colour and the current swatch and refreshes
                    // the menu so the custom slot redraws. paintColor follows only in colour mode
                    // with the custom slot (position 1) ticked, and the path colour itself is not
                    // set here.
                    selectedColor = color;
                    colorPalette[selectedSwatch] = color;
                    ((ImageView) historyLayout.getChildAt(selectedSwatch)).setColorFilter(colorPalette[selectedSwatch]);
                    menuChanged = true;
                    menuAdapter.notifyDataSetChanged();
                    if (AppConfig.colorMode == 0 && selectedMenuIndex == 1) {
                        AppConfig.paintColor = selectedColor;
                    }
                    horizontalRecyclerFrame.setBackgroundColor(AppConfig.paintColor);
                    leftTopScroll.setBackgroundColor(AppConfig.paintColor);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
        pickerContainer.removeAllViews();
        pickerContainer.addView(colorPicker);
        // The listener reads colorPalette[index] for every child, so historyLayout must have no
        // more children than colorPalette's five entries. A swatch tap makes that colour the
        // custom colour and the paint colour at once, moves the picker to it, and marks the swatch
        // at 90 %.
        for (int i = 0; i < historyLayout.getChildCount(); i++) {
            final int index = i;
            historyLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    animateClick(view);
                    Sound.play(Sound.SoundType.CLICK);
                    selectedSwatch = index;
                    colorPicker.setInitialColor(colorPalette[selectedSwatch]);
                    AppConfig.paintColor = selectedColor = colorPalette[index];
                    menuAdapter.notifyDataSetChanged();
                    drawView.setPathColor(AppConfig.paintColor);
                    horizontalRecyclerFrame.setBackgroundColor(AppConfig.paintColor);
                    leftTopScroll.setBackgroundColor(AppConfig.paintColor);
                    for (int swatch = 0; swatch < colorPalette.length; swatch++) {
                        if (swatch == selectedSwatch) {
                            historyLayout.getChildAt(swatch).setScaleX(0.9f);
                            historyLayout.getChildAt(swatch).setScaleY(0.9f);
                        } else {
                            historyLayout.getChildAt(swatch).setScaleX(1.0f);
                            historyLayout.getChildAt(swatch).setScaleY(1.0f);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reset to default.
     */
    public void resetToNewColor() {
        // color_new is the colour at menu position 2, so the tick set below matches the paint
        // colour. resetPenState also selects the pen, taking toolMode from -1 to 1.
        AppConfig.paintColor = ContextCompat.getColor(this, R.color.color_new);
        horizontalRecyclerFrame.setBackgroundColor(AppConfig.paintColor);
        leftTopScroll.setBackgroundColor(AppConfig.paintColor);
        resetPenState();
        selectedMenuIndex = 2;
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Each cell is a square of (screen width - width / 9) / 3.2, rounded. For a 1080 px screen
     * that is 960 / 3.2 = 300 px. The same image is loaded twice: tinted white in bg_icon and
     * untinted in icon above it.
     */
    public class StickerRVAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {
        public StickerRVAdapter(List<ImageItem> list) {
            super(R.layout.mini_sticker_list_item, list);
        }

        @Override
        public void convert(BaseViewHolder holder, ImageItem item) {
            int screenWidth = ScreenUtils.getScreenWidth();
            int dialogWidth = screenWidth - (screenWidth / 9);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.height = Math.round(dialogWidth / 3.2f);
            params.width = Math.round(dialogWidth / 3.2f);
            holder.itemView.setLayoutParams(params);
            Glide.with(this.mContext).load(item.getPic()).into((ImageView) holder.getView(R.id.bg_icon));
            ((ImageView) holder.getView(R.id.bg_icon)).setColorFilter(this.mContext.getResources().getColor(R.color.white));
            Glide.with(this.mContext).load(item.getPic()).into((ImageView) holder.getView(R.id.icon));
        }
    }

    public class HorizontalAdapter extends BaseQuickAdapter<ItemInfo, BaseViewHolder> {
        public HorizontalAdapter(List<ItemInfo> list) {
            super(R.layout.mini_vertical_menu, list);
        }

        @Override
        public void convert(BaseViewHolder holder, ItemInfo item) {
            // The click is registered on the child imageview, which is why the menu uses an
            // item-child listener, not an item listener.
            holder.addOnClickListener(R.id.imageview);
            holder.setImageResource(R.id.imageview, item.imageRes);

            // Only in plain colour mode, position 1 shows the custom-slot artwork, with its colour
            // layer tinted to selectedColor.
            if (!textureMode && !patternMode && holder.getLayoutPosition() == 1) {
                holder.setImageResource(R.id.imageview, R.drawable.picked_col_top);
                holder.setImageResource(R.id.color, R.drawable.picked_col_bg);
                ((ImageView) holder.getView(R.id.color)).setColorFilter(selectedColor);
            }

            // Called on every bind, but applySelection acts only while pendingSelect is still set.
            // This way a newly swapped list applies its marked item during the first bind.
            applySelection(selectedMenuIndex);

            // The first bind that finds pendingSelect equal to selectedMenuIndex shows the tick
            // and clears pendingSelect. After that, each row's tick follows selectedMenuIndex by
            // position.
            if (pendingSelect != -1) {
                if (selectedMenuIndex == pendingSelect) {
                    holder.setVisible(R.id.imageviewTick, true);
                    pendingSelect = -1;
                } else {
                    holder.setVisible(R.id.imageviewTick, false);
                }
            } else if (selectedMenuIndex == holder.getLayoutPosition()) {
                holder.setVisible(R.id.imageviewTick, true);
            } else {
                holder.setVisible(R.id.imageviewTick, false);
            }

            // In colour mode the picker entry at position 0 never shows a tick.
            if (AppConfig.colorMode == 0 && holder.getLayoutPosition() == 0) {
                holder.setVisible(R.id.imageviewTick, false);
            }
        }

        /**
         * Applies the item at index as the current colour, pattern or texture. It runs only when
         * index is the pending one and reloadPending is clear, so the item that applyMenuItems
         * marked takes effect once, as the new list binds.
         */
        public final void applySelection(int index) {
            if (index == pendingSelect && !reloadPending) {
                resetDrawState();
                // The restore flag is only still set here if resetDrawState did not already leave
                // eraser mode.
                if (AppConfig.eraserSelected) {
                    resetPenState();
                }
                if (textureMode) {
                    drawView.setTexture(getData().get(index).getLabel());
                    leftTopScroll.setBackgroundColor(AppConfig.paintColor);
                } else if (patternMode) {
                    drawView.setPattern(getData().get(index).getLabel());
                } else {
                    // Index 1 is the custom slot and uses selectedColor. Every other index uses
                    // the colour resource of its ItemInfo.
                    if (index == 1) {
                        AppConfig.paintColor = selectedColor;
                    } else {
                        AppConfig.paintColor = ContextCompat.getColor(PaintActivity.this, getData().get(index).colorRes);
                    }
                    drawView.setPathColor(AppConfig.paintColor);
                    horizontalRecyclerFrame.setBackgroundColor(AppConfig.paintColor);
                    leftTopScroll.setBackgroundColor(AppConfig.paintColor);
                }
            }
        }
    }

    /**
     * Select brush size.
     *
     * @param layout the layout
     * @param view   the view
     * @param size   the size
     */
    public void selectBrushSize(DrawerLayout layout, View view, int size) {
        // Picking a size (20, 40 or 60 from the drawer) always switches to pen mode and clears
        // the restore flag.
        AppConfig.toolMode = 1;
        layout.closeDrawer(view);
        Sound.play(Sound.SoundType.SELECT);
        isBrushDrawerOpen = false;
        // Closing the drawer makes its toggle hide the layout once it has settled.
        AppConfig.penWidth = size;
        AppConfig.eraserSelected = false;
    }

    /**
     * Select menu item.
     *
     * @param layout   the layout
     * @param view     the view
     * @param menuType the menu type
     * @param patMode  the pat mode
     */
    public void selectMenuItem(DrawerLayout layout, View view, int menuType, boolean patMode) {
        // The menu type is stored before applyMenuItems runs, because applyMenuItems picks the
        // start index and decides on setPattern from AppConfig.colorMode. For example, type 1 with
        // patMode true loads the pattern list and sets "patt_20".
        patternMode = false;
        layout.closeDrawer(view);
        AppConfig.colorMode = menuType;
        isColorDrawerOpen = false;
        patternMode = patMode;
        applyMenuItems(getMenuItems(menuType));
    }

    /**
     * Reset pen state.
     */
    public void resetPenState() {
        // The width restored here is AppConfig.penWidth, the last size picked in the brush drawer.
        setMenuIcons(1);
        AppConfig.toolMode = 1;
        AppConfig.toolWidth = AppConfig.penWidth;
        AppConfig.eraserSelected = false;
    }

    /**
     * Apply zoom.
     *
     * @param scaleX     the scale x
     * @param scaleY     the scale y
     * @param pivotPoint the pivot point
     */
    public void applyZoom(Float scaleX, Float scaleY, PointF pivotPoint) {
        // The pivot is set before the scale. With pivot (0, 0), as the zoom button passes, 2x
        // grows from the frame's top-left corner, and the seek bars then move the pivot.
        zoomFrame.setPivotX(pivotPoint.x);
        zoomFrame.setPivotY(pivotPoint.y);
        zoomFrame.setScaleX(scaleX);
        zoomFrame.setScaleY(scaleY);
    }

    @Override
    public void onClick(View view) {
        // Each button animates and clicks before the dispatch on its id, and each handled id
        // returns right after its branch.
        animateClick(view);
        Sound.play(Sound.SoundType.CLICK);
        int id = view.getId();

        if (id == R.id.back) {
            showDiscardDialog();
            return;
        }

        if (id == R.id.choose_colortype) {
            drawView.isDrawingMode = true;
            // The layout is made visible before the toggle so that openDrawer can show the drawer.
            showDrawerPanel(colorDrawerLayout);
            if (!isColorDrawerOpen) {
                colorDrawerLayout.openDrawer(colorDrawer);
                isColorDrawerOpen = true;
            } else {
                colorDrawerLayout.closeDrawer(colorDrawer);
                isColorDrawerOpen = false;
            }
            dismissPicker();
            return;
        }

        if (id == R.id.close_picker) {
            if (menuChanged) {
                // The menu is rebound only when the picker changed a colour since the last close,
                // so the custom slot shows the new colour.
                menuAdapter.notifyDataSetChanged();
            }
            menuChanged = false;
            dismissPicker();
            return;
        }

        if (id == R.id.mPaint) {
            textureMode = false;
            drawView.isDrawingMode = true;
            setMenuIcons(6);
            // Tool mode 0 with width 0 and no eraser flag is the fill state, shown by the bucket
            // icon.
            AppConfig.toolMode = 0;
            AppConfig.toolWidth = 0;
            AppConfig.eraserSelected = false;
            closeDrawers();

            // The texture list (mode 3) falls back to colours, since this button also clears
            // textureMode.
            if (AppConfig.colorMode == 3) {
                AppConfig.colorMode = 0;
            }
            applyMenuItems(getMenuItems(AppConfig.colorMode));
            if (reloadPending) {
                // Clearing reloadPending after applyMenuItems still comes before the rebind,
                // because the rows are bound on the next layout pass. This lets applySelection
                // apply the marked item.
                reloadPending = false;
            }
            dismissPicker();
            return;
        }

        if (id == R.id.share) {
            setMenuIcons(8);
            drawView.setDrawingCacheEnabled(true);
            // The canvas is rendered through its drawing cache and shared with an empty title and
            // text. The cache is dropped right after the call.
            CommonUtils.shareBitmap(this, drawView.getDrawingCache(), "", "");
            drawView.destroyDrawingCache();
            closeDrawers();
            dismissPicker();
            return;
        }

        if (id == R.id.eraser) {
            drawView.isDrawingMode = true;
            setMenuIcons(3);
            // Tool mode 2 is eraser mode. The eraser size goes into the saved size, and the restore
            // flag marks that a later selection must put the pen state back.
            AppConfig.toolMode = 2;
            AppConfig.toolWidth = AppConfig.eraserSize;
            AppConfig.eraserSelected = true;
            closeDrawers();
            // With reloadPending set, a menu rebind skips applySelection, which would otherwise
            // call resetDrawState and leave eraser mode. A menu tap or the pen or mPaint button
            // clears it again.
            reloadPending = true;
            dismissPicker();
            return;
        }

        if (id == R.id.pen) {
            textureMode = false;
            drawView.isDrawingMode = true;
            // toolWidth is not set here, so the pen keeps the width last stored by resetPenState
            // or resetDrawState.
            AppConfig.toolMode = 1;
            AppConfig.eraserSelected = false;
            setMenuIcons(1);

            showDrawerLayout(brushDrawerLayout);
            if (!isBrushDrawerOpen) {
                brushDrawerLayout.openDrawer(brushDrawer);
                isBrushDrawerOpen = true;
            } else {
                brushDrawerLayout.closeDrawer(brushDrawer);
                isBrushDrawerOpen = false;
            }

            if (AppConfig.colorMode == 3) {
                AppConfig.colorMode = 0;
            }
            applyMenuItems(getMenuItems(AppConfig.colorMode));
            if (reloadPending) {
                reloadPending = false;
            }
            dismissPicker();
            return;
        }

        if (id == R.id.save) {
            setMenuIcons(4);
            // Request code 9. On grant, the drawing cache is saved as a PNG named from the page's
            // pic, and a history row with that file as both art and source is added. A message
            // reports success or failure. An empty "data" extra saves nothing and shows no
            // message, and the cache is dropped either way.
            PermissionHelper.requestPermission(this, 9, new PermissionHelper.PermissionCallback() {
                public final void onResult(int requestCode, boolean granted) {
                    if (granted) {
                        drawView.setDrawingCacheEnabled(true);
                        try {
                            Sound.play(Sound.SoundType.CAMERA_CLICK_1);
                            String extra = getIntent().getStringExtra("data");
                            if (!TextUtils.isEmpty(extra)) {
                                Gson gson = new Gson();
                                ImageItem item = gson.fromJson(extra, ImageItem.class);
                                String artFile = CommonUtils.saveBitmapAsPng(PaintActivity.this, drawView.getDrawingCache(), item.getPic());
                                HistoryItem historyItem = new HistoryItem();
                                historyItem.setArtFile(artFile);
                                historyItem.setSrcFile(artFile);
                                historyItem.setSketch(PaintActivity.class.getName());
                                historyItem.setType(0);
                                DatabaseManager.getDatabase(PaintActivity.this).getDao().insert(historyItem);
                                new AlertDialog.Builder(PaintActivity.this).setMessage(PaintActivity.this.getString(R.string.saved_to_gallery_message)).setPositiveButton(PaintActivity.this.getString(R.string.lbl_ok), null).show();
                            }
                        } catch (Exception e) {
                            new AlertDialog.Builder(PaintActivity.this).setMessage(PaintActivity.this.getString(R.string.save_failed_message)).setPositiveButton(PaintActivity.this.getString(R.string.lbl_ok), null).show();
                        }
                        drawView.destroyDrawingCache();
                    }
                }
            });
            closeDrawers();
            dismissPicker();
            return;
        }

        if (id == R.id.newPage) {
            setMenuIcons(5);
            // The canvas is cleared only if the user confirms in the dialog. The -1 is the
            // dialog's index argument.
            showNewPageDialog(-1);
            closeDrawers();
            dismissPicker();
            return;
        }

        if (id == R.id.stickers) {
            // Drawing mode stays off only while stickers are in use. Pen, eraser, fill and the
            // colour-type button turn it back on.
            drawView.isDrawingMode = false;
            if (stickerLayout.getVisibility() == View.VISIBLE) {
                stickerLayout.setVisibility(View.GONE);
            } else {
                stickerLayout.setVisibility(View.VISIBLE);
            }
            dismissPicker();
            return;
        }

        if (id == R.id.zoom) {
            // Resetting the bars moves the stored pivots to 0 through their listeners, and
            // applyZoom then sets pivot (0, 0) explicitly.
            horizontalSeekBar.setProgress(0);
            verticalSeekBar.setProgress(0);
            if (zoomed) {
                seekBarLayout.setVisibility(View.GONE);
                applyZoom(1f, 1f, new PointF(0, 0));
                zoomed = false;
                zoomButton.setImageResource(R.drawable.zoom_game_in);
            } else {
                seekBarLayout.setVisibility(View.VISIBLE);
                applyZoom(2f, 2f, new PointF(0, 0));
                zoomed = true;
                zoomButton.setImageResource(R.drawable.zoom_game_out);
            }
            dismissPicker();
            return;
        }
    }

    @Override
    public void onDestroy() {
        // Both canvas bitmaps are recycled and set to null, the canvas executor is shut down, the
        // sound player is released, and pending sticker downloads are cancelled.
        super.onDestroy();
        if (drawView.drawingBitmap != null) {
            drawView.drawingBitmap.recycle();
            drawView.drawingBitmap = null;
        }

        if (drawView.overlayBitmap != null) {
            drawView.overlayBitmap.recycle();
            drawView.overlayBitmap = null;
        }
        drawView.executor.shutdown();
        soundPlayer.release();
        CommonUtils.cancelDownloads();
    }

    @Override
    public void onPause() {
        super.onPause();
        BackgroundMusic.pause();
    }

    @Override
    public void onBackPressed() {
        // The activity only finishes from the exit callback. Before that, the sticker grid and
        // both drawers are closed.
        ExitHelper.getInstance().showExitDialog(this, new ExitListener() {
            @Override
            public void onExit(int code) {
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.GONE);
                }
                closeDrawers();
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        // Each resume hides the system bars and sets both drawer layouts GONE, so a drawer open
        // when the activity paused does not come back visible. The permission check runs after
        // super.onResume.
        CommonUtils.hideSystemBars(this);
        hideDrawerLayout(colorDrawerLayout);
        hideDrawerPanel(brushDrawerLayout);
        BackgroundMusic.setActive(true);
        super.onResume();
        PermissionHelper.checkPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper gets every result. The callbacks given to requestPermission in the save
        // handlers presumably run from here.
        PermissionHelper.handleResult(this, requestCode, permissions, grantResults);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, event);
        }
        // Back and Home both go through the exit dialog. Returning true stops the default handling of
        // the key.
        ExitHelper.getInstance().showExitDialog(this, new ExitListener() {
            @Override
            public void onExit(int code) {
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.GONE);
                }
                closeDrawers();
                finish();
            }
        });
        return true;
    }

    public static PaintActivity getInstance() {
        return instance;
    }

    // after one second, stop sound effects if no bitmap has been loaded
    public void checkCanvasLoaded() {
        Handler handler = new Handler(Looper.getMainLooper());
        // The check runs once on the main thread, one second after the call.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (drawView.overlayBitmap == null) {
                    SoundEffects.stop();
                }
            }
        }, 1000);
    }

    public void stopSoundEffects() {
        SoundEffects.stop();
    }

    public void resetSizeChangeCount() {
        // onCreate calls this before the layout is set.
        AppConfig.sizeChangeCount = 0;
    }

    /**
     * Save drawing.
     */
    public void saveDrawing() {
        // Same save as the save button, but with no confirmation dialog. onBackPressed follows a
        // granted save that did not fail, which leads to the exit dialog and finish(); a failed save
        // is told in a message and the drawing stays open.
        PermissionHelper.requestPermission(this, 9, new PermissionHelper.PermissionCallback() {
            public final void onResult(int requestCode, boolean granted) {
                if (granted) {
                    drawView.setDrawingCacheEnabled(true);
                    try {
                        Sound.play(Sound.SoundType.CAMERA_CLICK_1);
                        String extra = getIntent().getStringExtra("data");
                        // With an empty "data" extra nothing is saved, but the path still reaches
                        // onBackPressed and the exit dialog.
                        if (!TextUtils.isEmpty(extra)) {
                            Gson gson = new Gson();
                            ImageItem item = gson.fromJson(extra, ImageItem.class);
                            String artFile = CommonUtils.saveBitmapAsPng(PaintActivity.this, drawView.getDrawingCache(), item.getPic());
                            HistoryItem historyItem = new HistoryItem();
                            historyItem.setArtFile(artFile);
                            historyItem.setSrcFile(artFile);
                            historyItem.setSketch(PaintActivity.class.getName());
                            historyItem.setType(0);
                            DatabaseManager.getDatabase(PaintActivity.this).getDao().insert(historyItem);
                        }
                    } catch (Exception e) {
                        new AlertDialog.Builder(PaintActivity.this).setMessage(PaintActivity.this.getString(R.string.save_failed_message)).setPositiveButton(PaintActivity.this.getString(R.string.lbl_ok), null).show();
                        drawView.destroyDrawingCache();
                        return;
                    }
                    drawView.destroyDrawingCache();
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Animate click.
     *
     * @param v the v
     */
    public void animateClick(View v) {
        // The pop_in_low animation is loaded again on each call and started on the tapped view.
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_in_low));
    }
}
