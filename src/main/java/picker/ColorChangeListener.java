/*
 * Receives picker colours, with flags that tell touches from code changes and final values from
 * interim ones.
 */
package picker;

/**
 * Hears the colour picker: fromUser is true for a touch, and isFinal marks the colour a touch
 * ends on.
 */
public interface ColorChangeListener {
    void onColorChanged(int color, boolean fromUser, boolean isFinal);
}
