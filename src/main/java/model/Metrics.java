/*
 * Packs a kind and three dimensions into narrow fields by narrowing the int constructor arguments.
 */
package model;

public class Metrics {

    public byte kind;
    public short width;
    public short height;
    public short depth;

    public Metrics(int kind, int width, int height, int depth) {
        // The casts keep only the low bits: a kind of 300 becomes 44, and a width of 70000 becomes
        // 4464.
        this.kind = (byte) kind;
        this.width = (short) width;
        this.height = (short) height;
        this.depth = (short) depth;
    }

    public byte getKind() {
        return this.kind;
    }

    public short getWidth() {
        return this.width;
    }

    public short getHeight() {
        return this.height;
    }

    public short getDepth() {
        return this.depth;
    }
}
