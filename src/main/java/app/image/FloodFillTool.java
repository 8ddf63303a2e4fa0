/*
 * Scanline flood fill over the shared pixel arrays in AppConfig. loadImage copies a bitmap into
 * both AppConfig.pixels and AppConfig.bufferPixels. fill then samples the seed colour from pixels,
 * paints the seed's horizontal run into bufferPixels with scanSpan and queues that run as a
 * Segment. Each queued segment is checked cell by cell against the rows above and below, and each
 * matching unvisited cell starts a new scanSpan. Matching reads pixels and painting writes
 * bufferPixels, so painted colours do not change which pixels match. The visited array, rebuilt by
 * reset for each fill, keeps a run from being scanned again.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFillTool {

    public int height;
    public int width;
    /**
     * One flag per pixel index, set as each pixel is painted; a visited pixel ends a walk and is
     * not queued again.
     */
    public boolean[] visited;
    /**
     * Painted runs whose neighbouring rows still need checking, handled first in, first out.
     */
    public Queue<Segment> pending;
    public int[] targetRgb;
    /**
     * Allowed distance for each of red, green and blue; zero means an exact channel match.
     */
    public int[] tolerance;
    public int fillColor;
    public Bitmap scratchBitmap = null;

    /**
     * A painted run on one row, from start to end inclusive, in x coordinates.
     */
    public class Segment {
        public int start;
        public int end;
        public int row;

        public Segment(int start, int end, int row) {
            this.start = start;
            this.end = end;
            this.row = row;
        }
    }

    /**
     * Each channel of the source pixel must lie within plus or minus tolerance of the target; with
     * target red 100 and tolerance 10, red 90 to 110 passes. Alpha is ignored.
     */
    public boolean matchesTarget(int index) {
        int pixel = AppConfig.pixels[index];
        int r = (pixel >>> 16) & 255;
        int g = (pixel >>> 8) & 255;
        int b = pixel & 255;
        return r >= this.targetRgb[0] - this.tolerance[0] && r <= this.targetRgb[0] + this.tolerance[0] &&
               g >= this.targetRgb[1] - this.tolerance[1] && g <= this.targetRgb[1] + this.tolerance[1] &&
               b >= this.targetRgb[2] - this.tolerance[2] && b <= this.targetRgb[2] + this.tolerance[2];
    }

    // Paints the run of matching pixels left and right of the seed, then queues that run
    public void scanSpan(int x, int row) {
        // The left walk paints the seed first, then moves left while the next pixel is unvisited
        // and matches.
        int leftIndex = (row * this.width) + x;
        int leftX = x;
        while (true) {
            // With all sizes set, the colour is tiled from patternBitmap. With width 700 and
            // patternWidth 100, index 1450 maps to x 50 and row 2 modulo patternHeight. If patternBitmap
            // is null or recycled, the pixel is only marked visited.
            if (AppConfig.colorMode != 0 && this.width != 0 && AppConfig.patternWidth != 0 && AppConfig.patternHeight != 0) {
                int mapX = (leftIndex % this.width) % AppConfig.patternWidth;
                int mapY = ((leftIndex / this.width) % AppConfig.patternHeight);
                if (AppConfig.patternBitmap != null && !AppConfig.patternBitmap.isRecycled()) {
                    // Positions outside patternBitmap fall back to the flat fill colour.
                    if (mapX < 0 || mapY < 0 || mapX >= AppConfig.patternBitmap.getWidth() || mapY >= AppConfig.patternBitmap.getHeight()) {
                        AppConfig.bufferPixels[leftIndex] = this.fillColor;
                    } else {
                        AppConfig.bufferPixels[leftIndex] = AppConfig.patternBitmap.getPixel(mapX, mapY);
                    }
                }
            } else {
                AppConfig.bufferPixels[leftIndex] = this.fillColor;
            }
            this.visited[leftIndex] = true;
            leftX--;
            leftIndex--;
            // leftX < 0 is tested first, so at the row's left edge the index of the previous row's
            // last pixel, or -1, is never read.
            if (leftX < 0 || this.visited[leftIndex] || !matchesTarget(leftIndex)) {
                break;
            }
        }
        // The loop exits one step past the last painted pixel: seed x 10 with a run down to 7
        // leaves leftX at 6, so xStart is 7.
        int xStart = leftX + 1;
        // The right walk starts at the seed again, so the seed is repainted with the same colour
        // before the walk moves right.
        int rightIndex = (this.width * row) + x;
        int rightX = x;
        while (true) {
            if (AppConfig.colorMode != 0 && this.width != 0 && AppConfig.patternWidth != 0 && AppConfig.patternHeight != 0) {
                int mapX2 = (rightIndex % this.width) % AppConfig.patternWidth;
                int mapY2 = ((rightIndex / this.width) % AppConfig.patternHeight);
                if (AppConfig.patternBitmap != null && !AppConfig.patternBitmap.isRecycled()) {
                    if (mapX2 < 0 || mapY2 < 0 || mapX2 >= AppConfig.patternBitmap.getWidth() || mapY2 >= AppConfig.patternBitmap.getHeight()) {
                        AppConfig.bufferPixels[rightIndex] = this.fillColor;
                    } else {
                        AppConfig.bufferPixels[rightIndex] = AppConfig.patternBitmap.getPixel(mapX2, mapY2);
                    }
                }
            } else {
                AppConfig.bufferPixels[rightIndex] = this.fillColor;
            }
            this.visited[rightIndex] = true;
            rightX++;
            rightIndex++;
            // rightX >= width is tested first, so the index one past the row end is not read; on
            // the last row that index is past the array.
            if (rightX >= this.width || this.visited[rightIndex] || !matchesTarget(rightIndex)) {
                break;
            }
        }
        // rightX also stopped one past the run, so rightX - 1 is the last painted x.
        this.pending.offer(new Segment(xStart, rightX - 1, row));
    }

    /**
     * Sizes and both pixel arrays all come from the bitmap.
     */
    public FloodFillTool(Bitmap bitmap) {
        this.width = 0;
        this.height = 0;
        this.fillColor = 0;
        this.targetRgb = new int[]{0, 0, 0};
        this.tolerance = new int[]{0, 0, 0};
        loadImage(bitmap);
    }

    public FloodFillTool(int targetColor, int fillColor) {
        this.width = 0;
        this.height = 0;
        this.fillColor = 0;
        this.targetRgb = new int[]{0, 0, 0};
        this.tolerance = new int[]{0, 0, 0};
        // Size comes from the canvas settings, and AppConfig.pixels is left as it is, so this
        // constructor works on whatever arrays are already loaded; fill returns at once if there
        // are none.
        this.width = AppConfig.canvasWidth;
        this.height = AppConfig.canvasHeight;
        setFillColor(fillColor);
        // Each fill replaces this target with the seed sample.
        setTargetColor(targetColor);
    }

    public void loadImage(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // The bitmap is redrawn into an RGB_565 copy, so pixels are read in that format, without
        // alpha.
        this.scratchBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
        new Canvas(this.scratchBitmap).drawBitmap(bitmap, 0.0f, 0.0f, null);
        // New arrays replace the shared ones, so any earlier fill result in bufferPixels is
        // dropped.
        AppConfig.bufferPixels = new int[this.width * this.height];
        AppConfig.pixels = new int[this.width * this.height];
        // Both buffers hold the whole RGB_565 copy, pixel for pixel
        this.scratchBitmap.getPixels(AppConfig.bufferPixels, 0, this.width, 0, 0, this.width, this.height);
        this.scratchBitmap.getPixels(AppConfig.pixels, 0, this.width, 0, 0, this.width, this.height);
    }

    /**
     * Fills from the seed at x on row y. The paint colour comes from setFillColor.
     */
    public void fill(int x, int y) {
        if (AppConfig.pixels == null || AppConfig.pixels.length == 0) {
            return;
        }
        System.err.println("boook:: floodFill");
        // Gives each fill new visited flags and a new queue, sized to the current pixel array.
        reset();
        // The modulo keeps the sampled index inside the array; on a 700 by 700 image, x 5 and y
        // 700 give 490005, which is sampled at 5.
        int seedIndex = ((this.width * y) + x) % AppConfig.pixels.length;
        // The target is the seed pixel's source colour, so any value from setTargetColor is
        // overwritten.
        int targetPixel = AppConfig.pixels[seedIndex];
        this.targetRgb[0] = (targetPixel >> 16) & 255;
        this.targetRgb[1] = (targetPixel >> 8) & 255;
        this.targetRgb[2] = targetPixel & 255;
        scanSpan(x, y);
        while (this.pending.size() > 0) {
            Segment segment = this.pending.remove();
            // Both indices start under the segment's first x and advance with runX; for row 0
            // aboveIndex is negative, and the row and range checks reject it.
            int belowIndex = ((segment.row + 1) * this.width) + segment.start;
            int aboveIndex = ((segment.row - 1) * this.width) + segment.start;
            int aboveRow = segment.row - 1;
            int belowRow = segment.row + 1;
            for (int runX = segment.start; runX <= segment.end; runX++) {
                // A cell painted by an earlier scanSpan in this loop is already visited, so one
                // contiguous run in a neighbouring row starts only one new span.
                if (segment.row > 0 && aboveIndex >= 0 && aboveIndex < this.visited.length && !this.visited[aboveIndex] && matchesTarget(aboveIndex)) {
                    scanSpan(runX, aboveRow);
                }
                if (segment.row < this.height - 1 && belowIndex >= 0 && belowIndex < this.visited.length && !this.visited[belowIndex] && matchesTarget(belowIndex)) {
                    scanSpan(runX, belowRow);
                }
                belowIndex++;
                aboveIndex++;
            }
        }
    }

    public void reset() {
        this.visited = new boolean[AppConfig.pixels.length];
        this.pending = new LinkedList();
    }

    public void setTargetColor(int targetColor) {
        this.targetRgb[0] = (targetColor >> 16) & 255;
        this.targetRgb[1] = (targetColor >> 8) & 255;
        this.targetRgb[2] = targetColor & 255;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setTolerance(int tolerance) {
        System.err.println("boook:: setTolerance");
        // The same value applies to red, green and blue.
        this.tolerance = new int[]{tolerance, tolerance, tolerance};
    }
}
