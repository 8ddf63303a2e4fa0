/*
 * Implements a colouring canvas: strokes, the eraser and flood fills are written into a white
 * paint-layer bitmap, and each frame draws line art, a texture and stickers over that layer.
 * Touches drive the work: a down saves an undo copy and either starts a path or, while painting is
 * off, picks a sticker; moves extend the path; an up either commits the path or, in tool mode 0,
 * fills the touched region. Size, touch position, tool mode, brush and pixel buffers are shared
 * through static AppConfig and AppState fields and the owning ImageEditorActivity. The layer and
 * buffers come from the first onSizeChanged call, which dispatchDraw and clearCanvas also trigger
 * when the layer is missing.
 */
package drawing.view;

import app.image.AppConfig;
import app.image.FloodFillTool;
import coloring.common.AppState;

import app.imageeditor.ImageEditorActivity;

import coloring.app.R;

import stickers.actions.StickerActions;

import sticker.StickerItem;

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
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.common.tools.ImagePool;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;

public class DoodleView extends View {
    public Paint eraserPaint;
    /**
     * The paint layer. It is created once at the canvas size and drawn scaled into canvasRect on
     * every frame.
     */
    public Bitmap canvasBitmap;
    public Paint bitmapPaint;
    /**
     * Draws into canvasBitmap, so anything drawn here becomes part of the paint layer and of later
     * fills and undo copies.
     */
    public Canvas drawCanvas;
    /**
     * The stroke in progress. It is drawn into the layer on every frame and reset when the finger
     * lifts.
     */
    public Path drawPath;
    public Paint drawPaint;
    public Paint linePaint;
    /**
     * Line art drawn above the layer on every frame, and also drawn into the layer before a fill
     * or snapshot so fills stop at its lines.
     */
    public Bitmap outlineBitmap;
    /**
     * outlineDrawn records that the line art has been drawn into the layer. outlineDirty is set
     * after each stroke so the line art is drawn in again over paint that covered it.
     */
    public boolean outlineDrawn;
    public boolean outlineDirty;
    /**
     * The down point, then the last move point while stroking. The fill is seeded here and the
     * sparkles start here.
     */
    public float lastX;
    public float lastY;
    public StickerActions.OnStickerTouchListener stickerTouchListener;
    public Matrix stickerMatrix = new Matrix();
    public RectF canvasRect = new RectF();
    /**
     * Counts redraws from 0 to 99 and wraps. It is used to pace the eraser sound.
     */
    public int frameCounter = 0;
    public RectF outlineRect = new RectF();
    /**
     * When false, touches are not painted; a down instead picks a sticker.
     */
    public boolean drawingEnabled = true;
    /**
     * When true, the next frame draws the line art into the layer if needed and copies the layer's
     * pixels to AppState.snapshotPixels.
     */
    public boolean snapshotPending = true;
    /**
     * Drawn in list order, so later stickers appear on top; hit tests scan from the end to match.
     */
    public ArrayList<StickerItem> stickers = new ArrayList<>();
    /**
     * Stays false for 500 ms after construction. Until then onTouchEvent returns false and so does
     * not claim the gesture.
     */
    public boolean touchReady = false;
    public Bitmap textureBitmap = null;
    public ImageEditorActivity activity;
    public DoodleView instance;
    /**
     * True from a painting down until its up. It makes dispatchDraw show the eraser ring.
     */
    public boolean isDrawing;
    /**
     * While set, every touch is ignored, though the return value is still touchReady.
     */
    public boolean touchLocked;
    /**
     * When false, the bottom 1/12.7 of the canvas is left out of the line-art area and a separator
     * line is drawn there.
     */
    public boolean fullHeight;
    /** The paint layer as it was before the last stroke or fill, for undo. */
    public Bitmap undoBitmap;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an ImageEditorActivity; any other context fails this cast.
        this.activity = (ImageEditorActivity) context;
        this.instance = this;
        this.isDrawing = false;
        this.touchLocked = false;
        this.touchReady = false;
        this.snapshotPending = true;
        if (ImagePool.isAdEnabled(context)) {
            this.fullHeight = false;
        } else {
            this.fullHeight = true;
        }
        this.fullHeight = true;
        initPaints();
        // Touch events are only consumed after a short delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                DoodleView.this.touchReady = true;
            }
        }, 500L);
    }

    /**
     * An id of 0 is ignored. The decoded resource is recycled once scaled, and the sticker keeps
     * only its size x size copy; at its own size the decoded bitmap is that copy and is kept.
     */
    public void addSticker(int drawableId, float rotation, int size, Point point) {
        if (drawableId != 0) {
            Bitmap decoded = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, size, size, false);
            if (scaled != decoded) {
                decoded.recycle();
            }
            StickerItem sticker = new StickerItem(drawableId, point, size);
            sticker.setRotation(rotation);
            sticker.setBitmap(scaled);
            this.stickers.add(sticker);
            invalidate();
        }
    }

    /**
     * Forwards to the single registered listener, if any. With no listener the sticker is still
     * removed by the caller.
     */
    public void notifyStickerTouched(int drawableId, int size, Point position, float rotation) {
        StickerActions.OnStickerTouchListener listener = this.stickerTouchListener;
        if (listener != null) {
            listener.onStickerTouched(drawableId, size, position, rotation);
        }
    }

    /**
     * Resets the shared brush size as well as the paint, so later downs, which read
     * AppState.brushSize, also use 20.
     */
    public final void initStrokeWidth() {
        AppState.brushSize = 20;
        this.drawPaint.setStrokeWidth(20.0f);
    }

    /**
     * Fills an existing layer with white. Without one it asks onSizeChanged to create it, which
     * only happens while that method's call count allows. Clearing outlineDrawn makes the next
     * snapshot or fill draw the line art in again.
     */
    public void clearCanvas() {
        invalidate();
        Bitmap bitmap = this.canvasBitmap;
        if (bitmap != null) {
            bitmap.eraseColor(Color.WHITE);
        } else {
            onSizeChanged(AppConfig.canvasWidth, AppConfig.canvasHeight, AppConfig.canvasWidth, AppConfig.canvasHeight);
        }
        this.outlineDrawn = false;
    }

    /**
     * Must run before any drawing. drawPaint draws round-capped, round-joined strokes with corners
     * softened by a 10 px CornerPathEffect. eraserPaint draws the eraser ring and linePaint draws
     * the 5 px black separator.
     */
    public final void initPaints() {
        this.drawPath = new Path();
        this.drawPaint = new Paint();
        this.drawPaint.setAntiAlias(true);
        this.drawPaint.setStyle(Paint.Style.STROKE);
        this.drawPaint.setStrokeJoin(Paint.Join.ROUND);
        this.drawPaint.setStrokeCap(Paint.Cap.ROUND);
        this.drawPaint.setPathEffect(new CornerPathEffect(10.0f));
        this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
        this.eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.eraserPaint.setColor(Color.BLACK);
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setColor(Color.BLACK);
        this.linePaint.setStrokeWidth(5.0f);
        initStrokeWidth();
    }

    /**
     * Moves the activity's shared preview image to the given point; onTouchEvent then uses it as
     * the sparkle emitter.
     */
    public final void moveEffectAnchor(float x, float y) {
        ImageEditorActivity.previewImage.setX(x);
        ImageEditorActivity.previewImage.setY(y);
    }

    /**
     * Clears the layer to transparent, then clearCanvas fills it white and flags the line art to
     * be redrawn into it. If the layer has not been created, the drawColor call throws and the
     * catch skips every later step.
     */
    public void resetDrawing() {
        try {
            this.drawingEnabled = true;
            this.snapshotPending = true;
            this.drawPath = new Path();
            this.drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.stickers.clear();
            this.textureBitmap = null;
            AppState.penType = 0;
            ImageEditorActivity editor = this.activity;
            editor.setupHorizontalList(editor.getItemsForType(0));
            this.activity.resetColor();
            ImageEditorActivity.isSpecialPen = false;
            clearCanvas();
            invalidate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires five one-shot particle bursts from the view: 4, 3, 2, 4 and 3 particles, 16 in all,
     * each with its own image, lifetime and speed range.
     */
    public void showSparkles(View view) {
        new ParticleSystem(this.activity, 5, R.drawable.spark_bluedot, 200L).setSpeedRange(0.45f, 0.75f).oneShot(view, 4);
        new ParticleSystem(this.activity, 5, R.drawable.effect_star1, 300L).setSpeedRange(0.35f, 0.7f).oneShot(view, 3);
        new ParticleSystem(this.activity, 5, R.drawable.effect_star2, 400L).setSpeedRange(0.3f, 0.68f).oneShot(view, 2);
        new ParticleSystem(this.activity, 5, R.drawable.effect_star3, 250L).setSpeedRange(0.42f, 0.6f).oneShot(view, 4);
        new ParticleSystem(this.activity, 5, R.drawable.spark_yellowdot, 350L).setSpeedRange(0.37f, 0.65f).oneShot(view, 3);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (this.drawCanvas == null) {
            // Creates the layer lazily if the first frame comes before onSizeChanged has built it.
            onSizeChanged(getWidth(), getHeight(), getWidth(), getWidth());
        }
        try {
            if (!this.fullHeight) {
                // Example with the bottom reserved: canvasHeight 1270 gives round(100.0) = 100, so
                // the line art covers 0 to 1170.
                this.outlineRect.set(0.0f, 0.0f, AppConfig.canvasWidth, AppConfig.canvasHeight - Math.round(AppConfig.canvasHeight / 12.7f));
            } else {
                this.outlineRect.set(0.0f, 0.0f, AppConfig.canvasWidth, AppConfig.canvasHeight);
            }
            if (++this.frameCounter == 100) {
                this.frameCounter = 0;
            }
            canvas.save();
            // Draws the in-progress stroke into the layer on every frame, so it shows while the
            // finger moves. The same path is drawn again each frame until ACTION_UP resets it.
            this.drawCanvas.drawPath(this.drawPath, this.drawPaint);
            this.canvasRect.set(0.0f, 0.0f, AppConfig.canvasWidth, AppConfig.canvasHeight);
            canvas.drawBitmap(this.canvasBitmap, null, this.canvasRect, this.bitmapPaint);
            if (!this.fullHeight) {
                // Separator line above the reserved bottom area.
                int lineY = AppConfig.canvasHeight - Math.round(AppConfig.canvasHeight / 12.7f);
                canvas.drawLine(0.0f, lineY, AppConfig.canvasWidth, lineY, this.linePaint);
                // The separator is also drawn into the layer, so fills and snapshots treat it as a
                // boundary.
                this.drawCanvas.drawLine(0.0f, lineY, AppConfig.canvasWidth, lineY, this.linePaint);
            }
            // The ring shows only while an eraser stroke is in progress. Clearing the shader keeps
            // the eraser stroke plain white.
            if (AppState.toolMode == 2 && this.isDrawing) {
                if (this.frameCounter % 30 == 0) {
                    // frameCounter hits 0, 30, 60 and 90, so the sound plays four times per 100
                    // redraws.
                    this.activity.soundPlayer.playSound(R.raw.eraser);
                }
                this.drawPaint.setShader(null);
                this.eraserPaint.setColor(Color.BLACK);
                // A black disc followed by a white one at 0.9 times the radius leaves a thin ring.
                // With a brush size of 40 the radius is 20 and the inner disc 18, a 2 px ring.
                canvas.drawCircle(AppState.touchX, AppState.touchY, AppState.eraserRadius, this.eraserPaint);
                this.eraserPaint.setColor(Color.WHITE);
                canvas.drawCircle(AppState.touchX, AppState.touchY, (float) (AppState.eraserRadius * 0.9d), this.eraserPaint);
            }
            // Layers drawn on screen, bottom to top: paint layer, eraser ring, line art, texture,
            // then stickers.
            if (this.outlineBitmap != null) {
                canvas.drawBitmap(this.outlineBitmap, null, this.outlineRect, this.bitmapPaint);
            }
            if (this.textureBitmap != null) {
                canvas.drawBitmap(this.textureBitmap, null, this.canvasRect, this.bitmapPaint);
            }
            for (int i = 0; i < this.stickers.size(); i++) {
                StickerItem sticker = this.stickers.get(i);
                Point position = sticker.position;
                // Each sticker is drawn at its position as the top-left corner, then rotated about
                // its centre. Position (100,50) with size 80 rotates about (140,90); half uses
                // integer division, so size 81 also gives 40.
                this.stickerMatrix.setTranslate(position.x, position.y);
                int half = sticker.size / 2;
                this.stickerMatrix.postRotate(sticker.rotation, half + position.x, half + position.y);
                canvas.drawBitmap(sticker.bitmap, this.stickerMatrix, sticker.paint);
            }
            if (this.snapshotPending) {
                if (this.drawCanvas == null) {
                    onSizeChanged(getWidth(), getHeight(), getWidth(), getWidth());
                }
                // Line art is drawn into the layer only when it has never been drawn in or a
                // stroke has since marked it dirty.
                if (this.outlineBitmap != null && (!this.outlineDrawn || this.outlineDirty)) {
                    System.err.println("ooo::" + this.drawCanvas + "--" + this.outlineBitmap + "---" + this.bitmapPaint);
                    this.drawCanvas.drawBitmap(this.outlineBitmap, null, this.outlineRect, this.bitmapPaint);
                    this.outlineDrawn = true;
                    this.outlineDirty = false;
                }
                this.snapshotPending = false;
                int width = AppConfig.canvasWidth;
                // Copies the whole layer row by row into the shared snapshot array, with a stride
                // equal to the canvas width.
                this.canvasBitmap.getPixels(AppState.snapshotPixels, 0, width, 0, 0, width, AppConfig.canvasHeight);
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
        // The static counter is 1 only on the first call, so setup runs once. Later size changes
        // leave the layer and buffers at the first size.
        if (++AppState.sizeChangeCount < 2) {
            if (AppConfig.canvasWidth == 0 || AppConfig.canvasHeight == 0) {
                AppConfig.canvasWidth = 700;
                AppConfig.canvasHeight = 700;
            }
            AppConfig.canvasWidth = w;
            AppConfig.canvasHeight = h;
            // An existing layer is kept, so a layer created earlier is not replaced.
            if (this.canvasBitmap == null || this.drawCanvas == null) {
                this.canvasBitmap = Bitmap.createBitmap(AppConfig.canvasWidth, AppConfig.canvasHeight, Bitmap.Config.ARGB_8888);
                this.drawCanvas = new Canvas(this.canvasBitmap);
                this.drawCanvas.drawColor(Color.WHITE);
            }
            // Both names refer to one array, so the fill reads from and writes to the same pixels.
            AppConfig.pixels = AppConfig.bufferPixels = new int[AppConfig.canvasWidth * AppConfig.canvasHeight];
            AppState.snapshotPixels = new int[AppConfig.canvasWidth * AppConfig.canvasHeight];
            StringBuilder sb = new StringBuilder();
            sb.append("   AppConfig.pixels:");
            sb.append(AppConfig.pixels.length);
            System.err.println(sb.toString());
            // Tells the activity the layer and buffers now exist.
            ImageEditorActivity.getInstance().onCanvasReady();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Multi-touch events skip all handling, as does touchLocked.
        if (!this.touchLocked && motionEvent.getPointerCount() == 1) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // Shared so dispatchDraw can place the eraser ring under the finger.
            AppState.touchX = x;
            AppState.touchY = y;
            // Masks off the pointer index; any action other than down, up and move is not handled.
            int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
            // The default fill target. It stays white when the touched pixel is a non-black gray.
            int targetColor = Color.WHITE;
            if (action == MotionEvent.ACTION_DOWN) {
                this.lastX = motionEvent.getX();
                this.lastY = motionEvent.getY();
                if (this.drawingEnabled) {
                    // Every painting down, fills included, replaces the single undo copy with a
                    // full copy of the layer.
                    this.undoBitmap = this.canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                if (!this.drawingEnabled) {
                    // Scans from the top sticker down. Only the first sticker hit is reported and
                    // then removed from the canvas.
                    for (int index = this.stickers.size() - 1; index >= 0; index--) {
                        if (this.stickers.get(index).contains((int) x, (int) y)) {
                            StickerItem sticker = this.stickers.get(index);
                            notifyStickerTouched(sticker.drawableId, sticker.size, sticker.position, sticker.rotation);
                            this.stickers.remove(index);
                            break;
                        }
                    }
                }
                // Tool mode 0 starts no path; its fill happens on ACTION_UP.
                if (this.drawingEnabled && AppState.toolMode != 0) {
                    this.drawPaint.setStrokeWidth(AppState.brushSize);
                    // A normal brush uses the shared colour with no shader. A special pen keeps
                    // the shader from setPattern and sets only white. The eraser paints plain
                    // white at eraserWidth.
                    if (AppState.toolMode != 2 && !ImageEditorActivity.isSpecialPen) {
                        setPathColor(AppState.brushColor);
                    } else if (AppState.toolMode == 2) {
                        this.drawPaint.setShader(null);
                        this.drawPaint.setColor(Color.WHITE);
                        this.drawPaint.setStrokeWidth(AppState.eraserWidth);
                    } else {
                        this.drawPaint.setColor(Color.WHITE);
                    }
                    // The zero-length segment lets a tap without movement leave a round dot
                    // through the round cap.
                    this.drawPath.moveTo(x, y);
                    this.drawPath.lineTo(x, y);
                    this.isDrawing = true;
                }
                this.activity.hidePanels(true);
            } else if (action == MotionEvent.ACTION_UP) {
                try {
                    // Sparkles appear at the last touch point, using the preview image as the
                    // emitter.
                    moveEffectAnchor(this.lastX, this.lastY);
                    this.activity.soundPlayer.stopAll();
                    showSparkles(ImageEditorActivity.previewImage);
                    if (this.drawingEnabled) {
                        if (AppState.toolMode == 0) {
                            // Draws the line art into the layer first, so its black lines bound
                            // the fill.
                            if (this.outlineBitmap != null && (!this.outlineDrawn || this.outlineDirty)) {
                                System.err.println("ooo::" + this.drawCanvas + "--" + this.outlineBitmap + "---" + this.bitmapPaint);
                                this.drawCanvas.drawBitmap(this.outlineBitmap, null, this.outlineRect, this.bitmapPaint);
                                this.outlineDrawn = true;
                                this.outlineDirty = false;
                            }
                            int width = AppConfig.canvasWidth;
                            this.canvasBitmap.getPixels(AppConfig.pixels, 0, width, 0, 0, width, AppConfig.canvasHeight);
                            // In tool mode 0, moves never update lastX and lastY, so the sampled
                            // pixel is the down point.
                            int pixel = this.canvasBitmap.getPixel((int) this.lastX, (int) this.lastY);
                            int red = Color.red(pixel);
                            int green = Color.green(pixel);
                            int blue = Color.blue(pixel);
                            // Gray pixels are filled as white; black outline pixels are not filled.
                            if (red < 255 && red == green && red == blue) {
                                // Pure black is outline, so nothing is filled and no redraw is
                                // requested. Any other gray keeps targetColor at white.
                                if (red <= 0) {
                                    return false;
                                }
                            } else {
                                // A non-gray pixel is its own fill target. Pure white
                                // (255,255,255) fails red < 255 and lands here too, so the target
                                // is white either way. Red (255,0,0) targets red.
                                targetColor = pixel;
                            }
                            invalidate();
                            FloodFillTool fillTool = new FloodFillTool(targetColor, AppState.brushColor);
                            fillTool.setTolerance(60);
                            // The fill reads AppConfig.pixels, copied from the bitmap just above,
                            // and writes AppConfig.bufferPixels, copied back just below. A
                            // tolerance of 60 also takes in near-matching colours.
                            fillTool.fill((int) this.lastX, (int) this.lastY);
                            int fillWidth = AppConfig.canvasWidth;
                            // Copies the filled pixels back into the layer; the redraw requested
                            // above runs after this handler returns.
                            this.canvasBitmap.setPixels(AppConfig.bufferPixels, 0, fillWidth, 0, 0, fillWidth, AppConfig.canvasHeight);
                        } else {
                            // Marks the line art for redrawing into the layer, since this stroke
                            // may have painted over its lines.
                            this.outlineDirty = true;
                            // The last quadTo ended at a midpoint, so this segment carries the
                            // stroke to the last point before it is drawn and cleared.
                            this.drawPath.lineTo(this.lastX, this.lastY);
                            this.drawCanvas.drawPath(this.drawPath, this.drawPaint);
                            this.drawPath.reset();
                            this.isDrawing = false;
                        }
                    }
                    // With no stickers left, texture mode ends and the brush palette, colour and
                    // pen type are reset.
                    if (this.stickers.isEmpty()) {
                        ImageEditorActivity editor = this.activity;
                        if (editor.textureMode) {
                            editor.textureMode = false;
                            this.drawingEnabled = true;
                            AppState.penType = 0;
                            editor.setupHorizontalList(editor.getItemsForType(0));
                            this.activity.resetColor();
                            ImageEditorActivity.isSpecialPen = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Repeated outside the try so painting is re-enabled even when the block above
                // throws. Normally the first check has already cleared textureMode.
                if (this.stickers.isEmpty()) {
                    ImageEditorActivity editor = this.activity;
                    if (editor.textureMode) {
                        editor.textureMode = false;
                        this.drawingEnabled = true;
                        AppState.penType = 0;
                        editor.setupHorizontalList(editor.getItemsForType(0));
                        this.activity.resetColor();
                        ImageEditorActivity.isSpecialPen = false;
                    }
                }
            } else if (action != MotionEvent.ACTION_MOVE) {
                // Any other action returns without a redraw.
                return false;
            } else {
                // Only painting modes extend the path; moves in fill mode are ignored.
                if (this.drawingEnabled && AppState.toolMode != 0) {
                    float abs = Math.abs(x - this.lastX);
                    float abs2 = Math.abs(y - this.lastY);
                    if (abs >= 0.0f || abs2 >= 0.0f) {
                        // Uses the previous point as the control and the midpoint as the end,
                        // which smooths the curve. Last (10,10) and new (20,30) give control
                        // (10,10) and end (15,20).
                        this.drawPath.quadTo(this.lastX, this.lastY, (this.lastX + x) / 2.0f, (this.lastY + y) / 2.0f);
                        this.lastX = x;
                        this.lastY = y;
                    }
                }
            }
            invalidate();
        }
        // Returning false during the first 500 ms leaves the gesture unclaimed, so later events of
        // that gesture are not sent here.
        return this.touchReady;
    }

    public void setPathColor(int color) {
        System.err.println("color cliked inside color");
        // Clearing the shader stops any earlier pattern from overriding the plain colour.
        this.drawPaint.setShader(null);
        this.drawPaint.setColor(color);
    }

    public void setPattern(String patternName) {
        try {
            System.err.println("color cliked inside pattern");
            invalidate();
            // Looks the drawable up by name in the activity's package.
            Bitmap pattern = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(patternName, "drawable", this.activity.getPackageName()));
            Shader.TileMode mode = Shader.TileMode.REPEAT;
            // REPEAT in both directions tiles the pattern across the stroke. The paint is opaque
            // white so the shader draws at full alpha.
            BitmapShader bitmapShader = new BitmapShader(pattern, mode, mode);
            this.drawPaint.setColor(Color.WHITE);
            this.drawPaint.setShader(bitmapShader);
            int width = pattern.getWidth();
            int height = pattern.getHeight();
            AppState.patternWidth = width;
            AppState.patternHeight = height;
            // The pattern's size is published in AppState, and the previous shared pattern bitmap
            // is recycled before being replaced.
            Bitmap previous = AppState.patternBitmap;
            if (previous != null) {
                previous.recycle();
                AppState.patternBitmap = null;
            }
            AppState.patternBitmap = Bitmap.createScaledBitmap(pattern, AppState.patternWidth, AppState.patternHeight, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTexture(String textureName) {
        try {
            // An empty name removes the texture; a name loads that drawable, stretched to the
            // view's current size.
            if (!textureName.equals("")) {
                int identifier = getResources().getIdentifier(textureName, "drawable", this.activity.getPackageName());
                Bitmap texture = BitmapFactory.decodeResource(getResources(), identifier);
                this.textureBitmap = Bitmap.createScaledBitmap(texture, getWidth(), getHeight(), false);
            } else {
                this.textureBitmap = null;
            }
            // In both cases painting is turned off, so downs pick stickers until an up with no
            // stickers ends texture mode.
            this.drawingEnabled = false;
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tool mode 2: touches paint white at the current brush size, inside a ring that follows the
     * finger.
     */
    public void setEraserMode() {
        AppState.toolMode = 2;
        AppState.eraserWidth = AppState.brushSize;
        // The radius is half the width. A brush size of 30 gives a 30 px white stroke and a ring
        // of radius 15, with its inner disc at 13.5.
        AppState.eraserRadius = AppState.brushSize / 2f;
        this.drawingEnabled = true;
    }

    /**
     * Puts back the paint layer as it was before the last stroke or fill; a second undo does
     * nothing until something is drawn again.
     */
    public void undo() {
        if (this.undoBitmap != null && this.drawCanvas != null) {
            // Draws the saved copy at full size at the origin of the layer. Stickers and the
            // texture are not part of the copy and are not restored.
            this.drawCanvas.drawBitmap(this.undoBitmap, 0, 0, null);
            this.undoBitmap = null;
            invalidate();
        }
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void addOnStickerTouchListener(StickerActions.OnStickerTouchListener listener) {
        this.stickerTouchListener = listener;
    }
}
