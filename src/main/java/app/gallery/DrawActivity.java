/*
 * Runs a full-screen, portrait drawing screen. It binds a SparkDrawView canvas, a row of tool
 * buttons, a slide-out brush-size drawer and a horizontal color list. The user's choices reach the
 * drawing code through static AppConfig fields such as toolMode, toolWidth, penStyle, penWidth,
 * dotSize, paintColor and rainbowMode. onCreate works in a fixed order: screen metrics and tool
 * defaults, sound players, layout inflation, view binding, then the color list before resetColors.
 * Tool clicks go through onClick, which updates AppConfig and the icons. Color taps go through the
 * inner adapter, which leaves eraser mode before applying the color, and save, clear and back are
 * debounced through clickEnabled.
 */
package app.gallery;

import paint.res.R;

import app.image.AppConfig;
import app.image.ImageSaver2;
import app.image.ItemInfo;
import app.image.MusicPlayer;
import app.image.PrefsStore;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.common.tools.ExitHelper;
import com.common.tools.CommonUtils;
import com.common.tools.ImagePool;
import com.common.tools.PermissionHelper;
import com.common.tools.Sound;
import com.union.utils.AdPosType;

import adsdk.mediation.ExitListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.helper.AdHelper;

public class DrawActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Set in onCreate to the activity being created, so it is null until the first onCreate runs.
     * getInstance returns it.
     */
    public static DrawActivity instance;
    /**
     * Static size of the scaled overlay bitmap. Only setupCanvas writes it, after the loaded image
     * is stretched to AppConfig's canvas size.
     */
    public static int canvasHeight;
    public static int canvasWidth;

    /**
     * Gates only the back, new-page and save actions. debounceClicks clears it and turns it back
     * on 700 ms later, and the pen, eraser and color taps ignore it.
     */
    public boolean clickEnabled;
    public DrawerLayout brushDrawer;
    public View brushDrawerPanel;
    /**
     * The pen, dotted and dashed branches of onClick read this to choose between openDrawer and
     * closeDrawer, so one button can toggle the panel.
     */
    public boolean drawerOpen = false;

    public static ImageView previewImage;

    /**
     * Plays the tap, click, select and drawer sounds used by the listeners. It is created in
     * initManagers before any listener is attached and released in onDestroy.
     */
    public AdHelper soundPlayer;

    /**
     * Background track loaded in initManagers. onPause and onStop pause it, and onResume resumes
     * it.
     */
    public MusicPlayer backgroundMusic;
    public RelativeLayout adContainer;

    public PrefsStore prefs;

    public SparkDrawView drawingView;
    public LinearLayout leftTopLayout;
    public FrameLayout colorFrame;
    public ImageView newPageButton;
    public ImageView eraserButton;
    public ImageView backButton;
    public ImageView saveButton;
    public ImageView penButton;
    public ImageView dashedPenButton;
    public ImageView dottedPenButton;


    public HorizontalAdapter colorAdapter;
    public RecyclerView colorRecyclerView;

    public boolean dirty = false;
    public final int requestCode = 1001;
    public int pendingSelection = -1;
    /**
     * As a field initializer, registration happens while the activity is constructed, before it
     * reaches STARTED, as the Activity Result API requires.
     */
    public ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                result.getData();
            }
        }
    });

    /**
     * Adapter position of the ticked color, or -1. resetColors sets it to 28, the last entry
     * (the rainbow item), and position 28 also turns on AppConfig.rainbowMode.
     */
    public int selectedColorIndex = -1;


    public static DrawActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.err.print("glow 1");


        // requestWindowFeature has to come before setContentView below. The fullscreen flags and
        // the portrait lock also take effect before the layout is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        instance = this;
        clickEnabled = true;


        this.prefs = new PrefsStore("pref_name", "pref_key");

        // Screen metrics and tool defaults are written to AppConfig first, so they are in place
        // before the layout, drawing view included, is inflated.
        this.initDrawingState();
        this.resetSizeChangeCount();
        // The sound players must exist before any listener is attached, because the drawer and
        // tool listeners call soundPlayer directly.
        this.initManagers();

        this.setContentView(R.layout.activity_draw_glow);

        // findViewById needs the inflated layout, so binding must follow setContentView.
        this.bindViews();

        // setupColorList creates colorAdapter, which resetColors uses next. Swapping these
        // two calls throws a NullPointerException.
        this.setupColorList(this.createColorList());
        setupDrawer();
        resetColors();
        // penStyle is still 1 from initDrawingState at this point, so this highlights the plain
        // pen icon.
        highlightSelectedTool();

        setupAds();

        ExitHelper.getInstance().preload(this);
    }

    /**
     * If ImagePool reports ads as disabled, the top banner container is hidden; otherwise
     * ExitHelper fills it. onResume repeats only the hide check and never shows the container
     * again.
     */
    public final void setupAds() {

        adContainer = findViewById(R.id.adViewTop);

        if (!ImagePool.isAdEnabled(this)) {
            adContainer.setVisibility(View.GONE);
        } else {
            ExitHelper.getInstance().showBanner(this, adContainer, AdPosType.CENTER_NONE);

        }
    }


    /**
     * Makes the drawer layout visible and interactive again. onClick calls this before openDrawer,
     * because onDrawerClosed and onResume leave the layout GONE.
     */
    public void showDrawer(DrawerLayout drawer) {
        drawer.setVisibility(View.VISIBLE);
        drawer.setFocusable(true);
        drawer.setClickable(true);
        drawer.setEnabled(true);
    }

    /**
     * Removes the whole drawer layout from layout and input once its panel has closed. Its touch
     * listener, which consumes every touch, then receives nothing.
     */
    public void hideDrawer(DrawerLayout drawer) {
        drawer.setVisibility(View.GONE);
        drawer.setFocusable(false);
        drawer.setClickable(false);
        drawer.setEnabled(false);
    }

    public final void setupDrawer() {
        brushDrawer = findViewById(R.id.dr_layout_brush);
        brushDrawerPanel = findViewById(R.id.drawer_brush);
        // A touch that reaches the drawer layout itself closes the panel and is consumed by
        // returning true, so a tap outside the panel dismisses it.
        brushDrawer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                brushDrawer.closeDrawer(brushDrawerPanel);
                drawerOpen = false;
                return true;
            }
        });

        View size1Button = findViewById(R.id.ivBrushSize1);
        View size2Button = findViewById(R.id.ivBrushSize2);
        View size3Button = findViewById(R.id.ivBrushSize3);

        // The panel starts closed and drawerOpen false, so the first pen-button click opens it.
        brushDrawer.closeDrawer(brushDrawerPanel);
        drawerOpen = false;
        size1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first argument becomes AppConfig.penWidth (20/30/40), and the second
                // becomes AppConfig.dotSize (5/8/10).
                selectBrush(brushDrawer, brushDrawerPanel, 20, 5);
            }
        });
        size2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectBrush(brushDrawer, brushDrawerPanel, 30, 8);
            }
        });
        size3Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectBrush(brushDrawer, brushDrawerPanel, 40, 10);
            }
        });

        // The toggle gets a throwaway Toolbar. Only its opened and closed callbacks are used, to
        // play a sound and to show or hide the drawer layout.
        brushDrawer.addDrawerListener(new ActionBarDrawerToggle(this, brushDrawer, new Toolbar(this), R.string.app_name, R.string.black_bat) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                soundPlayer.playSound(R.raw.drawer_close);
                // Hiding after the close keeps the layout GONE until the next showDrawer call.
                hideDrawer(brushDrawer);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                soundPlayer.playSound(R.raw.drawer);
                showDrawer(brushDrawer);
            }
        });
    }

    /**
     * Despite the field names, frameCount receives the screen height and offsetY the screen width.
     * cursorX holds height/width, e.g. 2400/1080 ≈ 2.22, until the first touch sets it. A zero
     * width leaves cursorX unchanged.
     */
    public final void initDrawingState() {
        AppConfig.frameCount = ScreenUtils.getScreenHeight();
        AppConfig.offsetY = ScreenUtils.getScreenWidth();
        double screenHeight = AppConfig.frameCount;
        double screenWidth = AppConfig.offsetY;
        if (screenWidth != 0.0d) {
            AppConfig.cursorX = (float) (screenHeight / screenWidth);
        }
        // Defaults: penStyle 1 is the plain pen (see highlightSelectedTool), and dotSize 5
        // matches the smallest brush preset.
        AppConfig.eraserSelected = false;
        // toolMode -1 means no mode has been chosen yet. During onCreate, selectPen inside
        // resetColors moves it to 1.
        AppConfig.toolMode = -1;
        AppConfig.penStyle = 1;
        AppConfig.dotSize = 5;
        this.dirty = false;
    }

    public final void initManagers() {

        backgroundMusic = new MusicPlayer();
        backgroundMusic.load(this, R.raw.draw_bg);

        soundPlayer = new AdHelper(this);
        soundPlayer.init();
    }

    public final void bindViews() {
        colorRecyclerView = this.findViewById(R.id.horizontal_recycler_view);
        colorFrame = this.findViewById(R.id.horizontal_recycler_view_frameview);
        leftTopLayout = this.findViewById(R.id.leftTop);
        drawingView = this.findViewById(R.id.draw);
        penButton = this.findViewById(R.id.pen);
        dottedPenButton = this.findViewById(R.id.dotted_pen);
        dashedPenButton = this.findViewById(R.id.dashed_pen);
        backButton = this.findViewById(R.id.back);
        eraserButton = this.findViewById(R.id.eraser);
        saveButton = this.findViewById(R.id.save);
        newPageButton = this.findViewById(R.id.newPage);
        previewImage = this.findViewById(R.id.iv);

        // Each tool button goes to this activity's onClick, which dispatches on the view id.
        penButton.setOnClickListener(this);
        dottedPenButton.setOnClickListener(this);
        dashedPenButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        newPageButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public final void resetSizeChangeCount() {
        // Zeroed on every onCreate, before the layout exists.
        AppConfig.sizeChangeCount = 0;
    }

    /**
     * Reads the imageFile extra. A null or empty path, or a bitmap that fails to decode, leaves
     * setupCanvas uncalled and the overlay untouched.
     */
    public void loadIntentImage() {
        String imagePath = this.getIntent().getStringExtra("imageFile");
        if (imagePath != null && !imagePath.isEmpty()) {
            Bitmap bitmap = this.loadBitmap(imagePath);
            if (bitmap != null) {
                this.setupCanvas(bitmap);
            }
        }
    }

    public Bitmap loadBitmap(String path) {
        if (path.startsWith("file:///android_asset/")) {
            return this.loadAssetBitmap(path.replaceAll("file:///android_asset/", ""));
        } else {

            return BitmapFactory.decodeFile(path.replaceAll("file://", ""));
        }
    }

    /**
     * If open throws, inputStream stays null and the early return hands back a null bitmap without
     * closing anything. After a decode, which may itself give null, the stream is closed and close
     * errors are ignored. Other throwables close the stream and are rethrown.
     */
    public final Bitmap loadAssetBitmap(String assetPath) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = this.getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
            if (inputStream == null) {
                return bitmap;
            }
        } catch (IOException e) {
            if (inputStream == null) {
                return bitmap;
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                }
            }
            throw th;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Each axis is scaled on its own to AppConfig's canvas size, so the aspect ratio is not kept.
     * For example, a 500×400 image with a 1000×1000 canvas gives a width coefficient of 2.0, a
     * height coefficient of 2.5, and a 1000×1000 bitmap.
     */
    public void setupCanvas(Bitmap sourceBitmap) {
        try {
            drawingView.overlayBitmap = sourceBitmap;


            double heightCoefficient = 0.0d;
            double targetHeight = AppConfig.canvasHeight;
            double imageHeight = sourceBitmap.getHeight();
            // A zero dimension leaves its coefficient at 0. The computed size is then 0, the
            // rescale below is skipped, and the unscaled bitmap remains the overlay.
            if (imageHeight != 0.0d) {
                heightCoefficient = targetHeight / imageHeight;
            }
            double widthCoefficient = 0.0d;
            double targetWidth = AppConfig.canvasWidth;
            double imageWidth = drawingView.overlayBitmap.getWidth();
            if (imageWidth != 0.0d) {
                widthCoefficient = targetWidth / imageWidth;
            }
            canvasWidth = (int) (drawingView.overlayBitmap.getWidth() * widthCoefficient);
            canvasHeight = (int) (drawingView.overlayBitmap.getHeight() * heightCoefficient);
            if (canvasHeight > 0 && canvasWidth > 0) {
                drawingView.overlayBitmap = Bitmap.createScaledBitmap(drawingView.overlayBitmap, canvasWidth, canvasHeight, true);
                // counter moves from -1 to 1 only on a successful rescale; any other value is
                // kept.
                if (AppConfig.counter == -1) {
                    AppConfig.counter = 1;
                }
            }
            // These tool resets run even when the rescale was skipped.
            AppConfig.toolMode = 0;
            AppConfig.toolWidth = 0;
            AppConfig.eraserSelected = false;
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }
    }

    public final void setupColorList(List<ItemInfo> colorItems) {
        // The adapter gets the Application context, which it uses only to resolve color resources.
        colorAdapter = new HorizontalAdapter(colorItems, this.getApplication());
        // The reversed horizontal layout runs the list order right to left.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        colorRecyclerView.setLayoutManager(layoutManager);
        colorRecyclerView.setAdapter(colorAdapter);
        layoutManager.setStackFromEnd(true);
    }

    /**
     * Restores the default paint color color2, which is also the color resource of the rainbow
     * entry at index 28. selectPen puts the tool back in drawing mode, and notifyDataSetChanged
     * rebinds every row so the tick and rainbowMode follow index 28.
     */
    public final void resetColors() {
        AppConfig.paintColor = ContextCompat.getColor(this, R.color.color2);
        colorFrame.setBackgroundColor(AppConfig.paintColor);
        leftTopLayout.setBackgroundColor(AppConfig.paintColor);

        selectPen();


        selectedColorIndex = 28;
        colorAdapter.notifyDataSetChanged();

    }

    /**
     * Positions 0..28, each carrying a number one higher. The adapter shows `.imageRes` as the
     * image and applies `.colorRes` as the color. Index 28 is hard-coded elsewhere for the last
     * entry, so inserting or removing items shifts that meaning.
     */
    public List<ItemInfo> createColorList() {
        List<ItemInfo> array = new ArrayList<>();

        array.add(new ItemInfo(1, R.drawable.c10_white, "Image 2", R.color.color25));

        array.add(new ItemInfo(2, R.drawable.c9_grey2, "Image 1", R.color.color24));
        array.add(new ItemInfo(3, R.drawable.c8_brown2, "Image 2", R.color.color23));
        array.add(new ItemInfo(4, R.drawable.c8_brown1, "Image 1", R.color.color22));
        array.add(new ItemInfo(5, R.drawable.c8_brown0, "Image 1", R.color.color220));
        array.add(new ItemInfo(6, R.drawable.c7_pink3, "Image 3", R.color.color21));
        array.add(new ItemInfo(7, R.drawable.c7_pink2, "Image 2", R.color.color20));
        array.add(new ItemInfo(8, R.drawable.c7_pink1, "Image 1", R.color.color19));
        array.add(new ItemInfo(9, R.drawable.c6_purple3, "Image 3", R.color.color18));
        array.add(new ItemInfo(10, R.drawable.c6_purple2, "Image 2", R.color.color17));
        array.add(new ItemInfo(11, R.drawable.c6_purple1, "Image 1", R.color.color16));
        array.add(new ItemInfo(12, R.drawable.c5_blue4, "Image 3", R.color.color15));
        array.add(new ItemInfo(13, R.drawable.c5_blue3, "Image 2", R.color.color14));
        array.add(new ItemInfo(14, R.drawable.c5_blue2, "Image 1", R.color.color13));
        array.add(new ItemInfo(15, R.drawable.c5_blue1, "Image 3", R.color.color12));
        array.add(new ItemInfo(16, R.drawable.c5_blue0, "Image 3", R.color.color120));
        array.add(new ItemInfo(17, R.drawable.c4_green4, "Image 2", R.color.color11));
        array.add(new ItemInfo(18, R.drawable.c4_green3, "Image 1", R.color.color10));
        array.add(new ItemInfo(19, R.drawable.c4_green2, "Image 3", R.color.color9));
        array.add(new ItemInfo(20, R.drawable.c4_green1, "Image 2", R.color.color8));
        array.add(new ItemInfo(21, R.drawable.c4_green0, "Image 2", R.color.color80));
        array.add(new ItemInfo(22, R.drawable.c3_yellow2, "Image 1", R.color.color7));
        array.add(new ItemInfo(23, R.drawable.c3_yellow1, "Image 3", R.color.color6));
        array.add(new ItemInfo(24, R.drawable.c3_yellow0, "Image 3", R.color.color60));
        array.add(new ItemInfo(25, R.drawable.c2_orange2, "Image 2", R.color.color5));
        array.add(new ItemInfo(26, R.drawable.c2_orange1, "Image 1", R.color.color4));
        array.add(new ItemInfo(27, R.drawable.c1_red3, "Image 3", R.color.color3));
        array.add(new ItemInfo(28, R.drawable.c1_red2, "Image 2", R.color.color2));

        // The rainbow entry still carries a solid color resource, so paintColor gets a real value
        // when it is chosen. Rainbow drawing is flagged separately, through rainbowMode, by
        // position.
        array.add(new ItemInfo(29, R.drawable.rainbow_color, "Image 2", R.color.color2));
        return array;
    }

    /**
     * updateToolIcons codes: 1 pen, 3 eraser, 8 dashed, 9 dotted. Codes 4 and 5 match no branch
     * there and leave the icons unchanged. penStyle is 1 for plain, 2 for dotted and 3 for
     * dashed; toolMode is 1 for drawing and 2 for erasing.
     */
    @Override
    public void onClick(View view) {

        // The animation and tap sound run for every button, even when clickEnabled then blocks the
        // action.
        animateClicked(view);

        soundPlayer.playTapSound();

        int id = view.getId();

        if (id == R.id.back) {
            if (clickEnabled) {
                onBackPressed();
            }
        } else if (id == R.id.dashed_pen) {
            // The first click opens the brush panel and returns, and a second click while
            // drawerOpen is true closes it. Style, mode and icon are set on both clicks.
            AppConfig.penStyle = 3;
            AppConfig.toolMode = 1;
            AppConfig.eraserSelected = false;
            updateToolIcons(8);
            showDrawer(brushDrawer);
            if (!drawerOpen) {
                brushDrawer.openDrawer(brushDrawerPanel);
                drawerOpen = true;
                return;
            }
            brushDrawer.closeDrawer(brushDrawerPanel);
            drawerOpen = false;

        } else if (id == R.id.dotted_pen) {
            AppConfig.penStyle = 2;
            AppConfig.toolMode = 1;
            AppConfig.eraserSelected = false;
            updateToolIcons(9);
            showDrawer(brushDrawer);
            if (!drawerOpen) {
                brushDrawer.openDrawer(brushDrawerPanel);
                drawerOpen = true;
                return;
            }
            brushDrawer.closeDrawer(brushDrawerPanel);
            drawerOpen = false;

        } else if (id == R.id.eraser) {
            updateToolIcons(3);
            AppConfig.toolMode = 2;
            // The eraser width comes from eraserSize, while drawing modes put penWidth in
            // toolWidth. resetBrushMode switches this back.
            AppConfig.toolWidth = AppConfig.eraserSize;
            AppConfig.eraserSelected = true;
            closeBrushDrawer();

        } else if (id == R.id.newPage) {
            // The canvas is cleared only if the user confirms in the dialog. resetColors and
            // closing the panel run as soon as the dialog is shown.
            if (clickEnabled) {
                debounceClicks();
                updateToolIcons(5);
                showClearDialog(-1);
                resetColors();
                closeBrushDrawer();
            }

        } else if (id == R.id.pen) {
            AppConfig.penStyle = 1;
            AppConfig.toolMode = 1;
            AppConfig.eraserSelected = false;
            updateToolIcons(1);
            showDrawer(brushDrawer);
            if (!drawerOpen) {
                brushDrawer.openDrawer(brushDrawerPanel);
                drawerOpen = true;
                return;
            }
            brushDrawer.closeDrawer(brushDrawerPanel);
            drawerOpen = false;

        } else if (id == R.id.save) {
            if (clickEnabled) {
                debounceClicks();
                updateToolIcons(4);
                // Request code 9 goes to PermissionHelper, and the callback saves only when
                // granted. closeBrushDrawer below runs as soon as the request call returns.
                PermissionHelper.requestPermission(DrawActivity.this, 9, new PermissionHelper.PermissionCallback() {
                    @Override
                    public final void onResult(int requestCode, boolean granted) {
                        if (granted) {
                            // The drawing cache exists only for this capture and is destroyed
                            // afterwards. A save that fails says so instead of the dialog.
                            DrawActivity.this.drawingView.setDrawingCacheEnabled(true);
                            try {
                                Sound.play(Sound.SoundType.CAMERA_CLICK_1);
                                // A null return from ImageSaver2.saveBitmap counts as a failure,
                                // and a thrown exception leads to the same toast.
                                if (ImageSaver2.saveBitmap(DrawActivity.this, DrawActivity.this.getContentResolver(), DrawActivity.this.drawingView.getDrawingCache(), "drawing", "storage") != null) {
                                    new AlertDialog.Builder(DrawActivity.this).setMessage(DrawActivity.this.getString(R.string.saved_to_gallery_message)).setPositiveButton(DrawActivity.this.getString(R.string.lbl_ok), null).show();
                                } else {
                                    Toast.makeText(DrawActivity.this, R.string.save_failed_message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(DrawActivity.this, R.string.save_failed_message, Toast.LENGTH_SHORT).show();
                            }
                            DrawActivity.this.drawingView.destroyDrawingCache();
                        }
                    }
                });
                closeBrushDrawer();
            }
        }
    }

    /**
     * Acts only in eraser mode (toolMode 2). It sets icon state 2, with no tool highlighted, so
     * callers re-highlight with highlightSelectedTool.
     */
    public void resetBrushMode() {
        if (AppConfig.toolMode == 2) {
            updateToolIcons(2);
            AppConfig.toolMode = 1;
            AppConfig.toolWidth = AppConfig.penWidth;
            AppConfig.eraserSelected = false;
        }
    }

    /**
     * Unlike resetBrushMode, this switches to drawing from any mode and leaves the icons alone.
     * toolWidth takes whatever penWidth holds now.
     */
    public void selectPen() {

        AppConfig.toolMode = 1;
        AppConfig.toolWidth = AppConfig.penWidth;
        AppConfig.eraserSelected = false;
    }

    /**
     * Sets the size only; penStyle, toolWidth and the icons keep their values. Within this class,
     * toolWidth picks up the new penWidth only in selectPen and resetBrushMode.
     */
    public void selectBrush(DrawerLayout drawer, View drawerPanel, int penWidth, int dotSize) {
        AppConfig.toolMode = 1;
        AppConfig.dotSize = dotSize;

        soundPlayer.playSound(R.raw.select);
        drawer.closeDrawer(drawerPanel);
        drawerOpen = false;
        AppConfig.penWidth = penWidth;
        AppConfig.eraserSelected = false;
    }

    public final void closeBrushDrawer() {
        brushDrawer.closeDrawer(brushDrawerPanel);
        drawerOpen = false;
    }

    public final void debounceClicks() {
        clickEnabled = false;
        // Posted on the main looper, so the flag is restored on the UI thread. A click 700 ms or
        // more after the debounced one is accepted again.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                DrawActivity.this.clickEnabled = true;
            }
        }, 700);
    }

    public void animateClicked(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_in_low));
    }

    /**
     * Any penStyle other than 1, 2 or 3 leaves the icons as they are.
     */
    public void highlightSelectedTool() {
        if (AppConfig.penStyle == 1) {
            updateToolIcons(1);
        }
        if (AppConfig.penStyle == 3) {
            updateToolIcons(8);
        }
        if (AppConfig.penStyle == 2) {
            updateToolIcons(9);
        }
    }

    /**
     * For a 1080 px wide screen: 1080 - 120 = 960 wide, and 960 + 120 = 1080 tall, centred.
     */
    public void showClearDialog(final int templeId) {
        int screenWidth = ScreenUtils.getScreenWidth();
        int dialogWidth = screenWidth - (screenWidth / 9);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Height is the width plus one eighth, and the root of the dialog layout gets this centred
        // box.
        layoutParams.height = dialogWidth + (dialogWidth / 8);
        layoutParams.width = dialogWidth;
        layoutParams.gravity = Gravity.CENTER;
        try {
            final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
            // The dialog is shown without taking focus so the hidden system bars stay hidden,
            // then the flag is cleared so the dialog can take focus.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setContentView(R.layout.dialog_save_delete);
            CommonUtils.hideDialogSystemBars(dialog);
            ((ConstraintLayout) dialog.findViewById(R.id.bg_dialog)).setLayoutParams(layoutParams);
            ImageView imageView = dialog.findViewById(R.id.picture);
            ImageView yes = dialog.findViewById(R.id.yes);
            ImageView quit = dialog.findViewById(R.id.no);
            TextView textView = dialog.findViewById(R.id.msg);
            imageView.setImageResource(R.drawable.img_delete);
            textView.setText(getString(R.string.clear));
            yes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view1) {
                    DrawActivity.this.animateClicked(view1);
                    DrawActivity.this.soundPlayer.playSound(R.raw.click);
                    dialog.dismiss();
                    // Only the yes button clears the canvas; the no button only dismisses.
                    drawingView.clearCanvas();
                }
            });
            quit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DrawActivity.this.animateClicked(v);
                    DrawActivity.this.soundPlayer.playSound(R.raw.click);
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every matched branch sets all four icons, so at most one shows its _sel drawable. Codes 2
     * and 7 select none, and unmatched codes leave the icons as they were.
     */
    public final void updateToolIcons(int tool) {
        if (tool == 1) {
            penButton.setImageResource(R.drawable.glow_pen_plain_sel);
            eraserButton.setImageResource(R.drawable.menu4eraser);

            dottedPenButton.setImageResource(R.drawable.glow_pen_dotted);
            dashedPenButton.setImageResource(R.drawable.glow_pen_dashed);

        } else if (tool == 2) {
            penButton.setImageResource(R.drawable.glow_pen_plain);
            eraserButton.setImageResource(R.drawable.menu4eraser);
            dottedPenButton.setImageResource(R.drawable.glow_pen_dotted);
            dashedPenButton.setImageResource(R.drawable.glow_pen_dashed);

        } else if (tool == 3) {
            penButton.setImageResource(R.drawable.glow_pen_plain);
            eraserButton.setImageResource(R.drawable.menu4eraser_sel);
            dottedPenButton.setImageResource(R.drawable.glow_pen_dotted);
            dashedPenButton.setImageResource(R.drawable.glow_pen_dashed);
        } else if (tool == 7) {
            penButton.setImageResource(R.drawable.glow_pen_plain);
            eraserButton.setImageResource(R.drawable.menu4eraser);

            dottedPenButton.setImageResource(R.drawable.glow_pen_dotted);
            dashedPenButton.setImageResource(R.drawable.glow_pen_dashed);
        } else if (tool == 8) {
            penButton.setImageResource(R.drawable.glow_pen_plain);
            eraserButton.setImageResource(R.drawable.menu4eraser);
            dottedPenButton.setImageResource(R.drawable.glow_pen_dotted);
            dashedPenButton.setImageResource(R.drawable.glow_pen_dashed_sel);

        } else if (tool == 9) {
            penButton.setImageResource(R.drawable.glow_pen_plain);
            eraserButton.setImageResource(R.drawable.menu4eraser);
            dottedPenButton.setImageResource(R.drawable.glow_pen_dotted_sel);
            dashedPenButton.setImageResource(R.drawable.glow_pen_dashed);

        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back only opens the exit dialog. The activity
        // finishes only from onExit, after the AppConfig return flags are set.
        soundPlayer.playSound(R.raw.click);
        ExitHelper.getInstance().showExitDialog(this, new ExitListener() {
            @Override
            public void onExit(int templeId) {
                debounceClicks();
                closeBrushDrawer();
                AppConfig.returnToPixelArt = true;
                AppConfig.returnToMain = false;
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both canvas bitmaps are recycled after super.onDestroy, which frees their pixel memory
        // early. They are set to null so nothing later holds a recycled bitmap.
        if (drawingView.bitmap != null) {
            drawingView.bitmap.recycle();
            drawingView.bitmap = null;
        }
        if (drawingView.overlayBitmap != null) {
            drawingView.overlayBitmap.recycle();
            drawingView.overlayBitmap = null;
        }
        soundPlayer.release();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars are hidden again whenever the window regains focus, such as after a
        // dialog or the permission prompt closes.
        if (hasFocus) {
            CommonUtils.hideSystemBars(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        backgroundMusic.pause();
    }


    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.hideSystemBars(this);
        // Every resume leaves the drawer layout GONE, which is why the pen branches call
        // showDrawer before opening the panel.
        hideDrawer(brushDrawer);
        backgroundMusic.resume();
        if (!ImagePool.isAdEnabled(this)) {
            adContainer.setVisibility(View.GONE);
        }
        PermissionHelper.checkPermissions(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        backgroundMusic.pause();
    }

    /**
     * Being an inner class, the adapter reads and writes the activity's selection fields and color
     * views directly. Its colors list comes from createColorList, and that order fixes what each
     * position means.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {
        public Context context;
        public List<ItemInfo> colors;

        public HorizontalAdapter(List<ItemInfo> colors, Application context) {
            this.colors = colors;
            this.context = context;
        }


        /**
         * Runs on every bind. Position 28 enables rainbowMode. The color is reapplied only when
         * the position equals pendingSelection.
         */
        public final void applyColorSelection(int position) {
            if (position == 28) {
                AppConfig.rainbowMode = true;
            } else {
                AppConfig.rainbowMode = false;
            }

            if (position == pendingSelection) {
                resetBrushMode();
                if (AppConfig.eraserSelected) {
                    selectPen();
                }
                // colors.get needs a position within 0..28 for the list built here.
                AppConfig.paintColor = ContextCompat.getColor(context, colors.get(position).colorRes);
                colorFrame.setBackgroundColor(AppConfig.paintColor);
                leftTopLayout.setBackgroundColor(AppConfig.paintColor);
            }
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // position is captured as final for the click listener. This class does not change the
            // list after creating it, so the captured position keeps pointing at the same entry.
            holder.colorImage.setImageResource(colors.get(position).imageRes);
            holder.colorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundPlayer.playTapSound();

                    // Tapping a color while erasing switches back to drawing at penWidth.
                    // resetBrushMode clears the tool icons, and highlightSelectedTool restores
                    // them at the end.
                    resetBrushMode();

                    selectedColorIndex = position;

                    if (position == 28) {
                        AppConfig.rainbowMode = true;
                    } else {
                        AppConfig.rainbowMode = false;
                    }

                    // Rebinding all rows moves the tick, because each bind calls updateTick
                    // against the new selectedColorIndex.
                    HorizontalAdapter.this.notifyDataSetChanged();
                    AppConfig.paintColor = ContextCompat.getColor(HorizontalAdapter.this.context, HorizontalAdapter.this.colors.get(position).colorRes);
                    colorFrame.setBackgroundColor(AppConfig.paintColor);
                    leftTopLayout.setBackgroundColor(AppConfig.paintColor);

                    highlightSelectedTool();

                }
            });
            // Called with the selected index rather than this row's position, so every bind sets
            // rainbowMode from the current selection.
            applyColorSelection(selectedColorIndex);
            System.err.println("def pos::" + selectedColorIndex);
            updateTick(holder, position);
        }

        /**
         * While pendingSelection is set, the tick depends on whether selectedColorIndex equals it,
         * not on the row index. The first row bound that way shows the tick and resets
         * pendingSelection to -1, so later binds compare the row index.
         */
        public final void updateTick(MyViewHolder holder, int index) {
            if (pendingSelection != -1) {
                if (selectedColorIndex == pendingSelection) {
                    holder.tickImage.setVisibility(View.VISIBLE);
                    pendingSelection = -1;
                } else {
                    holder.tickImage.setVisibility(View.INVISIBLE);
                }
            } else if (selectedColorIndex == index) {
                holder.tickImage.setVisibility(View.VISIBLE);
            } else {
                holder.tickImage.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows inflate vertical_menu without attaching to the parent; RecyclerView attaches
            // them itself.
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_menu, parent, false));
        }

        @Override
        public int getItemCount() {
            // 29 for the list built in createColorList.
            return colors.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView colorImage;
            public ImageView tickImage;

            public MyViewHolder(View view) {
                super(view);
                // Each row has two images: the color swatch, which takes the click listener, and
                // the tick, which updateTick shows or hides.
                colorImage = view.findViewById(R.id.imageview);
                tickImage = view.findViewById(R.id.imageviewTick);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strings, int[] ints) {
        super.onRequestPermissionsResult(requestCode, strings, ints);
        PermissionHelper.handleResult(this, requestCode, strings, ints);
    }

}
