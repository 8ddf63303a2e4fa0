/*
 * Shows a cropped copy of a bitmap in its own window: show adds the window at the touch point less
 * the grab point, move follows each new touch, and dispose removes the window and frees the copy.
 * The view measures to the cropped size and draws the copy at its origin.
 */
package app.lesson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * The picture that follows the finger during a drag, in its own window above the screen. It
 * keeps its own copy of the bitmap, since the caller recycles the one it passes in.
 */
public class DragInfo extends View
{
	public Bitmap bitmap;
	public int registrationX;
	public int registrationY;
	public WindowManager windowManager;
	public WindowManager.LayoutParams layoutParams;

	/**
	 * registrationX/Y is the grabbed point inside the picture, kept under the finger.
	 */
	public DragInfo(Context context, Bitmap bmp, int registrationX, int registrationY,
			int textureLeft, int textureTop, int textureWidth, int textureHeight)
	{
		super(context);
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Copies to ARGB_8888 first, then crops; the texture rectangle must lie inside the passed
		// bitmap.
		bitmap = Bitmap.createBitmap(bmp.copy(Bitmap.Config.ARGB_8888, false),
				textureLeft, textureTop, textureWidth, textureHeight);
		this.registrationX = registrationX;
		this.registrationY = registrationY;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The window wraps content, so this measure fixes the window's size to the crop.
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	/**
	 * Call once per drag before move; windowToken is the token of the window the sub panel
	 * attaches to.
	 */
	public void show(IBinder windowToken, int touchX, int touchY)
	{
		// FLAG_NOT_TOUCHABLE lets touches pass to the screen below, which keeps receiving the
		// drag's moves.
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				touchX - registrationX, touchY - registrationY,
				WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// Top-left gravity makes x and y offsets from the screen's top left.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.token = windowToken;
		windowManager.addView(this, layoutParams);
	}

	/**
	 * Needs show to have run, since it reuses the layout params set there.
	 */
	public void move(int touchX, int touchY)
	{
		layoutParams.x = touchX - registrationX;
		layoutParams.y = touchY - registrationY;
		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * Ends the view's use: the window is gone and the bitmap recycled, so it cannot be shown
	 * again.
	 */
	public void dispose()
	{
		windowManager.removeView(this);
		bitmap.recycle();
	}
}
