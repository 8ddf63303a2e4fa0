package listener;

import coloring.tools.ToolType;

import style.ColorStyle;

import android.graphics.PointF;

import java.util.List;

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

    @Override
    public void setPalette(List<ColorStyle> palette) { /* Do nothing */ }

    @Override
    public void updateProgress(int progress) { /* Do nothing */ }

    @Override
    public void setColorCount(int count) { /* Do nothing */ }

    @Override
    public void onNewPicture() { /* Do nothing */ }

    @Override
    public void showError(String message) { /* Do nothing */ }

    @Override
    public void onToolHit(ToolType toolType) { /* Do nothing */ }

    @Override
    public void onToolMiss(ToolType toolType) { /* Do nothing */ }

    @Override
    public void onPictureCompleted() { /* Do nothing */ }

    @Override
    public void onColoringProgress() { /* Do nothing */ }

    @Override
    public void showToolEffect(ToolType toolType, PointF point, boolean missed) { /* Do nothing */ }

    @Override
    public void setToolSelected(ToolType toolType, boolean selected) { /* Do nothing */ }

    @Override
    public void setZoomed(boolean zoomed) { /* Do nothing */ }

    @Override
    public void onImageShown() { /* Do nothing */ }
}
