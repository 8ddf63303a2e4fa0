/*
 * Animates a rising field of bubbles on a SurfaceView and plays a pop sound when a touch hits one.
 * The BubbleAnimator is built from this view and its holder, and surfaceCreated starts it. Each
 * frame, updateFrame spawns, advances, prunes and hit-tests bubbles, and draw paints the current
 * list onto a cleared canvas. The touch point lives in mX and mY: onTouchEvent writes it, and it
 * is reset to -1000 after a pop or a finger lift. Once bubbles have been spawned and the list is
 * empty, the single OnCompleteListener is told.
 */
package bubble.view;

import sound.player.SoundPlayer;

import app.main.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import animation.BubbleAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * 用SurfaceView绘制上浮的气泡，触摸到气泡时播放破裂音效
 */
public class BubbleSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public BubbleAnimator mBubbleAnimator;
    /**
     * Caps the number of bubbles spawned since the last resetSpawnCount, not the number alive at
     * once; with 20, every spawn request after the twentieth is ignored.
     */
    public final int MAX_BUBBLE = 20;

    public ArrayList<Bubble> mBubbles = new ArrayList<>();
    /**
     * Counts frames since the last timed spawn; maybeSpawn resets it to 0.
     */
    public int mFrameCount;
    public int mSpawnCount;
    /**
     * Set on the first spawn and never cleared in this class, so completion can only be reported
     * after at least one bubble has existed.
     */
    public boolean mSpawned;
    /**
     * Holds the current touch point; -1000 on both axes marks no touch, far outside any bubble.
     */
    public float mX, mY;
    public SoundPlayer mSoundPlayer;

    public OnCompleteListener statusListener;


    public BubbleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSoundPlayer = new SoundPlayer(context);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        mBubbleAnimator = new BubbleAnimator(this, holder);
        setFocusable(true);

        // These three bitmaps are passed to every Bubble in spawnBubble; the setters below replace
        // only the bubble and shadow images, for later spawns.
        bmpBubble = BitmapFactory.decodeResource(getResources(), R.drawable.bubble);
        bmpShadow = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_shadow);
        bmpBurst = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_burst);
    }

    /**
     * Called at the end of every updateFrame, so the listener is told on each frame where the
     * pruned list is empty, including while mSpawnCount is still below MAX_BUBBLE.
     */
    public final void updateStatus(){
        //已生成过气泡且全部消失，即为完成状态
        if (mSpawned && mBubbles.isEmpty()){
            notifyComplete();
        }
    }
    public void notifyComplete(){
        if (statusListener != null)
            statusListener.onComplete();
    }

    public final void checkCollisions()
    {
        // Runs every frame: each bubble receives the current touch point, and a new collision
        // listener is attached to it on each call.
        for (Bubble bubble : mBubbles)
        {
            bubble.setTouch(mX, mY);
            //注册碰撞监听：播放音效并重置触摸点
            bubble.addOnCollisionListener(new Bubble.OnCollisionListener() {
                @Override
                public void onCollision() {
                    mSoundPlayer.playSound(R.raw.bubble_pop);
                    // Moving the touch point off-screen means later checks see no touch until the
                    // next ACTION_DOWN.
                    mX = -1000;
                    mY = -1000;
                }
            });
        }
    }

    public final void maybeSpawn()
    {
        // 第一个Bubble
        if (mBubbles.isEmpty() && mSpawnCount < MAX_BUBBLE)
            spawnBubble();

            // 每隔30帧检查一次
        else
        {
            // The pre-increment gives one spawn every 31st call: the counter runs 1 to 30 without
            // spawning, and the call that takes it to 31 spawns and resets it.
            if (++mFrameCount > 30)
            {
                mFrameCount = 0;
                //已生成数量未超上限时再生成一个
                if (mSpawnCount < MAX_BUBBLE)
                    spawnBubble();
            }
        }
    }

    // 生成一个Bubble
    public final void spawnBubble()
    {
        mSpawned = true;
        mSpawnCount++;

        // The radius is drawn from [width/5, width/3); at width 900 that is 180 to 299.
        float startRadius = randomInt(getWidth() / 5 , getWidth() / 3);
        float startX = randomInt(0, getWidth());
        // Starting one radius below the bottom edge puts the bubble fully off-screen when it
        // appears.
        float startY =getHeight() + startRadius;
        int alpha = 255, red = randomInt(0, 255), green = randomInt(0, 255), blue = randomInt(0, 255);
        int color = Color.argb(alpha, red, green, blue);
        // Falls in [height/12, height/8); at height 1200 that is 100 to 149.
        float growSpeed = randomInt(getHeight() / 12, getHeight() / 8);
        // Drift points toward the middle: bubbles born in the left half get 0 to 2, those in the
        // right half 0 to -2.
        float drift = startX < (float) getWidth() / 2 ? randomInt(0,3) : -randomInt(0,3);

        mBubbles.add(new Bubble(startX, startY, startRadius, growSpeed, drift, color, bmpBubble, bmpShadow, bmpBurst, getWidth()));
    }

    /**
     * 每帧更新：生成、更新、清理、碰撞检测、状态通知
     */
    public void updateFrame()
    {
        // Spawning comes before update and pruning, so a bubble that dies this frame is removed
        // before hit-testing and before the completion check.
        maybeSpawn();

        for(Bubble bubble: mBubbles){
            bubble.update();
        }

        /**
         * clean dead bubbles
         * 循环，修改 不允许
         */
        for (Iterator<Bubble> iterator = mBubbles.iterator(); iterator.hasNext();)
        {
            Bubble bubble = iterator.next();
            if (!bubble.alive)
                iterator.remove();
        }

        checkCollisions();

        updateStatus();
    }

    @Override
    public void draw(Canvas canvas)
    {
        try
        {
            super.draw(canvas);
            //清空画布为透明
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            for (Bubble bubble : mBubbles)
                bubble.render(canvas);
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only DOWN and UP are read, so a MOVE leaves the point where the finger first landed;
        // returning true keeps the rest of the gesture coming to this view.
        if (action == MotionEvent.ACTION_DOWN){
            mX = event.getX();
            mY = event.getY();
        }else if (action == MotionEvent.ACTION_UP){
            mX = -1000;
            mY = -1000;
        }
            return true;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        //线程已结束时重新创建
        if (mBubbleAnimator.getState().equals(Thread.State.TERMINATED)){
            // A Thread cannot be started twice, so a terminated animator is replaced with a fresh
            // one before startRendering.
            SurfaceHolder surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);
            mBubbleAnimator = new BubbleAnimator(this, surfaceHolder);
        }
        mBubbleAnimator.startRendering();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

    }

    public void resumeAnimation(){
        mBubbleAnimator.resumeRendering();
    }

    public final int randomInt(int min, int max)
    {
        // The result lies in [min, max); max must exceed min, because nextInt throws
        // IllegalArgumentException for a bound of 0 or less, as with width 0 giving randomInt(0,
        // 0).
        return new Random().nextInt(max-min) + min;
    }

    public void resetSpawnCount(){
        // Lets maybeSpawn run a fresh round of up to MAX_BUBBLE spawns; mSpawned stays true.
        this.mSpawnCount = 0;
    }



    // MARK: - Callback for State
    public interface OnCompleteListener{
        void onComplete();
    }

    public void addOnStatusUpdateListener(OnCompleteListener listener){
        // Only one listener is kept; a later call replaces the earlier one.
        this.statusListener = listener;
    }

    /**
     * 气泡、阴影、破裂效果的位图
     */
    public Bitmap bmpBubble,bmpShadow,bmpBurst;
    public void setBmpBubble(Bitmap bmpBubble) {
        this.bmpBubble = bmpBubble;
    }
    public void setBmpShadow(Bitmap bmpShadow) {
        this.bmpShadow = bmpShadow;
    }
}
