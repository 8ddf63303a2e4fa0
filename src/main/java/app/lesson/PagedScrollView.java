/*
 * A horizontal scroll view that moves one page at a time. Swipes are handled on two paths. The
 * GestureDetector fling path is active only when swipeLocked is false. The fallback in onTouch
 * compares the raw x of the first move with the release position. Both paths change the zero-based
 * currentPage and scroll to currentPage * pageWidth, but only the onTouch path goes through
 * goToPage, which reports a one-based page to the listener. onLayout re-scrolls to the stored
 * offset so the page is kept across relayouts.
 */
package app.lesson;

import app.ui2.ItemSelectListener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class PagedScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener, View.OnTouchListener
{

	public GestureDetector gestureDetector;
	public ItemSelectListener pageListener;
	/**
	 * Target offset in pixels, equal to currentPage * pageWidth after each page change; onLayout
	 * re-applies it.
	 */
	public int scrollX = 0;
	public int pagesCount = 0;
	public int currentPage = 0;
	public float touchX;
	public float downX = 0.0f;
	/**
	 * True until the first MOVE of a gesture records downX; reset on UP.
	 */
	public boolean firstMove = true;
	public int pageWidth = 0;
	/**
	 * Starts true, which disables the fling path until something clears it.
	 */
	public boolean swipeLocked = true;
	public boolean touchEnabled = true;

	public PagedScrollView(Context context)
	{
		super(context);
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Only this constructor creates the gesture detector and registers this view as its own touch
	 * listener.
	 */
	public PagedScrollView(Context context, ItemSelectListener pageListener, int numPages, int pageWidth)
	{
		this(context);
		this.pagesCount = numPages;
		this.pageWidth = pageWidth;
		gestureDetector = new GestureDetector(context, this);
		this.pageListener = pageListener;
		this.setOnTouchListener(this);
	}

	/**
	 * page is one-based. For example, goToPage(3) with pageWidth 800 reports 3, sets currentPage
	 * to 2 and scrolls to 1600. Nothing happens when page is above pagesCount or no listener is
	 * set.
	 */
	public void goToPage(int page)
	{
		if ((page) <= pagesCount && pageListener != null)
		{
			pageListener.onItemSelected(page);
			currentPage = page - 1;
			scrollX = currentPage * pageWidth;
			smoothScrollTo(scrollX, 0);
		}
	}

	public int getPagesNumber()
	{
		return pagesCount;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		boolean eventConsumed = false;
		if (!swipeLocked && e1 != null && e2 != null)
		{
			float x1 = e1.getX();
			float x2 = e2.getX();

			// A fling counts only when the finger travels over 300 px and the horizontal speed
			// exceeds 300 px/s. A leftward fling (x1 > x2) advances and a rightward one goes back,
			// both kept within 0..pagesCount-1.
			if (x1 - x2 > 300 && Math.abs(velocityX) > 300)
			{
				eventConsumed = true;
				if (currentPage < (pagesCount - 1))
					currentPage++;

			}
			else if (x2 - x1 > 300 && Math.abs(velocityX) > 300)
			{
				eventConsumed = true;
				if (currentPage > 0)
					currentPage--;
			}

			// The scroll is re-issued even when no threshold was met, snapping back to the current
			// page; the listener is not told on this path.
			scrollX = currentPage * pageWidth;

			smoothScrollTo(scrollX, 0);
			return eventConsumed;
		}
		return eventConsumed;
	}

	@Override
	public void onLongPress(MotionEvent ev)
	{

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		smoothScrollTo(scrollX, 0);
	}

	@Override
	public void onShowPress(MotionEvent ev)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		// Touch is swallowed while disabled. Events the detector reports as handled skip the
		// fallback below.
		if (!touchEnabled || gestureDetector.onTouchEvent(event))
		{
			return true;
		}
		// The detector has already seen this event above and did not consume it.
		Boolean consumed = false;
		int xPosition = (int) event.getRawX();
		switch (event.getAction())
		{

			case MotionEvent.ACTION_MOVE:
				if (firstMove)
				{
					// The start position is taken from the first MOVE rather than DOWN.
					downX = xPosition;
					firstMove = false;
				}
				break;

			case MotionEvent.ACTION_UP:
				firstMove = true;
				touchX = xPosition;

				// Any nonzero delta turns the page; there is no distance threshold. For example,
				// downX 500 and release 200 give 300, so the next page is shown. At either edge
				// false is returned without scrolling, and a zero delta re-snaps to the current
				// page.
				float deltaMove = downX - touchX;

				if (deltaMove > 0)
				{
					if (currentPage < (pagesCount - 1))
						currentPage++;
					else
						return false;
				}
				else if (deltaMove < 0)
				{
					if (currentPage > 0)
						currentPage--;
					else
						return false;
				}
				// goToPage expects a one-based page, hence +1. It sets currentPage back to the
				// same value and notifies the listener.
				goToPage(currentPage + 1);
				consumed = true;
				break;
		}
		return consumed;
	}
}
