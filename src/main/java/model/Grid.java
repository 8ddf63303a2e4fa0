/*
 * Holds a list of tiles with a fill colour, a text colour and a starting zone number, and counts
 * how many of those tiles are coloured. The active and finished flags are only stored and
 * returned; nothing here changes them on its own.
 */
package model;

import java.util.ArrayList;

public class Grid {

    public ArrayList<Tile> tiles;
    public int color;
    public int textColor;
    public short firstZone;
    /**
     * Read only when tiles is null; addTile increments it, and a short wraps to negative past
     * 32767.
     */
    public short tileCount;
    public boolean active = true;
    public boolean finished = false;

    public Grid(ArrayList<Tile> tiles, int color, int textColor, short firstZone, short tileCount) {
        this.tiles = tiles;
        this.color = color;
        this.textColor = textColor;
        this.firstZone = firstZone;
        this.tileCount = tileCount;
    }

    /**
     * Returns number of tiles coloured in the group.
     */
    public short countColored() {

        // A null list counts as zero coloured tiles rather than failing.
        short count = 0;
        if (tiles != null) {
            for (Tile tw : tiles) {
                if (tw.isColored()) {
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
        // The list size wins over tileCount whenever a list exists, so addTile has no visible
        // effect then; sizes above 32767 are truncated by the cast.
        return (short) tiles.size();
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getColor() {
        return this.color;
    }

    public short getFirstZone() {
        return this.firstZone;
    }

    public int getTextColor() {
        return this.textColor;
    }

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
