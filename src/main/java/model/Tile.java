/*
 * Records one tile's centre coordinates, a byte mass value and its revealed, coloured and glitter
 * flags; Grid.countColored reads the coloured flag through isColored.
 */
package model;

/**
 * revealed, colored and glitter all start false.
 */
public class Tile {

    /**
     * Coordinates are shorts, so callers must keep them within -32768 to 32767.
     */
    public short centerX;
    public short centerY;
    public byte centerMass;
    public boolean revealed = false;
    public boolean colored = false;
    public boolean glitter = false;

    public Tile(short centerX, short centerY, byte centerMass) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerMass = centerMass;
    }

    public byte getCenterMass() {
        return this.centerMass;
    }

    public short getCenterX() {
        return this.centerX;
    }

    public short getCenterY() {
        return this.centerY;
    }

    public boolean isColored() {
        return this.colored;
    }

    public boolean isRevealed() {
        return this.revealed;
    }

    public boolean isGlitter() {
        return this.glitter;
    }

    /**
     * Colouring or clearing always clears revealed. reveal does not change colored.
     */
    public void setColored(boolean colored) {
        // Example: after reveal() and then setColored(true), colored is true and revealed is
        // false; setColored(false) also leaves revealed false.
        this.colored = colored;
        this.revealed = false;
    }

    /**
     * Glitter is independent of the other two flags; setColored and reveal never change it.
     */
    public void setGlitter(boolean glitter) {
        this.glitter = glitter;
    }

    public void reveal() {
        this.revealed = true;
    }
}
