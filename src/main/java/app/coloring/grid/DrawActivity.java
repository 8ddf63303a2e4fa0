/*
 * Runs the colouring screen: a ColoringView canvas with pen, eraser, fill, sticker and zoom tools,
 * two slide-out drawers for brush size and swatch mode, a horizontal swatch list, and a pop-up
 * colour picker with five history slots. Tool choices go into static AppConfig fields such as
 * toolMode, toolWidth, paintColor and colorMode, and reach the canvas through setPathColor,
 * setPattern, setTexture and addSticker. A swatch-mode change rebuilds HorizontalAdapter through
 * populateColorAdapter, which marks one item in checkTick for the next bind to apply. onCreate
 * builds the views, the adapter and the drawers before resetColors and initColorPicker, which use
 * them. readyToInteract, cleared for 700 ms by enableClicksAfterDelay, gates the picker, back,
 * clear and save actions.
 */
package app.coloring.grid;

import app.coloring.R;

import app.image.AppConfig;
import app.image.ImageSaver2;
import app.image.ItemInfo;
import app.image.MusicPlayer;
import app.image.PrefsStore;
import app.image.StickerAdapter;
import app.image.VerticalSeekBar;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.common.tools.CommonUtils;
import com.common.tools.ExitHelper;
import com.common.tools.ImagePool;
import com.common.tools.PermissionHelper;
import com.common.tools.Sound;
import com.union.utils.AdPosType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import adsdk.mediation.ExitListener;

import picker.ColorChangeListener;

import app.helper.AdHelper;

import colorpicker.widget.ColorPickerView;

public class DrawActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView backButton, saveButton, eraserButton, penButton, paintButton, newPageButton, colorTypeButton, zoomButton, stickersButton;

    public ColorPickerView colorPicker;
    public RecyclerView horizontalRecycler, stickerRecycler;
    public ConstraintLayout pickerPanel, stickerPanel;
    public SeekBar horizontalSeekBar;
    public FrameLayout zoomFrame, colorFrame;
    public LinearLayout leftTopLayout, colorHistoryLayout, pickerContainer;
    public DrawerLayout brushDrawer, colorDrawer;

    public HorizontalAdapter colorAdapter;
    public MusicPlayer bgMusic;
    public PrefsStore prefStore;
    public ColoringView drawingView;
    public AdHelper soundEffects;

    public RelativeLayout adContainer;
    public final int requestCode = 1001;
    public View layer, brushDrawerView, colorDrawerView;
    public static ImageView previewImage;
    public VerticalSeekBar verticalSeekBar;
    public ImageView closePickerButton, closeStickerButton;
    public RelativeLayout seekbarLayout;

    /**
     * Set to this in onCreate and returned by getInstance, so it holds the most recently created
     * instance and is null before the first one.
     */
    public static DrawActivity activity;
    /**
     * Five colour history slots, matching the children of colorHistoryLayout. selectedColorIndex
     * is the slot the picker edits, and showPickerPanel clamps it to 0..4.
     */
    public int[] colors;
    /**
     * drawerBrushOpened and drawerColorOpened mirror each drawer's state, so the pen and
     * colour-type buttons can toggle between openDrawer and closeDrawer. zoomState tells the zoom
     * button whether the canvas is at 2x.
     */
    public boolean colorsHistoryClicked, zoomState = false, readyToInteract, drawerBrushOpened = false, drawerColorOpened = false;
    public boolean pendingRefresh, drawFlag;
    /**
     * selectedItemId is the ticked swatch index. checkTick is an index that populateColorAdapter
     * marks so the next bind applies it, and -1 means nothing is pending. currentColor is the
     * colour shown by the custom entry, the second-to-last swatch.
     */
    public int selectedItemId = -1, checkTick = -1, selectedColorIndex = 0, currentColor;
    /**
     * Written by setupCanvas as the scaled overlay size. Being static, the values are shared by
     * every instance.
     */
    public static int canvasWidth, canvasHeight;
    /**
     * The last zoom pivot offsets from the two seek bars. Each bar's listener reuses the other
     * bar's stored value, so moving one axis keeps the other pivot.
     */
    public static float pivotXScale, pivotYScale;

    /**
     * The drawable ids shown in the sticker grid, refilled by initStickers.
     */
    public ArrayList<Integer> stickerIds = new ArrayList<>();


    /**
     * Adds the chosen drawable to the canvas and then hides the panel, so each opening of the
     * panel places one sticker.
     */
    public void selectSticker(int stickerId) {
        drawingView.addSticker(stickerId);
        // Hide the sticker panel
        stickerPanel.setVisibility(View.GONE);
    }

    /**
     * Shows the 35 sticker drawables in a three-column grid. The list is cleared first, so a
     * repeated call rebuilds rather than appends.
     */
    public final void initStickers() {
        // Set a GridLayoutManager for a grid layout
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3); // 3 columns
        stickerRecycler.setLayoutManager(gridLayoutManager);

        stickerIds.clear();
        stickerIds.add(R.drawable.stick_1);
        stickerIds.add(R.drawable.stick_2);
        stickerIds.add(R.drawable.stick_3);
        stickerIds.add(R.drawable.stick_4);
        stickerIds.add(R.drawable.stick_5);
        stickerIds.add(R.drawable.stick_6);
        stickerIds.add(R.drawable.stick_7);
        stickerIds.add(R.drawable.stick_8);
        stickerIds.add(R.drawable.stick_9);
        stickerIds.add(R.drawable.stick_10);
        stickerIds.add(R.drawable.stick_11);
        stickerIds.add(R.drawable.stick_12);
        stickerIds.add(R.drawable.stick_13);
        stickerIds.add(R.drawable.stick_14);
        stickerIds.add(R.drawable.stick_15);
        stickerIds.add(R.drawable.stick_16);
        stickerIds.add(R.drawable.stick_17);
        stickerIds.add(R.drawable.stick_18);
        stickerIds.add(R.drawable.stick_19);
        stickerIds.add(R.drawable.stick_20);
        stickerIds.add(R.drawable.stick_21);
        stickerIds.add(R.drawable.stick_22);
        stickerIds.add(R.drawable.stick_23);
        stickerIds.add(R.drawable.stick_24);
        stickerIds.add(R.drawable.stick_25);
        stickerIds.add(R.drawable.stick_26);
        stickerIds.add(R.drawable.stick_27);
        stickerIds.add(R.drawable.stick_28);
        stickerIds.add(R.drawable.stick_29);
        stickerIds.add(R.drawable.stick_30);
        stickerIds.add(R.drawable.stick_31);
        stickerIds.add(R.drawable.stick_32);
        stickerIds.add(R.drawable.stick_33);
        stickerIds.add(R.drawable.stick_34);
        stickerIds.add(R.drawable.stick_35);
        // Initialize and set the adapter with stickerIds
        StickerAdapter stickerAdapter = new StickerAdapter(this, stickerIds);
        stickerRecycler.setAdapter(stickerAdapter);
    }


    /**
     * True only after the fourth colour-drawer entry is picked. The pen, eraser, fill and other
     * drawer entries clear it. While it is set, a swatch tap calls setTexture instead of applying
     * a colour or pattern.
     */
    public boolean textureMode;


    /**
     * Only acts when AppConfig.toolMode is 2, the value the eraser button sets. It restores the
     * pen state, so picking a swatch leaves the eraser.
     */
    public void resetEraserToPen() {
        if (AppConfig.toolMode == 2) {
            // Icon mode 1 highlights the pencil. The AppConfig writes that follow are the same as
            // in selectPen.
            setToolIcons(1);
            AppConfig.toolMode = 1;
            AppConfig.toolWidth = AppConfig.penWidth;
            AppConfig.eraserSelected = false;
        }
    }

    /**
     * Resets both open flags as well as closing the drawers, so the next pen or colour-type tap
     * opens its drawer again.
     */
    public void closeDrawers() {
        colorDrawer.closeDrawer(colorDrawerView);
        brushDrawer.closeDrawer(brushDrawerView);
        drawerColorOpened = false;
        drawerBrushOpened = false;
    }

    public void closePickerIfVisible() {
        // Does nothing while readyToInteract is false. It also restarts the 700 ms lock, so a
        // second call within that time is skipped: a tap at 0 ms acts, and one at 400 ms does not.
        if (readyToInteract) {
            enableClicksAfterDelay();
            if (pickerPanel.getVisibility() == View.VISIBLE) {
                slidePickerOut();
            }
        }
    }

    public void slidePickerOut() {
        // Moves the panel 2000 px down over 500 ms. The panel becomes GONE only when the animation
        // ends, and the close button stays disabled until then, so a second slide cannot start
        // midway.
        Animation slideDown = new TranslateAnimation(0, 0, 0, 2000);
        slideDown.setDuration(500); // 500ms for the animation
        pickerPanel.startAnimation(slideDown);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layer.setVisibility(View.VISIBLE);
                closePickerButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layer.setVisibility(View.VISIBLE);
                pickerPanel.setVisibility(View.GONE);
                closePickerButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Sizes the dialog from the screen height. With 1080 px the padding is 120, so the width is
     * 960 and the height is 960 + 120 = 1080, centred.
     */
    public void showClearDialog() {
        int screenHeight = ScreenUtils.getScreenHeight();
        // Screen height is the only input. Both sizes come from it, so the dialog stays square-ish
        // on any width.
        int padding = screenHeight / 9;

        int dialogWidth = screenHeight - padding;
        int dialogHeight = dialogWidth + (dialogWidth / 8);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.height = dialogHeight;
        params.width = dialogWidth;
        params.gravity = Gravity.CENTER;

        try {
            Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
            // FLAG_NOT_FOCUSABLE is held while the dialog is shown with hidden system bars, and
            // cleared after show() so the dialog can take focus.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setContentView(R.layout.dialog_save_delete);
            CommonUtils.hideDialogSystemBars(dialog);
            ((ConstraintLayout) dialog.findViewById(R.id.bg_dialog)).setLayoutParams(params);
            ImageView yes = dialog.findViewById(R.id.yes);
            ImageView no = dialog.findViewById(R.id.no);
            ImageView image = dialog.findViewById(R.id.picture);
            TextView textView = dialog.findViewById(R.id.msg);
            image.setImageResource(R.drawable.img_delete);
            textView.setText(getString(R.string.clear));

            yes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    animateClicked(v);
                    soundEffects.playSound(R.raw.click);
                    dialog.dismiss();
                    // The dialog is dismissed before the canvas is cleared, so the clear does not
                    // run under the open dialog.
                    drawingView.clearCanvas();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    animateClicked(v);
                    soundEffects.playSound(R.raw.click);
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
     * Besides hiding the layout, this makes it unfocusable, unclickable and disabled, so a closed
     * drawer's full-screen layout takes no touches meant for the canvas. It runs when the drawer
     * finishes closing and on every resume.
     */
    public void hideBrushDrawer(DrawerLayout drawer) {
        drawer.setVisibility(View.GONE);
        drawer.setFocusable(false);
        drawer.setClickable(false);
        drawer.setEnabled(false);
    }


    public void hideColorDrawer(DrawerLayout drawer) {
        drawer.setVisibility(View.GONE);
        drawer.setFocusable(false);
        drawer.setClickable(false);
        drawer.setEnabled(false);
    }

    public void enableClicksAfterDelay() {
        // The flag is cleared at once and set back on the main looper 700 ms later. Every gated
        // action checks it, so repeated taps in that window are ignored.
        readyToInteract = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                readyToInteract = true;
            }
        }, 700);
    }

    public final void initBrushDrawer() {
        brushDrawer = findViewById(R.id.dr_layout_brush);
        brushDrawerView = findViewById(R.id.drawer_brush);

        // A touch anywhere on the drawer layout closes both drawers and clears both flags.
        // Returning true consumes the touch, so it does not reach views underneath.
        brushDrawer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                colorDrawer.closeDrawer(colorDrawerView);
                brushDrawer.closeDrawer(brushDrawerView);
                drawerColorOpened = false;
                drawerBrushOpened = false;
                return true;
            }
        });

        View ivBrushSize1 = findViewById(R.id.ivBrushSize1);
        View ivBrushSize2 = findViewById(R.id.ivBrushSize2);
        View ivBrushSize3 = findViewById(R.id.ivBrushSize3);

        // The drawer starts closed, so the flag starts false.
        brushDrawer.closeDrawer(brushDrawerView);
        drawerBrushOpened = false;

        // The three size entries set penWidth to 20, 30 and 40. toolWidth is left as it was;
        // selectPen and resetEraserToPen are what copy penWidth into it.
        ivBrushSize1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectBrushSize(brushDrawer, brushDrawerView, 20);
            }
        });

        ivBrushSize2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectBrushSize(brushDrawer, brushDrawerView, 30);
            }
        });

        ivBrushSize3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectBrushSize(brushDrawer, brushDrawerView, 40);
            }
        });

        // The toggle is built with a new, unattached Toolbar. Its overrides play a sound and
        // switch the layout between shown and hidden once the drawer has fully opened or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, brushDrawer, new Toolbar(this), R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                soundEffects.playSound(R.raw.drawer_close);
                hideBrushDrawer(brushDrawer);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                soundEffects.playSound(R.raw.drawer);
                showBrushDrawer(brushDrawer);
            }
        };

        // Without this listener the layout would stay in whatever visibility showBrushDrawer or
        // hideBrushDrawer last set.
        brushDrawer.addDrawerListener(toggle);
    }

    public final Bitmap loadAssetBitmap(String assetPath) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            // An IOException from opening or decoding leaves bitmap null, and the stream is closed
            // below. A decode that finds no image also returns null. Any other Throwable closes
            // the stream and is rethrown.
            inputStream = getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                }
            }
            throw th;
        }
        // Closes the stream on the normal and IOException paths; an error while closing is
        // ignored.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    public Bitmap loadBitmap(String filePath) {
        Bitmap bitmap;
        if (filePath.startsWith("file:///android_asset/")) {
            bitmap = loadAssetBitmap(filePath.replaceAll("file:///android_asset/", ""));
        } else {
            bitmap = BitmapFactory.decodeFile(filePath.replaceAll("file://", ""));
        }
        return bitmap;
    }

    public void showBrushDrawer(DrawerLayout drawer) {
        drawer.setVisibility(View.VISIBLE);
        drawer.setFocusable(true);
        drawer.setClickable(true);
        drawer.setEnabled(true);
    }

    public final void initColorDrawer() {
        colorDrawer = findViewById(R.id.dr_layout_color);
        colorDrawerView = findViewById(R.id.drawer_color);

        colorDrawer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                brushDrawer.closeDrawer(brushDrawerView);
                colorDrawer.closeDrawer(colorDrawerView);
                drawerBrushOpened = false;
                drawerColorOpened = false;
                return true;
            }
        });

        View customColoring = findViewById(R.id.ivColorSize1);
        View ivColorSize2 = findViewById(R.id.ivColorSize2);
        View ivColorSize3 = findViewById(R.id.ivColorSize3);
        View patternColoring = findViewById(R.id.ivColorSize4);

        // Starts closed, like the brush drawer, so the first colour-type tap opens it.
        colorDrawer.closeDrawer(colorDrawerView);
        drawerColorOpened = false;

        // Each drawer entry maps to a swatch mode: this one to 0 (colours), the next to 1
        // (patterns), the third to 2 and the fourth to 3 (textures). The same number is written to
        // AppConfig.colorMode.
        customColoring.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Picking any swatch mode turns drawing back on, in case the sticker button turned
                // it off.
                drawingView.drawMode = true;


                textureMode = false;

                selectColorMode(colorDrawer, colorDrawerView, 0, false);

                AppConfig.colorMode = 0;
            }
        });

        ivColorSize2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                animateClicked(v);
                drawingView.drawMode = true;


                textureMode = false;

                selectColorMode(colorDrawer, colorDrawerView, 1, true);

                AppConfig.colorMode = 1;
            }
        });

        ivColorSize3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                animateClicked(v);
                drawingView.drawMode = true;


                textureMode = false;

                selectColorMode(colorDrawer, colorDrawerView, 2, true);

                AppConfig.colorMode = 2;
            }
        });



        patternColoring.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                animateClicked(v);

                // The texture flags are set at once, while the list rebuild is posted 100 ms later
                // with mode 3 and usePatterns false. During that gap the old list is still shown
                // but taps on it take the texture path.
                textureMode = true;
                AppConfig.colorMode = 3;
                pendingRefresh = true;

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectColorMode(colorDrawer, colorDrawerView, 3, false);
                    }
                }, 100);
            }
        });

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, colorDrawer, new Toolbar(this), R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                soundEffects.playSound(R.raw.drawer_close);
                hideColorDrawer(colorDrawer);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                soundEffects.playSound(R.raw.drawer);
                showColorDrawer(colorDrawer);
            }
        };

        colorDrawer.addDrawerListener(toggle);
    }


    public void showColorDrawer(DrawerLayout drawer) {
        drawer.setVisibility(View.VISIBLE);
        drawer.setFocusable(true);
        drawer.setClickable(true);
        drawer.setEnabled(true);
    }

    /**
     * Returns the instance stored by onCreate, or null if none has been created.
     */
    public static DrawActivity getInstance() {
        return activity;
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout. Buttons routed
     * to this activity are handled in onClick.
     */
    public final void initViews() {
        pickerPanel = findViewById(R.id.lay_popUpPicker);
        pickerContainer = findViewById(R.id.picker_container);
        closePickerButton = findViewById(R.id.close_picker);
        colorHistoryLayout = findViewById(R.id.col_history);
        layer = findViewById(R.id.layer);
        closeStickerButton = findViewById(R.id.close_sticker);
        stickersButton = findViewById(R.id.stickers);
        stickerPanel = findViewById(R.id.lay_sticker);
        stickerRecycler = findViewById(R.id.st_recyclerview);
        zoomButton = findViewById(R.id.zoom);
        horizontalSeekBar = findViewById(R.id.seekbar_hor);
        verticalSeekBar = findViewById(R.id.seekbar_var);
        seekbarLayout = findViewById(R.id.seekbar_lay);
        zoomFrame = findViewById(R.id.zoomFrame);
        horizontalRecycler = findViewById(R.id.horizontal_recycler_view);
        colorFrame = findViewById(R.id.horizontal_recycler_view_frameview);
        leftTopLayout = findViewById(R.id.leftTop);
        drawingView = findViewById(R.id.draw);
        penButton = findViewById(R.id.pen);
        colorTypeButton = findViewById(R.id.choose_colortype);
        backButton = findViewById(R.id.back);
        eraserButton = findViewById(R.id.eraser);
        saveButton = findViewById(R.id.save);
        newPageButton = findViewById(R.id.newPage);
        paintButton = findViewById(R.id.mPaint);
        previewImage = findViewById(R.id.iv);

        penButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        newPageButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        colorTypeButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        stickersButton.setOnClickListener(this);
        closeStickerButton.setOnClickListener(this);
        closePickerButton.setOnClickListener(this);

        horizontalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The pivot is progress percent of the frame width, in integer maths: with a width
                // of 1080 and progress 50, the pivot is 540. At progress 100 it equals the width,
                // so the test below leaves the pivot unchanged.
                pivotXScale = (float) (((long) (progress * zoomFrame.getWidth())) / 100);
                if (pivotXScale < zoomFrame.getWidth()) {
                    zoomFrame.setPivotX((float) ((progress * zoomFrame.getWidth()) / 100));
                    zoomFrame.setPivotY(pivotYScale);
                }
            }
        });

        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same as the horizontal bar but on the height. With a height of 1600 and progress
                // 25 the pivot is 400, and pivotXScale keeps the last horizontal value.
                pivotYScale = (float) (((long) (progress * zoomFrame.getHeight())) / 100);
                if (pivotYScale < zoomFrame.getHeight()) {
                    zoomFrame.setPivotX(pivotXScale);
                    zoomFrame.setPivotY((float) ((progress * zoomFrame.getHeight()) / 100));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        initStickers();
    }

    public List<ItemInfo> getColorItems() {
        ArrayList<ItemInfo> mData2 = new ArrayList<>();
        // Thirty-two items. HorizontalAdapter treats index count-2 as the custom-colour entry and
        // count-1 as the picker entry, so new plain colours belong before the last two lines.
        // Index 29, c1_red2, is the one populateColorAdapter and resetColors select.
        mData2.add(new ItemInfo(1, R.drawable.c10_white, "Image 2", R.color.color25));
        mData2.add(new ItemInfo(1, R.drawable.c14_light_black, "Image 2", R.color.color26));
        mData2.add(new ItemInfo(2, R.drawable.c9_grey2, "Image 1", R.color.color24));
        mData2.add(new ItemInfo(3, R.drawable.c8_brown2, "Image 2", R.color.color23));
        mData2.add(new ItemInfo(4, R.drawable.c8_brown1, "Image 1", R.color.color22));
        mData2.add(new ItemInfo(5, R.drawable.c8_brown0, "Image 1", R.color.color220));
        mData2.add(new ItemInfo(6, R.drawable.c7_pink3, "Image 3", R.color.color21));
        mData2.add(new ItemInfo(7, R.drawable.c7_pink2, "Image 2", R.color.color20));
        mData2.add(new ItemInfo(8, R.drawable.c7_pink1, "Image 1", R.color.color19));
        mData2.add(new ItemInfo(9, R.drawable.c6_purple3, "Image 3", R.color.color18));
        mData2.add(new ItemInfo(10, R.drawable.c6_purple2, "Image 2", R.color.color17));
        mData2.add(new ItemInfo(11, R.drawable.c6_purple1, "Image 1", R.color.color16));
        mData2.add(new ItemInfo(12, R.drawable.c5_blue4, "Image 3", R.color.color15));
        mData2.add(new ItemInfo(13, R.drawable.c5_blue3, "Image 2", R.color.color14));
        mData2.add(new ItemInfo(14, R.drawable.c5_blue2, "Image 1", R.color.color13));
        mData2.add(new ItemInfo(15, R.drawable.c5_blue1, "Image 3", R.color.color12));
        mData2.add(new ItemInfo(16, R.drawable.c5_blue0, "Image 3", R.color.color120));
        mData2.add(new ItemInfo(17, R.drawable.c4_green4, "Image 2", R.color.color11));
        mData2.add(new ItemInfo(18, R.drawable.c4_green3, "Image 1", R.color.color10));
        mData2.add(new ItemInfo(19, R.drawable.c4_green2, "Image 3", R.color.color9));
        mData2.add(new ItemInfo(20, R.drawable.c4_green1, "Image 2", R.color.color8));
        mData2.add(new ItemInfo(1, R.drawable.c12_skin, "Image 2", R.color.skin));
        mData2.add(new ItemInfo(21, R.drawable.c4_green0, "Image 2", R.color.color80));
        mData2.add(new ItemInfo(22, R.drawable.c3_yellow2, "Image 1", R.color.color7));
        mData2.add(new ItemInfo(23, R.drawable.c3_yellow1, "Image 3", R.color.color6));
        mData2.add(new ItemInfo(24, R.drawable.c3_yellow0, "Image 3", R.color.color60));
        mData2.add(new ItemInfo(25, R.drawable.c2_orange2, "Image 2", R.color.color5));
        mData2.add(new ItemInfo(26, R.drawable.c2_orange1, "Image 1", R.color.color4));
        mData2.add(new ItemInfo(27, R.drawable.c1_red3, "Image 3", R.color.color3));
        mData2.add(new ItemInfo(28, R.drawable.c1_red2, "Image 2", R.color.color2));
        // These last two are the custom entry and the picker entry. Their colorRes is not used by
        // the click path, which uses currentColor or opens the picker instead.
        mData2.add(new ItemInfo(30, R.drawable.picked_col_top, "Image 2", R.color.color2));
        mData2.add(new ItemInfo(30, R.drawable.col_picker, "Image 2", R.color.color2));
        return mData2;
    }

    public List<ItemInfo> getTextureItems() {
        ArrayList<ItemInfo> mData2 = new ArrayList<>();
        mData2.add(new ItemInfo(20, R.drawable.txt20, "txtr20", R.color.color23));
        mData2.add(new ItemInfo(19, R.drawable.txt19, "txtr19", R.color.color22));
        mData2.add(new ItemInfo(18, R.drawable.txt18, "txtr18", R.color.color220));
        mData2.add(new ItemInfo(17, R.drawable.txt17, "txtr17", R.color.color21));
        mData2.add(new ItemInfo(16, R.drawable.txt16, "txtr16", R.color.color20));
        mData2.add(new ItemInfo(15, R.drawable.txt15, "txtr15", R.color.color19));
        mData2.add(new ItemInfo(14, R.drawable.txt14, "txtr14", R.color.color18));
        mData2.add(new ItemInfo(13, R.drawable.txt13, "txtr13", R.color.color17));
        mData2.add(new ItemInfo(12, R.drawable.txt12, "txtr12", R.color.color16));
        mData2.add(new ItemInfo(11, R.drawable.txt11, "txtr11", R.color.color15));
        mData2.add(new ItemInfo(10, R.drawable.txt10, "txtr10", R.color.color14));
        mData2.add(new ItemInfo(9, R.drawable.txt9, "txtr9", R.color.color13));
        mData2.add(new ItemInfo(8, R.drawable.txt8, "txtr8", R.color.color12));
        mData2.add(new ItemInfo(7, R.drawable.txt7, "txtr7", R.color.color120));
        mData2.add(new ItemInfo(6, R.drawable.txt6, "txtr6", R.color.color11));
        mData2.add(new ItemInfo(5, R.drawable.txt5, "txtr5", R.color.color10));
        mData2.add(new ItemInfo(4, R.drawable.txt4, "txtr4", R.color.color9));
        mData2.add(new ItemInfo(3, R.drawable.txt3, "txtr3", R.color.color8));
        mData2.add(new ItemInfo(2, R.drawable.txt2, "txtr2", R.color.skin));
        mData2.add(new ItemInfo(1, R.drawable.txt1, "txtr1", R.color.color80));
        // Twenty-one items in all. In mode 3 populateColorAdapter marks the last one, index 20, so
        // this entry is the starting selection.
        mData2.add(new ItemInfo(0, R.drawable.c10_white, "", R.color.color25));
        return mData2;
    }

    /**
     * Twelve items, used in mode 2. With usePatterns true, each label, g_1 to g_12, is passed to
     * setPattern.
     */
    public List<ItemInfo> getGitItems() {
        ArrayList<ItemInfo> mData2 = new ArrayList<>();
        mData2.add(new ItemInfo(1, R.drawable.git_1, "g_1", R.color.color25));
        mData2.add(new ItemInfo(2, R.drawable.git_2, "g_2", R.color.color24));
        mData2.add(new ItemInfo(3, R.drawable.git_3, "g_3", R.color.color23));
        mData2.add(new ItemInfo(4, R.drawable.git_4, "g_4", R.color.color22));
        mData2.add(new ItemInfo(5, R.drawable.git_5, "g_5", R.color.color21));
        mData2.add(new ItemInfo(6, R.drawable.git_6, "g_6", R.color.color20));
        mData2.add(new ItemInfo(7, R.drawable.git_7, "g_7", R.color.color19));
        mData2.add(new ItemInfo(8, R.drawable.git_8, "g_8", R.color.color18));
        mData2.add(new ItemInfo(9, R.drawable.git_9, "g_9", R.color.color17));
        mData2.add(new ItemInfo(10, R.drawable.git_10, "g_10", R.color.color16));
        mData2.add(new ItemInfo(11, R.drawable.git_11, "g_11", R.color.color15));
        mData2.add(new ItemInfo(12, R.drawable.git_12, "g_12", R.color.color14));
        return mData2;
    }


    /**
     * Twenty items, used in mode 1. Each label, patt_1 to patt_20, goes to setPattern, and index
     * 19 is selected after a rebuild.
     */
    public List<ItemInfo> getPatternItems() {
        ArrayList<ItemInfo> mData2 = new ArrayList<>();
        mData2.add(new ItemInfo(1, R.drawable.pat_1, "patt_1", R.color.color25));
        mData2.add(new ItemInfo(2, R.drawable.pat_2, "patt_2", R.color.color24));
        mData2.add(new ItemInfo(3, R.drawable.pat_3, "patt_3", R.color.color23));
        mData2.add(new ItemInfo(4, R.drawable.pat_4, "patt_4", R.color.color22));
        mData2.add(new ItemInfo(5, R.drawable.pat_5, "patt_5", R.color.color21));
        mData2.add(new ItemInfo(6, R.drawable.pat_6, "patt_6", R.color.color20));
        mData2.add(new ItemInfo(7, R.drawable.pat_7, "patt_7", R.color.color19));
        mData2.add(new ItemInfo(8, R.drawable.pat_8, "patt_8", R.color.color18));
        mData2.add(new ItemInfo(9, R.drawable.pat_9, "patt_9", R.color.color17));
        mData2.add(new ItemInfo(10, R.drawable.pat_10, "patt_10", R.color.color16));
        mData2.add(new ItemInfo(11, R.drawable.pat_11, "patt_11", R.color.color15));
        mData2.add(new ItemInfo(12, R.drawable.pat_12, "patt_12", R.color.color14));
        mData2.add(new ItemInfo(13, R.drawable.pat_13, "patt_13", R.color.color13));
        mData2.add(new ItemInfo(14, R.drawable.pat_14, "patt_14", R.color.color12));
        mData2.add(new ItemInfo(15, R.drawable.pat_15, "patt_15", R.color.color11));
        mData2.add(new ItemInfo(16, R.drawable.pat_16, "patt_16", R.color.color10));
        mData2.add(new ItemInfo(17, R.drawable.pat_17, "patt_17", R.color.color9));
        mData2.add(new ItemInfo(18, R.drawable.pat_18, "patt_18", R.color.color9));
        mData2.add(new ItemInfo(19, R.drawable.pat_19, "patt_19", R.color.color9));
        mData2.add(new ItemInfo(20, R.drawable.pat_20, "patt_20", R.color.color9));
        return mData2;
    }

    public void showPickerPanel() {
        // Guards the loop and initColorPicker's lookups against an index outside the five slots.
        if (selectedColorIndex < 0 || selectedColorIndex >= 5) {
            selectedColorIndex = 0;
        }

        // Assumes colorHistoryLayout has at least colors.length children. The chosen slot is drawn
        // at 0.9 scale so it stands out from the others at 1.0.
        for (int i = 0; i < colors.length; i++) {
            if (i == selectedColorIndex) {
                colorHistoryLayout.getChildAt(i).setScaleX(0.9f);
                colorHistoryLayout.getChildAt(i).setScaleY(0.9f);
            } else {
                colorHistoryLayout.getChildAt(i).setScaleX(1.0f);
                colorHistoryLayout.getChildAt(i).setScaleY(1.0f);
            }
        }

        // The reverse of slidePickerOut: the panel rises 2000 px over 500 ms. It is made visible
        // before the animation starts so the motion can be seen.
        Animation slideUp = new TranslateAnimation(0, 0, 2000, 0);
        slideUp.setDuration(500); // 500ms for the animation
        pickerPanel.setVisibility(View.VISIBLE);
        pickerPanel.startAnimation(slideUp);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The layer view is hidden while the picker is up, and slidePickerOut shows it
                // again.
                layer.setVisibility(View.GONE);
                pickerPanel.setVisibility(View.VISIBLE);
                closePickerButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closePickerButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public List<ItemInfo> getSwatchesForMode(int mode) {
        switch (mode) {
            case 0:
                return getColorItems();
            case 1:
                return getPatternItems();
            case 2:
                return getGitItems();
            case 3:
                return getTextureItems();
            default:
                return getColorItems(); // default to color mode as a fallback
        }
    }

    public void setupCanvas(Bitmap bitmap) {
        try {
            drawingView.overlayBitmap = bitmap;

            // Each ratio maps the bitmap onto AppConfig's canvas size, and a zero dimension gives
            // a ratio of 0. For a 500x400 bitmap with a 1000x800 target both ratios are 2, so the
            // canvas is 1000x800.
            double targetHeight = AppConfig.canvasHeight;
            double bitmapHeight = drawingView.overlayBitmap.getHeight();
            double heightRatio = bitmapHeight != 0 ? targetHeight / bitmapHeight : 0;

            double targetWidth = AppConfig.canvasWidth;
            double bitmapWidth = drawingView.overlayBitmap.getWidth();
            double widthRatio = bitmapWidth != 0 ? targetWidth / bitmapWidth : 0;

            // Ratio times the bitmap size gives back the target size, up to double rounding. A
            // ratio of 0 gives 0.
            canvasWidth = (int) (widthRatio * drawingView.overlayBitmap.getWidth());
            canvasHeight = (int) (heightRatio * drawingView.overlayBitmap.getHeight());

            // A zero size skips scaling, so the unscaled bitmap stays as the overlay.
            if (canvasHeight > 0 && canvasWidth > 0) {
                drawingView.overlayBitmap = Bitmap.createScaledBitmap(drawingView.overlayBitmap, canvasWidth, canvasHeight, true);
                drawingView.invalidate();

                // Only a counter still at -1 is moved to 1; any other value is kept.
                if (AppConfig.counter == -1) {
                    AppConfig.counter = 1;
                }
            }

            // Whether or not scaling happened, loading a picture switches to the fill tool with
            // its icon highlighted. An exception anywhere above closes the screen instead.
            AppConfig.toolMode = 0;
            setToolIcons(6);
            AppConfig.toolWidth = 0;
            AppConfig.eraserSelected = false;

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Icon modes: 1 highlights the pencil, 3 the eraser and 6 the bucket, while 2 and 7 highlight
     * none. Other values, such as the 4 and 5 used by save and new page, leave the icons as they
     * are.
     */
    public final void setToolIcons(int mode) {
        if (mode == 1) {
            penButton.setImageResource(R.drawable.menu1pencil_sel);
            eraserButton.setImageResource(R.drawable.menu4eraser);
            paintButton.setImageResource(R.drawable.menu3bucket);
        } else if (mode == 2) {
            penButton.setImageResource(R.drawable.menu1pencil);
            eraserButton.setImageResource(R.drawable.menu4eraser);
            paintButton.setImageResource(R.drawable.menu3bucket);
        } else if (mode == 3) {
            penButton.setImageResource(R.drawable.menu1pencil);
            eraserButton.setImageResource(R.drawable.menu4eraser_sel);
            paintButton.setImageResource(R.drawable.menu3bucket);
        } else if (mode == 6) {
            penButton.setImageResource(R.drawable.menu1pencil);
            eraserButton.setImageResource(R.drawable.menu4eraser);
            paintButton.setImageResource(R.drawable.menu3bucket_sel);
        } else if (mode == 7) {
            penButton.setImageResource(R.drawable.menu1pencil);
            eraserButton.setImageResource(R.drawable.menu4eraser);
            paintButton.setImageResource(R.drawable.menu3bucket);
        }
    }

    public void loadImageFromIntent() {
        // Reads the "imageFile" extra. A missing or empty path, or a file that does not decode,
        // leaves the canvas as it is.
        String imagePath = getIntent().getStringExtra("imageFile");

        if (imagePath != null && !imagePath.isEmpty()) {
            Bitmap bitmap = loadBitmap(imagePath);

            if (bitmap != null) {
                setupCanvas(bitmap);
            }
        }
    }

    public final void resetSizeChangeCount() {
        AppConfig.sizeChangeCount = 0;
    }

    public final void initAds() {
        adContainer = findViewById(R.id.adViewTop);
        // With ads turned off the banner space is removed. Otherwise ExitHelper fills the
        // container.
        if (!ImagePool.isAdEnabled(this)) {
            adContainer.setVisibility(View.GONE);
        } else {
            ExitHelper.getInstance().showBanner(this, adContainer, AdPosType.CENTER_NONE);
        }
    }

    public final void initAudio() {
        // soundEffects plays every click and drawer sound in this class, so it must exist before
        // the drawers or buttons can fire. bgMusic is resumed and paused with the screen.
        soundEffects = new AdHelper(this);
        soundEffects.init();
        bgMusic = new MusicPlayer();
        bgMusic.load(this, R.raw.draw_bg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to PermissionHelper, which also handles the save request's callback.
        PermissionHelper.handleResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Stores the screen width and height; screenRatio becomes width over height, e.g. 1080 / 2340
     * ≈ 0.46. A zero height leaves screenRatio unchanged. toolMode starts at -1, outside the 0..2
     * values that the tool buttons set.
     */
    public final void initDrawState() {
        AppConfig.frameCount = ScreenUtils.getScreenWidth();
        AppConfig.offsetY = ScreenUtils.getScreenHeight();

        double width = AppConfig.frameCount;
        double height = AppConfig.offsetY;

        if (height != 0) {
            AppConfig.screenRatio = width / height;
        }

        AppConfig.eraserSelected = false;
        AppConfig.toolMode = -1;
        drawFlag = false;
        patternMode = false;
    }

    public final void initColorPicker() {
        colorPicker = new ColorPickerView(this);
        // Reads colors and selectedColorIndex, so onCreate fills colors before calling this.
        colorPicker.setInitialColor(colors[selectedColorIndex]);

        colorPicker.setOnColorChangedListener(new ColorChangeListener() {

            @Override
            public void onColorChanged(int selectedColor, boolean isStartTouch, boolean isEndTouch) {
                try {
                    // A picker change overwrites the current history slot and tints that slot's
                    // image. The slot's child 0 must be an ImageView inside a FrameLayout, and an
                    // out-of-range slot is caught below.
                    currentColor = selectedColor;
                    colors[selectedColorIndex] = selectedColor;

                    FrameLayout child = (FrameLayout) colorHistoryLayout.getChildAt(selectedColorIndex);
                    ImageView colorImageView = (ImageView) child.getChildAt(0);
                    colorImageView.setColorFilter(colors[selectedColorIndex]);

                    colorsHistoryClicked = true;
                    colorAdapter.notifyDataSetChanged();

                    // Only the custom entry in mode 0 takes the live picker colour. Otherwise the
                    // backgrounds are repainted with the unchanged AppConfig.paintColor.
                    if (AppConfig.colorMode == 0 && selectedItemId == colorAdapter.getItemCount() - 2) {
                        AppConfig.paintColor = currentColor;
                    }

                    colorFrame.setBackgroundColor(AppConfig.paintColor);
                    leftTopLayout.setBackgroundColor(AppConfig.paintColor);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        // Any earlier picker view is removed, so calling this again leaves one picker in the
        // container.
        pickerContainer.removeAllViews();
        pickerContainer.addView(colorPicker);

        for (int index = 0; index < colorHistoryLayout.getChildCount(); index++) {
            final int index1 = index;
            // Tapping a slot makes it the picker's slot, loads its colour into the picker and
            // applies it at once as the paint colour, even if the custom swatch is not ticked.
            colorHistoryLayout.getChildAt(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClicked(v);
                    soundEffects.playTapSound();
                    selectedColorIndex = index1;
                    colorPicker.setInitialColor(colors[selectedColorIndex]);
                    // paintColor and currentColor take the slot colour together, so the custom
                    // swatch and the canvas agree.
                    AppConfig.paintColor = currentColor = colors[index1];
                    colorAdapter.notifyDataSetChanged();
                    drawingView.setPathColor(AppConfig.paintColor);
                    colorFrame.setBackgroundColor(AppConfig.paintColor);
                    leftTopLayout.setBackgroundColor(AppConfig.paintColor);

                    for (int i = 0; i < colors.length; i++) {
                        if (i == selectedColorIndex) {
                            colorHistoryLayout.getChildAt(i).setScaleX(0.9f);
                            colorHistoryLayout.getChildAt(i).setScaleY(0.9f);
                        } else {
                            colorHistoryLayout.getChildAt(i).setScaleX(1.0f);
                            colorHistoryLayout.getChildAt(i).setScaleY(1.0f);
                        }
                    }
                }
            });
        }
    }

    public void resetColors() {
        // Starts from color2, the colour of index 29 in the colour list, and the pen tool.
        int color2 = ContextCompat.getColor(this, R.color.color2);
        AppConfig.paintColor = color2;
        colorFrame.setBackgroundColor(color2);
        leftTopLayout.setBackgroundColor(AppConfig.paintColor);
        selectPen();
        // Uses AppConfig.colorMode as it stands. In mode 0 the list has 32 items, so this selects
        // index 29, the swatch whose colour was just applied.
        selectedItemId = getSwatchesForMode(AppConfig.colorMode).size() - 3;
        colorAdapter.notifyDataSetChanged();
    }


    public void selectBrushSize(DrawerLayout drawer, View drawerPanel, int size) {
        // Choosing a size also switches to the pen and leaves the eraser, but the highlighted
        // icons are not changed.
        AppConfig.toolMode = 1;
        drawer.closeDrawer(drawerPanel);
        soundEffects.playSound(R.raw.select);
        drawerBrushOpened = false;
        AppConfig.penWidth = size;
        AppConfig.eraserSelected = false;
    }

    /**
     * Order matters: colorMode is written before populateColorAdapter, which reads it to choose
     * the default item. Modes 1 and 2 pass usePatterns true, so their items are applied with
     * setPattern.
     */
    public void selectColorMode(DrawerLayout drawer, View drawerPanel, int mode, boolean usePatterns) {
        // patternMode is cleared first and then set from usePatterns, so mode 0, and mode 3 posted
        // from the texture entry, both end with it false.
        patternMode = false;

        drawer.closeDrawer(drawerPanel);
        AppConfig.colorMode = mode;
        drawerColorOpened = false;
        patternMode = usePatterns;
        populateColorAdapter(getSwatchesForMode(mode));
    }



    /**
     * Pen state: toolMode 1, with toolWidth taken from the current penWidth.
     */
    public void selectPen() {
        setToolIcons(1);
        AppConfig.toolMode = 1;
        AppConfig.toolWidth = AppConfig.penWidth;
        AppConfig.eraserSelected = false;
    }

    public void animateClicked(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_in_low));
    }

    public static boolean patternMode;
    public void setZoom(Float scaleX, Float scaleY, PointF pivot) {
        // The pivot is in the frame's own coordinates. With (0, 0) and a scale of 2 the top-left
        // corner stays in place while the rest grows right and down.
        zoomFrame.setPivotX(pivot.x);
        zoomFrame.setPivotY(pivot.y);
        zoomFrame.setScaleX(scaleX);
        zoomFrame.setScaleY(scaleY);
    }

    public void initAdapter(List<ItemInfo> suggestions) {
        // Builds the first adapter in onCreate. populateColorAdapter replaces it later without
        // touching the layout manager.
        colorAdapter = new HorizontalAdapter(suggestions, getApplication());
        // The list is laid out in reverse order and stacked from the end, so index 0 sits at the
        // far end from where a normal horizontal list starts.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        horizontalRecycler.setLayoutManager(layoutManager);
        horizontalRecycler.setAdapter(colorAdapter);
        layoutManager.setStackFromEnd(true);
    }


    @Override
    public void onBackPressed() {
        // Both return flags are cleared on any back press, even when only the sticker panel
        // closes.
        AppConfig.returnToPixelArt = false;
        AppConfig.returnToMain = false;
        soundEffects.playSound(R.raw.click);
        // An open sticker panel takes the first back press. Only a second press, with the panel
        // gone, asks about leaving.
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.setVisibility(View.GONE);
        } else {
            // The screen closes only from the dialog's exit callback. Drawers are closed and the
            // click lock restarted first.
            ExitHelper.getInstance().showExitDialog(this, new ExitListener() {
                @Override
                public void onExit(int val) {
                    enableClicksAfterDelay();
                    closeDrawers();
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Every handled view gets the pop animation and click sound before the id checks,
        // including the gated buttons that then do nothing.
        animateClicked(view);
        soundEffects.playSound(R.raw.click);
        if (view.getId() == R.id.back) {
            // Back is ignored during the 700 ms lock.
            if (readyToInteract) {
                onBackPressed();
            }
        } else if (view.getId() == R.id.choose_colortype) {
            // The drawer layout is made visible before openDrawer because the closed callback set
            // it to GONE. Visibility is set even when the tap closes the drawer.
            drawingView.drawMode = true;
            showColorDrawer(colorDrawer);
            if (drawerColorOpened) {
                colorDrawer.closeDrawer(colorDrawerView);
                drawerColorOpened = false;
            } else {
                colorDrawer.openDrawer(colorDrawerView);
                drawerColorOpened = true;
            }
        } else if (view.getId() == R.id.close_picker) {
            // Rebinds the list only when the history was used, so the custom swatch picks up the
            // latest currentColor.
            if (colorsHistoryClicked) {
                colorAdapter.notifyDataSetChanged();
            }
            colorsHistoryClicked = false;

            closePickerIfVisible();
        } else if (view.getId() == R.id.close_sticker) {
            // Hide the sticker panel when the close button is clicked
            stickerPanel.setVisibility(View.GONE);
        } else if (view.getId() == R.id.eraser) {
            // Leaving texture mode here does not rebuild the list. pendingRefresh records that a
            // refresh is owed.
            textureMode = false; // Exit texture mode
            drawingView.drawMode = true;

            setToolIcons(3);
            // Eraser state: toolMode 2, toolWidth from eraserSize and eraserSelected true.
            // resetEraserToPen and selectPen undo it.
            AppConfig.toolMode = 2;
            AppConfig.toolWidth = AppConfig.eraserSize;
            AppConfig.eraserSelected = true;

            closeDrawers();
            pendingRefresh = true; // Set the refresh flag to true
        } else if (view.getId() == R.id.mPaint) {
            textureMode = false; // Exit texture mode
            drawingView.drawMode = true;
            // Fill state uses icon mode 6, highlighting the bucket.
            setToolIcons(6);
            // Fill state: toolMode 0 and toolWidth 0.
            AppConfig.toolMode = 0;
            AppConfig.toolWidth = 0;
            AppConfig.eraserSelected = false;

            closeDrawers();

            // Texture mode 3 falls back to colours, and the list is rebuilt for the resulting
            // mode. This also resets the ticked item to the default.
            if (AppConfig.colorMode == 3) {
                AppConfig.colorMode = 0;
            }
            populateColorAdapter(getSwatchesForMode(AppConfig.colorMode));
            if (pendingRefresh) {
                pendingRefresh = false;
            }
        } else if (view.getId() == R.id.newPage) {
            if (readyToInteract) {
                // Icon mode 5 has no branch in setToolIcons, so the icons stay as they were while
                // the clear dialog is up.
                setToolIcons(5);
                showClearDialog();
                closeDrawers();
            }
        } else if (view.getId() == R.id.pen) {
            textureMode = false; // Exit texture mode
            drawingView.drawMode = true;
            // Unlike selectPen, this does not copy penWidth into toolWidth; selectBrushSize and a
            // swatch tap leave that to selectPen or resetEraserToPen.
            AppConfig.toolMode = 1;
            AppConfig.eraserSelected = false;
            setToolIcons(1);
            showBrushDrawer(brushDrawer);
            if (!drawerBrushOpened) {
                brushDrawer.openDrawer(brushDrawerView);
                drawerBrushOpened = true;
            } else {
                brushDrawer.closeDrawer(brushDrawerView);
                drawerBrushOpened = false;
            }

            // As with fill, texture mode falls back to mode 0 and the list is rebuilt, which also
            // clears pendingRefresh.
            if (AppConfig.colorMode == 3) {
                AppConfig.colorMode = 0;
            }
            populateColorAdapter(getSwatchesForMode(AppConfig.colorMode));
            if (pendingRefresh) {
                pendingRefresh = false;
            }
        } else if (view.getId() == R.id.save) {
            if (readyToInteract) {
                // Icon mode 4 has no branch in setToolIcons, so the icons do not change.
                setToolIcons(4);
                // Uses request code 9. The drawing cache is built before the save and destroyed
                // after it, even when saving throws; a failed save says so.
                PermissionHelper.requestPermission(DrawActivity.this, 9, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean granted) {
                        // A denied request does nothing; only a grant saves.
                        if (granted) {
                            drawingView.setDrawingCacheEnabled(true);
                            try {
                                Sound.play(Sound.SoundType.CAMERA_CLICK_1);
                                if (ImageSaver2.saveBitmap(DrawActivity.this, DrawActivity.this.getContentResolver(), drawingView.getDrawingCache(), "drawing", "storage") != null) {
                                    new AlertDialog.Builder(DrawActivity.this).setMessage(DrawActivity.this.getString(R.string.saved_to_gallery_message)).setPositiveButton(DrawActivity.this.getString(R.string.lbl_ok), null).show();
                                } else {
                                    Toast.makeText(DrawActivity.this, R.string.save_failed_message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e3) {
                                Toast.makeText(DrawActivity.this, R.string.save_failed_message, Toast.LENGTH_SHORT).show();
                            }
                            drawingView.destroyDrawingCache();
                        }
                    }
                });
                // Runs straight after the request is made, not after the result arrives.
                closeDrawers();
            }
        } else if (view.getId() == R.id.stickers) {
            // Turning drawMode off lets touches place stickers instead of drawing. The pen,
            // eraser, fill and swatch choices turn it back on.
            drawingView.drawMode = false;
            if (stickerPanel.getVisibility() != View.VISIBLE) {
                stickerPanel.setVisibility(View.VISIBLE);
            } else {
                stickerPanel.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.zoom) {
            // Both bars reset to the start on every zoom tap, whichever way zoom goes.
            horizontalSeekBar.setProgress(0);
            verticalSeekBar.setProgress(0);
            // Zoom on shows the pivot bars and doubles the scale from the top-left; zoom off hides
            // them and restores scale 1. The icon shows the action the next tap will take.
            if (!zoomState) {
                seekbarLayout.setVisibility(View.VISIBLE);
                setZoom(2f, 2f, new PointF(0, 0));
                zoomState = true;
                zoomButton.setImageResource(R.drawable.zoom_out);
            } else {
                seekbarLayout.setVisibility(View.GONE);
                setZoom(1f, 1f, new PointF(0, 0));
                zoomState = false;
                zoomButton.setImageResource(R.drawable.zoom_in);
            }
        }

        // Runs after every button, so any tool tap also slides the picker away if it is up,
        // subject to the 700 ms lock.
        closePickerIfVisible();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initDrawState and initAudio run before the layout is set, since they need no views.
        // soundEffects is ready before any listener can fire.
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen is requested here, and the system bars are hidden again in onStart,
        // onResume, onPause and on focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initDrawState();
        resetSizeChangeCount();
        initAudio();

        setContentView(R.layout.activity_draw);

        // Every view-dependent step below runs after setContentView.
        prefStore = new PrefsStore("pref_name", "pref_key");

        // All five history slots start with color25, which is also currentColor.
        colors = new int[]{ContextCompat.getColor(this, R.color.color25), ContextCompat.getColor(this, R.color.color25), ContextCompat.getColor(this, R.color.color25), ContextCompat.getColor(this, R.color.color25), ContextCompat.getColor(this, R.color.color25)};
        currentColor = ContextCompat.getColor(this, R.color.color25);
        // Set before initViews so getInstance works for anything the views trigger.
        activity = this;
        readyToInteract = true;
        // Order matters here. initViews finds the views, initAdapter creates colorAdapter, and the
        // drawers register their listeners, all before resetColors and initColorPicker, which call
        // into colorAdapter and the views.
        initViews();
        initAdapter(getSwatchesForMode(0));
        initBrushDrawer();
        initColorDrawer();
        // Reads AppConfig.colorMode before the line below sets it to 0.
        resetColors();
        initColorPicker();
        // These resets clear mode state left in the static fields by an earlier use of the screen.
        AppConfig.colorMode = 0;
        AppConfig.patternBitmap = null;
        textureMode = false;
        pendingRefresh = false;
        patternMode = false;
        // The picker starts hidden, and showPickerPanel reveals it.
        pickerPanel.setVisibility(View.GONE);
        initAds();
        ExitHelper.getInstance().init(this);
    }

    @Override
    public void onStart() {
        // Bars are hidden before super.onStart, and again in onResume and on focus, since the
        // system can show them in between.
        CommonUtils.hideSystemBars(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.hideSystemBars(this);
        // Both drawer layouts are hidden on every resume, although their open flags are not reset
        // here.
        hideColorDrawer(colorDrawer);
        hideBrushDrawer(brushDrawer);
        bgMusic.resume();
        if (!ImagePool.isAdEnabled(this)) {
            adContainer.setVisibility(View.GONE);
        }
        // Permissions are checked on every resume, not only at start.
        PermissionHelper.checkPermissions(this);
    }

    @Override
    public void onPause() {
        CommonUtils.hideSystemBars(this);
        super.onPause();
        // Music stops on pause, and onStop pauses again.
        bgMusic.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        bgMusic.pause();
    }

    @Override
    public void onDestroy() {
        // Clean up drawingView bitmaps
        if (drawingView.canvasBitmap != null) {
            // Both bitmaps are recycled and nulled, so nothing can draw them after the screen
            // goes.
            drawingView.canvasBitmap.recycle();
            drawingView.canvasBitmap = null;
        }
        if (drawingView.overlayBitmap != null) {
            drawingView.overlayBitmap.recycle();
            drawingView.overlayBitmap = null;
        }
        // The fill thread ends with the screen.
        drawingView.executor.shutdown();
        // The executor is shut down before super.onDestroy. Queued fills are not cut short by
        // shutdown, but no new work is accepted.
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            CommonUtils.hideSystemBars(this);
        }
    }

    /**
     * Shows the swatches for one mode. The item's position decides what a tap does: in colour
     * mode, count-2 is the custom colour and count-1 opens the picker. It reads and writes the
     * activity's selection fields directly.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

        /**
         * The list passed in, replaced as a whole by populateColorAdapter rather than edited.
         */
        public List<ItemInfo> items;
        public Context context;

        /**
         * thumbnail shows the swatch, tickMark the selection, and colorPickerArrow the tinted
         * overlay used only on the custom entry.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail, tickMark, colorPickerArrow;

            public MyViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.imageview);
                tickMark = view.findViewById(R.id.imageviewTick);
                colorPickerArrow = view.findViewById(R.id.color);
            }
        }

        /**
         * The application context is used to resolve item colours through ContextCompat.
         */
        public HorizontalAdapter(List<ItemInfo> items, Application application) {
            this.items = items;
            this.context = application;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from vertical_menu without attaching, as RecyclerView requires.
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_menu, parent, false));
        }

        public int getItemCount() {
            return items.size();
        }

        // Applies the item that was marked for selection when the list was rebuilt
        public final void selectItem(int item) {
            // Acts only while checkTick is pending and equals the item, which is right after
            // populateColorAdapter. It applies the marked swatch as if tapped, but without sounds
            // or opening the picker.
            if (item == checkTick) {
                    resetEraserToPen();
                    // resetEraserToPen has already left the eraser at this point, so this second
                    // check acts only on a state it missed.
                    if (AppConfig.eraserSelected) {
                        selectPen();
                    }

                    if (textureMode) {
                        drawingView.setTexture(items.get(item).getLabel());
                        leftTopLayout.setBackgroundColor(AppConfig.paintColor);
                    } else if (patternMode) {
                        drawingView.setPattern(items.get(item).getLabel());
                    } else {
                        // In colour mode the custom entry at count-2 takes currentColor, while
                        // others resolve their colorRes. For 32 items, index 30 takes currentColor
                        // and index 29 takes color2.
                        if (item == getItemCount() - 2) {
                            AppConfig.paintColor = currentColor;
                        } else {
                            AppConfig.paintColor = ContextCompat.getColor(context, items.get(item).colorRes);
                        }
                        drawingView.setPathColor(AppConfig.paintColor);
                        colorFrame.setBackgroundColor(AppConfig.paintColor);
                        leftTopLayout.setBackgroundColor(AppConfig.paintColor);
                    }

            }
        }

        public void onBindViewHolder(MyViewHolder holder, final int pos) {
            // The custom entry's image is replaced right after this. The else branch below clears
            // what a recycled holder may still carry.
            holder.thumbnail.setImageResource(items.get(pos).imageRes);

            // Only colour mode has a custom entry. With 32 items that is index 30, drawn as the
            // picked image with an overlay tinted to currentColor.
            if (!textureMode && !patternMode && pos == getItemCount() - 2) {
                holder.thumbnail.setImageResource(R.drawable.picked_col_top);
                holder.colorPickerArrow.setImageResource(R.drawable.picked_col_bg);
                holder.colorPickerArrow.setColorFilter(currentColor);
            } else {
                // A recycled holder drops the custom entry's overlay and tint.
                holder.colorPickerArrow.setImageDrawable(null);
                // Removing both the image and the tint keeps a reused custom-entry holder from
                // showing a stale colour on another swatch.
                holder.colorPickerArrow.clearColorFilter();
            }

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A swatch tap settles any refresh the eraser left pending, and leaves the
                    // eraser for the pen.
                    pendingRefresh = false;
                    soundEffects.playSound(R.raw.click);
                    resetEraserToPen();

                    // The whole list is rebound so the tick moves to the tapped item.
                    selectedItemId = pos;
                    notifyDataSetChanged();

                    // Texture and pattern taps return early, so they do not change paintColor or
                    // the path colour. Only the top-left background is repainted, and only for
                    // textures.
                    if (textureMode) {
                        drawingView.setTexture(items.get(pos).getLabel());
                        leftTopLayout.setBackgroundColor(AppConfig.paintColor);
                        return;
                    } else {
                        drawingView.drawMode = true;
                        if (patternMode) {
                            drawingView.setPattern(items.get(pos).getLabel());
                            return;
                        } else {
                            // The last entry opens or closes the picker instead of being a colour.
                            // It moves the selection to the custom entry at count-2, and the
                            // toggle only runs outside the 700 ms lock.
                            if (pos == getItemCount() - 1) {
                                selectedItemId = getItemCount() - 2;
                                AppConfig.paintColor = currentColor;
                                if (readyToInteract) {
                                    notifyDataSetChanged();
                                    enableClicksAfterDelay();
                                    if (pickerPanel.getVisibility() == View.VISIBLE) {
                                        slidePickerOut();
                                    } else {
                                        closeDrawers();
                                        showPickerPanel();
                                    }
                                }
                            } else if (pos == getItemCount() - 2) {
                                // The custom entry applies currentColor, the colour last set in
                                // the picker or history.
                                AppConfig.paintColor = currentColor;
                                closePickerIfVisible();
                            } else {
                                AppConfig.paintColor = ContextCompat.getColor(context, items.get(pos).colorRes);
                                closePickerIfVisible();
                            }
                        }
                    }

                    // Reached only by colour-mode taps; the texture and pattern paths returned
                    // above.
                    drawingView.setPathColor(AppConfig.paintColor);
                    colorFrame.setBackgroundColor(AppConfig.paintColor);
                    leftTopLayout.setBackgroundColor(AppConfig.paintColor);
                }
            });

            // Every bind calls this, but it acts only while a rebuild's checkTick is pending.
            selectItem(selectedItemId);
            updateTick(holder, pos);
        }

        public final void updateTick(MyViewHolder holder, int pos) {
            // While checkTick is pending, the holder being bound shows the tick only if
            // selectedItemId still equals checkTick, and showing it clears checkTick. After that,
            // the tick follows selectedItemId == pos.
            if (checkTick != -1) {
                if (selectedItemId == checkTick) {
                    holder.tickMark.setVisibility(View.VISIBLE);
                    checkTick = -1;
                } else {
                    holder.tickMark.setVisibility(View.INVISIBLE);
                }
            } else if (selectedItemId == pos) {
                holder.tickMark.setVisibility(View.VISIBLE);
            } else {
                holder.tickMark.setVisibility(View.INVISIBLE);
            }

            // In colour mode the picker entry at count-1 never shows a tick, even after a tap
            // selects it.
            if (AppConfig.colorMode == 0 && pos == getItemCount() - 1) {
                holder.tickMark.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Rebuilds the swatch list for the current AppConfig.colorMode and marks one item in
     * checkTick, so the next bind applies it. Callers must set colorMode first, as
     * selectColorMode does. In mode 0 the marked item is the third from the end, the last plain
     * swatch before the custom and picker entries; with the 32 colour items that is index 29. In
     * other modes it is the last item, e.g. index 19 of the 20 patterns.
     */
    public final void populateColorAdapter(List<ItemInfo> newItems) {
        // A fresh adapter replaces the old one, so rows bound earlier are rebound from the new
        // list.
        colorAdapter = new HorizontalAdapter(newItems, getApplication());
        horizontalRecycler.setAdapter(colorAdapter);
        if (AppConfig.colorMode == 0) {
            checkTick = colorAdapter.getItemCount() - 3;
            // paintColor is set here so it matches the marked swatch before any bind. With 32
            // colour items, checkTick is 29 and paintColor becomes color2.
            AppConfig.paintColor = ContextCompat.getColor(this, colorAdapter.items.get(checkTick).colorRes);
        } else {
            // Outside colour mode paintColor is left unchanged, since patterns and textures are
            // applied by label.
            checkTick = colorAdapter.getItemCount() - 1;
        }
        // Matching selectedItemId to checkTick is what lets selectItem and updateTick act on the
        // next bind.
        selectedItemId = checkTick;
        colorAdapter.notifyDataSetChanged();
    }
}
