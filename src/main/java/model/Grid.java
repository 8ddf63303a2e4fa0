package model;

import java.util.ArrayList;

/**
 * The tile list is stored by reference. When it is null, tileCount stands in for its size.
 */
public class Grid {

    public ArrayList<Tile> tiles;
    public int rows;
    public int columns;
    public short limit;
    public short tileCount;
    public boolean active = true;
    public boolean finished = false;

    public Grid(ArrayList<Tile> tiles, int rows, int columns, short limit, short tileCount) {
        this.tiles = tiles;
        this.rows = rows;
        this.columns = columns;
        this.limit = limit;
        this.tileCount = tileCount;
    }

    /**
     * Returns number of tiles marked on the grid.
     */
    public short countMarked() {

        short count = 0;
        if (tiles != null) {
            for (Tile tw : tiles) {
                if (tw.isMarked()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the size of the tile list, or the stored count when there is no list.
     */
    public short getTileCount() {
        if (tiles == null) {
            return this.tileCount;
        }
        return (short) tiles.size();
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getRows() {
        return this.rows;
    }

    public short getLimit() {
        return this.limit;
    }

    public int getColumns() {
        return this.columns;
    }

    /**
     * Changes only the stored count. It is ignored while tiles is not null.
     */
    public void addTile() {
        tileCount++;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
