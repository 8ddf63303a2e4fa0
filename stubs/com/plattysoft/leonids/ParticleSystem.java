/*
 * Stand-in for Leonids' ParticleSystem (com.plattysoft.leonids), which no registry serves: a
 * one-shot burst of one drawable from the centre of a view over the activity's content. Each
 * particle flies off in a random direction at a random speed of the range (pixels per
 * millisecond) and fades out over the time to live.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.Random;

public class ParticleSystem {
    public Activity activity;
    public int maxParticles;
    public int drawableRes;
    public long timeToLive;
    public float speedMin;
    public float speedMax;
    public Random random = new Random();

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
    }

    /**
     * Both speeds are used as pixels per millisecond here, while Leonids takes them in dips per
     * millisecond and converts them to pixels.
     */
    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        final ViewGroup parent = activity.findViewById(android.R.id.content);
        if (parent == null || emitter == null || ContextCompat.getDrawable(activity, drawableRes) == null) {
            return;
        }
        int[] parentPosition = new int[2];
        int[] emitterPosition = new int[2];
        parent.getLocationInWindow(parentPosition);
        emitter.getLocationInWindow(emitterPosition);
        int size = ContextCompat.getDrawable(activity, drawableRes).getIntrinsicWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = emitterPosition[0] - parentPosition[0] + (emitter.getWidth() - size) / 2;
        params.topMargin = emitterPosition[1] - parentPosition[1] + (emitter.getHeight() - size) / 2;
        for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
            final ImageView particle = new ImageView(activity);
            particle.setImageResource(drawableRes);
            parent.addView(particle, new FrameLayout.LayoutParams(params));
            double angle = random.nextDouble() * 2 * Math.PI;
            float distance = (speedMin + random.nextFloat() * (speedMax - speedMin)) * timeToLive;
            particle.animate().translationX((float) Math.cos(angle) * distance).translationY((float) Math.sin(angle) * distance)
                    .alpha(0f).setDuration(timeToLive).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            parent.removeView(particle);
                        }
                    });
        }
    }
}
