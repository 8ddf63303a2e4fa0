/*
 * Sets up a full-screen game board screen. onCreate hides the title and system bars, creates the
 * preference store and loads the font, then calls init. init fixes a 4x4 board, looks up the
 * layout's views, shows the stored score and builds the grid before theming it. The grid is a
 * GridLayout of square LinearLayout cells, each wrapping one TextView, and applyTheme depends on
 * that nesting to restyle the cells for night or day.
 */
package app.oddeven;

import app.main.R;

import app.image.PrefsStore;

import settings.AppSettings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Random;

public class OddEvenGameActivity extends AppCompatActivity {

    public ArrayList<TextView> cells = new ArrayList<>();
    public GridLayout gridLayout;
    public int boardSize;
    public int boardRows;
    public LinearLayout scoreLayout;
    public TextView scoreText;
    public ConstraintLayout mainLayout;
    public PrefsStore prefs;
    public RelativeLayout rootLayout;
    public LinearLayout backLayout;
    public Typeface typeface;
    public LinearLayout timerLayout;

    public OddEvenGameActivity() {
        new Random();
    }

    /**
     * Clears the grid first, so calling it again replaces every cell instead of adding more.
     */
    public final void buildGrid() {
        gridLayout.removeAllViews();
        int totalCells = boardSize * boardRows;
        final int cols = boardSize;
        final int rows = boardRows;
        gridLayout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        gridLayout.setColumnCount(cols);
        gridLayout.setRowCount(rows);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int deviceWidth = metrics.widthPixels;
        // The board spans 90% of the display width: on a 1080-pixel display that is 1080 - 108 =
        // 972, and with 4 columns each cell is 972 / 4 = 243 pixels square.
        final int boardWidth = deviceWidth - (deviceWidth / 10);
        for (int i = 0; i < totalCells; i++) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    Math.round(boardWidth / cols), Math.round(boardWidth / cols));
            param.weight = 1;
            linearLayout.setLayoutParams(param);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setPadding(5, 5, 5, 5);
            TextView cellText = new TextView(this);
            // The text area is the cell side less 20, for example 243 - 20 = 223.
            int textSide = Math.round(boardWidth / cols) - 20;

            cellText.setHeight(textSide);
            cellText.setWidth(textSide);
            cellText.setTextSize(25);
            cellText.setTextColor(getResources().getColor(R.color.blackgray));
            cellText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Only the starting background; applyTheme overwrites it in both night and day mode.
            cellText.setBackgroundResource(R.drawable.squ_p_day);
            cellText.setGravity(Gravity.CENTER);
            linearLayout.addView(cellText);
            gridLayout.addView(linearLayout);
        }
        onGridBuilt();
    }

    public final void onGridBuilt() {
    }

    /**
     * Reads the global AppSettings.nightMode flag. The casts assume each grid child is a
     * LinearLayout whose first child is the cell TextView, as buildGrid creates them, so this must
     * run after buildGrid to restyle the cells.
     */
    public final void applyTheme() {
        if (AppSettings.nightMode) {
            gridLayout.setBackgroundResource(R.drawable.blank_bg1);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            timerLayout.setBackgroundResource(R.drawable.night_game_level);
            backLayout.setBackgroundResource(R.drawable.night_back_bg);
            scoreLayout.setBackgroundResource(R.drawable.night_top_game);

            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) gridLayout.getChildAt(i);
                TextView cellText = (TextView) child.getChildAt(0);
                cellText.setBackgroundResource(R.drawable.night_btn);
            }

        } else {
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
            gridLayout.setBackgroundResource(R.drawable.blank_bg2);
            timerLayout.setBackgroundResource(R.drawable.bg_timer);
            backLayout.setBackgroundResource(R.drawable.layout_bg_add);
            scoreLayout.setBackgroundResource(R.drawable.layout_bg3);

            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) gridLayout.getChildAt(i);
                TextView cellText = (TextView) child.getChildAt(0);
                cellText.setBackgroundResource(R.drawable.btn_bg6);
            }
        }
    }


    public final void init() {
        // buildGrid multiplies these for the cell count, so they must be set before it runs.
        boardSize = 4;
        boardRows = 4;
        gridLayout = findViewById(R.id.gridLay);
        rootLayout = findViewById(R.id.r_lay);
        backLayout = findViewById(R.id.bg_back);
        scoreLayout = findViewById(R.id.bg_score);
        timerLayout = findViewById(R.id.bg_timer);
        mainLayout = findViewById(R.id.l1);
        scoreText = findViewById(R.id.tv_score);
        // Depends on onCreate having loaded typeface and created prefs before calling init.
        scoreText.setTypeface(this.typeface);
        scoreText.setText(String.valueOf(this.prefs.loadInt(this)));
        buildGrid();
        applyTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this
        // precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game_odd_even);
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        // Created only when absent, so a store assigned beforehand is kept.
        if (prefs == null)
            prefs = new PrefsStore("pref_name", "pref_key");
        typeface = Typeface.createFromAsset(getAssets(), "fonts/arlrdbd.ttf");
        init();
    }
}
