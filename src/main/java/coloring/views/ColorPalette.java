/*
 * ColorPalette builds one square TextView per group of a ColorZoneMap, so child index equals group
 * index. It shows each group's number and progress, or a tick and a disabled swatch once the group
 * is complete. A tap calls select, which marks the swatch and passes the group's colour to
 * LormeTorActivity.applyColorChange. selected and currColor record the current pick, with -1 and 0
 * meaning none.
 */
package coloring.views;

import app.lormetor.LormeTorActivity;

import model.Grid;

import zones.ColorZoneMap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One swatch per colour group of the picture, with its number and how much of it is coloured
 * (a tick once done). Picking a swatch chooses that colour on the colouring screen.
 */
public class ColorPalette extends LinearLayout {

    /**
     * 0 means no colour chosen; setup and clearSelection reset it to 0.
     */
    public int currColor;
    /**
     * -1 means no swatch is selected.
     */
    public int selected = -1;
    public LormeTorActivity activity;
    public ColorZoneMap zoneMap;

    public ColorPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(ColorZoneMap zoneMap, Context context) {
        this.zoneMap = zoneMap;
        // The context must be a LormeTorActivity or this cast throws.
        activity = (LormeTorActivity) context;
        // Old swatches are removed first, so reload rebuilds the palette without duplicates.
        removeAllViews();
        // 56 dp in pixels; e.g. density 2 gives 112 px swatches with 14 px margins.
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        // The index is a short to match updateZone and markGroupDone.
        for (short g = 0; g < zoneMap.getGroups().size(); g++) {
            Grid group = zoneMap.getGroups().get(g);
            TextView swatch = new TextView(context);
            swatch.setBackgroundColor(group.getColor());
            swatch.setTextColor(group.getTextColor());
            swatch.setGravity(Gravity.CENTER);
            final int index = g;
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(index);
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            addView(swatch, params);
            // The swatch was just added, so getChildAt(g) inside updateZone finds it.
            updateZone(g, zoneMap.getGroupProgress(g));
            if (zoneMap.isGroupComplete(g)) {
                markGroupDone(g);
            }
        }
        // Each rebuild clears the pick, so after a reload no colour is chosen until a tap.
        selected = -1;
        currColor = 0;
    }

    public void reload(ColorZoneMap zoneMap) {
        setup(zoneMap, activity);
    }

    public void select(int index) {
        // Finished groups are disabled by markGroupDone, so tapping them does nothing.
        if (!getChildAt(index).isEnabled()) {
            return;
        }
        showSelected(index);
        currColor = zoneMap.getGroups().get(index).getColor();
        activity.applyColorChange(currColor);
    }

    public void showSelected(int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            // The chosen swatch grows to 1.2 times; index -1 sets every swatch back to normal
            // size.
            getChildAt(i).setScaleX(i == index ? 1.2f : 1f);
            getChildAt(i).setScaleY(i == index ? 1.2f : 1f);
        }
    }

    public void clearSelection() {
        showSelected(-1);
        currColor = 0;
    }

    public int getCurrColor() {
        return currColor;
    }

    public void updateZone(short group, int progress) {
        ((TextView) getChildAt(group)).setText((group + 1) + "\n" + progress + "%");
    }

    /**
     * The chosen colour is all coloured.
     */
    public void onColorFinished() {
        if (selected >= 0) {
            // Does nothing when no swatch is selected; the selection is cleared either way.
            markGroupDone((short) selected);
        }
        clearSelection();
    }

    public void markGroupDone(short group) {
        ((TextView) getChildAt(group)).setText("\u2713");
        getChildAt(group).setEnabled(false);
    }
}
