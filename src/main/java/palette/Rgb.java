/*
 * Holds three integer colour channels exactly as given; no range check or clamping is done, so 300
 * stays 300.
 */
package palette;

public class Rgb {

    public int red;
    public int green;
    public int blue;

    public Rgb(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return this.red;
    }

    public int getGreen() {
        return this.green;
    }

    public int getBlue() {
        return this.blue;
    }
}
