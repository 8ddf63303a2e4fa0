package model;

/**
 * revealed, marked and locked all start false.
 */
public class Tile {

    public short row;
    public short column;
    public byte level;
    public boolean revealed = false;
    public boolean marked = false;
    public boolean locked = false;

    public Tile(short row, short column, byte level) {
        this.row = row;
        this.column = column;
        this.level = level;
    }

    public byte getLevel() {
        return this.level;
    }

    public short getRow() {
        return this.row;
    }

    public short getColumn() {
        return this.column;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public boolean isRevealed() {
        return this.revealed;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * Marking or unmarking always clears revealed. reveal does not change marked.
     */
    public void setMarked(boolean marked) {
        this.marked = marked;
        this.revealed = false;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void reveal() {
        this.revealed = true;
    }
}
