package app.lesson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import app.lesson2.Lesson;
import app.ui2.DragSource;
import app.ui2.DragTarget;
import app.ui2.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Drives one drag at a time, from touch down to drop or cancel. Hit testing uses raw screen
 * coordinates clamped to the display size read at the last touch down.
 */
public class DragController
{
	public Context context;
	public final int location[] = new int[2];
	public DisplayMetrics metrics = new DisplayMetrics();
	public IBinder windowToken;
	public boolean dragging;
	public float touchDownX;
	public float touchDownY;
	public InputMethodManager inputMethodManager;
	public View dropView;
	public View moveTarget;
	public DragListener listener;
	public DragSource dragSource;
	public Object dragData;
	
	public FrameLayout dragLayout;
	
	public DragInfo dragShadow;
	
	public ArrayList<DragTarget> draggables = new ArrayList<DragTarget>();
	public HashMap<Integer, Integer[]> soundMap;
	public HashMap<Integer, Long> durationMap;
	public Rect hitRect = new Rect();
	public DragTarget hoverTarget;
	
	public float offsetX;
	public float offsetY;
	
	public HashMap<Integer, Integer> remapTable;
	public HashMap<Integer, Integer> idMap;
	
	public static int hideIndex;
	public SoundPlayer soundPlayer;
	
	public Lesson lesson;
	
	public DragController(Lesson lesson)
	{
		context = lesson.getContext();
		this.lesson = lesson;
		ProgressStore store = ProgressStore.getInstance(lesson.getContext());
		soundPlayer = store.soundPlayer;
	}
	
	public Integer remapId(Integer id)
	{
		if(remapTable.containsKey(id))
		{
			return remapTable.get(id);
		}
		else
		{
			return id;
		}	
	}
	
	public void resetDraggables()
	{
		draggables = new ArrayList<DragTarget>();
	}
	
	public void setRemapTable(HashMap<Integer,Integer> table)
	{
		remapTable = table;
	}
	
	public void setDragLayout(FrameLayout layout)
	{
		dragLayout = layout;
	}
	
	public void removeItem(DropImageView v)
	{
		dragLayout.removeView(v);
	}
	
	public void setListener(DragListener listener)
	{
		this.listener = listener;
	}
	
	public void addDraggable(DragTarget draggable)
	{
		draggables.add(draggable);
	}

	/**
	 * The result lies in [min, max - 1], so max is exclusive. For example, clamp(1080, 0, 1080)
	 * gives 1079 and clamp(-5, 0, 1080) gives 0, which keeps a touch on the last pixel row inside
	 * the display.
	 */
	public static int clamp(int val, int min, int max)
    {
        if (val < min)
        {
            val = min;
        }
        else if (val >= max)
        {
            val = max - 1;
        }
        return val;
    }
	
	public void setCurrentId(Integer id)
	{
		currentId = id;
	}
	
	public Integer currentId;
	/**
	 * Returns the current view id dragged
	 * */
	public Integer getCurrentId()
	{
		return currentId;
	}

	/**
	 * touchDownX/Y must already hold the down position recorded by handleInterceptTouch. The
	 * stored offset is the finger position minus the image's top-left corner. A touch at (300,
	 * 500) on an image whose corner is at (250, 420) gives an offset of (50, 80).
	 */
	public void startDrag(
		Bitmap bmp, int screenX, int screenY,
		int textureLeft, int textureTop, int textureWidth, int textureHeight,
		DragSource source, Object dragInfo, int dragAction)
	{
		//screenX and screenY here give us the top left corner of the dragged image.
		if(inputMethodManager==null)
		{
			inputMethodManager = (InputMethodManager)context.getSystemService(
				   Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
	
		if(listener != null)
			listener.onDragBegin(source, dragInfo, dragAction);

		//dragShadow is the image shown on screen to follow the users finger at the given position
		this.offsetX = touchDownX - screenX;
		this.offsetY = touchDownY - screenY;
		
		dragging = true;
		dragSource = source;
		dragData = dragInfo;
		
		dragShadow = new DragInfo(
			context, bmp, 
			(int)touchDownX - screenX, (int)touchDownY - screenY,
			textureLeft, textureTop, textureWidth, textureHeight);
		// The shadow is placed at the finger, not at the image corner. DragInfo receives the
		// offset so it can keep the grabbed point under the finger.
		dragShadow.show(windowToken, (int)touchDownX, (int)touchDownY);
	}
	
	//Starts dragging a snapshot of the view when the source allows it
	public void startDrag(View view, DragSource source, Object dragInfo, int dragAction)
	{
		// A disabled source, or a view that cannot be drawn, starts no drag and leaves dragging
		// unchanged.
		if(source.isDragEnabled())
		{
			dropView = view;
			Bitmap bmp = getViewBitmap(view);
			if(bmp != null)
			{
				int[] loc = location;
				view.getLocationOnScreen(loc);
				startDrag(bmp, loc[0], loc[1], 0, 0, bmp.getWidth(), bmp.getHeight(),
					source, dragInfo, dragAction);
				// bmp is recycled as soon as the shadow has been created and shown. Nothing in
				// this class reads it afterwards.
				bmp.recycle();
				// The source view is hidden only when dragAction equals the static hideIndex.
				// endDrag makes dropView visible again.
				if(dragAction == hideIndex)
				{
					view.setVisibility(View.GONE);
				}
			}
		}
	}
	
	//Takes a copy of the view's drawing cache, null if it cannot be drawn
	public final Bitmap getViewBitmap(View view)
	{
		// Focus and pressed state are cleared so they are not captured in the snapshot.
		view.clearFocus();
		view.setPressed(false);
		
		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);
		
		int color = view.getDrawingCacheBackgroundColor();
		// A zero background color is used for the snapshot. If the view had a non-zero color, the
		// old cache is destroyed so it is rebuilt with the new background.
		view.setDrawingCacheBackgroundColor(0);
		if(color != 0)
		{
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		if(cacheBitmap == null)
		{
			view.setWillNotCacheDrawing(willNotCache);
			view.setDrawingCacheBackgroundColor(color);
			return null;
		}
		// The pixels are copied because the drawing cache is destroyed on the next line. The
		// view's own caching flag and background color are then restored.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		
		view.destroyDrawingCache();
		view.setWillNotCacheDrawing(willNotCache);
		view.setDrawingCacheBackgroundColor(color);
		return bitmap;
	}
	
	//Gets the list of sounds
	public Integer[] getSounds(Integer id)
	{
		// Returns an empty array rather than null, so callers can always use length.
		Integer[] ids = new Integer[]{};
		
		if(soundMap != null && soundMap.containsKey(id))
		{
			ids = soundMap.get(id);
		}
		return ids;
	}
	
	//Get the duration registered for an id, 0 if none are registered
	public long getDuration(Integer id)
	{
		long length = 500;
		
		// Before any registerSounds call this returns 0. After that, unregistered ids get
		// defaultDuration.
		if(durationMap == null)
			return 0;
		
		if(durationMap.containsKey(id))
		{
			length = durationMap.get(id);
		}
		else
		{
			length = defaultDuration;
		}
		return length;
	}
	
	public Integer defaultDuration = 500;
	
	//Register the sound sequence to the key question, sounds in sequence are played back
	public void registerSounds(Integer id, Integer[] sounds, Long duration)
	{
		if(soundMap == null)
		{
			soundMap = new HashMap<Integer, Integer[]>();
		}
		
		if(durationMap == null)
		{
			durationMap = new HashMap<Integer, Long>();
		}
		soundMap.put(id, sounds);
		durationMap.put(id, duration);
	}
	
	public void registerRemap(Integer question, Integer nextQuestion)
	{
		if(idMap == null)
		{
			idMap = new HashMap<Integer, Integer>();
		}
		idMap.put(question, nextQuestion);
	}
	
	//Play the audio sequence
	public void playSounds(Integer id)
	{	
		soundPlayer.playSequence(getSounds(id), getDuration(id));		
	}
	
	//Returns the id mapped to this one, -1 if none
	public Integer getTargetId(Integer id)
	{
		// Returns -1 when no remap was registered for id.
		Integer targetId = -1;
		
		if(idMap != null && idMap.containsKey(id))
		{
			targetId = idMap.get(id);
		}			
		return targetId;
	}
	
	public boolean handleKeyEvent(KeyEvent event)
	{
		// Every key event is consumed while a drag is in progress.
		return dragging;
	}
	
	public boolean forwardUnhandledMove(View focused, int direction)
	{
		View target = moveTarget;
		return target != null && target.dispatchUnhandledMove(focused, direction);
	}
	
	public boolean handleInterceptTouch(MotionEvent ev)
	{
		int action = ev.getAction();
		// Metrics are refreshed only on ACTION_DOWN. Later events in the same gesture are clamped
		// against the display size read at that moment.
		if(action == MotionEvent.ACTION_DOWN)
		{
			updateMetrics();
		}
		final int screenX = 
			clamp((int)ev.getRawX(), 0, metrics.widthPixels);
		
		final int screenY = 
			clamp((int)ev.getRawY(), 0, metrics.heightPixels);
		
		if(action == MotionEvent.ACTION_DOWN)
		{
			touchDownX = screenX;
			touchDownY = screenY;
			// hoverTarget is reset at each new gesture so the first move fires onDragEnter.
			hoverTarget = null;
		}
		else if(action == MotionEvent.ACTION_CANCEL ||
				action == MotionEvent.ACTION_UP)
		{
			if(dragging)
			{
				dropAt(screenX, screenY);
			}
			
			// This always ends the drag. endDrag does nothing when no drag was started.
			endDrag(false);
		}
		//returns true when dragging, itercept in parent on dragging
		return dragging;
	}
	
	public boolean handleTouch(MotionEvent ev)
	{
		// Returning false when not dragging lets the event reach other handlers. While dragging,
		// every event is consumed.
		if(!dragging)
		{
			return false;
		}
		int action = ev.getAction();
		final int screenX = 
			clamp((int)ev.getRawX(), 0, metrics.widthPixels);
		
		final int screenY = 
			clamp((int)ev.getRawY(), 0, metrics.heightPixels);
		
		if(action == MotionEvent.ACTION_DOWN)
		{
			touchDownX = screenX;
			touchDownY = screenY;
		}
		else if(action == MotionEvent.ACTION_UP)
		{
			if(dragging)
			{
				dropAt(screenX, screenY);
			}
			endDrag(false);
		}
		else if(action == MotionEvent.ACTION_MOVE)
		{
			// The shadow follows the unclamped position, while hit testing below uses the clamped
			// one.
			dragShadow.move((int)ev.getRawX(), (int)ev.getRawY());
			
			int[] loc = location;
			DragTarget target = findTargetAt(screenX, screenY, loc);
			if(target != null)
			{
				DragTarget previous = hoverTarget;
				// The same target as the last move gets onDragOver. A new target gets onDragExit
				// on the previous one first, then onDragEnter.
				if(previous == target)
				{
					target.onDragOver(dragSource, loc[0], loc[1],
						(int)offsetX, (int)offsetY, dragShadow, dragData);
				}
				else
				{
					if(previous != null)
					{
						previous.onDragExit(dragSource, loc[0], loc[1],
							(int)offsetX, (int)offsetY, dragShadow, dragData);
					}
					target.onDragEnter(dragSource, loc[0], loc[1],
						(int)offsetX, (int)offsetY, dragShadow, dragData);
				}
			}
			else
			{
				DragTarget previous = hoverTarget;
				if(previous != null)
				{
					previous.onDragExit(dragSource, loc[0], loc[1],
						(int)offsetX, (int)offsetY, dragShadow, dragData);
				}
			}
			// Kept so the next move can tell entering from hovering. endDrag also reports whether
			// this is non-null.
			hoverTarget = target;
		}
		else if(action == MotionEvent.ACTION_CANCEL)
		{
			// A cancel ends the drag as cancelled without calling dropAt.
			cancelDrag();
		}
		return true;
	}
	
	//when drop at this location
	public final boolean dropAt(float viewX, float viewY)
	{
		// Returns false only when no target is under the point. Both accepted and rejected drops
		// return true.
		DragTarget dropTarget = findTargetAt((int)viewX, (int)viewY, location);
		
		if(dropTarget == null)
		{
			return false;
		}

		// The target gets onDragExit before acceptDrop, so it sees the drag leave before the drop
		// is decided.
		dropTarget.onDragExit(dragSource, location[0], location[1],
			(int)offsetX, (int)offsetY, dragShadow, dragData);
		
		if(dropTarget.acceptDrop(dragSource, location[0], location[1],
				(int)offsetX, (int)offsetY, dragShadow, dragData))
		{
			dropTarget.onDrop(dragSource, location[0], location[1],
				(int)offsetX, (int)offsetY, dragShadow, dragData);		
			dragSource.setDragViewVisible((View)dropTarget, true);
			return true;//on the target
		}
		else
		{
			dragSource.setDragViewVisible((View)dropTarget, false);
		}
			
		return true;

	}
	
	public void cancelDrag()
	{
		endDrag(true);
	}
	
	public final void endDrag(boolean cancelled)
	{
		// Guarded by dragging, so repeated calls after the first do nothing.
		if(dragging)
		{
			dragging = false;
			
			if(dropView != null)
			{
				dropView.setVisibility(View.VISIBLE);
			}
			
			if(listener != null)
			{
				// result means a target was under the finger at the last move, not that the drop
				// was accepted.
				listener.onDragEnd(hoverTarget != null, cancelled);
			}
			
			if(dragShadow != null)
			{
				dragShadow.dispose();
				dragShadow = null;
			}
		}
	}
	
	public final DragTarget findTargetAt(int x, int y, int[] loc)
	{
		Rect hitRect = this.hitRect;
		// The shared hitRect and location buffers are overwritten on every call.
		ArrayList<DragTarget> draggables = this.draggables;
		DragTarget target = null;
		// Targets are searched from the last one added, so later targets win where targets
		// overlap.
		for(int i = draggables.size() - 1; i >= 0; --i)
		{
            target = draggables.get(i);
            target.getHitRect(hitRect);//get the child's location relative to parent
            target.getLocationOnScreen(loc);//get the location of the child on screen            
            // getHitRect is parent-relative. Shifting by screen position minus left/top turns it
            // into screen coordinates.
            hitRect.offset(loc[0] - target.getLeft(), loc[1] - target.getTop());// offset the location of the hitRect
            if(hitRect.contains(x, y))
            {
				// On a hit, loc becomes the point relative to the target. For a target at screen
				// (100, 200) and a touch at (130, 260), loc is (30, 60).
				loc[0] = x - loc[0];// find the point relative to the drag View, not the target
                loc[1] = y - loc[1];
                return target;
            }
        }
        return null;
	}
		
	/**
	 * Interface that activity that are interested in knowing drag events
	 * must implement.
	 */
	public static interface DragListener
	{
		/**
		 * This callback will be invoked when the drag begins.
		 * 
		 * @param source The drag source that initiated the drag.
		 * 
		 * @param dragInfo The drag object as passed in at the initiation
		 * 		of the drag opertaion.
		 */
		public void onDragBegin(DragSource source, Object dragInfo, int requestCode);
		
		/**
		 * This callback will be invoked when drag operation ends.
		 * 
		 * @param canceled A value of true indicates the drag opertaion
		 * 		was canceled, a fale value indicates the drop was completed.
		 */
		public void onDragEnd(boolean result, boolean canceled);
	}
	
	public final void updateMetrics()
	{
        WindowManager wm = 
            (WindowManager)context.getSystemService(
        	    Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
	}

}
