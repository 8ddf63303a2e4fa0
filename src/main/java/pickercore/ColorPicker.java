/*
 * Lets listeners subscribe to a picker part and read its current colour.
 */
package pickercore;

/**
 * A picker part that others can listen to.
 */
public interface ColorPicker {
    void addColorListener(ColorListener listener);

    void removeColorListener(ColorListener listener);

    int getColor();
}
