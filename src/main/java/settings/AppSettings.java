/*
 * Holds one static night-mode switch, off until some screen sets it.
 */
package settings;

/**
 * Settings shared by the game screens.
 */
public class AppSettings {

    public static boolean nightMode = false;
}
