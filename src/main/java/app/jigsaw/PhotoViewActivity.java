/*
 * Decodes the picture, cuts it into columns x rows pieces in reading order, and keeps order as the
 * one record of which piece each cell shows. A shuffle runs until the order is unsolved, then one
 * ImageView per cell is added to the board. Taps go through onCellClick, which uses selected
 * between taps, swaps order entries, redraws the two cells and checks isSolved.
 */
package app.jigsaw;

import game.puzzle.R;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.common.tools.Sound;
import com.common.tools.TagStore;

import data.AssetLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * The jigsaw puzzle. The picture that JigsawActivity hands on in "currentPhotoPath" is cut into
 * the piece count kept in TagStore (6 as 2x3, else a square) and the pieces are shuffled. Tapping
 * one piece and then another swaps them; the message says when every piece is in its place.
 */
public class PhotoViewActivity extends AppCompatActivity {
    /**
     * Grid size, set from the piece count in onCreate.
     */
    public int columns, rows;
    // order[cell] is the piece shown in that cell; the picture is whole when order[i] == i.
    public int[] order;
    public Bitmap[] pieces;
    public ImageView[] cells;
    /**
     * The cell picked by the first tap, or -1 when none is picked.
     */
    public int selected = -1;
    public TextView message;

    // Opens a "file:///android_asset/" path, a "file://" URI or a plain file path.
    public static InputStream open(Context context, String path) throws IOException {
        if (path.startsWith("file:///android_asset/")) {
            return AssetLoader.openAsset(context, path);
        }
        return new FileInputStream(path.replace("file://", ""));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jigsaw_play);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        message = findViewById(R.id.message);

        Bitmap picture;
        try (InputStream in = open(this, getIntent().getStringExtra("currentPhotoPath"))) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // An unreadable picture closes the screen instead of showing an empty board.
            finish();
            return;
        }
        int count = TagStore.getPieceCount(this);
        // The square root truncates: 6 gives 2 columns and 6 / 2 = 3 rows, 9 gives 3 x 3.
        columns = (int) Math.sqrt(count);
        rows = count / columns;
        // Integer division drops edge pixels: a 1000-pixel width in 3 columns gives 333-pixel
        // pieces, losing the last pixel.
        int pieceWidth = picture.getWidth() / columns, pieceHeight = picture.getHeight() / rows;
        pieces = new Bitmap[count];
        order = new int[count];
        for (int i = 0; i < count; i++) {
            // Piece i comes from column i % columns and row i / columns.
            pieces[i] = Bitmap.createBitmap(picture, i % columns * pieceWidth, i / columns * pieceHeight, pieceWidth, pieceHeight);
            order[i] = i;
        }
        Random random = new Random();
        // A shuffle that leaves every piece in place is redone, so play never starts solved.
        while (isSolved()) {
            for (int i = count - 1; i > 0; i--) {
                swap(i, random.nextInt(i + 1));
            }
        }

        GridLayout board = findViewById(R.id.board);
        board.setColumnCount(columns);
        // Cells share the screen width less 16dp; the height keeps each piece's shape.
        int cellWidth = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16)) / columns;
        int cellHeight = cellWidth * pieceHeight / pieceWidth;
        cells = new ImageView[count];
        for (int i = 0; i < count; i++) {
            // A final copy lets each listener keep its own cell index.
            final int cell = i;
            cells[i] = new ImageView(this);
            cells[i].setScaleType(ImageView.ScaleType.FIT_XY);
            cells[i].setImageBitmap(pieces[order[i]]);
            cells[i].setPadding(1, 1, 1, 1);
            cells[i].setOnClickListener(v -> onCellClick(cell));
            board.addView(cells[i], cellWidth, cellHeight);
        }
    }

    public void onCellClick(int cell) {
        Sound.play(Sound.SoundType.CLICK);
        // The first tap only marks and dims a cell; tapping the same cell again swaps it with
        // itself and just clears the mark.
        if (selected < 0) {
            selected = cell;
            cells[cell].setAlpha(0.5f);
            return;
        }
        swap(selected, cell);
        // The dimmed first cell is restored before selected is cleared, since it is still needed
        // here.
        cells[selected].setAlpha(1f);
        cells[selected].setImageBitmap(pieces[order[selected]]);
        cells[cell].setImageBitmap(pieces[order[cell]]);
        selected = -1;
        if (isSolved()) {
            message.setText(R.string.jigsaw_done);
        }
    }

    public void swap(int a, int b) {
        int piece = order[a];
        order[a] = order[b];
        order[b] = piece;
    }

    public boolean isSolved() {
        for (int i = 0; i < order.length; i++) {
            if (order[i] != i) return false;
        }
        return true;
    }
}
