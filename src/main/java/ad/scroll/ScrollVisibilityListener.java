/*
 * Tracks which RecyclerView items have come into view and reports them to subclasses. Both the
 * scroll and the scroll-state callbacks walk positions from lastPosition up to the last visible
 * item, counting that last item only when at least half of its height shows, and call
 * onItemAppeared for each. The state callback also advances lastPosition and detects the end of
 * the list, using the scrollingDown flag that the scroll callback sets on each event.
 */
package ad.scroll;

import android.graphics.Rect;
import android.view.View;

import com.bytedance.adsdk.ugeno.dq.dq.OooO00o_2;
import com.bytedance.sdk.component.widget.recycler.RecyclerView;
import com.bytedance.sdk.component.widget.recycler.s;

/**
 * RecyclerView可见监听
 */
public abstract class ScrollVisibilityListener extends RecyclerView.q {
    public boolean scrollingDown = false;
    public int lastPosition;
    public OooO00o_2 callback;

    public ScrollVisibilityListener(OooO00o_2 callback) {
        this.callback = callback;
    }

    /**
     * Returns -1 when the view is off screen or unmeasured; otherwise integer percent of height
     * shown, e.g. 150 of 400 px gives 37.
     */
    public final int getVisiblePercent(View v) {
        Rect r = new Rect();
        boolean isVisible = v.getLocalVisibleRect(r);
        if (!isVisible || v.getMeasuredHeight() <= 0) return -1;
        return r.height() * 100 / v.getMeasuredHeight();
    }

    public final boolean isVisibleEnough(View v, int minPercent) {
        // A null view counts as not visible.
        if (v == null) return false;
        Rect r = new Rect();
        boolean isVisible = v.getLocalVisibleRect(r);
        return isVisible && v.getVisibility() == View.VISIBLE && getVisiblePercent(v) >= minPercent;
    }

    public abstract void onScrolledBy(int dx, int dy);

    public abstract void onItemAppeared(int position, View view);

    public abstract void onReachedEnd();

    public abstract void handleScrollState(RecyclerView view, int scrollState);

    @Override
    public void dq(RecyclerView recyclerView, int dx, int dy) {
        super.dq(recyclerView, dx, dy);

        // 1. 无纵向位移时 判断可见的位置
        if (dy == 0) {
            // The field lastPosition is overwritten from layoutManager.o() before the loop, and
            // the local of the same name shadows it. Example: field 2, last visible 5 but under
            // half shown, gives an end of 4, so items 2 to 4 are reported.
            s layoutManager = (s) recyclerView.getLayoutManager();
            lastPosition = layoutManager.o();
            int lastVisibleItemPosition = layoutManager.ig();
            View view = layoutManager.d(lastVisibleItemPosition);
            boolean isVisibleEnough = isVisibleEnough(view, 50);
            int lastPosition = lastVisibleItemPosition;
            if (!isVisibleEnough) {
                lastPosition = lastVisibleItemPosition - 1;
            }
            int lastPos = Math.max(lastPosition, this.lastPosition);
            lastPos = Math.max(0, lastPos);
            for (int i = this.lastPosition; i <= lastPos; i++) {
                View visibleView = layoutManager.d(i);
                onItemAppeared(i, visibleView);
            }
        }
        // 2. 判断用户滑动方向
        scrollingDown = dy > 0;
        callback.OooO0Oo();
        onScrolledBy(dx, dy);
    }

    @Override
    public void dq(RecyclerView recyclerView, int newState) {
        super.dq(recyclerView, newState);
        s layoutManager = (s) recyclerView.getLayoutManager();

        // 1. 滑动停止时(状态为0) 判断可见的位置
        if (newState == 0) {
            int lastVisibleItemPosition = layoutManager.ig();
            // Starts at the lower of the remembered and the current last position. Example:
            // remembered 7, last visible 4 gives a walk from 4 up to max(3 or 4, 7) = 7.
            int lastPosition = Math.min(this.lastPosition, lastVisibleItemPosition);
            View view = layoutManager.d(lastVisibleItemPosition);
            boolean isVisibleEnough = isVisibleEnough(view, 50);
            int lastVisibleItem = lastVisibleItemPosition;
            if (!isVisibleEnough) {
                lastVisibleItem = lastVisibleItemPosition - 1;
            }
            int lastVisibleMax = Math.max(lastVisibleItem, this.lastPosition);
            lastVisibleMax = Math.max(0, lastVisibleMax);
            for (int i = lastPosition; i <= lastVisibleMax; i++) {
                View visibleView = layoutManager.d(i);
                onItemAppeared(i, visibleView);
            }

            // The half-visible adjustment is kept, so an item showing less than 50% is reported
            // again on a later stop.
            this.lastPosition = lastVisibleItem;
            // 2. 到达底部事件
            int itemCount = layoutManager.op();
            callback.OooO0OO(recyclerView);
            // Fires when the adjusted last item is the final one while scrolling down, or whenever
            // the list has exactly one item.
            if ((lastVisibleItem == itemCount - 1 && scrollingDown) || itemCount == 1) {
                onReachedEnd();
            }
        }
        // Runs for every state, after the idle handling above.
        handleScrollState(recyclerView, newState);
    }
}
