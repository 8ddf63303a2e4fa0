/*
 * PixelGridView keeps the player's cells in a public list and redraws them on every invalidate. It
 * layers an optional faint hint under them and grid lines on top. Touches turn into row and column
 * indexes and edit that list, then ask the host PixelArtActivity to compare. Setting a picture
 * switches the view into a read-only mode that ignores touches.
 */
package app.pixelart;

import coloring.book.R;

import game.core.BrushSettings;

import model.Cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A square grid of numRows x numColumns cells. Given a picture it only shows it (the preview);
 * otherwise a touch colours the cell under the finger with the selected swatch, or clears it in
 * erase mode, and the screen checks whether cells now match its picture. While the hint is on,
 * the hint picture shows faintly under the coloured cells.
 */
public class PixelGridView extends View {
    /**
     * Each Cell stores x as the row and y as the column; onTouchEvent keeps at most one cell per
     * position.
     */
    public ArrayList<Cell> cells = new ArrayList<>();
    /**
     * When non-null, onDraw shows only this list and onTouchEvent returns false, so the view is
     * display-only.
     */
    private ArrayList<Cell> picture;
    private ArrayList<Cell> hintPicture;
    private int numRows;
    private int numColumns;
    /**
     * Read once from R.array.pixel_colors; a cell's colour index wraps modulo its length.
     */
    private final int[] colors;
    private final Paint paint = new Paint();

    public PixelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.getResources().obtainTypedArray(R.array.pixel_colors);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, Color.WHITE);
        }
        array.recycle();
    }

    public int getNumRows() {
        return numRows;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
        invalidate();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        invalidate();
    }

    public void setPicture(ArrayList<Cell> picture) {
        this.picture = picture;
        invalidate();
    }

    public void setHintPicture(ArrayList<Cell> hintPicture) {
        this.hintPicture = hintPicture;
        invalidate();
    }

    private void drawCells(Canvas canvas, ArrayList<Cell> list, int alpha) {
        // Cell size in pixels; onDraw returns before this when either count is zero, so no
        // division by zero.
        float width = (float) getWidth() / numColumns;
        float height = (float) getHeight() / numRows;
        for (Cell cell : list) {
            // setColor also sets the paint's alpha, so setAlpha must come after it for the hint's
            // 80 to take effect.
            paint.setColor(colors[cell.getColor() % colors.length]);
            paint.setAlpha(alpha);
            // y picks the horizontal span and x the vertical; e.g. cell (2, 3) on a 300 x 300 view
            // with 10 rows and columns fills 90..120 across and 60..90 down.
            canvas.drawRect(cell.getY() * width, cell.getX() * height, (cell.getY() + 1) * width, (cell.getX() + 1) * height, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (numRows == 0 || numColumns == 0) {
            return;
        }
        if (picture != null) {
            drawCells(canvas, picture, 255);
        } else {
            // Drawn first and faint, so the player's opaque cells cover it.
            if (PixelArtActivity.hintOn && hintPicture != null) {
                drawCells(canvas, hintPicture, 80);
            }
            drawCells(canvas, cells, 255);
        }
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i <= numColumns; i++) {
            // The last line lands exactly on the width and would fall off the canvas; e.g. width
            // 300, i = 10 gives 300, clamped to 299.
            float x = Math.min(i * (float) getWidth() / numColumns, getWidth() - 1);
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int i = 0; i <= numRows; i++) {
            float y = Math.min(i * (float) getHeight() / numRows, getHeight() - 1);
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in preview mode or before sizing lets the touch go to other views.
        if (picture != null || numRows == 0 || numColumns == 0) {
            return false;
        }
        int action = event.getActionMasked();
        // Returning true here keeps the gesture so later MOVE events still arrive.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        // The row comes from the vertical position; e.g. a touch at 155 px on a 300 px tall view
        // with 10 rows gives row 5.
        int x = (int) (event.getY() * numRows / getHeight());
        int y = (int) (event.getX() * numColumns / getWidth());
        // A drag past the edge gives indexes outside the grid; those are dropped.
        if (x < 0 || y < 0 || x >= numRows || y >= numColumns) {
            return true;
        }
        Cell old = null;
        for (Cell cell : cells) {
            if (cell.getX() == x && cell.getY() == y) {
                old = cell;
            }
        }
        if (BrushSettings.eraseMode) {
            if (old == null) {
                return true;
            }
            cells.remove(old);
        } else {
            // Painting a cell with the colour it already has changes nothing, so the redraw and
            // the completion check are skipped.
            if (old != null && old.getColor() == BrushSettings.selectedColor) {
                return true;
            }
            // Drops any earlier cell at this position before adding, so each position keeps one
            // cell.
            cells.remove(old);
            cells.add(new Cell(x, y, BrushSettings.selectedColor));
        }
        invalidate();
        ((PixelArtActivity) getContext()).checkCompletion();
        return true;
    }
}
