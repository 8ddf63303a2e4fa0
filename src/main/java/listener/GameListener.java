package listener;

import android.graphics.PointF;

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
}
