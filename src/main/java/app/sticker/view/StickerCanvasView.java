/*
 * Keeps an offscreen bitmap, drawingBitmap with its drawCanvas, into which finished brush paths,
 * the stamped overlay picture and flood-fill results are written, and builds each frame in
 * dispatchDraw from a white background, that bitmap, the eraser ring, overlay, texture, stickers
 * and the delete icon. onTouchEvent drives the flow: down starts a path or picks a sticker, move
 * extends the path or drags the sticker, and up commits the path or, in tool mode 0, queues a fill
 * on a single worker thread whose pixels are copied back on the main thread. Canvas size, pixel
 * buffers, tool mode, colors and cursor live in static AppConfig fields, so the first
 * onSizeChanged must run before any drawing or fill.
 */
package app.sticker.view;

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

import com.blankj.utilcode.util.DeviceUtils;
import com.kids.fruits.coloring.R;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Coloring canvas with brush strokes, flood fill and draggable stickers.
 */
public class StickerCanvasView extends View {
    public DoodleActivity activity;
    public Paint bitmapPaint;
    /**
     * Sticker bitmap size. The constructor replaces both values with a quarter of
     * AppConfig.canvasWidth, so stickers are square, for example 175 by 175 for a width of 700.
     */
    public int bitmapHeight = 300;
    public int bitmapWidth = 300;
    /**
     * Value returned from onTouchEvent. It is false for 500 ms after construction and while a fill
     * runs on the executor.
     */
    public boolean canDraw;
    public RectF canvasRect;
    /**
     * While true, touches paint strokes or fills. Adding a sticker or setting a texture sets it
     * false, so touches then select and drag stickers.
     */
    public boolean isDrawingMode;
    public RectF deleteRect;
    /**
     * Holds every committed stroke, the stamped overlay and fill results. Only the first
     * onSizeChanged creates it.
     */
    public Bitmap drawingBitmap;
    public RectF drawArea;
    public Path drawPath;
    public boolean isDraggingSticker;
    public int lastX;
    public int lastY;
    public Paint eraserPaint;
    public ArrayList<StickerItem> stickers;
    public Bitmap textureBitmap;
    /**
     * Index into stickers of the sticker being dragged, or -1 for none. Touch down sets it and
     * lift resets it.
     */
    public int selectedIndex;
    public Bitmap deleteIcon;
    public float maxStickerSize;
    /**
     * Side of the square delete target at the lower right. The constructor sets it to canvasWidth
     * / 5.3, rounded, for example 132 for a width of 700.
     */
    public static int stickerSize = 44;
    public Canvas drawCanvas;
    /**
     * True once the overlay has been stamped into drawingBitmap. Together with needsFlush it
     * decides whether the overlay is stamped again before the next fill or pending redraw.
     */
    public boolean flushed;
    public Paint strokePaint;
    public boolean showDeleteIcon;
    public float strokeWidth;
    /**
     * Last pointer position of the current stroke. It is also the fill seed point and where the
     * cursor view moves on lift.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Drawn over the strokes every frame and also stamped into drawingBitmap, so the pixels read
     * for a fill include its lines.
     */
    public Bitmap overlayBitmap;
    public boolean fullscreen;
    public float scaleX;
    public float scaleY;
    public float minTouchX;
    public float minTouchY;
    public float brushWidth;
    public boolean redrawPending;
    public final String stickerTag = "STICKER_TEST";
    /**
     * While true, onTouchEvent ignores every event and only returns canDraw.
     */
    public boolean touchLocked;
    /**
     * One worker thread, so queued fills run one at a time in the order they were queued.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Counts 0 to 99 over frames. The eraser sound plays when it is 0, 30, 60 or 90.
     */
    public int frameCounter = 0;
    /**
     * Set after each committed stroke so the overlay is stamped again over the new paint.
     */
    public boolean needsFlush;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from touch down to lift of a brush or eraser stroke. dispatchDraw uses it to show the
     * eraser ring.
     */
    public boolean isStroking;
    public StickerCanvasView self;
    public Paint borderPaint;

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.canvasRect = new RectF();
        this.isDrawingMode = true;
        this.redrawPending = true;
        this.isDraggingSticker = false;
        this.maxStickerSize = 500.0f;
        this.strokeWidth = 8.0f;
        this.selectedIndex = -1;
        this.stickers = new ArrayList<>();
        this.drawArea = new RectF();
        this.showDeleteIcon = false;
        this.canDraw = false;
        this.textureBitmap = null;
        this.brushWidth = 8.0f;
        this.activity = (DoodleActivity) context;
        this.self = this;
        this.isStroking = false;
        this.touchLocked = false;
        this.canDraw = false;
        // Both branches set fullscreen to true, so phones and tablets alike use the full-height
        // canvasRect and skip the bottom border line.
        if (!DeviceUtils.isTablet()) {
            this.fullscreen = true;
        } else {
            this.fullscreen = true;
        }
        initPaints();
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.minTouchX = 50.0f;
        this.minTouchY = 50.0f;
        // Both sizes come from the width, e.g. canvasWidth 700 gives 175 for each.
        this.bitmapHeight = Math.round(AppConfig.canvasWidth / 4.0f);
        this.bitmapWidth = Math.round(AppConfig.canvasWidth / 4.0f);
        stickerSize = Math.round(AppConfig.canvasWidth / 5.3f);
        this.deleteRect = new RectF();
        this.deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.stick_delete);
        // Touches return false until this runs half a second later, so early gestures are not
        // delivered past their down event.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                StickerCanvasView.this.canDraw = true;
            }
        }, 500L);
    }


    /* Moves the cursor overlay to the given position. */
    public final void moveCursor(float x, float y) {
        DoodleActivity.cursor.setX(x);
        DoodleActivity.cursor.setY(y);
    }


    public void addSticker(int drawableId) {
        // An id of 0 adds nothing. Each sticker starts at x 0, y 200 and keeps its drawable id.
        if (drawableId != 0) {
            this.isDrawingMode = false;
            // scaleBitmap gets bitmapHeight as its height argument and bitmapWidth as its width
            // argument, so the sticker fills the whole square.
            StickerItem sticker = new StickerItem(scaleBitmap(BitmapFactory.decodeResource(getResources(), drawableId), this.bitmapHeight, this.bitmapWidth), drawableId, 0, 200);
            this.stickers.add(sticker);
            invalidate();
        }
    }


    /* Adds a sticker from a picture path (asset or file), as the host loads its pages. */
    public void addSticker(String path) {
        // A null result from the host adds nothing. Stickers loaded from a path store 0 as their
        // drawable id.
        Bitmap bitmap = this.activity.loadBitmap(path);
        if (bitmap != null) {
            this.isDrawingMode = false;
            this.stickers.add(new StickerItem(scaleBitmap(bitmap, this.bitmapHeight, this.bitmapWidth), 0, 0, 200));
            invalidate();
        }
    }


    /**
     * Moves the selected sticker by the change since the last recorded touch and then keeps it
     * inside drawArea. For example, lastX 100 and a touch at 130 move it 30 pixels right, and
     * lastX becomes 130.
     */
    public final void dragSticker(int touchX, int touchY) {
        int dx = touchX - this.lastX;
        int dy = touchY - this.lastY;
        this.lastX = touchX;
        this.lastY = touchY;
        if (this.selectedIndex < this.stickers.size()) {
            this.stickers.get(this.selectedIndex).x += dx;
            this.stickers.get(this.selectedIndex).y += dy;
            this.stickers.get(this.selectedIndex).clampPosition();
        }
    }


    /**
     * Removes the sticker at selectedIndex, or does nothing when the index is -1.
     */
    public void removeSelectedSticker() {
        int i = this.selectedIndex;
        if (i != -1) {
            this.stickers.remove(i);
            invalidate();
        }
    }


    /* Draws the source bitmap scaled into a new bitmap of the sticker size. */
    public Bitmap scaleBitmap(Bitmap src, int height, int width) {
        // The output size comes from bitmapWidth and bitmapHeight, not the arguments, so the
        // arguments only set the scale.
        Bitmap out = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
        // The scale about the center maps the centered source onto the full output. For a 100 by
        // 50 source and 175 by 175 output, xScale is 1.75 and yScale is 3.5. The source is drawn
        // at (37.5, 62.5) and its corners land on (0, 0) and (175, 175).
        float xScale = (float) width / src.getWidth();
        float yScale = (float) height / src.getHeight();
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        Matrix matrix = new Matrix();
        matrix.setScale(xScale, yScale, centerX, centerY);
        Canvas canvas = new Canvas(out);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(src, centerX - (src.getWidth() / 2.0f), centerY - (src.getHeight() / 2.0f), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }


    /**
     * Called on lift. A lift inside the delete target removes the selected sticker. Either way the
     * selection is cleared.
     */
    public final void handleDeleteTap(int tapX, int tapY) {
        if (this.deleteRect.contains(tapX, tapY)) {
            removeSelectedSticker();
        }
        this.selectedIndex = -1;
        this.isDraggingSticker = false;
    }


    public final void resetStrokeWidth() {
        // The down handler reapplies AppConfig.penWidth to the paint on each stroke, so the
        // global value is the one that lasts.
        AppConfig.penWidth = 20;
        this.strokePaint.setStrokeWidth(20);
    }


    /**
     * Whites out the strokes while keeping stickers, texture and overlay references.
     */
    public void clearCanvas() {
        invalidate();
        Bitmap bitmap = this.drawingBitmap;
        if (bitmap != null) {
            // flushed is cleared below so the overlay is restamped on the next pending redraw.
            bitmap.eraseColor(Color.WHITE);
        } else {
            // With no bitmap yet, asks onSizeChanged to build one at the stored canvas size. This
            // only works if no size change has been counted before.
            onSizeChanged(AppConfig.canvasWidth, AppConfig.canvasHeight, AppConfig.canvasWidth, AppConfig.canvasHeight);
        }
        this.flushed = false;
    }


    /**
     * Creates the paths and paints once at construction. strokePaint gets its color, shader and
     * width on each touch down.
     */
    public final void initPaints() {
        this.drawPath = new Path();
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds sharp corners between path segments with a radius of 10.
        this.strokePaint.setPathEffect(new CornerPathEffect(10.0f));
        this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
        // Used only for the eraser ring, which is drawn black then white.
        this.eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.eraserPaint.setColor(Color.BLACK);
        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.borderPaint.setStrokeJoin(Paint.Join.ROUND);
        this.borderPaint.setStrokeCap(Paint.Cap.ROUND);
        this.borderPaint.setColor(Color.BLACK);
        this.borderPaint.setStrokeWidth(5.0f);
        resetStrokeWidth();
    }


    /**
     * Returns to plain color drawing. It drops the current path, all stickers and the texture, and
     * resets the host's menu and color.
     */
    public void resetCanvas() {
        try {
            this.isDrawingMode = true;
            this.redrawPending = true;
            this.drawPath = new Path();
            // Clears the bitmap to transparent first. clearCanvas below then paints it white and
            // marks the overlay for stamping again.
            this.drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.stickers.clear();
            this.textureBitmap = null;
            AppConfig.colorMode = 0;
            this.activity.initHorizontalMenu(this.activity.getMenuItems(0));
            this.activity.resetToNewColor();
            DoodleActivity.patternMode = false;
            clearCanvas();
            invalidate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /* Plays star particle bursts from the given view. */
    public void showStarEffects(View cursorView) {
        // Each system holds at most 5 particles of one drawable that live for the given
        // milliseconds, and oneShot emits the given count from the view.
        new ParticleSystem(this.activity, 5, R.drawable.spark_bluedot, 200L).setSpeedRange(0.45f, 0.75f).oneShot(cursorView, 4);
        new ParticleSystem(this.activity, 5, R.drawable.effect_star1, 300L).setSpeedRange(0.35f, 0.7f).oneShot(cursorView, 3);
        new ParticleSystem(this.activity, 5, R.drawable.effect_star2, 400L).setSpeedRange(0.3f, 0.68f).oneShot(cursorView, 2);
        new ParticleSystem(this.activity, 5, R.drawable.effect_star3, 250L).setSpeedRange(0.42f, 0.6f).oneShot(cursorView, 4);
        new ParticleSystem(this.activity, 5, R.drawable.spark_yellowdot, 350L).setSpeedRange(0.37f, 0.65f).oneShot(cursorView, 3);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The white background is drawn first, so transparent parts of the bitmap show white.
        canvas.drawColor(Color.WHITE);
        if (this.drawCanvas == null) {
            // Builds the bitmap if a draw happens before any size change.
            onSizeChanged(getWidth(), getHeight(), getWidth(), getWidth());
        }
        try {
            // The delete target is a stickerSize square at the right edge, raised by a fiftieth of
            // the height. For 700 by 700 with stickerSize 132, it is left 568, top 554, right 700,
            // bottom 686.
            this.deleteRect.set(AppConfig.canvasWidth - stickerSize, ((AppConfig.canvasHeight - stickerSize) - (AppConfig.canvasHeight / 50.0f)), AppConfig.canvasWidth, (AppConfig.canvasHeight - (AppConfig.canvasHeight / 50.0f)));
            this.drawArea.set(0.0f, 0.0f, AppConfig.canvasWidth, AppConfig.canvasHeight);
            // When not fullscreen, the overlay area stops height / 12.7 above the bottom, for
            // example at 645 for a height of 700 (700 / 12.7 rounds to 55).
            if (!this.fullscreen) {
                this.canvasRect.set(0.0f, 0.0f, AppConfig.canvasWidth, AppConfig.canvasHeight - Math.round(AppConfig.canvasHeight / 12.7f));
            } else {
                this.canvasRect.set(0.0f, 0.0f, AppConfig.canvasWidth, AppConfig.canvasHeight);
            }
            this.frameCounter++;
            if (this.frameCounter == 100) {
                this.frameCounter = 0;
            }
            canvas.save();
            // The live path is drawn into the bitmap each frame, so the stroke in progress appears
            // before the lift commits it.
            this.drawCanvas.drawPath(this.drawPath, this.strokePaint);
            canvas.drawBitmap(this.drawingBitmap, null, this.drawArea, this.bitmapPaint);
            if (!this.fullscreen) {
                canvas.drawLine(0.0f, AppConfig.canvasHeight - Math.round(AppConfig.canvasHeight / 12.7f), AppConfig.canvasWidth, AppConfig.canvasHeight - Math.round(AppConfig.canvasHeight / 12.7f), this.borderPaint);
                // The border line is also drawn into the bitmap, so it takes part in later fills.
                this.drawCanvas.drawLine(0.0f, AppConfig.canvasHeight - Math.round(AppConfig.canvasHeight / 12.7f), AppConfig.canvasWidth, AppConfig.canvasHeight - Math.round(AppConfig.canvasHeight / 12.7f), this.borderPaint);
            }
            // The eraser ring is a black disc with a white disc of 0.9 times the radius on top,
            // leaving a thin black rim at the touch point.
            if (AppConfig.toolMode == 2 && this.isStroking) {
                if (this.frameCounter % 30 == 0) {
                    this.activity.soundPlayer.playSound(R.raw.eraser);
                }
                this.strokePaint.setShader(null);
                this.eraserPaint.setColor(Color.BLACK);
                canvas.drawCircle(AppConfig.cursorX, AppConfig.cursorY, AppConfig.cursorRadius, this.eraserPaint);
                this.eraserPaint.setColor(Color.WHITE);
                canvas.drawCircle(AppConfig.cursorX, AppConfig.cursorY, (float) (AppConfig.cursorRadius * 0.9d), this.eraserPaint);
            }
            // Layer order is strokes, overlay, texture, stickers, then the delete icon, so
            // stickers always sit above the picture.
            if (this.overlayBitmap != null) {
                canvas.drawBitmap(this.overlayBitmap, null, this.canvasRect, this.bitmapPaint);
            }
            if (this.textureBitmap != null) {
                canvas.drawBitmap(this.textureBitmap, null, this.drawArea, this.bitmapPaint);
            }
            if (this.stickers.size() > 0) {
                // Stickers are drawn in list order, so later additions cover earlier ones.
                for (StickerItem sticker : this.stickers) {
                    canvas.drawBitmap(sticker.bitmap, sticker.x, sticker.y, sticker.paint);
                }
            }
            if (this.showDeleteIcon) {
                canvas.drawBitmap(this.deleteIcon, null, this.deleteRect, null);
            }
            if (this.redrawPending) {
                if (this.drawCanvas == null) {
                    onSizeChanged(getWidth(), getHeight(), getWidth(), getWidth());
                }
                // The overlay is stamped at most once per pending redraw, and only if it was never
                // stamped or a stroke was committed since.
                if (this.overlayBitmap != null && (!this.flushed || this.needsFlush)) {
                    System.err.println("ooo::" + this.drawCanvas + "--" + this.overlayBitmap + "---" + this.bitmapPaint);
                    this.drawCanvas.drawBitmap(this.overlayBitmap, null, this.canvasRect, this.bitmapPaint);
                    this.flushed = true;
                    this.needsFlush = false;
                }
                this.redrawPending = false;
                // Refreshes AppConfig.pixels from the bitmap once per pending redraw, after any
                // overlay stamp.
                this.drawingBitmap.getPixels(AppConfig.pixels, 0, AppConfig.canvasWidth, 0, 0, AppConfig.canvasWidth, AppConfig.canvasHeight);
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
        // Only the first call sets up the drawing bitmap and the pixel buffers. Every later call,
        // including those made from dispatchDraw and clearCanvas, just raises
        // AppConfig.sizeChangeCount, so a later size change keeps the first bitmap and buffer sizes.
        if (AppConfig.sizeChangeCount < 2) {
            // Zero sizes are replaced with 700, and the view size set below overrides them.
            if (AppConfig.canvasWidth == 0 || AppConfig.canvasHeight == 0) {
                AppConfig.canvasWidth = 700;
                AppConfig.canvasHeight = 700;
            }
            if (this.drawingBitmap == null || this.drawCanvas == null) {
                this.drawingBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                this.drawCanvas = new Canvas(this.drawingBitmap);
                this.drawCanvas.drawColor(Color.WHITE);
            }
            AppConfig.canvasWidth = w;
            AppConfig.canvasHeight = h;
            // Both buffers hold one int per pixel, for example 490000 for 700 by 700. They are
            // sized from the first w and h.
            AppConfig.bufferPixels = new int[AppConfig.canvasWidth * AppConfig.canvasHeight];
            AppConfig.pixels = new int[AppConfig.canvasWidth * AppConfig.canvasHeight];
            System.err.println("  AppConfig.bufferPixels:" + AppConfig.bufferPixels.length);
            // The host's image load starts only after the bitmap and buffers exist.
            this.activity.loadImageFromIntent();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch events are ignored but still return canDraw.
        if (!this.touchLocked && event.getPointerCount() == 1) {
            float touchX = event.getX();
            float touchY = event.getY();
            AppConfig.cursorX = touchX;
            AppConfig.cursorY = touchY;
            // Masking drops the pointer index; any action other than down, up and move returns
            // false.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        // In sticker mode a move drags the selected sticker and swaps the delete
                        // icon depending on whether the finger is over the delete target.
                        if (!this.isDrawingMode) {
                            if (this.selectedIndex != -1) {
                                dragSticker((int) touchX, (int) touchY);
                                this.showDeleteIcon = true;
                                if (this.deleteRect.contains((int) touchX, (int) touchY)) {
                                    this.deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.p1);
                                } else {
                                    this.deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.p0);
                                }
                            } else {
                                this.showDeleteIcon = false;
                            }
                            if (this.isDraggingSticker) {
                                dragSticker((int) touchX, (int) touchY);
                            }
                        }
                        if (this.isDrawingMode && AppConfig.toolMode != 0) {
                            float dx = Math.abs(touchX - this.lastTouchX);
                            float dy = Math.abs(touchY - this.lastTouchY);
                            // Absolute values are never negative, so every move adds a segment.
                            if (dx >= 0.0f || dy >= 0.0f) {
                                // The previous point is the control point and the midpoint is the
                                // end. For example, from (100, 100) to (120, 110) the segment ends
                                // at (110, 105).
                                this.drawPath.quadTo(this.lastTouchX, this.lastTouchY, (this.lastTouchX + touchX) / 2.0f, (this.lastTouchY + touchY) / 2.0f);
                                this.lastTouchX = touchX;
                                this.lastTouchY = touchY;
                            }
                        }
                    } else {
                        return false;
                    }
                } else {
                    // In sticker mode, a lift checks the delete target and clears the selection.
                    if (this.stickers.size() > 0 && !this.isDrawingMode) {
                        handleDeleteTap((int) touchX, (int) touchY);
                    }
                    this.showDeleteIcon = false;
                    try {
                        // The cursor view, sound and particles play on every lift, whatever the
                        // mode.
                        moveCursor(this.lastTouchX, this.lastTouchY);
                        this.activity.soundPlayer.playTapSound();
                        showStarEffects(DoodleActivity.cursor);
                        if (this.isDrawingMode) {
                            if (AppConfig.toolMode != 0) {
                                // A brush or eraser lift finishes the path at the last point,
                                // writes it into the bitmap and empties it for the next stroke.
                                this.needsFlush = true;
                                this.drawPath.lineTo(this.lastTouchX, this.lastTouchY);
                                this.drawCanvas.drawPath(this.drawPath, this.strokePaint);
                                this.drawPath.reset();
                                this.isStroking = false;
                            } else {
                                // Before a fill, the overlay is stamped so its lines are in the
                                // pixels copied below.
                                if (this.overlayBitmap != null && (!this.flushed || this.needsFlush)) {
                                    System.err.println("ooo::" + this.drawCanvas + "--" + this.overlayBitmap + "---" + this.bitmapPaint);
                                    this.drawCanvas.drawBitmap(this.overlayBitmap, null, this.canvasRect, this.bitmapPaint);
                                    this.flushed = true;
                                    this.needsFlush = false;
                                }
                                // The whole bitmap is copied into AppConfig.bufferPixels before the
                                // fill is queued, so the background task starts from what is on
                                // screen now.
                                this.drawingBitmap.getPixels(AppConfig.bufferPixels, 0, AppConfig.canvasWidth, 0, 0, AppConfig.canvasWidth, AppConfig.canvasHeight);
                                // The seed pixel is read from the bitmap at the last touch point.
                                int pixel = this.drawingBitmap.getPixel((int) this.lastTouchX, (int) this.lastTouchY);
                                int red = Color.red(pixel);
                                int green = Color.green(pixel);
                                int blue = Color.blue(pixel);
                                // Gray pixels are filled as white; black outlines are not filled
                                int targetColor = Color.WHITE;
                                // Pure white fails red < 255, so the pixel itself, white, becomes
                                // the target. A gray like (128, 128, 128) uses white. A color like
                                // (200, 30, 30) uses that color. Black returns false with no fill
                                // queued.
                                if (red < 255 && red == green && red == blue) {
                                    if (red <= 0) {
                                        return false;
                                    }
                                } else {
                                    targetColor = pixel;
                                }
                                invalidate();
                                applyPixelEffect(targetColor);
                            }
                            // With an overlay present, the lift ends here and skips the texture
                            // reset below.
                            if (this.overlayBitmap != null) {
                                invalidate();
                                return this.canDraw;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Once no stickers are left, a lift in texture mode switches back to color
                    // drawing with the default menu.
                    if (this.stickers.isEmpty()) {
                        DoodleActivity doodleActivity = this.activity;
                        if (doodleActivity.textureMode) {
                            doodleActivity.textureMode = false;
                            this.isDrawingMode = true;
                            AppConfig.colorMode = 0;
                            doodleActivity.initHorizontalMenu(doodleActivity.getMenuItems(0));
                            this.activity.resetToNewColor();
                            DoodleActivity.patternMode = false;
                        }
                    }
                }
            } else {
                // The stroke start and fill seed are taken from the down position.
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                if (!this.isDrawingMode) {
                    // The loop stops at the lowest index hit. That is the earliest added sticker,
                    // which is drawn under later ones where they overlap.
                    for (int i = 0; i < this.stickers.size(); i++) {
                        if (this.stickers.get(i).bounds.contains((int) touchX, (int) touchY)) {
                            this.selectedIndex = i;
                            this.lastX = (int) touchX;
                            this.lastY = (int) touchY;
                            break;
                        }
                    }
                }
                if (this.isDrawingMode && AppConfig.toolMode != 0) {
                    // The width comes from AppConfig.penWidth on every stroke, and the eraser
                    // branch below overrides it.
                    this.strokePaint.setStrokeWidth(AppConfig.penWidth);
                    // The eraser (tool mode 2) paints plain white at the eraser width. In pattern
                    // mode the stroke is white under the pattern shader. Otherwise the selected
                    // color replaces any pattern shader. Tool mode 0 draws no stroke and fills on
                    // lift instead.
                    if (AppConfig.toolMode == 2 || DoodleActivity.patternMode) {
                        if (AppConfig.toolMode == 2) {
                            this.strokePaint.setShader(null);
                            this.strokePaint.setColor(Color.WHITE);
                            this.strokePaint.setStrokeWidth(AppConfig.eraserWidth);
                        } else {
                            this.strokePaint.setColor(Color.WHITE);
                        }
                    } else {
                        setPathColor(AppConfig.paintColor);
                    }
                    // moveTo plus lineTo at one point gives a round dot even if the finger never
                    // moves.
                    this.drawPath.moveTo(touchX, touchY);
                    this.drawPath.lineTo(touchX, touchY);
                    this.isStroking = true;
                }
                // The host is told of every touch down, in either mode.
                this.activity.updateToolState();
            }
            invalidate();
        }
        // Returning false on a down event, as in the first 500 ms or while a fill runs, makes
        // Android stop sending the rest of that gesture to this view.
        return this.canDraw;
    }

    public void setPathColor(int color) {
        System.err.println("color cliked inside color");
        // The shader is cleared so the stroke uses the solid color and not a pattern left from
        // setPattern.
        this.strokePaint.setShader(null);
        this.strokePaint.setColor(color);
    }

    /* Uses a tiled drawable as the stroke shader. */
    public void setPattern(String patternName) {
        System.err.println("color cliked inside pattern");
        try {
            invalidate();
            // The drawable is looked up by name in the app package, and a missing name ends in the
            // catch below.
            Bitmap patternBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(patternName, "drawable", this.activity.getPackageName()));
            BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // White is set so the tiled bitmap shows at full color under the shader.
            this.strokePaint.setColor(Color.WHITE);
            this.strokePaint.setShader(shader);
            int filterWidth = patternBitmap.getWidth();
            int filterHeight = patternBitmap.getHeight();
            AppConfig.patternWidth = filterWidth;
            AppConfig.patternHeight = filterHeight;
            if (AppConfig.patternBitmap != null) {
                AppConfig.patternBitmap.recycle();
                AppConfig.patternBitmap = null;
            }
            // The scaled copy keeps the pattern's own size, and any earlier copy is recycled
            // first.
            AppConfig.patternBitmap = Bitmap.createScaledBitmap(patternBitmap, AppConfig.patternWidth, AppConfig.patternHeight, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty tag removes the texture. Any other tag names a drawable that is stretched to the
     * view size. Either way, touches switch to sticker mode.
     */
    public void setTexture(String tag) {
        try {
            if (!tag.equals("")) {
                this.textureBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(tag, "drawable", this.activity.getPackageName())), getWidth(), getHeight(), false);
            } else {
                this.textureBitmap = null;
            }
            this.isDrawingMode = false;
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* Runs the fill on a background thread, then copies the pixels back on the main thread. */
    public void applyPixelEffect(final int mode) {
        this.executor.execute(new Runnable() {
            public void run() {
                // This runs on the worker thread. Touches return false until the posted copy-back
                // sets canDraw again.
                StickerCanvasView.this.canDraw = false;
                // FloodFillTool gets the chosen target and the current paint color. The result is
                // read back from AppConfig.bufferPixels below.
                FloodFillTool effect = new FloodFillTool(mode, AppConfig.paintColor);
                effect.setTolerance(60);
                // The seed is read when the task runs, from lastTouchX and lastTouchY at that
                // moment.
                effect.fill((int) StickerCanvasView.this.lastTouchX, (int) StickerCanvasView.this.lastTouchY);
                StickerCanvasView.this.mainHandler.post(new Runnable() {
                    public void run() {
                        // The copy back into the bitmap is posted to the main thread, where the
                        // bitmap is drawn, and writes AppConfig.bufferPixels over the whole bitmap.
                        StickerCanvasView.this.drawingBitmap.setPixels(AppConfig.bufferPixels, 0, AppConfig.canvasWidth, 0, 0, AppConfig.canvasWidth, AppConfig.canvasHeight);
                        StickerCanvasView.this.invalidate();
                        StickerCanvasView.this.canDraw = true;
                    }
                });
            }
        });
    }

    /**
     * Holds one sticker. bounds is the hit area for touch down, and only the constructor and
     * clampPosition set it.
     */
    public class StickerItem {
        public Bitmap bitmap;
        public Rect bounds;
        public Paint paint;
        public int resId;
        public int x;
        public int y;

        public StickerItem(Bitmap sticker, int id, int posX, int posY) {
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.x = posX;
            this.y = posY;
            this.bitmap = sticker;
            this.resId = id;
            // bounds uses the view's sticker size, which matches the bitmap that scaleBitmap made.
            this.bounds = new Rect(posX, posY, StickerCanvasView.this.bitmapWidth + posX, StickerCanvasView.this.bitmapHeight + posY);
        }

        /**
         * Pulls the sticker back inside drawArea and moves bounds with it. For example, with
         * drawArea.right 700, width 175 and x 600, x becomes 525 and bounds spans 525 to 700. A
         * negative x first becomes 0.
         */
        public void clampPosition() {
            int r;
            int b;
            if (this.x < 0) {
                this.x = 0;
            }
            if (this.y < 0) {
                this.y = 0;
            }
            if (this.x + this.bitmap.getWidth() > StickerCanvasView.this.drawArea.right) {
                r = (int) StickerCanvasView.this.drawArea.right;
                this.x = r - this.bitmap.getWidth();
            } else {
                r = this.x + this.bitmap.getWidth();
            }
            // The vertical check works like the horizontal one, using the bitmap height and
            // drawArea.bottom.
            if (this.y + this.bitmap.getHeight() > StickerCanvasView.this.drawArea.bottom) {
                b = (int) StickerCanvasView.this.drawArea.bottom;
                this.y = b - this.bitmap.getHeight();
            } else {
                b = this.y + this.bitmap.getHeight();
            }
            this.bounds.left = this.x;
            this.bounds.top = this.y;
            this.bounds.right = r;
            this.bounds.bottom = b;
        }
    }
}
