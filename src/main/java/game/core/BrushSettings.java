/*
 * All fields are static, so every reader sees the last value set, and the values outlive a single
 * screen.
 */
package game.core;

/**
 * Pixel art's brush, shared by the screen and its grid: the swatch's colour index, whether a tap
 * erases, and whether the hand still points at the hint button.
 */
public class BrushSettings {
    public static int selectedColor;
    public static boolean eraseMode;
    public static boolean showHintHand = true;
}
