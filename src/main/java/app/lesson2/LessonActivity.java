/*
 * Implements Lesson for one screen built in a RelativeLayout: LevelSelectScreen draws the pages,
 * and choosing a level rebuilds the container with a DragQuestionLayout driven by a
 * DragController. The timer is started when a question opens and stopped on closing, reporting,
 * time up and destroy. reportQuestion saves the stars and either returns to the pages or completes
 * the level once all its questions are passed.
 */
package app.lesson2;

import app.main.R;

import app.lesson.DragController;
import app.lesson.DragQuestionLayout;
import app.lesson.DropImageView;
import app.lesson.ProgressStore;

import app.ui2.RandomUtils;
import app.ui2.ViewRecycler;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;


import java.util.Date;
import java.util.HashMap;

/**
 * Hosts the preschool lesson: LevelSelectScreen's pages of levels, and for a chosen level a drag
 * question where each coloured shape goes onto its grey outline.
 */
public class LessonActivity extends Activity implements Lesson
{
    /**
     * Two pages of 2 x 3 levels; ROWS * COLUMNS is also the question count checked in
     * reportQuestion.
     */
    public static final int PAGES = 2;
    public static final int ROWS = 2;
    public static final int COLUMNS = 3;
    public static final Integer[] LEVEL_ICONS = {R.drawable.level_1, R.drawable.level_2, R.drawable.level_3, R.drawable.level_4, R.drawable.level_5, R.drawable.level_6};
    /**
     * ANSWERS, SLOTS and SOUNDS are paired by index: shape, its outline, its spoken name. They
     * must keep the same length and order.
     */
    public static final Integer[] ANSWERS = {R.drawable.answer_circle, R.drawable.answer_square, R.drawable.answer_triangle};
    public static final Integer[] SLOTS = {R.drawable.slot_circle, R.drawable.slot_square, R.drawable.slot_triangle};
    public static final Integer[] SOUNDS = {R.raw.circle, R.raw.square, R.raw.triangle};

    public RelativeLayout container;
    public LevelSelectScreen levelSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        container = new RelativeLayout(this);
        setContentView(container);
        // Set before the screen is built.
        LevelSelectScreen.setLockIconForSection(ProgressStore.TSectionType.BASIC_SKILLS);
        levelSelect = new LevelSelectScreen(this);
        // Starts on the level pages at page 1.
        openLevel(1, false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        levelSelect.resume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        levelSelect.pause();
    }

    @Override
    protected void onDestroy()
    {
        // Stopped before the activity is torn down.
        levelSelect.stopTimer();
        super.onDestroy();
    }

    @Override
    public Activity getContext()
    {
        return this;
    }

    @Override
    public Integer getLevelIcon(int section, int level)
    {
        // Levels start at 1; the section is not used, and a level above 6 is out of range.
        return LEVEL_ICONS[level - 1];
    }

    @Override
    public void registerLevelIcon(int section, int level, ImageView icon)
    {
    }

    @Override
    public void onLayoutReady(RelativeLayout container)
    {
    }

    /**
     * Shows the level pages at the given page.
     */
    @Override
    public void openLevel(int level, boolean next)
    {
        // The level is passed as the page to show.
        levelSelect.showLevelSelect(container, R.drawable.lesson_bg, PAGES, ROWS, COLUMNS, level, false, false);
    }

    @Override
    public void closeLevel(int level)
    {
        // The running timer stops before the pages replace the question.
        levelSelect.stopTimer();
        openLevel(level, false);
    }

    @Override
    public void onTimeUp()
    {
        // Time up returns to the pages at the current level.
        closeLevel(levelSelect.currentLevel);
    }

    @Override
    public void exit()
    {
        finish();
    }

    @Override
    public Date getCurrentTime()
    {
        return levelSelect.startTime;
    }

    /**
     * Stores the stars; a page whose questions are all passed completes its level.
     */
    @Override
    public void reportQuestion(int questionId, int sectionId, int stars)
    {
        // Order matters: the timer stops, the stars are saved, and only then is the section
        // checked, so the new result counts. Any of questions 1 to 6 not passed sends back to the
        // pages; all passed completes the level.
        levelSelect.stopTimer();
        levelSelect.saveProgress(sectionId, questionId, stars);
        for (int q = 1; q <= ROWS * COLUMNS; q++)
        {
            if (!levelSelect.progressStore.isQuestionPassed(LevelSelectScreen.sectionType, sectionId, q))
            {
                closeLevel(sectionId);
                return;
            }
        }
        levelSelect.completeLevel(sectionId);
    }

    /**
     * Opens the drag question of one level: the shapes in a shuffled stack, their outlines in the
     * grid.
     */
    @Override
    public void onLevelSelected(int section, int level)
    {
        levelSelect.startLevel(section);
        // Clears the previous screen's views before the question is inflated into the container.
        ViewRecycler.recycle(container);
        DragQuestionLayout question = (DragQuestionLayout)getLayoutInflater().inflate(R.layout.lesson_question, container, false);
        container.addView(question);
        final DragController dc = new DragController(this);
        question.setDragController(dc);
        question.setDragLayout(question.findViewById(R.id.drag_layout));
        question.setLesson(this);
        GridView grid = question.findViewById(R.id.drop_grid);
        question.setDropGridView(grid);
        question.setQuestion(level, section, ANSWERS.length);
        dc.setListener(question);

        // Keys are shape drawables and values their outlines, so the controller can tell which
        // outline matches a dragged shape; each shape also gets its sound with a 500 ms value.
        HashMap<Integer, Integer> remap = new HashMap<Integer, Integer>();
        for (int i = 0; i < ANSWERS.length; i++)
        {
            remap.put(ANSWERS[i], SLOTS[i]);
            dc.registerSounds(ANSWERS[i], new Integer[]{SOUNDS[i]}, 500L);
        }
        dc.setRemapTable(remap);
        dc.setCurrentId(R.drawable.slot_done);

        View.OnTouchListener startDrag = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A drag starts as soon as the finger goes down; returning true claims the whole
                // gesture for this view.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    dc.startDrag(v, (DropImageView)v, null, DragController.hideIndex);
                }
                return true;
            }
        };
        // Clones are shuffled so the static arrays keep the index pairing the remap table relies
        // on.
        Integer[] answers = ANSWERS.clone();
        RandomUtils.shuffle(answers);
        for (int i = 0; i < answers.length; i++)
        {
            DropImageView item = new DropImageView(this);
            item.setDragController(dc);
            // The view id is the shape drawable, the same key used by the remap table and
            // registerSounds.
            item.setId(answers[i]);
            item.setBackgroundResource(answers[i]);
            item.clickEnabled = true;
            item.setOnTouchListener(startDrag);
            // Only the top of the stack shows.
            if (i < answers.length - 1)
            {
                item.setAlpha(0f);
            }
            question.dragLayout.addView(item);
        }

        // Outlines are shuffled separately, so their grid order is unrelated to the stack.
        Integer[] slots = SLOTS.clone();
        RandomUtils.shuffle(slots);
        final DropImageView[] slotViews = new DropImageView[slots.length];
        int size = getResources().getDimensionPixelSize(R.dimen.lesson_slot_size);
        for (int i = 0; i < slots.length; i++)
        {
            slotViews[i] = new DropImageView(this);
            // The drop id is the outline drawable, the value the remap table maps a shape to.
            slotViews[i].setDropId(slots[i]);
            slotViews[i].setImageResource(slots[i]);
            // GridView children need AbsListView layout params.
            slotViews[i].setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        grid.setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return slotViews.length;
            }

            @Override
            public Object getItem(int position)
            {
                return slotViews[position];
            }

            @Override
            public long getItemId(int position)
            {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Returns the same prebuilt view every time and ignores convertView, so each
                // outline keeps its own view.
                return slotViews[position];
            }
        });

        levelSelect.addCloseButton(question);
        // The timer view must be set before the timer starts.
        levelSelect.timerIcon = question.findViewById(R.id.timer);
        levelSelect.startTimer();
    }
}
