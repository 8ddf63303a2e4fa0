/*
 * Plain mutable fields with setters; ColorZoneMap.containsColor only reads getColor to find
 * whether a colour is already in the palette.
 */
package style;

/**
 * One palette entry: a group's fill colour, the colour of its number, and whether it is the first
 * group of that colour.
 */
public class ColorStyle {

    public int color;
    public int textColor;
    public boolean available;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
