/*
 * An immutable grid square. Note that x indexes rows and y indexes columns, unlike screen
 * coordinates.
 */
package model;

/** One square of a pixel-art grid: its row x, its column y and its colour index. */
public class Cell {
    private final int x;
    private final int y;
    private final int color;

    public Cell(int x, int y, int color) {
        this.x = x;
        this.y = y;
        this.color = color;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getColor() {
        return color;
    }
}
