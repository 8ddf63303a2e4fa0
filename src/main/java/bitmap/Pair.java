/*
 * Bundles two ints; the fields are public, so they can be changed after construction.
 */
package bitmap;

public class Pair {

    public int first;
    public int second;

    public Pair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return this.first;
    }

    public int getSecond() {
        return this.second;
    }
}
