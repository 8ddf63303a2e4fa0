/*
 * Declares the hooks a drawing editor must provide: loading its picture and bitmaps, tool state,
 * menus by mode and resetting colour. It also holds a few fields the canvas reads from its host.
 */
package app.sticker.view;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.helper.AdHelper;

import java.util.List;

/**
 * The host that StickerCanvasView calls back: the drawing editors extend it, each with its own
 * menu item type.
 */
public abstract class DoodleActivity<T> extends FragmentActivity {
    /**
     * Static, so one cursor view and one pattern flag are shared by all editors.
     */
    public static View cursor;
    public static boolean patternMode;
    public boolean textureMode = false;
    public AdHelper soundPlayer;

    public abstract void loadImageFromIntent();

    public abstract void updateToolState();

    /**
     * T is the editor's own menu item type.
     */
    public abstract List<T> getMenuItems(int mode);

    public abstract void initHorizontalMenu(List<T> items);

    public abstract void resetToNewColor();

    public abstract Bitmap loadBitmap(String path);
}
