/*
 * Keeps lesson progress in SharedPreferences. This covers per-question pass flags and stars,
 * per-section finished flags, a finished-lessons total, a played-questions counter, the open level
 * and a timer switch. One instance lives in a static field, bound to the first Activity given to
 * getInstance. The file name includes the app's versionName, so each app version reads and writes
 * its own file and earlier progress is not seen after an update. Keys combine the section
 * constant's name with level and question ids. Every write uses commit, which blocks until stored.
 */
package app.lesson;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.ui2.ContextSingleton;
import app.ui2.SoundPlayer;

public class ProgressStore
{

    public static ProgressStore instance = null;
    /**
     * Replaced in the constructor by the version-based name, or by the fallback name if the
     * package lookup fails.
     */
    public String prefName = "iq_brain_trainer_pref_test7";
    public Activity activity;
    public String testPrefName;
    public ContextSingleton contextSingleton;
    public SoundPlayer soundPlayer;

    private ProgressStore(Activity activity)
    {

        this.activity = activity;

		try
		{
			prefName = "iq_brain_trainer_pref_test_" + this.activity.getPackageManager()
                    .getPackageInfo(this.activity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			prefName = "iq_brain_trainer_pref_test8";
		}
        contextSingleton = ContextSingleton.getInstance(this.activity, null);
        soundPlayer = new SoundPlayer(this.activity, contextSingleton);
        testPrefName = "iq_brain_trainer_test";
    }

    /**
     * Later calls ignore their argument and return the instance bound to the first activity.
     */
    public static ProgressStore getInstance(Activity activity)
    {

        if (instance == null)
        {
            instance = new ProgressStore(activity);
        }
        return instance;
    }

    /**
     * String.valueOf gives the constant's name. For example, ABC_MATH, level 2, question 5 gives
     * "lesson_ABC_MATH_level_2_question_5".
     */
    public final String lessonQuestionKey(TSectionType current, int levelId, int qId)
    {

        String typeStr = String.valueOf(current);
        return "lesson_" + typeStr + "_" + "level_" + levelId + "_question_" + qId;
    }

    /**
     * Marks the lesson as finished and increments the finished lessons counter in shared
     * preferences.
     */
    public void completeLesson(TSectionType current)
    {

        // The guard ensures the finished total grows at most once per section, however often this
        // is called.
        if (!isLessonFinished(current))
        {
            SharedPreferences settings = activity.getSharedPreferences(prefName, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(finishedKey(current), 1);
            // The total is read before this edit is committed, so it is the old value plus one.
            editor.putInt(finishedLessonsKey(), getFinishedLessons() + 1);
            editor.commit();
        }
    }

    public final String finishedKey(TSectionType current)
    {
        String typeStr = String.valueOf(current);
        return "lesson_" + typeStr + "_" + "finished";
    }

    public final String openLevelKey(TSectionType current)
    {
        String typeStr = String.valueOf(current);
        return "lesson_" + typeStr + "_" + "open_level";
    }

    /**
     * Same pattern as lessonQuestionKey with "_stars" appended, so the pass flag and the stars sit
     * under separate keys.
     */
    public final String starsKey(TSectionType current, int levelId, int qId)
    {
        String typeStr = String.valueOf(current);
        return "lesson_" + typeStr + "_" + "level_" + levelId + "_question_" + qId + "_stars";
    }

    public final String timerKey()
    {
        return "timer";
    }

    /**
     * Increments counter with the number of played questions.
     */
    public final void incrementPlayedQuestions()
    {

        SharedPreferences settings = activity.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = settings.edit();
        // A missing counter starts from 0, so the first call stores 1.
        int counter = settings.getInt(playedQuestionsKey(), 0) + 1;
        editor.putInt(playedQuestionsKey(), counter);
        editor.commit();
    }

    /**
     * Returns the number of finished tests.
     */
    public int getFinishedLessons()
    {

        SharedPreferences settings = activity.getSharedPreferences(prefName, 0);
        return settings.getInt(finishedLessonsKey(), 0);
    }

    public final String finishedLessonsKey()
    {

        return "finished_lessons_";
    }

    /**
     * Returns the key of the played questions counter.
     */
    public final String playedQuestionsKey()
    {

        return "played_questions_counter_new";
    }

    /**
     * Return true if a given question is passed. The state of answer for questions are restored
     * from shared preferences
     */
    public boolean isQuestionPassed(TSectionType current, int levelId, int qId)
    {

        SharedPreferences settings = activity.getSharedPreferences(prefName, 0);
        // Only saveQuestionStars sets this flag, so a question counts as passed once any star
        // count was saved for it.
        return settings.getBoolean(lessonQuestionKey(current, levelId, qId), false);
    }

    /**
     * Returns num of stars earned for a specific question, or -1 if none was stored
     */
    public int getQuestionStars(TSectionType current, int levelId, int qId)
    {

        SharedPreferences settings = activity.getSharedPreferences(prefName, 0);
        // -1 separates "never saved" from a saved score of 0 stars.
        return settings.getInt(starsKey(current, levelId, qId), -1);
    }

    /**
     * Persists information about number of earned stars for a question
     */
    public void saveQuestionStars(TSectionType current, int lvl, int question, int stars)
    {

        // Saving the same question again overwrites its stars but still adds one to the played
        // counter, which is committed separately afterward.
        SharedPreferences settings = activity.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(lessonQuestionKey(current, lvl, question), true);
        editor.putInt(starsKey(current, lvl, question), stars);
        editor.commit();
        incrementPlayedQuestions();
    }

    /**
     * Returns true if a test is finished.
     */
    public boolean isLessonFinished(TSectionType current)
    {

        SharedPreferences settings = activity.getSharedPreferences(prefName, 0);
        // Finished is stored as int 1, not as a boolean.
        return settings.getInt(finishedKey(current), 0) == 1;
    }

    public void setOpenLevel(TSectionType current, int id)
    {

        SharedPreferences settings = activity.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Stores id + 1; for example, setOpenLevel(s, 3) stores 4.
        editor.putInt(openLevelKey(current), id + 1);
        editor.commit();
    }

    public boolean isTimerEnabled()
    {
        SharedPreferences settings = activity.getSharedPreferences(prefName, 0);
        // The timer switch is stored as int 1 or 0; a missing key reads as off.
        return settings.getInt(timerKey(), 0) == 1;
    }

    public void setTimerEnabled(boolean enabled)
    {
        SharedPreferences settings = activity.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(timerKey(), (enabled) ? 1 : 0);
        editor.commit();
    }

    public enum TSectionType
    {
        /**
         * Keys use the constant's name, not value, so renaming a constant loses its saved
         * progress, while changing the numbers does not.
         */
        ABC_MATH(1), ANIMALS_WORLD(2), BASIC_SKILLS(3), ADVANCED_SKILLS(4), ADS_TYPE(5);
        private int value;

        private TSectionType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
}
