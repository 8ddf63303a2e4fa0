/*
 * Hosts a drag-and-drop question by passing touch and key events to a DragController and answering
 * its drag callbacks. When a drag begins it registers the grid's children as drop targets. When
 * the drag ends it checks the answer on a posted runnable: it plays sounds, reveals the next item
 * and reports stars once the drag layout is empty. setDragController must run before
 * setDragLayout, and setLesson before any drag ends.
 */
package app.lesson;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import app.lesson2.Lesson;
import app.ui2.DragSource;
import app.ui2.DragTarget;
import app.ui2.SoundPlayer;

import com.common.tools.DeviceUtil;
import com.common.tools.Sound;

import java.util.Date;

public class DragQuestionLayout extends RelativeLayout implements DragController.DragListener
{
 
	public int questionId;
	public int sectionId;
	public int attempts;
	public int targetMoves;
	
	public Lesson lesson;
	public Date questionStartTime;
	public SoundPlayer soundPlayer;
	public int thumbResId;
	
	public DragQuestionLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public FrameLayout dragLayout;
	
	public DragController dragController;
	public void setDragController(DragController controller)
	{
		dragController = controller;
	}
	
	public int previousChildCount;
	public GridView dropGrid;
	@Override
	public void onDragBegin(DragSource source, Object info, int dragAction)
	{
		// Recorded so checkAnswer can tell whether the dragged item left the drag layout. A lower
		// child count afterwards counts as an accepted drop.
		previousChildCount = dragLayout.getChildCount();
		// The drag source must be a DropImageView, and its thumb resource id is the key for every
		// later sound lookup.
		DropImageView view = (DropImageView)source;
		thumbResId = view.getThumbIdResource();
		if (dropGrid != null)
		{
			int childCount = dropGrid.getChildCount();
			for(int i = 0; i < childCount; i++)
			{
				// Every grid child must implement DragTarget. checkAnswer clears the controller's
				// targets, so they are registered again on each drag.
				DragTarget target = (DragTarget)dropGrid.getChildAt(i);
				dragController.addDraggable(target);
			}
		}
		// Hides the original item while the drag shadow follows the finger.
		view.setAlpha(0f);
		dragLayout.getChildCount();
	}

	@Override
	public void onDragEnd(final boolean result, final boolean cancelled)
	{
		//Check the answer of this move
		Handler handler = new Handler();
		// Posting defers checkAnswer until the current touch handling has returned, so child
		// counts reflect the finished drop.
		handler.post(new Runnable()
		{
			public void run()
			{
				checkAnswer(result, cancelled);
			}
		});
	}
	
	//Total playback time of the dragged item's instruction sequence, 0 when none is played
	public final long getFeedbackDelay(boolean cancelled, boolean accept)
	{
		// A delay is computed only when sound is enabled and the drop was accepted, and either the
		// drag was not cancelled or sounds are registered.
		long soundCount = dragController.getSounds(thumbResId).length;
		// Adds the gap only between sounds after the first non-zero total. Sounds of 400, 600 and
		// 500 ms with a gap of 500 give 400+500+600+500+500 = 2500 ms.
		if(DeviceUtil.isSoundEnabled() && (!cancelled || soundCount != 0) && accept)
		{
			long gap = dragController.getDuration(thumbResId);
			Integer[] sounds = dragController.getSounds(thumbResId);
			long delayMillis = 0;
			for(Integer sound : sounds)
			{
				long duration = soundPlayer.getSoundDuration(sound);
				if(duration == 0)
				{
					duration = 0;
				}
				if(delayMillis != 0)
				{
					delayMillis += gap;
				}
				delayMillis += duration;
			}
			return delayMillis;
		}
		return 0;
	}
	
	//based on the dragged item, check answer
	public void checkAnswer(boolean result, boolean cancelled)
	{
		// Counts every finished drag, cancelled ones included, and getCurrentQuestionStars reads
		// this count.
		attempts++;
		dragController.resetDraggables();
		
		// The delayed runnables act only while lesson.getCurrentTime() is before this stamp, which
		// is set again on each check.
		questionStartTime = new Date();
		int childLength = dragLayout.getChildCount();
		//the item left the drag layout
		boolean accept = false;
		
		// For example, 5 children before the drag and 4 after gives accept = true.
		if(previousChildCount > childLength)
		{
			accept = true;
		}
		
		boolean correctDrop = false;
		
		int soundCount = dragController.getSounds(thumbResId).length;
		
		// correctDrop means sounds are registered for the dragged item's thumb resource.
		if(soundCount > 0)
		{
			correctDrop = true;
		}
	
		long delayMillis = getFeedbackDelay(cancelled, accept);
		
		if(dragLayout.getChildCount() > 0)
		{
			Handler handler = new Handler();
			// After the feedback sounds, the top child of the drag layout is made clickable and
			// visible again.
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					Date current = lesson.getCurrentTime();
					if(current != null && current.before(questionStartTime)
						&& dragLayout.getChildCount() > 0)
					{
						DropImageView child = (DropImageView)dragLayout.getChildAt(dragLayout.getChildCount() - 1);
						child.clickEnabled = true;
						child.setAlpha(1.0f);
					}
				}
			}, delayMillis);
		}
		
		// Hides the item beneath the top one, so only one draggable item shows at a time.
		if(dragLayout.getChildCount() > 1)
		{
			int index = dragLayout.getChildCount();
			DropImageView iv = (DropImageView)dragLayout.getChildAt(index-2);
			iv.setAlpha(0.0f);
		}
		
		if(soundPlayer == null)
		{
			ProgressStore store = ProgressStore.getInstance(lesson.getContext());
			soundPlayer = store.soundPlayer;
		}
		//if there is finished puzzle
		if(dragLayout.getChildCount() == 0) 
		{
			Handler handler = new Handler();
			
			// With the layout empty, the accepted item's sounds play first. The question is
			// reported delayMillis + 300 ms later.
			if(accept && correctDrop)
			{
				dragController.playSounds(thumbResId);
			}
			
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					Date current = lesson.getCurrentTime();
					if(current != null)
					{
						current.before(questionStartTime);
					}
				}
			}, soundCount * 1000);
			
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					Date current = lesson.getCurrentTime();
					
					if(current != null && current.before(questionStartTime))
					{
						// Reports the stars earned from the attempts counted so far.
						lesson.reportQuestion(questionId, sectionId, getCurrentQuestionStars());
					}
				}
			}, delayMillis + 300);			
		}
		else if(!accept && result)
		{
			// Add negative feedback
			Sound.play(Sound.SoundType.WRONG_2);
		}
		else if(previousChildCount > dragLayout.getChildCount()
			&& dragLayout.getChildCount() != 0 && correctDrop == false)
		{
			Sound.play(Sound.SoundType.CORRECT_2);
		}
		else if(accept && correctDrop)
		{
			dragController.playSounds(thumbResId);
		}
	}
	
	/**
	 * Resets attempts so stars are scored for this question alone.
	 */
	public void setQuestion(int questionId, int sectionId, int moves)
	{
		this.questionId = questionId;
		this.sectionId = sectionId;
		this.attempts = 0;
		this.targetMoves = moves;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev)
	{
        // While a drag is active, handleKeyEvent returns true and key events are consumed.
        if(dragController == null)
        {
        	return super.dispatchKeyEvent(ev);
        }
            return 
        		(dragController.handleKeyEvent(ev) 
        		||	super.dispatchKeyEvent(ev));
    }
	
	@Override
	public boolean dispatchUnhandledMove(
		View focused, 
		int direction)
	{
		DragController dragController = this.dragController;
		return dragController == null 
			? false
			: dragController.forwardUnhandledMove(focused, direction);
	}
	
	/**
	 * Get the current question's star
	 */
	public int getCurrentQuestionStars()
	{
		// Integer arithmetic applies here. With targetMoves 10, up to 12 attempts give 3 stars, up
		// to 14 give 2, and more give 1. With targetMoves 3, the limits are 3 and 4.
		if(attempts <= targetMoves * 120 / 100)
		{
			return 3;
		}
		else if (attempts <= targetMoves * 140/100)
		{
			return 2;
		}
		else
		{
			return 1;
		}
	}
	
	public void setDragLayout(FrameLayout layout)
	{
		dragLayout = layout;
		// Needs dragController already set, because the layout is also handed to it.
		dragController.setDragLayout(layout);
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
    	DragController dragController = this.dragController;
        if(dragController == null)
        {
        	return false;
        }            
        // Returns true while dragging, so onTouchEvent receives the move and up events.
        return dragController.handleInterceptTouch(ev);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		DragController dragController = this.dragController;
        if(dragController == null)
        {
        	return false;
        }            
        return dragController.handleTouch(event);
	}
	
	//Sets in the DropGridView that holds the different items
	public void setDropGridView(GridView v)
	{
		dropGrid = v;
	}

	public void setLesson(Lesson lesson)
	{
		this.lesson = lesson;
		// The sound player comes from the ProgressStore instance, the same source checkAnswer
		// falls back to when it is null.
		ProgressStore store = ProgressStore.getInstance(lesson.getContext());
		soundPlayer = store.soundPlayer;
		
	}    
	
}
