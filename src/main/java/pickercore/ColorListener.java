/*
 * The callback that ColorHelper.update calls for every colour it stores.
 */
package pickercore;

/**
 * Hears each colour a picker part sends: fromUser is true for a touch, and isFinal marks the
 * colour a touch ends on.
 */
public interface ColorListener {
    void onColor(int color, boolean fromUser, boolean isFinal);
}
