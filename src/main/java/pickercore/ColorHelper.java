/*
 * Stores the newest colour before notifying, so a listener that calls getColor already sees it.
 */
package pickercore;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a picker part's last colour and hands each new one to its listeners.
 */
public class ColorHelper {
    public int color;
    public List<ColorListener> listeners = new ArrayList<>();

    public void add(ColorListener listener) {
        listeners.add(listener);
    }

    public void remove(ColorListener listener) {
        listeners.remove(listener);
    }

    public int getColor() {
        return color;
    }

    public void update(int color, boolean fromUser, boolean isFinal) {
        this.color = color;
        // Iterating over a copy lets listeners add or remove themselves during the call without a
        // ConcurrentModificationException.
        for (ColorListener listener : new ArrayList<>(listeners)) {
            listener.onColor(color, fromUser, isFinal);
        }
    }
}
