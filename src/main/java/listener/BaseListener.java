package listener;

import android.graphics.PointF;

/**
 * Every callback is a no-op, so subclasses override only the events they need.
 */
public abstract class BaseListener implements GameListener {

    @Override
    public void onTokenToggled(Token token, boolean toggled) { /* Do nothing */ }

    @Override
    public void onEnabledChanged(boolean enabled) { /* Do nothing */ }

    @Override
    public void onTokenAdded(Token token) { /* Do nothing */ }

    /**
     * The parameter names differ from GameListener, but the positions and types match.
     */
    @Override
    public void onTokenMoved(Token token, PointF point, boolean forceTo) { /* Do nothing */ }

    @Override
    public void onTokenRemoved(Token token) { /* Do nothing */ }

    @Override
    public void onStart() { /* Do nothing */ }

    @Override
    public void onPause() { /* Do nothing */ }

    @Override
    public void onFinish() { /* Do nothing */ }

    @Override
    public void onReset() { /* Do nothing */ }

    @Override
    public void onProgress(int progress) { /* Do nothing */ }

    @Override
    public void onScoreChanged(int score) { /* Do nothing */ }

    @Override
    public void onLevelChanged(int level) { /* Do nothing */ }

    @Override
    public void onMessage(String message) { /* Do nothing */ }
}
