/*
 * Robolectric tests of the drag-and-drop lesson in LessonActivity. Level buttons have ids of
 * page*100 plus level. Clicking one puts a DragQuestionLayout into the container. Answers are
 * dragged from the top of a stack onto slots in a GridView, and each result is written to
 * ProgressStore. Touches go through the activity at view centres, and the main looper is idled so
 * checks, closing screens and timers can run. The tests cover right and wrong drops, the stars
 * stored, moving to the next page, the final win dialog and the level timer.
 */
package app.lesson2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import app.lesson.DragQuestionLayout;
import app.lesson.DropImageView;
import app.lesson.PagedScrollView;
import app.lesson.ProgressStore;
import app.ui2.ContextSingleton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonActivityTest {
    LessonActivity activity;

    @Before
    public void start() {
        // Both singletons are cleared so each test builds them from its own activity; otherwise
        // stars saved in one test would carry over into the next.
        ProgressStore.instance = null;
        ContextSingleton.instance = null;
        activity = Robolectric.buildActivity(LessonActivity.class).setup().get();
    }

    /**
     * Clicking the level button and idling 300 ms lets the question appear as the container's
     * first child.
     */
    DragQuestionLayout openLevel(int id) {
        activity.findViewById(id).performClick();
        idle(300);
        return (DragQuestionLayout) activity.container.getChildAt(0);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends the event at the view's centre in screen coordinates through the activity, so it is
     * routed the way a real touch would be.
     */
    void touch(int action, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        activity.dispatchTouchEvent(event);
    }

    /** Drags the top answer of the stack onto the slot, then lets the answer check run. */
    void drag(DragQuestionLayout question, View slot) {
        // The answer on top of the stack is the last child of dragLayout.
        View top = question.dragLayout.getChildAt(question.dragLayout.getChildCount() - 1);
        touch(MotionEvent.ACTION_DOWN, top);
        touch(MotionEvent.ACTION_MOVE, slot);
        touch(MotionEvent.ACTION_MOVE, slot);
        touch(MotionEvent.ACTION_UP, slot);
        // One second gives the answer check time to run before the caller asserts.
        idle(1000);
    }

    /**
     * ANSWERS and SLOTS are parallel arrays, so the top answer's index in ANSWERS gives its slot
     * id. Returns the first grid child whose id matches (right) or differs (wrong). Throws
     * AssertionError if none fits. An id missing from ANSWERS gives index -1, which fails on the
     * SLOTS lookup.
     */
    DropImageView slotFor(DragQuestionLayout question, boolean right) {
        int answer = question.dragLayout.getChildAt(question.dragLayout.getChildCount() - 1).getId();
        int outline = LessonActivity.SLOTS[java.util.Arrays.asList(LessonActivity.ANSWERS).indexOf(answer)];
        GridView grid = question.dropGrid;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ((grid.getChildAt(i).getId() == outline) == right) {
                return (DropImageView) grid.getChildAt(i);
            }
        }
        throw new AssertionError();
    }

    @Test
    public void levelOpensItsDragQuestion() {
        // Button 102 opens page 1, question 2, with three answers and three slots.
        DragQuestionLayout question = openLevel(102);
        assertEquals(2, question.questionId);
        assertEquals(1, question.sectionId);
        assertEquals(3, question.dragLayout.getChildCount());
        assertEquals(3, question.dropGrid.getChildCount());
    }

    @Test
    public void rightDropIsAcceptedAndWrongOneReturned() {
        DragQuestionLayout question = openLevel(101);
        View top = question.dragLayout.getChildAt(2);
        DropImageView wrong = slotFor(question, false);
        drag(question, wrong);
        // After a wrong drop the stack is unchanged, the same view is on top and the slot shows no
        // thumb.
        assertEquals(3, question.dragLayout.getChildCount());
        assertEquals(top, question.dragLayout.getChildAt(2));
        assertEquals(null, wrong.thumbResId);

        DropImageView right = slotFor(question, true);
        drag(question, right);
        assertEquals(2, question.dragLayout.getChildCount());
        assertEquals(Integer.valueOf(app.main.R.drawable.slot_done), right.thumbResId);
        // Both drops count as attempts, the wrong one included.
        assertEquals(2, question.attempts);
    }

    @Test
    public void finishedQuestionStoresItsStars() {
        DragQuestionLayout question = openLevel(104);
        // One wrong drop, then each remaining top answer dragged to its right slot; this one
        // mistake is expected to leave 2 stars.
        drag(question, slotFor(question, false));
        for (int i = 0; i < LessonActivity.ANSWERS.length; i++) {
            drag(question, slotFor(question, true));
        }
        idle(2000);
        ProgressStore store = ProgressStore.getInstance(activity);
        assertEquals(2, store.getQuestionStars(ProgressStore.TSectionType.BASIC_SKILLS, 1, 4));
        assertTrue(store.isQuestionPassed(ProgressStore.TSectionType.BASIC_SKILLS, 1, 4));
        // Level button 104 is shown again, meaning the question closed back to the level screen.
        assertNotEquals(null, activity.findViewById(104));
    }

    /**
     * Stores 3 stars for levels 1 to 5 directly and plays only level 6 through the UI. For
     * example, page 2 opens button 206.
     */
    void finishPage(int page) {
        ProgressStore store = ProgressStore.getInstance(activity);
        for (int level = 1; level < 6; level++) {
            store.saveQuestionStars(ProgressStore.TSectionType.BASIC_SKILLS, page, level, 3);
        }
        DragQuestionLayout question = openLevel(page * 100 + 6);
        for (int i = 0; i < LessonActivity.ANSWERS.length; i++) {
            drag(question, slotFor(question, true));
        }
        idle(2000);
    }

    @Test
    public void finishedPagesOpenTheNextPageThenTheWinDialog() {
        finishPage(1);
        // After page 1, the PagedScrollView with id 26 has moved to page index 1, and no dialog is
        // shown yet.
        assertEquals(1, ((PagedScrollView) activity.findViewById(26)).currentPage);
        assertNull(ShadowDialog.getLatestDialog());

        finishPage(2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ProgressStore.getInstance(activity).isLessonFinished(ProgressStore.TSectionType.BASIC_SKILLS));
        // Six seconds after the win dialog appears, the activity is finishing.
        idle(6000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeUpClosesTheLevel() throws Exception {
        ProgressStore.getInstance(activity).setTimerEnabled(true);
        activity.levelSelect.timerDuration = 1;
        openLevel(103);
        // Each round sleeps 50 ms of real time and then idles the looper, for up to 100 rounds.
        // This lets a timer running on real time fire and post back to the main thread. The loop
        // stops as soon as level button 103 is back.
        for (int i = 0; i < 100 && activity.findViewById(103) == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        assertNotNull(activity.findViewById(103));
        assertNull(activity.levelSelect.timer);
    }
}
