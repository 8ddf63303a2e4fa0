/*
 * One mutable static setting shared by every screen; default 10.
 */
package app.pixelart;

/** Pixel art's grid size: 10 reads GridDesign10.json, any other value GridDesign15.json. */
public class LevelConfig {
    public static int gridSize = 10;
}
