/*
 * Callbacks between a lesson screen and its helpers: level icons and selection, opening and
 * closing levels, the timer's end, exiting, and storing the stars a question earned.
 */
package app.lesson2;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Date;

/**
 * The screen that hosts a lesson: LevelSelectScreen, DragController and DragQuestionLayout call
 * back into it.
 */
public interface Lesson
{
    Activity getContext();

    /**
     * Returns a drawable resource for the level's icon.
     */
    Integer getLevelIcon(int section, int level);

    /**
     * Gives the screen each level icon view as it is made.
     */
    void registerLevelIcon(int section, int level, ImageView icon);

    void onLevelSelected(int section, int level);

    /**
     * Called with the container once its layout is ready.
     */
    void onLayoutReady(RelativeLayout container);

    void openLevel(int level, boolean next);

    void closeLevel(int level);

    /**
     * Called when the question timer runs out.
     */
    void onTimeUp();

    void exit();

    /**
     * The time the current question was shown; answers checked before it belong to an older one.
     */
    Date getCurrentTime();

    /**
     * Stores the stars earned for a question of a section.
     */
    void reportQuestion(int questionId, int sectionId, int stars);
}
