/*
 * Shrinks and fades ViewPager pages as they move away from the current one, scaling each about the
 * edge that faces the centre.
 */
package ad.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScaleAlphaPageTransformer implements ViewPager.PageTransformer {
    public final float minScale = 0.8f;

    //最小的可见Page透明度
    public final float alphaDelta = 0.5f;


    @Override
    public void transformPage(View page, float position) {
        // Scale drops 0.2 per unit of distance on either side: position -0.5 gives 0.9, and
        // position 1 gives 0.8.
        float scaleFactor = 1 + (position < 0 ? 1 - minScale : -(1 - minScale)) * position;

        // Alpha drops 0.5 per unit: position 1 gives 0.5 and ±2 gives 0; beyond that the Math.abs
        // below turns the value positive again.
        float alphaFactor = 1 + (position < 0 ? alphaDelta : -alphaDelta) * position;
        // 左侧页面以右边缘为缩放中心，其余页面以左边缘为缩放中心
        if (position < 0) {
            page.setPivotX(page.getWidth());
            page.setPivotY(page.getHeight() / 2);
        } else {
            page.setPivotX(0);
            page.setPivotY(page.getHeight() / 2);
        }


        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        page.setAlpha(Math.abs(alphaFactor));
    }
}
