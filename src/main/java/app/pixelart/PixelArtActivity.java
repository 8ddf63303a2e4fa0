/*
 * Runs one pixel-coloring screen: it loads a target picture from a bundled JSON grid asset chosen
 * by LevelConfig.gridSize, shows it as a small preview, and builds an empty PixelGridView board
 * sized to the screen. Swatch clicks write the chosen color index and erase flag into static
 * BrushSettings fields, and the hint button passes a hint picture to the board. checkCompletion
 * compares the board's cells with the target and opens a completion dialog whose buttons replay
 * the picture or advance to the next. buildGrid must run before loadPicture, because loadPicture
 * sizes the preview from the screen height that buildGrid caches, and the two run again together
 * whenever the picture changes.
 */
package app.pixelart;

import app.helper.AdHelper;
import app.image.MusicPlayer;
import app.image.PrefsStore;
import game.core.BrushSettings;

import coloring.book.R;

import model.Cell;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ScreenUtils;
import com.common.tools.CommonUtils;
import com.common.tools.ExitHelper;
import com.common.tools.ImagePool;
import com.union.utils.AdPosType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import adsdk.mediation.ExitListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick handles every button, swatch and the
 * lock registered in initViews.
 */
public class PixelArtActivity extends AppCompatActivity implements View.OnClickListener {

    public RelativeLayout adContainer;
    public LinearLayout drawingBoard;
    public LinearLayout pictureContainer;
    public MusicPlayer bgmPlayer;
    /**
     * Position in the asset's Grid array. After next or prev it can briefly hold -1 or the array
     * length, until getPictureJson wraps it back into range.
     */
    public int pictureIndex;
    public PixelGridView pixelGrid;
    /**
     * The target picture's cells, parsed by loadPicture. They are compared against the board in
     * checkCompletion and used to fill the hint picture.
     */
    public ArrayList<Cell> filledCells;
    /**
     * Plays the click, swatch and applause sounds for onClick and showCompleteDialog.
     */
    public AdHelper soundPlayer;
    /**
     * Static, so its value is shared by every instance of this screen. onCreate, next, prev and
     * both completion buttons reset it to false, and toggleHint flips it.
     */
    public static boolean hintOn = false;

    public ImageView backButton;
    public ImageView nextButton;
    public ImageView prevButton;
    public ImageView hintButton;
    public ImageView lockButton;
    public ImageView hintHand;
    public FrameLayout colorSwatch1, colorSwatch2, colorSwatch3, colorSwatch4, colorSwatch5;
    public FrameLayout colorSwatch6, colorSwatch7, colorSwatch8, colorSwatch9, colorSwatch10;
    public FrameLayout colorSwatch11, colorSwatch12;
    public ImageView checkMark1, checkMark2, checkMark3, checkMark4, checkMark5;
    public ImageView checkMark6, checkMark7, checkMark8, checkMark9, checkMark10;
    public ImageView checkMark11, checkMark12;

    public PrefsStore prefs;
    /**
     * Cached by buildGrid. loadPicture reads screenHeight, so the value stays 0 until buildGrid
     * has run.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, because Android throws if the
        // content has already been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pixel_art);

        hintOn = false;
        if (prefs == null) {
            prefs = new PrefsStore("pref_name", "pref_key");
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        soundPlayer = new AdHelper(this);
        // These BrushSettings fields are static and outlive the screen, so they are reset here to
        // match swatch 1, which initViews marks as selected.
        BrushSettings.selectedColor = 0;
        BrushSettings.eraseMode = false;
        // getExtras() returns null when the starting Intent carries no extras, which would throw
        // here, so callers must pass the int extra grid_picture.
        pictureIndex = getIntent().getExtras().getInt("grid_picture");
        filledCells = new ArrayList<>();

        // The order matters: initViews binds the views the later steps use, and buildGrid caches
        // the screen size that loadPicture needs for the preview.
        initViews();
        initBgm();
        buildGrid();
        loadPicture(getPictureJson());
        loadBannerAd();

        animateHint();
        if (BrushSettings.showHintHand) {
            // The hint hand's drawable must be an AnimationDrawable, since it is cast and started
            // without a check.
            hintHand.setVisibility(View.VISIBLE);
            ((AnimationDrawable) hintHand.getDrawable()).start();
        } else {
            hintHand.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music is paused in both onPause and onStop and resumed only in onResume.
        bgmPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.hideSystemBars(this);
        bgmPlayer.resume();
        if (!ImagePool.isAdEnabled(this)) {
            // No code in this class makes the banner slot visible again once it is hidden.
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        bgmPlayer.pause();
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only inside onExit, so Back does nothing until ExitHelper
        // delivers that callback.
        ExitHelper.getInstance().showExitDialog(this, new ExitListener() {
            @Override
            public void onExit(int adType) {
                finish();
                overridePendingTransition(0, R.anim.slide_out_left_sn);
            }
        });
    }

    /**
     * Replaces the drawing board with a fresh PixelGridView, so any coloring on the previous board
     * is dropped. It also hides the lock, leaving loadPicture to show it again for locked
     * pictures.
     */
    public void buildGrid() {
        lockButton.setVisibility(View.GONE);
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        // Truncates the height-to-width ratio to three characters. For example, 1920/1080 gives
        // 1.777... and so "1.7", while 1024/768 gives 1.333... and so "1.3".
        String ratio = String.valueOf((float) screenHeight / screenWidth).substring(0, 3);
        int width = screenWidth;
        // The board starts at eight ninths of the width; for a width of 1080, that is 1080 - 120 =
        // 960.
        int boardSize = width - width / 9;
        // Screens with an aspect ratio of about 4:3 get a smaller board and no banner
        if (ratio.equals("1.3")) {
            boardSize = Math.round(boardSize * 0.9f);
            adContainer.setVisibility(View.GONE);
        }
        // Rounds the size down to a multiple of the grid size so every cell gets a whole number of
        // pixels; any gridSize other than 10 uses 15. For width 720 and gridSize 15: 720 - 80 =
        // 640, and 640 % 15 = 10, so the board is 630 and each cell is 42.
        int alignedSize = boardSize - (LevelConfig.gridSize == 10 ? boardSize % 10 : boardSize % 15);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.height = alignedSize;
        layoutParams.width = alignedSize;
        pixelGrid = new PixelGridView(this, null);
        // The lock image is given the same size as the board.
        lockButton.getLayoutParams().height = alignedSize;
        lockButton.getLayoutParams().width = alignedSize;
        pixelGrid.setLayoutParams(layoutParams);
        pixelGrid.setNumRows(LevelConfig.gridSize);
        pixelGrid.setNumColumns(LevelConfig.gridSize);
        drawingBoard.removeAllViews();
        drawingBoard.addView(pixelGrid);
    }

    /**
     * Binds the views and routes clicks from the four buttons, the twelve swatches and the lock to
     * onClick. It ends by marking swatch 1, matching the selectedColor of 0 set in onCreate.
     */
    public final void initViews() {
        drawingBoard = findViewById(R.id.drawing_board);
        pictureContainer = findViewById(R.id.picture_container);
        hintHand = findViewById(R.id.hint_hand);
        adContainer = findViewById(R.id.adViewTop);
        backButton = findViewById(R.id.back);
        nextButton = findViewById(R.id.next);
        prevButton = findViewById(R.id.prev);
        hintButton = findViewById(R.id.hint);
        lockButton = findViewById(R.id.lock);
        colorSwatch1 = findViewById(R.id.color1);
        colorSwatch2 = findViewById(R.id.color2);
        colorSwatch3 = findViewById(R.id.color3);
        colorSwatch4 = findViewById(R.id.color4);
        colorSwatch5 = findViewById(R.id.color5);
        colorSwatch6 = findViewById(R.id.color6);
        colorSwatch7 = findViewById(R.id.color7);
        colorSwatch8 = findViewById(R.id.color8);
        colorSwatch9 = findViewById(R.id.color9);
        colorSwatch10 = findViewById(R.id.color10);
        colorSwatch11 = findViewById(R.id.color11);
        colorSwatch12 = findViewById(R.id.color12);
        checkMark1 = findViewById(R.id.check1);
        checkMark2 = findViewById(R.id.check2);
        checkMark3 = findViewById(R.id.check3);
        checkMark4 = findViewById(R.id.check4);
        checkMark5 = findViewById(R.id.check5);
        checkMark6 = findViewById(R.id.check6);
        checkMark7 = findViewById(R.id.check7);
        checkMark8 = findViewById(R.id.check8);
        checkMark9 = findViewById(R.id.check9);
        checkMark10 = findViewById(R.id.check10);
        checkMark11 = findViewById(R.id.check11);
        checkMark12 = findViewById(R.id.check12);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        hintButton.setOnClickListener(this);
        colorSwatch1.setOnClickListener(this);
        colorSwatch2.setOnClickListener(this);
        colorSwatch3.setOnClickListener(this);
        colorSwatch4.setOnClickListener(this);
        colorSwatch5.setOnClickListener(this);
        colorSwatch6.setOnClickListener(this);
        colorSwatch7.setOnClickListener(this);
        colorSwatch8.setOnClickListener(this);
        colorSwatch9.setOnClickListener(this);
        colorSwatch10.setOnClickListener(this);
        colorSwatch11.setOnClickListener(this);
        colorSwatch12.setOnClickListener(this);
        lockButton.setOnClickListener(this);

        selectCheckmark(checkMark1);
    }

    /**
     * onPause, onStop and onResume all call bgmPlayer without a null check, so this must run in
     * onCreate before any of them.
     */
    public final void initBgm() {
        bgmPlayer = new MusicPlayer();
        bgmPlayer.load(this, R.raw.submenu_sn);
    }

    /**
     * Linear scan of filledCells for an entry with the same x, y and color. It does not stop at
     * the first hit, so each call costs the full list.
     */
    public final boolean hasExactCell(Cell cell) {
        boolean found = false;
        for (int i = 0; i < filledCells.size(); i++) {
            if (filledCells.get(i).getX() == cell.getX() && filledCells.get(i).getY() == cell.getY() && filledCells.get(i).getColor() == cell.getColor()) {
                found = true;
            }
        }
        return found;
    }

    /**
     * True when every given cell has an exact match in filledCells, and also true for an empty
     * list. Each cell rescans filledCells, so a 15 by 15 board costs 225 x 225 = 50,625
     * comparisons.
     */
    public final boolean isAllMatched(ArrayList<Cell> cells) {
        boolean found = true;
        for (int i = 0; i < cells.size(); i++) {
            if (!hasExactCell(cells.get(i))) {
                found = false;
            }
        }
        return found;
    }

    /**
     * Like hasExactCell but ignores color: it is true when filledCells holds any cell at the same
     * x and y.
     */
    public final boolean isHintCell(Cell cell) {
        boolean found = false;
        for (int i = 0; i < filledCells.size(); i++) {
            if (filledCells.get(i).getX() == cell.getX() && filledCells.get(i).getY() == cell.getY()) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Refreshes the hint icon and the lock, then parses one picture object into filledCells and
     * shows it in a new preview grid inside pictureContainer.
     */
    public void loadPicture(String pictureJson) {
        if (hintOn) {
            hintButton.setImageResource(R.drawable.hint_on);
        } else {
            hintButton.setImageResource(R.drawable.hint_off);
        }
        // When CommonUtils.needsReward returns true for this picture's key, the lock is hidden
        // whatever the index.
        boolean unlocked = CommonUtils.needsReward(PixelArtActivity.this, getPictureKey()) ? true : false;
        if (unlocked) {
            lockButton.setVisibility(View.GONE);
        } else {
            // Pictures below index 20 are always open. From index 20 on, the lock shows until
            // CommonUtils.needsReward reports this picture's key as unlocked.
            if (pictureIndex < 20) {
                lockButton.setVisibility(View.GONE);
            } else {
                lockButton.setVisibility(View.VISIBLE);
            }
        }
        try {
            // Parsing happens before the list is cleared, so text that fails to parse leaves the
            // previous picture's cells in filledCells.
            JSONObject jsonObject = new JSONObject(pictureJson);
            if (filledCells.isEmpty()) {
            } else {
                filledCells.removeAll(filledCells);
            }
            // Each cell is stored under the keys "row"+i, "column"+i and "Color"+i, but length()
            // counts every key rather than cells. Once i reaches an index with no stored row key,
            // getInt throws JSONException, which the catch absorbs, and every cell read so far is
            // kept.
            for (int i = 0; i < jsonObject.length(); i++) {
                Cell cell = new Cell(jsonObject.getInt("row" + i), jsonObject.getInt("column" + i), jsonObject.getInt("Color" + i));
                filledCells.add(cell);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The preview is 18 percent of the screen height, rounded down to a multiple of the grid
        // size. For example, 1920 x 0.18 = 345.6 rounds to 346, giving 340 for gridSize 10 and 345
        // for gridSize 15.
        int rawPreviewSize = Math.round(screenHeight * 0.18f);
        int previewSize = rawPreviewSize - (LevelConfig.gridSize == 10 ? rawPreviewSize % 10 : rawPreviewSize % 15);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.height = previewSize;
        layoutParams.width = previewSize;
        PixelGridView pixelGridView = new PixelGridView(this, null);
        pixelGridView.setNumRows(LevelConfig.gridSize);
        pixelGridView.setNumColumns(LevelConfig.gridSize);
        pixelGridView.setPicture(filledCells);
        pixelGridView.setLayoutParams(layoutParams);
        pictureContainer.removeAllViews();
        pictureContainer.addView(pixelGridView);
    }

    public void checkCompletion() {
        // Shows the completion dialog only when the board has as many cells as the target and each
        // board cell matches one in filledCells by x, y and color.
        if (pixelGrid.cells.size() == filledCells.size() && isAllMatched(pixelGrid.cells)) {
            showCompleteDialog();
        }
    }

    public final void loadBannerAd() {
        if (!ImagePool.isAdEnabled(PixelArtActivity.this)) {
            adContainer.setVisibility(View.GONE);
        } else {
            ExitHelper.getInstance().showBanner(PixelArtActivity.this, adContainer, AdPosType.CENTER_NONE);
        }
    }

    public final void selectCheckmark(ImageView checkmark) {
        // Clears all twelve checkmarks, since setImageResource(0) removes the image, then marks
        // only the given one.
        checkMark1.setImageResource(0);
        checkMark2.setImageResource(0);
        checkMark3.setImageResource(0);
        checkMark4.setImageResource(0);
        checkMark5.setImageResource(0);
        checkMark6.setImageResource(0);
        checkMark7.setImageResource(0);
        checkMark8.setImageResource(0);
        checkMark9.setImageResource(0);
        checkMark10.setImageResource(0);
        checkMark11.setImageResource(0);
        checkMark12.setImageResource(0);
        checkmark.setImageResource(R.drawable.col_select);
    }

    public final void animateClick(View target) {
        // The bounce animation is shortened to 100 ms for click feedback.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        animation.setDuration(100);
        target.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        // Every registered click first bounces the view and plays the click sound, then runs its
        // own action.
        animateClick(view);
        soundPlayer.playSound(R.raw.click);
        int id = view.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.hint) {
            // Hint
            BrushSettings.showHintHand = false;
            // One press hides the hint hand for good, because showHintHand is cleared in the
            // static BrushSettings. The hint picture is rebuilt and passed to the board on every
            // press, whether toggleHint turned hints on or off.
            hintHand.setVisibility(View.GONE);
            toggleHint();
            pixelGrid.setHintPicture(buildHintPicture());
        } else if (id == R.id.next) {
            // Next
            hintOn = false;
            // From the last picture this reaches the array length, which getPictureJson wraps to
            // 0.
            pictureIndex += 1;
            buildGrid();
            loadPicture(getPictureJson());
        } else if (id == R.id.prev) {
            // Previous
            hintOn = false;
            // From 0 this gives -1, which getPictureJson turns into the last index.
            pictureIndex -= 1;
            buildGrid();
            loadPicture(getPictureJson());
        } else if (id == R.id.color1) {
            // Color 1
            soundPlayer.playSound(R.raw.colortouch1);
            // Swatches 1 to 8 select indices 0 to 7, swatch 9 selects 9, swatch 10 selects 8, and
            // swatches 11 and 12 select 10 and 11, so an index is not always its swatch number
            // minus one.
            BrushSettings.selectedColor = 0;
            BrushSettings.eraseMode = false;
            selectCheckmark(checkMark1);
        } else if (id == R.id.color2) {
            // Colour 2
            soundPlayer.playSound(R.raw.colortouch2);
            BrushSettings.selectedColor = 1;
            BrushSettings.eraseMode = false;
            selectCheckmark(checkMark2);
        } else if (id == R.id.color3) {
            // Colour 3
            soundPlayer.playSound(R.raw.colortouch3);
            BrushSettings.selectedColor = 2;
            BrushSettings.eraseMode = false;
            selectCheckmark(checkMark3);
        } else if (id == R.id.color4) {
            // Colour 4
            soundPlayer.playSound(R.raw.colortouch4);
            BrushSettings.selectedColor = 3;
            BrushSettings.eraseMode = false;
            selectCheckmark(checkMark4);
        } else if (id == R.id.color5) {
            // Colour 5
            soundPlayer.playSound(R.raw.colortouch5);
            BrushSettings.selectedColor = 4;
            BrushSettings.eraseMode = false;
            selectCheckmark(checkMark5);
        } else if (id == R.id.color6) {
            // Colour 6
            soundPlayer.playSound(R.raw.colortouch6);
            BrushSettings.selectedColor = 5;
            BrushSettings.eraseMode = false;
            selectCheckmark(checkMark6);
        } else if (id == R.id.color7) {
            // Colour 7
            soundPlayer.playSound(R.raw.colortouch7);
            BrushSettings.selectedColor = 6;
            BrushSettings.eraseMode = false;
            selectCheckmark(checkMark7);
        } else if (id == R.id.color8) {
            // Colour 8
            soundPlayer.playSound(R.raw.colortouch8);
            BrushSettings.selectedColor = 7;
            BrushSettings.eraseMode = false;
            selectCheckmark(checkMark8);
        } else if (id == R.id.color9) {
            // Colour 9
            soundPlayer.playSound(R.raw.colortouch9);
            BrushSettings.selectedColor = 9;
            BrushSettings.eraseMode = false;
            selectCheckmark(checkMark9);
        } else if (id == R.id.color10) {
            // Colour 10
            soundPlayer.playSound(R.raw.colortouch10);
            BrushSettings.selectedColor = 8;
            // Swatch 10 is the only swatch that turns eraseMode on; every other swatch turns it
            // off.
            BrushSettings.eraseMode = true;
            selectCheckmark(checkMark10);
        } else if (id == R.id.color11) {
            // Colour 11
            soundPlayer.playSound(R.raw.colortouch11);
            BrushSettings.selectedColor = 10;
            BrushSettings.eraseMode = false;
            selectCheckmark(checkMark11);
        } else if (id == R.id.color12) {
            // Colour 12
            soundPlayer.playSound(R.raw.colortouch12);
            BrushSettings.selectedColor = 11;
            BrushSettings.eraseMode = false;
            selectCheckmark(checkMark12);
        } else if (id == R.id.lock) {
            soundPlayer.playSound(R.raw.colortouch9);
            // The lock is hidden only when the reward dialog calls onDone. The key passed in
            // combines the grid size and the picture index.
            CommonUtils.showRewardDialog(PixelArtActivity.this, getPictureKey(), new CommonUtils.OnDoneListener() {
                @Override
                public void onDone() {
                    lockButton.setVisibility(View.GONE);
                }
            });
        }
    }

    public final void toggleHint() {
        // Flips the static flag and the icon together, so the icon loadPicture picks from hintOn
        // stays in step.
        if (hintOn) {
            hintOn = false;
            hintButton.setImageResource(R.drawable.hint_off);
        } else {
            hintOn = true;
            hintButton.setImageResource(R.drawable.hint_on);
        }
    }

    /**
     * Reschedules itself on the main looper every 2500 ms, so the single call in onCreate keeps
     * the hint button bouncing until the screen is destroyed.
     */
    public void animateHint() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        hintButton.startAnimation(animation);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This check ends the chain once the activity is destroyed; otherwise each run
                // would post another delayed call that touches the hint button.
                if (!isDestroyed()) {
                    animateHint();
                }
            }
        }, 2500);
    }

    /**
     * Returns the JSON text of entry pictureIndex in the asset's Grid array, first wrapping an
     * out-of-range index: any negative index becomes the last one, and any index at or past the
     * length becomes 0. Because it writes pictureIndex, a later getPictureKey call uses the
     * wrapped value. It returns an empty string on a parse error.
     */
    public String getPictureJson() {
        String jsonStr = readGridAsset();
        try {
            JSONArray grid = new JSONObject(jsonStr).getJSONArray("Grid");
            if (pictureIndex < 0) {
                pictureIndex = grid.length() - 1;
            }
            if (pictureIndex >= grid.length()) {
                pictureIndex = 0;
            }
            return grid.getJSONObject(pictureIndex).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getPictureKey() {
        // For example, grid size 15 and index 22 give the key grid_picture_15_22.
        return "grid_picture_" + LevelConfig.gridSize + "_" + pictureIndex;
    }

    /**
     * Builds a square dialog as wide as the screen, with close and next buttons. Each button acts
     * only once ExitHelper's exit dialog calls onExit; it then reloads a picture and dismisses the
     * dialog. Any exception while building the dialog is printed and swallowed.
     */
    public final void showCompleteDialog() {
        soundPlayer.playSound(R.raw.clap);
        soundPlayer.stopAll();
        final int dialogSize = ScreenUtils.getScreenWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.height = dialogSize;
        params.width = dialogSize;
        params.gravity = Gravity.CENTER;
        try {
            final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
            // FLAG_NOT_FOCUSABLE is set before show and cleared right after, so the window does
            // not take focus while it first appears.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(5894);
            dialog.setContentView(R.layout.dialog_complete);
            dialog.findViewById(R.id.bg_dialog).setLayoutParams(params);
            Button nextButton = dialog.findViewById(R.id.next);
            ImageView closeButton = dialog.findViewById(R.id.close);
            dialog.findViewById(R.id.rays).startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotation));
            nextButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoomin_zoomout_coloringbook));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    soundPlayer.stopAll();
                    ExitHelper.getInstance().showExitDialog(PixelArtActivity.this, new ExitListener() {
                        @Override
                        public void onExit(int adType) {
                            // Close replays the same picture: pictureIndex is left unchanged and
                            // the board is rebuilt empty.
                            hintOn = false;
                            buildGrid();
                            loadPicture(getPictureJson());
                            dialog.dismiss();
                        }
                    });
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    soundPlayer.stopAll();
                    ExitHelper.getInstance().showExitDialog(PixelArtActivity.this, new ExitListener() {
                        @Override
                        public void onExit(int adType) {
                            hintOn = false;
                            // Next advances; past the last picture, getPictureJson wraps the index
                            // to 0.
                            pictureIndex += 1;
                            buildGrid();
                            loadPicture(getPictureJson());
                            dialog.dismiss();
                        }
                    });
                }
            });
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a board-sized list, walking columns in the outer loop and rows in the inner one.
     * Positions with no target cell get a placeholder of color 8, the index that swatch 10 selects
     * along with eraseMode. A position that has a target cell takes the next filledCells entry in
     * list order rather than the matched one, so the hint lines up only when the JSON lists cells
     * in this same column-then-row order.
     */
    public final ArrayList<Cell> buildHintPicture() {
        int colorIndex = 0;
        ArrayList<Cell> pictureCells = new ArrayList<>();
        for (int i = 0; i < pixelGrid.getNumColumns(); i++) {
            for (int j = 0; j < pixelGrid.getNumRows(); j++) {
                Cell cell = new Cell(i, j, 8);
                if (isHintCell(cell)) {
                    pictureCells.add(filledCells.get(colorIndex));
                    colorIndex++;
                } else {
                    pictureCells.add(cell);
                }
            }
        }
        return pictureCells;
    }

    /**
     * Opens GridDesign10.json when gridSize is 10 and GridDesign15.json for any other size.
     */
    public final String readGridAsset() {
        // Returns an empty string, which no JSON parses, if the asset cannot be opened or read.
        String json = "";
        try {
            InputStream is;
            if (LevelConfig.gridSize == 10) {
                is = getAssets().open("GridDesign10.json");
            } else {
                is = getAssets().open("GridDesign15.json");
            }
            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
            return json;
        } catch (IOException ex) {
            ex.printStackTrace();
            return json;
        }
    }

}
