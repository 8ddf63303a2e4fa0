/*
 * Makes a colour-by-number game from a line picture. prepare floods each zone's near-white area
 * out from its centre and stores the result in labels. redraw then repaints a working copy of the
 * picture from labels, the zones' coloured flags and the selected colour, and lays the overlay,
 * numbers and stars on top. Taps come in as image pixels through colorZoneAt, magicWandAt and
 * bombAt, which change the flags and redraw. Zones, groups and whiteColor must be set before
 * prepare. prepare must run before redraw, selectColor or zoneAt, which all read labels.
 */
package zones;

import model.Grid;
import model.Tile;

import style.ColorStyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A colour-by-zone picture. A zone is the near-white area of the picture around its centre (a
 * Tile: x, y, number size, coloured, glitter); a group is the zones of one colour (a Grid: zones,
 * colour, number colour, first zone, zone count). Uncoloured zones show white with their group's
 * number, those of the selected colour a light blue and grey check, coloured ones their colour;
 * the overlay (the outlines) is drawn over all of it.
 */
public class ColorZoneMap {

    /**
     * Never written to here; every redraw starts again from these original pixels.
     */
    public Bitmap source;
    /**
     * A mutable ARGB_8888 copy, needed because redraw writes pixels into it and draws on it.
     */
    public Bitmap bitmap;
    public Bitmap overlay;
    public ArrayList<Bitmap> stars;
    public int whiteColor;
    public int lightBlueColor;
    public int lightGrayColor;
    public boolean bombs;
    public boolean wand;
    public boolean hintsEnabled;
    public Point anchorPoint;
    public ArrayList<Tile> zones = new ArrayList<>();
    public ArrayList<Grid> groups = new ArrayList<>();
    public ArrayList<ColorStyle> palette = new ArrayList<>();
    /**
     * One entry per image pixel, row by row: zone index plus one, with 0 for pixels in no zone.
     */
    public int[] labels;
    /**
     * Zones whose group has this colour and are not yet coloured show the check. clearSelection
     * sets it to 0.
     */
    public int selectedColor;
    /**
     * The picture's shown size and offset on the view, used only to map the hint into view
     * coordinates.
     */
    public float viewWidth;
    public float viewHeight;
    public PointF viewPos = new PointF();

    public ColorZoneMap(Bitmap bitmap) {
        this.source = bitmap;
        if (bitmap != null) {
            this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    public ColorZoneMap withWhiteColor(int color) {
        whiteColor = color;
        return this;
    }

    public ColorZoneMap withLightBlueColor(int color) {
        lightBlueColor = color;
        return this;
    }

    public ColorZoneMap withLightGrayColor(int color) {
        lightGrayColor = color;
        return this;
    }

    public ColorZoneMap withBombs(boolean bombs) {
        this.bombs = bombs;
        return this;
    }

    public ColorZoneMap withWand(boolean wand) {
        this.wand = wand;
        return this;
    }

    public ArrayList<ColorStyle> getPalette() {
        return palette;
    }

    /**
     * Coloured zones in percent of all zones.
     */
    public int getProgress() {
        int marked = 0;
        for (Tile zone : zones) {
            marked += zone.isColored() ? 1 : 0;
        }
        // Integer division rounds down, so 2 of 3 zones gives 66. It reaches 100 only when every
        // zone is coloured.
        return zones.isEmpty() ? 0 : marked * 100 / zones.size();
    }

    public int getColorCount() {
        return groups.size();
    }

    /**
     * The six star bitmaps that a picture with glitter loads.
     */
    public int getExtraSteps() {
        return 6;
    }

    public ArrayList<Tile> getZones() {
        return zones;
    }

    public ArrayList<Grid> getGroups() {
        return groups;
    }

    /**
     * The zone's index is its place in zones. labels and groupOf both depend on that order, so
     * zones must not be reordered after prepare.
     */
    public void addZone(short x, short y, byte numberSize, boolean colored, boolean glitter) {
        Tile zone = new Tile(x, y, numberSize);
        zone.setColored(colored);
        zone.setGlitter(glitter);
        zones.add(zone);
    }

    public void addGroup(ArrayList<Tile> tiles, int color, int textColor, short firstZone, short count, boolean active) {
        Grid group = new Grid(tiles, color, textColor, firstZone, count);
        group.setActive(active);
        groups.add(group);
    }

    public boolean containsColor(int color) {
        for (ColorStyle style : palette) {
            if (style.getColor() == color) {
                return true;
            }
        }
        return false;
    }

    public void setOverlay(Bitmap overlay) {
        this.overlay = overlay;
    }

    public void setStars(ArrayList<Bitmap> stars) {
        this.stars = stars;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setAnchorPoint(Point anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    public void setHintsEnabled(boolean hintsEnabled) {
        this.hintsEnabled = hintsEnabled;
    }

    /**
     * Finds each zone's pixels: the near-white area joined to its centre.
     */
    public void prepare() {
        // Labels follow source's size, while redraw uses bitmap's; the two are equal because
        // bitmap is a copy of source.
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        labels = new int[width * height];
        // Each pixel is labelled before it is pushed, so it is pushed at most once and the stack
        // can never outgrow the pixel count. The stack is empty after every fill and is reused for
        // the next zone.
        int[] stack = new int[width * height];
        for (int z = 0; z < zones.size(); z++) {
            int x = zones.get(z).getCenterX();
            int y = zones.get(z).getCenterY();
            // A centre outside the picture, on a line, or already inside an earlier zone's area
            // gives that zone no pixels.
            if (x < 0 || y < 0 || x >= width || y >= height || labels[y * width + x] != 0 || !isWhite(pixels[y * width + x])) {
                continue;
            }
            int top = 0;
            stack[top++] = y * width + x;
            labels[y * width + x] = z + 1;
            while (top > 0) {
                int p = stack[--top];
                // Left and right neighbours are dropped at the row's edges so the fill does not
                // wrap to the next row. Up and down may fall outside the array and are
                // bounds-checked below.
                int[] next = {p % width > 0 ? p - 1 : -1, p % width < width - 1 ? p + 1 : -1, p - width, p + width};
                for (int q : next) {
                    if (q >= 0 && q < pixels.length && labels[q] == 0 && isWhite(pixels[q])) {
                        labels[q] = z + 1;
                        stack[top++] = q;
                    }
                }
            }
        }
        redraw();
    }

    public boolean isWhite(int color) {
        // Each channel must be within 63 of whiteColor's. Example: with pure white paper, every
        // channel must be above 191.
        return Math.abs(Color.red(color) - Color.red(whiteColor)) < 64 && Math.abs(Color.green(color) - Color.green(whiteColor)) < 64
                && Math.abs(Color.blue(color) - Color.blue(whiteColor)) < 64;
    }

    /**
     * Zones are numbered so that each group owns a run of them. Example: firstZone 4 and count 3
     * cover zones 4, 5 and 6. Returns -1 when no group holds the zone.
     */
    public int groupOf(int zone) {
        for (int g = 0; g < groups.size(); g++) {
            if (zone >= groups.get(g).getFirstZone() && zone < groups.get(g).getFirstZone() + groups.get(g).getTileCount()) {
                return g;
            }
        }
        return -1;
    }

    public void redraw() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 0 stands for the check of the selected colour: the fills are opaque colours.
        int[] fills = new int[zones.size()];
        for (int z = 0; z < zones.size(); z++) {
            int color = groupOf(z) < 0 ? whiteColor : groups.get(groupOf(z)).getColor();
            // Coloured zones take their group's colour. Uncoloured ones take 0 if their colour is
            // the selected one, or paper white otherwise.
            fills[z] = zones.get(z).isColored() ? color : color == selectedColor ? 0 : whiteColor;
        }
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int p = 0; p < pixels.length; p++) {
            if (labels[p] > 0) {
                int fill = fills[labels[p] - 1];
                // The check alternates every 8 pixels in both directions. Example: pixel (10, 3)
                // gives 1 + 0 = 1, which is odd, so it is light grey.
                pixels[p] = fill != 0 ? fill : (p % width / 8 + p / width / 8) % 2 == 0 ? lightBlueColor : lightGrayColor;
            }
        }
        // Pixels outside any zone keep the source's values, so lines survive each redraw.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        Canvas canvas = new Canvas(bitmap);
        if (overlay != null) {
            // Stretched to the whole picture, so an overlay of another size still lines up.
            canvas.drawBitmap(overlay, null, new Rect(0, 0, width, height), null);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        for (int z = 0; z < zones.size(); z++) {
            Tile zone = zones.get(z);
            if (!zone.isColored()) {
                // The number's size comes from the zone's getCenterMass, with 8 as the smallest.
                // The baseline is dropped a third of the size so the digits sit about on the
                // centre.
                paint.setTextSize(Math.max(zone.getCenterMass(), 8));
                canvas.drawText(String.valueOf(groupOf(z) + 1), zone.getCenterX(), zone.getCenterY() + paint.getTextSize() / 3, paint);
            } else if (zone.isGlitter() && stars != null && stars.get(z % stars.size()) != null) {
                Bitmap star = stars.get(z % stars.size());
                canvas.drawBitmap(star, zone.getCenterX() - star.getWidth() / 2f, zone.getCenterY() - star.getHeight() / 2f, null);
            }
        }
    }

    public float getImageWidth() {
        return bitmap.getWidth();
    }

    public float getImageHeight() {
        return bitmap.getHeight();
    }

    /**
     * Where, on the view, the first uncoloured zone of the selected colour (else another
     * uncoloured zone) is; x is -1 when there is none or hints are off.
     */
    public Point getHintPoint() {
        Tile hint = null;
        boolean hintOfSelected = false;
        for (int z = 0; z < zones.size(); z++) {
            // Stars only replace nothing: the first uncoloured zone is taken. It is replaced once,
            // by the first uncoloured zone of the selected colour, and later zones never replace
            // that.
            boolean ofSelected = groups.get(groupOf(z)).getColor() == selectedColor;
            if (!zones.get(z).isColored() && (hint == null || ofSelected && !hintOfSelected)) {
                hint = zones.get(z);
                hintOfSelected = ofSelected;
            }
        }
        if (hint == null || !hintsEnabled) {
            return new Point(-1, -1);
        }
        // Scales image pixels to the shown size and adds the offset. Example: a 200 px image shown
        // 400 wide at x 10 maps centre x 50 to 10 + 50 × 2 = 110.
        return new Point(Math.round(viewPos.x + hint.getCenterX() * viewWidth / getImageWidth()),
                Math.round(viewPos.y + hint.getCenterY() * viewHeight / getImageHeight()));
    }

    public void resetProgress() {
        for (Grid group : groups) {
            group.setActive(true);
        }
    }

    /**
     * Only clears the flags; the picture changes at the next redraw.
     */
    public void resetZones() {
        for (Tile zone : zones) {
            zone.setColored(false);
        }
    }

    /**
     * The frame around the picture takes the paper's colour.
     */
    public void attachTo(Context context, RelativeLayout layout, boolean defaultImage) {
        layout.setBackgroundColor(whiteColor);
    }

    public void updateViewport(float width, float height, PointF pos, float zoom) {
        viewWidth = width;
        viewHeight = height;
        viewPos = pos;
    }

    public void clearSelection() {
        selectColor(0);
    }

    public void selectColor(int color) {
        selectedColor = color;
        redraw();
    }

    public void release() {
        // After this the working bitmap is gone, so no redraw or zone lookup may follow.
        bitmap.recycle();
    }

    /**
     * The zone at (x, y), or the nearest one within radius; -1 when there is none.
     */
    public int zoneAt(int x, int y, int radius) {
        int width = bitmap.getWidth();
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        // Scans a square of side 2 × radius + 1 around the tap, clipped to the picture. A radius
        // of 0 looks at the tapped pixel alone.
        for (int j = Math.max(0, y - radius); j <= Math.min(bitmap.getHeight() - 1, y + radius); j++) {
            for (int i = Math.max(0, x - radius); i <= Math.min(width - 1, x + radius); i++) {
                int distance = (i - x) * (i - x) + (j - y) * (j - y);
                // Keeps the closest labelled pixel by squared distance. On a tie, the pixel found
                // first, scanning rows from the top, wins.
                if (labels[j * width + i] > 0 && distance < bestDistance) {
                    best = labels[j * width + i] - 1;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    /**
     * Colours the zone at the tap when it is of the selected colour; returns its group, else -1.
     */
    public short colorZoneAt(short x, short y, short radius) {
        int zone = zoneAt(x, y, radius);
        // Zones that are already coloured, and zones of another colour, are refused, so a wrong
        // tap changes nothing.
        if (zone < 0 || zones.get(zone).isColored() || groups.get(groupOf(zone)).getColor() != selectedColor) {
            return -1;
        }
        zones.get(zone).setColored(true);
        redraw();
        return (short) groupOf(zone);
    }

    public boolean isGroupComplete(short group) {
        // Compares the group's coloured count with its zone count, both from Grid.
        return groups.get(group).countColored() == groups.get(group).getTileCount();
    }

    /**
     * Coloured zones of the group in percent.
     */
    public int getGroupProgress(short group) {
        Grid grid = groups.get(group);
        // An empty group counts as complete, at 100, and integer division rounds others down.
        return grid.getTileCount() == 0 ? 100 : grid.countColored() * 100 / grid.getTileCount();
    }

    public boolean isFinished() {
        return getProgress() == 100;
    }

    /**
     * Colours every zone of the group at the tap; returns the group, or -1 when there is nothing
     * left to colour there.
     */
    public short magicWandAt(short x, short y, short radius) {
        int zone = zoneAt(x, y, radius);
        // With the wand off, or nothing found at the tap, or the group already done, nothing
        // changes and no redraw happens.
        if (!wand || zone < 0 || isGroupComplete((short) groupOf(zone))) {
            return -1;
        }
        // Colours the tiles held in the group's own list rather than a run of indices in zones.
        for (Tile tile : groups.get(groupOf(zone)).tiles) {
            tile.setColored(true);
        }
        redraw();
        return (short) groupOf(zone);
    }

    /**
     * Colours every uncoloured zone whose centre lies within radius; returns their groups.
     */
    public ArrayList<Short> bombAt(short x, short y, short radius) {
        ArrayList<Short> hit = new ArrayList<>();
        // The bombs flag is part of the loop condition, so with bombs off the loop never runs and
        // an empty list is returned.
        for (int z = 0; bombs && z < zones.size(); z++) {
            Tile zone = zones.get(z);
            // Only a zone's centre counts, within an inclusive radius, whatever the size of its
            // area.
            if (!zone.isColored() && Math.hypot(zone.getCenterX() - x, zone.getCenterY() - y) <= radius) {
                zone.setColored(true);
                // Each group is reported once, however many of its zones were hit.
                if (!hit.contains((short) groupOf(z))) {
                    hit.add((short) groupOf(z));
                }
            }
        }
        // The picture is redrawn only when at least one zone changed.
        if (!hit.isEmpty()) {
            redraw();
        }
        return hit;
    }
}
