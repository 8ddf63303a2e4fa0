/*
 * Custom Android view for a coloring screen. It keeps an off-screen bitmap, canvasBitmap drawn
 * through drawCanvas, that holds committed strokes and fills, and paints it every frame with a
 * line-art overlay, texture, stickers and a delete target on top. Touches are routed by drawMode:
 * in draw mode a nonzero AppConfig.toolMode builds a smoothed path that is committed on release,
 * while toolMode 0 copies the bitmap into AppConfig.bufferPixels and flood-fills it on a single
 * background thread, writing the result back on the main thread. With drawMode off, touches pick,
 * drag and delete stickers. The view reads and writes static AppConfig fields and DrawActivity
 * state throughout, and onSizeChanged allocates the bitmap and the shared pixel arrays only on its
 * first counted call.
 */
package app.coloring.grid;

import app.image.AppConfig;
import app.image.FloodFillTool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.common.tools.ImagePool;
import com.kids.fruits.coloring.R;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ColoringView extends  View {
    /**
     * When true, the next dispatchDraw bakes the overlay into the bitmap if needed, then copies
     * the bitmap into AppConfig.pixels and clears this flag.
     */
    public boolean pendingSave = true;
    /**
     * Index into stickers of the sticker being dragged, or -1 when none is held.
     */
    public int selectedSticker = -1;
    public Canvas drawCanvas;
    public RectF canvasRect = new RectF();
    public Bitmap canvasBitmap;
    public Paint bitmapPaint;
    public DrawActivity host;

    public float zoomX;
    public float zoomY;
    /**
     * True sends touches to painting or filling; false sends them to sticker picking and dragging.
     */
    public boolean drawMode = true;
    public ColoringView selfView;
    public Paint outlinePaint;

    /**
     * A sticker image with its top-left position and hit rectangle; as an inner class it reads the
     * view's stickerWidth, stickerHeight and canvasRect.
     */
    public class StickerItem {
        public Bitmap image;
        public int posX;
        public int posY;
        public Rect bounds;
        public Paint paint;
        public int resId;

        public StickerItem(Bitmap image, int id, int x, int y) {
            this.paint = new Paint();
            this.paint.setAntiAlias(true);

            this.posX = x;
            this.posY = y;
            this.image = image;
            this.resId = id;
            // The first bounds use the view's sticker size rather than the image size; addSticker
            // scales every image to exactly that size, so the two agree.
            this.bounds = new Rect(x, y, x + stickerWidth, y + stickerHeight);
        }

        public void updateBounds() {

            // Prevent moving sticker outside canvas
            if (posX < 0) posX = 0;
            if (posY < 0) posY = 0;

            // Example with a 265-wide image, posX 900 and canvasRect.right 1060: right becomes
            // 1165, is clamped to 1060, and posX is pulled back to 795.
            int right = posX + image.getWidth();
            int bottom = posY + image.getHeight();

            if (right > canvasRect.right) {
                right = (int) canvasRect.right;
                posX = right - image.getWidth();
            }

            if (bottom > canvasRect.bottom) {
                bottom = (int) canvasRect.bottom;
                posY = bottom - image.getHeight();
            }

            bounds.left = posX;
            bounds.top = posY;
            bounds.right = right;
            bounds.bottom = bottom;
        }
    }

    /**
     * Drawn in list order, so later stickers appear on top, while ACTION_DOWN selects the first
     * match in the list.
     */
    public ArrayList<StickerItem> stickers = new ArrayList<>();
    public float stickerMinSize, stickerMinHeight;
    public int stickerWidth = 300, stickerHeight = 300;
    public float maxSize = 500F;
    public float defaultStroke = 8F;
    public boolean stickerMoved, stickerTouched = false;
    /**
     * Line art drawn over the colors each frame; it is also baked into drawCanvas once
     * (overlayDrawn) and again after a stroke (overlayDirty), so fills meet the outline pixels.
     */
    public Bitmap overlayBitmap;
    public boolean eraserActive, overlayDrawn;
    public boolean overlayDirty;
    /**
     * When true, onTouchEvent ignores every event and only returns touchEnabled.
     */
    public boolean inputBlocked;
    public RectF overlayRect = new RectF();
    /**
     * The value onTouchEvent returns; it is false for the first 500 ms and while a flood fill
     * runs.
     */
    public boolean touchEnabled = false;
    public Path strokePath;
    public Paint strokePaint;
    public final String testTag = "STICKER_TEST";
    /**
     * One worker thread, so queued flood fills run one at a time in the order they were requested.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Cycles through 0 to 99 in dispatchDraw and paces the eraser sound.
     */
    public int frameCounter = 0;
    public float touchX;
    public float touchY;
    public Paint circlePaint;
    /**
     * Previous drag point; moveSticker moves the sticker by the difference from it.
     */
    public int lastX;
    public int lastY;
    /**
     * Replaced in the constructor by a size derived from the canvas width.
     */
    public static int deleteSize = 44;
    /**
     * Posts flood-fill results back to the main thread, where the bitmap and the view may be
     * touched.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean bannerHidden;
    public RectF deleteRect;
    public Bitmap deleteIcon;

    public ColoringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the view to be created with a DrawActivity context; any other context
        // throws ClassCastException.
        host = (DrawActivity) context;
        selfView = this;
        eraserActive = false;
        inputBlocked = false;
        touchEnabled = false;
        // Both branches set bannerHidden to true, so the banner line and the shortened overlay
        // rectangle in dispatchDraw are skipped unless the public field is changed later.
        if (!ImagePool.isAdEnabled(context)) {
            bannerHidden = true;
        } else {
            bannerHidden = true;
        }
        initPaints();
        zoomX = 1;
        zoomY = 1;
        stickerMinSize = 50;
        stickerMinHeight = 50;
        // Sizes follow the canvas width: with AppConfig.canvasWidth 1060, stickers are 265 by 265
        // and deleteSize is 200.
        stickerHeight = Math.round(AppConfig.canvasWidth / 4f);
        stickerWidth = Math.round(AppConfig.canvasWidth / 4f);
        deleteSize = Math.round(AppConfig.canvasWidth / 5.3f);
        deleteRect = new RectF();
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.stick_delete);

        // Until this runs, onTouchEvent returns false, and a false result on ACTION_DOWN makes
        // Android stop delivering the rest of that gesture.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                touchEnabled = true;
            }
        }, 500L);
    }

    public final void setCursorPosition(float x, float y) {
        // previewImage is moved to the touch point so that showSparkles emits from there.
        DrawActivity.previewImage.setX(x);
        DrawActivity.previewImage.setY(y);
    }

    /**
     * An id of 0 is ignored; otherwise the view leaves draw mode and adds a scaled sticker at (0,
     * 200), whose bounds are not clamped until it is first moved.
     */
    public void addSticker(int stickerId) {
        if (stickerId != 0) {
            drawMode = false;
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), stickerId);
            Bitmap newBitmap = scaleBitmapToFit(originalBitmap, stickerHeight, stickerWidth);
            stickers.add(new StickerItem(newBitmap, stickerId, 0, 200));
            invalidate();
        }
    }

    public final void moveSticker(int x, int y) {

        // Example: lastX 100 and a new x of 130 give dx 30, and 130 becomes the new lastX.
        int dx = x - lastX;
        int dy = y - lastY;

        lastX = x;
        lastY = y;

        if (selectedSticker < stickers.size()) {
            stickers.get(selectedSticker).posX += dx;
            stickers.get(selectedSticker).posY += dy;
            stickers.get(selectedSticker).updateBounds();
        }
    }

    public void removeSelectedSticker() {
        if (selectedSticker != -1) {
            // remove(int) removes by index, so selectedSticker must still point at the dragged
            // sticker.
            stickers.remove(selectedSticker);
            invalidate();
        }
    }

    /**
     * The output is always stickerWidth by stickerHeight, and the source is stretched on each axis
     * independently, so its aspect ratio is not kept.
     */
    public Bitmap scaleBitmapToFit(Bitmap bitmap, int height, int width) {
        final Bitmap dstBmp = Bitmap.createBitmap(stickerWidth, stickerHeight, Bitmap.Config.ARGB_8888);

        final float targetWidth = width;
        final float targetHeight = height;
        final float sourceWidth = bitmap.getWidth();
        final float sourceHeight = bitmap.getHeight();
        final float scaleX;
        if (sourceWidth != 0) {
            scaleX = targetWidth / sourceWidth;
        } else {
            scaleX = 0;
        }
        final float scaleY;
        if (sourceHeight != 0) {
            scaleY = targetHeight / sourceHeight;
        } else {
            scaleY = 0;
        }
        float centerX = (targetWidth / 2);
        float centerY = (targetHeight / 2);
        Matrix matrix = new Matrix();
        // Example: a 500x250 source and a 265x265 target give scales 0.53 and 1.06; the source
        // drawn at (-117.5, 7.5) and scaled about (132.5, 132.5) lands exactly on 0 to 265 on both
        // axes. A zero source side gives scale 0 and an empty result.
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        Canvas canvas = new Canvas(dstBmp);
        canvas.setMatrix(matrix);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(bitmap, centerX - (bitmap.getWidth() / 2f), centerY - (bitmap.getHeight() / 2f), p);
        return dstBmp;
    }

    public final void endStickerDrag(int x, int y) {
        // Releasing over the delete square removes the sticker; the selection is cleared in either
        // case.
        if (deleteRect.contains(x, y)) {
            removeSelectedSticker();
        }
        selectedSticker = -1;
        stickerTouched = false;
    }

    public final void resetBrushWidth() {
        // Writes the shared default; ACTION_DOWN reapplies AppConfig.penWidth at the start of each
        // stroke.
        AppConfig.penWidth = 20;
        strokePaint.setStrokeWidth(AppConfig.penWidth);
    }

    public void clearCanvas() {
        invalidate();
        if (canvasBitmap != null) {
            // Committed strokes and fills are erased to white, and overlayDrawn is reset so the
            // outline is baked in again before the next fill.
            canvasBitmap.eraseColor(Color.WHITE);
        } else {
            // Without a bitmap, this relies on onSizeChanged, which only allocates on the first
            // call counted by AppConfig.sizeChangeCount.
            onSizeChanged(AppConfig.canvasWidth, AppConfig.canvasHeight, AppConfig.canvasWidth, AppConfig.canvasHeight);
        }
        overlayDrawn = false;
    }

    /**
     * Builds every paint; strokePaint gets round joins and caps plus a 10-pixel corner effect to
     * soften the path. It must run before resetBrushWidth, which uses strokePaint.
     */
    public final void initPaints() {
        strokePath = new Path();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(10);
        strokePaint.setPathEffect(cornerPathEffect);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.BLACK);

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStrokeWidth(5);
        resetBrushWidth();
    }

    public void resetDrawing() {
        try {
            drawMode = true;
            pendingSave = true;
            strokePath = new Path();
            // If drawCanvas is still null this throws, and the catch skips every later step.
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            stickers.clear();
            textureBitmap = null;
            AppConfig.colorMode = 0;
            // Returns the host to color mode 0 with its swatches and colors, and turns off pattern
            // mode.
            host.initAdapter(host.getSwatchesForMode(0));
            host.resetColors();
            DrawActivity.patternMode = false;
            clearCanvas();
            invalidate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Five one-shot particle bursts, each a different image, lifetime and speed, all emitted from
     * the given view.
     */
    public void showSparkles(View view) {
        new ParticleSystem(host, 5, R.drawable.spark_bluedot, 200L).setSpeedRange(0.45F, 0.75F).oneShot(view, 4);
        new ParticleSystem(host, 5, R.drawable.effect_star1, 300L).setSpeedRange(0.35F, 0.7F).oneShot(view, 3);
        new ParticleSystem(host, 5, R.drawable.effect_star2, 400L).setSpeedRange(0.3F, 0.68F).oneShot(view, 2);
        new ParticleSystem(host, 5, R.drawable.effect_star3, 250L).setSpeedRange(0.42F, 0.6F).oneShot(view, 4);
        new ParticleSystem(host, 5, R.drawable.spark_yellowdot, 350L).setSpeedRange(0.37F, 0.65F).oneShot(view, 3);
    }

    /**
     * Layers, bottom to top: white, the bitmap (with the live stroke drawn into it first), the
     * banner line, the eraser ring, the overlay, the texture, the stickers, the delete icon.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (drawCanvas == null) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getWidth());
        }
        try {
            // A square of side deleteSize at the bottom-right, lifted by a fiftieth of the height.
            // With width 1060 and height 1000, deleteSize is 200 and the square spans x 860–1060, y
            // 780–980.
            deleteRect.set(AppConfig.canvasWidth - deleteSize,
                    (AppConfig.canvasHeight - deleteSize) - AppConfig.canvasHeight / 50f,
                    AppConfig.canvasWidth, (AppConfig.canvasHeight) - AppConfig.canvasHeight / 50f);
            canvasRect.set(0, 0, AppConfig.canvasWidth, AppConfig.canvasHeight);
            if (!bannerHidden) {
                overlayRect.set(0, 0, AppConfig.canvasWidth, AppConfig.canvasHeight - Math.round(AppConfig.canvasHeight / 12.7f));
            } else {
                overlayRect.set(0, 0, AppConfig.canvasWidth, AppConfig.canvasHeight);
            }

            if (++frameCounter == 100) {
                frameCounter = 0;
            }
            canvas.save();
            if (drawCanvas != null) {
                // The in-progress path is drawn into the bitmap on every frame, so a stroke shows
                // while the finger is still down.
                drawCanvas.drawPath(strokePath, strokePaint);
            }
            canvas.drawBitmap(canvasBitmap, null, canvasRect, bitmapPaint);

            if (!bannerHidden) {
                canvas.drawLine(0f, AppConfig.canvasHeight - Math.round(AppConfig.canvasHeight / 12.7f),
                        AppConfig.canvasWidth, AppConfig.canvasHeight - Math.round(AppConfig.canvasHeight / 12.7f),
                        outlinePaint);
                drawCanvas.drawLine(0f, AppConfig.canvasHeight - Math.round(AppConfig.canvasHeight / 12.7f),
                        AppConfig.canvasWidth, AppConfig.canvasHeight - Math.round(AppConfig.canvasHeight / 12.7f),
                        outlinePaint);
            }
            if (AppConfig.toolMode == 2 && eraserActive) {
                // Frames 0, 30, 60 and 90 of each 100-frame cycle play the sound, so it repeats
                // while erasing.
                if (frameCounter % 30 == 0) {
                    this.host.soundEffects.playSound(R.raw.eraser);
                }
                strokePaint.setShader(null);
                circlePaint.setColor(Color.BLACK);
                // Black disc first, then a white disc at 90% radius on top, leaving a ring. With
                // AppConfig.cursorRadius 40, the ring runs from radius 36 to 40.
                canvas.drawCircle(AppConfig.cursorX, AppConfig.cursorY, AppConfig.cursorRadius, circlePaint);
                circlePaint.setColor(Color.WHITE);
                canvas.drawCircle(AppConfig.cursorX, AppConfig.cursorY,
                        (float) (((double) AppConfig.cursorRadius) * 0.9d),
                        circlePaint);
            }
            if (overlayBitmap != null) {
                canvas.drawBitmap(overlayBitmap, null, overlayRect, bitmapPaint);
            }
            if (textureBitmap != null) {
                canvas.drawBitmap(textureBitmap, null, canvasRect, bitmapPaint);
            }
            if (stickers.size() > 0) {
                for (StickerItem item : stickers) {
                    canvas.drawBitmap(item.image, item.posX, item.posY, item.paint);
                }
            }
            if (stickerMoved) {
                canvas.drawBitmap(deleteIcon, null, deleteRect, null);
            }
            if (pendingSave) {
                if (drawCanvas == null) {
                    onSizeChanged(getWidth(), getHeight(), getWidth(), getWidth());
                }
                // The overlay is baked in before the snapshot, so AppConfig.pixels includes the
                // outlines.
                if (overlayBitmap != null && (!overlayDrawn || overlayDirty)) {
                    System.err.println("ooo::" + drawCanvas + "--" + overlayBitmap + "---" + bitmapPaint);
                    drawCanvas.drawBitmap(overlayBitmap, null, overlayRect, bitmapPaint);
                    overlayDrawn = true;
                    overlayDirty = false;
                }
                pendingSave = false;
                canvasBitmap.getPixels(AppConfig.pixels, 0, AppConfig.canvasWidth, 0, 0, AppConfig.canvasWidth, AppConfig.canvasHeight);
            }

            canvas.restore();
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AppConfig.sizeChangeCount++;
        if (AppConfig.sizeChangeCount < 2) {
            if (AppConfig.canvasWidth == 0 || AppConfig.canvasHeight == 0) {
                AppConfig.canvasWidth = 700;
                AppConfig.canvasHeight = 700;
            }
            if (canvasBitmap == null || drawCanvas == null) {
                canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                drawCanvas = new Canvas(canvasBitmap);
                drawCanvas.drawColor(Color.WHITE);
            }
            AppConfig.canvasWidth = w;
            AppConfig.canvasHeight = h;
            // Both arrays hold one int per pixel, so a 1060x1000 view gets 1,060,000 entries each.
            AppConfig.bufferPixels = new int[(AppConfig.canvasWidth * AppConfig.canvasHeight)];
            AppConfig.pixels = new int[(AppConfig.canvasWidth * AppConfig.canvasHeight)];
            System.err.println("  AppConfig.pixels:" + AppConfig.bufferPixels.length);
            // The host loads its image only after the bitmap and arrays exist.
            DrawActivity.getInstance().loadImageFromIntent();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Multi-touch events skip all handling and only return touchEnabled.
        if (!inputBlocked && motionEvent.getPointerCount() == 1) {
            int stickerIndex = 0;
            float x2 = motionEvent.getX();
            float y2 = motionEvent.getY();
            // Stored for the eraser ring drawn in dispatchDraw.
            AppConfig.cursorX = x2;
            AppConfig.cursorY = y2;
            // The mask strips the pointer index.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                default:
                    return false;
                case MotionEvent.ACTION_DOWN:
                    touchX = motionEvent.getX();
                    touchY = motionEvent.getY();
                    if (!drawMode) {
                        while (true) {
                            int current = stickerIndex;
                            if (current < stickers.size()) {
                                // Picks the first sticker in list order whose bounds contain the
                                // point; a touch on empty space leaves selectedSticker as it was.
                                if (stickers.get(current).bounds.contains((int) x2, (int) y2)) {
                                    selectedSticker = current;
                                    lastX = (int) x2;
                                    lastY = (int) y2;
                                    break;
                                }
                                stickerIndex = current + 1;
                            } else {
                                break;
                            }
                        }
                    }
                    // toolMode 0 is fill mode and needs no stroke setup at touch-down.
                    if (drawMode && AppConfig.toolMode != 0) {
                        strokePaint.setStrokeWidth((float) AppConfig.penWidth);
                        // toolMode 2 paints opaque white without a shader at width
                        // AppConfig.eraserWidth. patternMode keeps the shader set by
                        // setPattern and only resets the color.
                        if (AppConfig.toolMode == 2 || DrawActivity.patternMode) {
                            if (AppConfig.toolMode == 2) {
                                strokePaint.setShader(null);
                                strokePaint.setColor(Color.WHITE);
                                strokePaint.setStrokeWidth(AppConfig.eraserWidth);
                            } else {
                                strokePaint.setColor(Color.WHITE);
                            }
                        } else {
                            setPathColor(AppConfig.paintColor);
                        }
                        // moveTo and lineTo to the same point make a tap with no movement still
                        // leave a round-capped dot.
                        strokePath.moveTo(x2, y2);
                        strokePath.lineTo(x2, y2);
                        eraserActive = true;
                    }
                    this.host.closePickerIfVisible();
                    break;
                case MotionEvent.ACTION_UP:
                    if (stickers.size() > 0 && !drawMode) {
                        endStickerDrag((int) x2, (int) y2);
                    }
                    stickerMoved = false;
                    try {
                        // Sparkles appear at touchX, touchY, which moves updates only in draw mode
                        // with a nonzero toolMode; otherwise it is still the touch-down point.
                        setCursorPosition(touchX, touchY);
                        host.soundEffects.playTapSound();
                        showSparkles(DrawActivity.previewImage);
                        if (drawMode) {
                            // A nonzero toolMode commits the brush stroke. Zero means fill
                            // mode, which flood-fills from the release point.
                            if (AppConfig.toolMode != 0) {
                                overlayDirty = true;
                                // The stroke is closed at the last recorded move point, drawn into
                                // the bitmap, and the path is reset for the next stroke.
                                strokePath.lineTo(touchX, touchY);
                                if (drawCanvas != null) {
                                    drawCanvas.drawPath(strokePath, strokePaint);
                                }
                                strokePath.reset();
                                eraserActive = false;
                            } else {
                                // The outline is baked in before reading pixels, so it appears in
                                // the buffer and bounds the fill.
                                if (overlayBitmap != null && (!overlayDrawn || overlayDirty)) {
                                    System.err.println("ooo::" + drawCanvas + "--" + overlayBitmap + "---" + bitmapPaint);
                                    drawCanvas.drawBitmap(overlayBitmap, null, overlayRect, bitmapPaint);
                                    overlayDrawn = true;
                                    overlayDirty = false;
                                }
                                // The bitmap is copied into AppConfig.bufferPixels, and floodFill
                                // writes that array back after the fill.
                                canvasBitmap.getPixels(AppConfig.bufferPixels, 0, AppConfig.canvasWidth, 0, 0, AppConfig.canvasWidth, AppConfig.canvasHeight);
                                int targetColor = -1;
                                // A release point outside the bitmap makes getPixel throw, and the
                                // catch below drops the fill.
                                int pixel = canvasBitmap.getPixel((int) touchX, (int) touchY);
                                int red = Color.red(pixel);
                                int green = Color.green(pixel);
                                int blue = Color.blue(pixel);
                                // A pure black pixel (0,0,0) counts as outline, and the touch is
                                // dropped without a fill. Any other gray, and white, leaves
                                // targetColor at -1, which is Color.WHITE. Any colored pixel is
                                // passed through as targetColor.
                                if (red < 255 && red == green && red == blue) {
                                    // Black outline pixels are not filled
                                    if (red <= 0) {
                                        return false;
                                    }
                                } else {
                                    targetColor = pixel;
                                }
                                invalidate();
                                floodFill(targetColor);
                            }
                            // With an overlay present, the texture-mode reset below is skipped.
                            if (overlayBitmap != null) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Once texture mode has no stickers left, the host goes back to drawing with
                    // color mode 0.
                    if (stickers.isEmpty() && host.textureMode) {
                        host.textureMode = false;
                        drawMode = true;
                        AppConfig.colorMode = 0;
                        host.initAdapter(host.getSwatchesForMode(0));
                        host.resetColors();
                        DrawActivity.patternMode = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!drawMode) {
                        if (selectedSticker != -1) {
                            moveSticker((int) x2, (int) y2);
                            stickerMoved = true;
                            // The icon is decoded again on each move event, showing one image
                            // while over the delete square and another elsewhere.
                            if (deleteRect.contains((int) x2, (int) y2)) {
                                deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mt);
                            } else {
                                deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ms);
                            }
                        } else {
                            stickerMoved = false;
                        }
                        if (stickerTouched) {
                            moveSticker((int) x2, (int) y2);
                        }
                    }
                    if (drawMode && AppConfig.toolMode != 0) {
                        float xDiff = Math.abs(x2 - touchX);
                        float yDiff = Math.abs(y2 - touchY);
                        if (xDiff >= 0 || yDiff >= 0) {
                            // The previous point becomes the control point and the midpoint the
                            // end. Example: from (100,100) to (120,110) the curve ends at
                            // (110,105).
                            strokePath.quadTo(touchX, touchY, (touchX + x2) / 2, (touchY + y2) / 2);
                            touchX = x2;
                            touchY = y2;
                        }
                    }
                    break;
            }
            invalidate();
        }
        // The same value is returned for every event, handled or not.
        return touchEnabled;
    }

    public void setPathColor(int color) {
        System.err.println("color cliked inside color");
        // Clearing the shader drops any pattern so the stroke uses the solid color.
        strokePaint.setShader(null);
        strokePaint.setColor(color);
    }

    public void setPattern(String pattern) {
        System.err.println("color cliked inside pattern");
        try {
            invalidate();
            // The pattern is looked up by drawable name in the host's package.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(pattern, "drawable", host.getPackageName()));

            BitmapShader mShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // A shader supplies the colors but the paint's alpha still applies, so opaque white
            // draws the tiles as they are.
            strokePaint.setColor(Color.WHITE);
            strokePaint.setShader(mShader);
            AppConfig.patternWidth = bitmap.getWidth();
            AppConfig.patternHeight = bitmap.getHeight();
            // The previous pattern copy is recycled before it is replaced.
            if (AppConfig.patternBitmap != null) {
                AppConfig.patternBitmap.recycle();
                AppConfig.patternBitmap = null;
            }
            AppConfig.patternBitmap = Bitmap.createScaledBitmap(bitmap, AppConfig.patternWidth, AppConfig.patternHeight, false);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void setTexture(String texturePath) {

        try {
            // An empty name clears the texture; otherwise the drawable is stretched to the view's
            // current size.
            if (!texturePath.equals("")) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(texturePath, "drawable", host.getPackageName()));

                textureBitmap = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), false);
            } else {
                textureBitmap = null;
            }
            // With a texture set, touches go to stickers until ACTION_UP finds no stickers and
            // restores draw mode.
            drawMode = false;
            invalidate();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Drawn over the overlay across the whole canvas rectangle.
     */
    public Bitmap textureBitmap = null;
    public float brushWidth = 8F;

    public void floodFill(int targetColor) {
        // Set here on the main thread, with the tap's point kept, so a next tap cannot move it.
        touchEnabled = false;
        final int fillX = (int) touchX;
        final int fillY = (int) touchY;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread with the seed color from the tap and the current paint
                // color, using tolerance 60.
                FloodFillTool floodFillTool = new FloodFillTool(targetColor, AppConfig.paintColor);
                floodFillTool.setTolerance(60);
                floodFillTool.fill(fillX, fillY);

                // Update UI
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The filled AppConfig.bufferPixels are written back, and input is enabled
                        // again only after that.
                        if (canvasBitmap != null) {
                            canvasBitmap.setPixels(AppConfig.bufferPixels, 0, AppConfig.canvasWidth, 0, 0, AppConfig.canvasWidth, AppConfig.canvasHeight);
                        }
                        invalidate();
                        touchEnabled = true;
                    }
                });
            }
        });
    }
}
