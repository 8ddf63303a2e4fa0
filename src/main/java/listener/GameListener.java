package listener;

import coloring.tools.ToolType;

import style.ColorStyle;

import android.graphics.PointF;

import java.util.List;

/**
 * Callbacks for game state, token and score events. BaseListener gives empty defaults.
 */
public interface GameListener {

    /**
     * Notifies that a token has been added.
     */
    public void onTokenAdded(Token token);

    /**
     * Notifies that a token has been removed
     */
    public void onTokenRemoved(Token token);

    /**
     * Notifies that a token was toggled on or off.
     */
    public void onTokenToggled(Token token, boolean animate);

    /**
     * Notifies when a token has been moved to another location.
     */
    public void onTokenMoved(Token token, PointF initial, boolean followFinger);

    /**
     * Notifies when the game state is enabled, and when it is
     * disabled.
     */
    public void onEnabledChanged(boolean enabled);

    /**
     * Notifies when score is to be updated.
     */
    public void onScoreChanged(int score);

    /**
     * Notifies game level.
     */
    public void onLevelChanged(int level);

    /**
     * Notifies a message.
     */
    public void onMessage(String message);

    /**
     * Game started.
     */
    public void onStart();

    /**
     * Game paused.
     */
    public void onPause();

    /**
     * Game has ended.
     */
    public void onFinish();

    /**
     * Game reset.
     */
    public void onReset();

    /**
     * Reports progress as an int. This interface does not fix its range.
     */
    public void onProgress(int progress);

    /**
     * The colour-by-zone screen's events: its palette, progress in percent, tools and zoom.
     */
    public void setPalette(List<ColorStyle> palette);

    public void updateProgress(int progress);

    public void setColorCount(int count);

    public void onNewPicture();

    public void showError(String message);

    public void onToolHit(ToolType toolType);

    public void onToolMiss(ToolType toolType);

    public void onPictureCompleted();

    public void onColoringProgress();

    public void showToolEffect(ToolType toolType, PointF point, boolean missed);

    public void setToolSelected(ToolType toolType, boolean selected);

    public void setZoomed(boolean zoomed);

    public void onImageShown();
}
