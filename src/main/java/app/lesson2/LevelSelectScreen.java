/*
 * Builds a paged level-select screen for a Lesson host and runs the countdown and win flow around
 * a level. showLevelSelect fills a container with a header and back button, a PagedScrollView of
 * pages built by addLevelLayout, and a footer. Each page is a LevelGrid that numbers its icons,
 * reads lock and star state from ProgressStore and reports taps to the host. startTimer runs a
 * twelve-frame clock on a background Timer and hands each frame to uiHandler on the main thread.
 * The static sectionType keys all progress reads and writes, and completeLevel either opens the
 * next level or, on the last, shows a self-dismissing win dialog.
 */
package app.lesson2;

import app.main.R;

import app.lesson.PagedScrollView;
import app.lesson.ProgressStore;
import app.display.DisplayInfo;

import app.ui2.AnimUtils;
import app.ui2.CloseListener;
import app.ui2.ContextSingleton;
import app.ui2.ImageUtils;
import app.ui2.ImmersiveUtils;
import app.ui2.ItemSelectListener;
import app.ui2.RandomUtils;
import app.ui2.SoundPlayer;
import app.ui2.ViewRecycler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.tools.ExitHelper;
import com.common.tools.InterstitialHelper;
import com.common.tools.Sound;
import com.union.utils.AdPosType;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer, flags and layout sizes belong to each instance, while sectionType, lockIconRes and
 * viewRecycler are static and shared by every instance.
 */
public class LevelSelectScreen implements ItemSelectListener {
    
    public Integer[][] starIcons = {
            { R.drawable.star1, R.drawable.star2, R.drawable.star3, R.drawable.star1, R.drawable.star2, R.drawable.star3,R.drawable.star1, R.drawable.star2, R.drawable.star3},
            { R.drawable.star_blue, R.drawable.star_gold, R.drawable.star_green, R.drawable.star_pink, R.drawable.star_blue, R.drawable.star_gold, R.drawable.star_green, R.drawable.star_pink}
    };
    
    /**
     * One page of level icons, placed with absolute left and top margins inside a RelativeLayout
     * and tagged with the page number held in sectionNo.
     */
    public class LevelGrid {
        
        public ProgressStore sectionData;
        public int iconWidth;
        public int iconHeight;
        public int spacingX;
        public int spacingY;
        public RelativeLayout container;
        public int columns;
        public int rows;
        public Lesson host;
        public int sectionNo;
        
        public LevelGrid(Lesson host, RelativeLayout container, int section, ProgressStore sectionData, int columns, int rows, int iconWidth, int iconHeight, int spacingX, int spacingY) {
            this.columns = columns;
            this.rows = rows;
            this.host = host;
            sectionNo = section;
            this.sectionData = sectionData;
            this.iconWidth = iconWidth;
            this.iconHeight = iconHeight;
            this.spacingX = spacingX;
            this.spacingY = spacingY;
            this.container = container;
        }
        
        /**
         * Level numbers run along y before x, with y setting the left offset and x the top offset.
         * With rows 3, cell (1, 2) gets level 1*3+2+1 = 6, left 2*(iconWidth+spacingX) and top
         * 1*(iconHeight+spacingY).
         */
        public void placeIcon(int x, int y) {
            int levelNo = x * rows + y + 1;
            // A level counts as locked until ProgressStore reports it passed under the shared
            // static sectionType.
            boolean iconLocked = !sectionData.isQuestionPassed(sectionType, sectionNo, levelNo);
            int starsCount = sectionData.getQuestionStars(sectionType, sectionNo, levelNo);
            
            Integer levelIcon = host.getLevelIcon(sectionNo, levelNo);
            addLevelIcon(levelIcon, y * (iconWidth + spacingX), x * (iconHeight + spacingY), levelNo, false, iconLocked, starsCount);
        }
        
        public final void addLevelIcon(Integer resId, int x, int y, int index, boolean horizontal, boolean locked, int stars) {
            Activity context = host.getContext();
            
            int width = iconWidth;
            int height = iconHeight;
            ImageView iconView = new ImageView(context);
            // Page number times 100 plus the level index makes the id unique across pages while
            // index stays below 100; page 2, level 5 gives id 205.
            iconView.setId(sectionNo * 100 + index);
            ImageUtils.setViewBackground(iconView, resId);
            // A locked icon shows the closed overlay whatever its stars. placeIcon always passes
            // false for horizontal, so its unlocked icons show the star image, never lockIconRes.
            ImageUtils.setScaledImage(iconView, locked ? R.drawable.ep_closed_fg : (horizontal ? lockIconRes : getStarIcon(stars)));
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            iconView.setLayoutParams(params);
            
            params.setMargins(x, y, 0, 0);
            container.addView(iconView, params);

            // The host gets each icon view so it can reach it later by page and level.
            host.registerLevelIcon(sectionNo, index, iconView);
            
            iconView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(final View v) {
                    // Reverses the id encoding, so id 205 on page 2 yields level 5.
                    int levelNo = v.getId() - sectionNo * 100;
                    Sound.play(Sound.SoundType.BUTTON_CLICK_2);
                    app.ui2.AnimUtils.pulseAlpha(v, 1, 0.5f, 50, 3, 0);
                    final Handler handler = new Handler();
                    // host.onLevelSelected runs 200 ms after the tap, once the click sound and
                    // alpha pulse have started, on the thread that created this Handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            host.onLevelSelected(sectionNo, levelNo);
                        }
                    }, 200);
                }
            });
        }
        
        /**
         * Places every icon in the order of their level numbers, from 1 up to columns*rows.
         */
        public void placeAllIcons() {
            for (int x = 0; x < columns; x++) {
                for (int y = 0; y < rows; y++) {
                    placeIcon(x, y);
                }
            }
        }

        /**
         * Only 1 and 2 get their own image. Every other count, including 0 or more than 3, shows
         * the three-star image.
         */
        public final Integer getStarIcon(int stars) {
            if (stars == 1) {
                return R.drawable.stars_1;
            } else if (stars == 2) {
                return R.drawable.stars_2;
            } else {
                return R.drawable.stars_3;
            }
        }
    }
    
    // remember level number
    public int currentLevel;
    /**
     * Owner of this screen; every layout, navigation and timeout event is reported to it.
     */
    public Lesson host;
    public int selectedPage = 0;
    /**
     * Page count of the last showLevelSelect call; isLastLevel and the page margins compare
     * against it.
     */
    public int totalLevels = 1;
    
    /**
     * Current clock frame. It is written on the Timer thread and read by uiHandler, and must be
     * non-null before nextTimerIcon runs.
     */
    public Integer timerIconRes;
    public Date startTime;
    /**
     * View the clock frames are drawn into; it must be set before the first tick reaches
     * uiHandler.
     */
    public ImageView timerIcon;
    public int timerFrames = 12;

    public int columnCount = 6;

    public RandomUtils randomHelper = new RandomUtils();

    /**
     * Countdown length in seconds. At 30 each of the twelve frames lasts 30*1000/12 = 2500 ms.
     */
    public int timerDuration = 30;
    public static ViewRecycler viewRecycler = new ViewRecycler();

    /**
     * Shared by every instance and every LevelGrid; it selects the section for all ProgressStore
     * reads and writes.
     */
    public static ProgressStore.TSectionType sectionType = ProgressStore.TSectionType.ADS_TYPE;
    /**
     * Keeps its last value when setLockIconForSection gets a type it does not map.
     */
    public static int lockIconRes = R.drawable.lock_green;
    
    public Timer timer;
    /**
     * Set by resume and cleared by pause. While false, timer ticks are skipped, so the clock
     * freezes without the Timer being cancelled.
     */
    public boolean animating;
    public boolean reviewMode;
    public ProgressStore progressStore;
    public SoundPlayer soundPlayer;
    public int firstIndex;
    public int lastIndex;
    public DisplayInfo screenMetrics;
    public ContextSingleton contextSingleton;

    /**
     * Must run on a thread with a Looper, since uiHandler and the later delayed Handlers use the
     * no-argument Handler constructor.
     */
    public LevelSelectScreen(Lesson host) {
        super();
        final Activity context = host.getContext();
        progressStore = ProgressStore.getInstance(context);
        soundPlayer = progressStore.soundPlayer;
        screenMetrics = new DisplayInfo(context);
        this.host = host;
        timer = null;
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The alarm plays once the frame reaches the resource chosen by getAlarmIconId.
                if (timerIconRes.equals(alarmIconRes)) {
                    Sound.play(Sound.SoundType.ALARM_1);
                }
                timerIcon.setBackgroundResource(timerIconRes);
                // nextTimerIcon wraps back to tm_0 only after tm_12, so reaching tm_0 here means
                // the countdown has finished and the host is told time is up.
                if (timerIconRes == R.drawable.tm_0) {
                    LevelSelectScreen.this.host.onTimeUp();
                }
            }
        };

        firstIndex = 1;
        lastIndex = firstIndex;
        contextSingleton = progressStore.contextSingleton;
        // Leaves currentLevel at -1 until a real level is started.
        startLevel(-1);
    }
    
    /**
     * Sets the section type for every instance. Only the four listed types change the lock icon;
     * any other type keeps the previous lock image.
     */
    public static void setLockIconForSection(ProgressStore.TSectionType section) {
        sectionType = section;
        if (section == ProgressStore.TSectionType.ABC_MATH) {
            lockIconRes = R.drawable.lock_blue;
        }
        if (section == ProgressStore.TSectionType.ANIMALS_WORLD) {
            lockIconRes = R.drawable.lock_green;
        }
        if (section == ProgressStore.TSectionType.BASIC_SKILLS) {
            lockIconRes = R.drawable.lock_red;
        }
        if (section == ProgressStore.TSectionType.ADVANCED_SKILLS) {
            lockIconRes = R.drawable.lock_pink;
        }
    }
    
    /**
     * Width is the smaller of 70% of the header height and that height minus one unit. For a 720
     * px screen, header 72 and unit 10 give min(50, 62) = 50 px, and the height is taken from
     * ImageUtils for that width. The left and top margins are both one unit.
     */
    public final ImageView addBackButton(RelativeLayout container) {
        final Context context = container.getContext();
        int optimalHeight = getHeaderHeight();
        final ImageView iconView = new ImageView(context);
        final int resId = R.drawable.fd_back;
        iconView.setImageResource(resId);
        final int marginLeft = screenMetrics.getUnitSize() * 1;
        final int marginTop = screenMetrics.getWidth() * 80/768;
        final int unitSize = getUnitSize();
        int width = Math.min(optimalHeight * 7/10, optimalHeight - unitSize);
        final int height = ImageUtils.heightForWidth(context, resId, width);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(marginLeft, marginLeft, 0, 0);
        container.addView(iconView, params);
        return iconView;
    }

    /**
     * Ten percent of the screen height, used only to size the back button.
     */
    public int getHeaderHeight() {
        return screenMetrics.getHeight() * 10/100;
    }

    public int getUnitSize() {
        return screenMetrics.getUnitSize();
    }

    /**
     * Sizes and adds one page. With innerWidth 1000, innerHeight 500, 4 columns and 2 rows: column
     * width 1000*95/100/4 = 237, icon side min(284, 237) = 237, width spacing min(47,
     * (1000-948)/3) = 17. Rows and columns must both be at least 2, or the integer divisions by
     * rows-1 and columns-1 throw ArithmeticException.
     */
    public final RelativeLayout addLevelLayout(int levelNo, RelativeLayout levelGroup, int rows, int columns, int innerWidth, int innerHeight, int topMargin, int bottomMargin, RelativeLayout previous) {
        Activity context = host.getContext();

        int columnWidth = calcLevelSize(innerWidth, innerHeight, columns, rows);
        int levelIconWidth = Math.min(columnWidth * 6 / 5, innerHeight * 95 / 100 / rows);
        int levelIconHeight = levelIconWidth;
        int widthSpacing = calcWidthSpacing(innerWidth, innerHeight, columns, rows);
        // Spacing is the smaller of a fifth of the column width and the leftover height per gap,
        // scaled by 3/2. The example gives min(47, 26)*3/2 = 39.
        int heightSpacing = Math.min(columnWidth / 5, (innerHeight - levelIconHeight * rows) / (rows - 1)) * 3 /2;
        RelativeLayout levelLayout = new RelativeLayout(host.getContext());
        levelLayout.setId(levelNo + 20);
        // rows is passed into the grid's columns slot and columns into its rows slot. With
        // LevelGrid's own numbering, levels then run left to right along each screen row.
        LevelGrid grid = new LevelGrid(host, levelLayout, levelNo, progressStore, rows, columns, columnWidth, levelIconHeight, widthSpacing, heightSpacing);
        grid.placeAllIcons();
        RelativeLayout.LayoutParams levelParams = new RelativeLayout.LayoutParams(-2, -2);
        // With the example above, 4*237 + 3*17 = 999 px wide.
        levelParams.width = columns * columnWidth + (columns - 1) * widthSpacing;
        levelParams.height = levelIconHeight * rows + (rows - 1) * heightSpacing;

        int diff = screenMetrics.getWidth() - levelParams.width;
        // The first page is offset by half the free width and later pages by a quarter. Only the
        // last page gets a right margin, half the free width.
        int leftMargin = levelNo == 1 ? diff/2 : diff/4;
        int rightMargin = levelNo == totalLevels ? diff/2 : 0;
        levelParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // Each page is chained to the right of the previous one by id, so the ids set from levelNo
        // must differ between pages.
        if (previous != null) {
            levelParams.addRule(RelativeLayout.RIGHT_OF, previous.getId());
        }
        levelGroup.addView(levelLayout, levelParams);
        return levelLayout;
    }

    /**
     * Gap between columns: the smaller of a fifth of the column width and the unused width shared
     * over columns-1 gaps.
     */
    public int calcWidthSpacing(int innerWidth, int innerHeight, int columns, int rows) {
        final int columnWidth = calcLevelSize(innerWidth, innerHeight, columns, rows);
        return Math.min(columnWidth/5, (innerWidth - columns * columnWidth)/(columns-1));
    }

    /**
     * Only innerWidth and columns affect the result; the height and rows arguments are ignored.
     */
    public int calcLevelSize(int innerWidth, int innerHeight, int columns, int rows) {
        return innerWidth * 95/100 / columns;
    }

    public void showLevelSelect(RelativeLayout container, Integer backgroundResId, int pageCount, final int rows, final int columns, int transitionType, boolean review, boolean fadeOld) {
        // For a page count of zero or less nothing is built or changed.
        if (pageCount > 0) {
            reviewMode = review;
            // Later isLastLevel checks treat the page count as the number of levels.
            totalLevels = pageCount;
            // Clears the container's previous views before building the new screen.
            ViewRecycler.recycle(container);
            
            container.setBackgroundResource(backgroundResId);
            
            Activity context = host.getContext();
            int screen_width = screenMetrics.getWidth();
            int screen_height = screenMetrics.getHeight();
            int blankSpace = screenMetrics.getUnitSize();

            int widthOfGroup = screen_width - blankSpace * 5;
            
            // For a 720 px screen with a 10 px unit, header 115, footer 72, and the pages get
            // 720-115-72-10 = 523 px.
            final int headerHeight = screen_height * 16/100;
            final int footerHeight = screen_height * 10/100;
            final int availableHeight = screen_height - headerHeight - footerHeight - 0 - blankSpace;
            RelativeLayout headerLayout = new RelativeLayout(context);
            headerLayout.setId(25);
            RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(screen_width, headerHeight);
            container.addView(headerLayout, headerParams);
            ExitHelper.getInstance().showBanner(host.getContext(), AdPosType.CENTER_BOTTOM);
            final ImageView closeButton = addBackButton(headerLayout);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Sound.play(Sound.SoundType.BUTTON_CLICK_6);
                    AnimUtils.pulseAlpha(v, 1, 0.5f, 60, 1, 0);
                    final Handler handler = new Handler();
                    // The host exits 120 ms after the tap, after the pulse starts; the random ad
                    // decision's result is not used here.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            host.exit();
                            LevelSelectScreen.this.shouldShowAd(false);
                        }
                    }, 60 * 2);
                }
            });
            // Each scroll page spans the group width plus one unit, matching the unit-wide gaps
            // between pages.
            final PagedScrollView pagedView = new PagedScrollView(context, this, totalLevels, widthOfGroup + blankSpace);
            pagedView.setId(26);
            pagedView.setHorizontalScrollBarEnabled(false);
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(-2, -2);
            
            scrollParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
            RelativeLayout scrollWrapper = new RelativeLayout(context);
            RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(-2, -2);
            pagedView.addView(scrollWrapper, wrapperParams);
            
            RelativeLayout levelGroup = new RelativeLayout(host.getContext());
            RelativeLayout.LayoutParams levelGroupParams = new RelativeLayout.LayoutParams(-2, -2);
            levelGroup.setId(27);
            int topMargin = 0;
            int levelNo = 1;
            RelativeLayout previous = null;
            // Builds pages 1 to pageCount in order, each placed right of the one before.
            for (;levelNo <= pageCount; levelNo++) {
                previous = addLevelLayout(levelNo, levelGroup, rows, columns, widthOfGroup, availableHeight, topMargin, blankSpace, previous);
            }
            scrollWrapper.addView(levelGroup, levelGroupParams);
            container.addView(pagedView, scrollParams);
            
            // transitionType 1 flies in from the right and any other value from the left; the same
            // value is then passed as the page to show.
            pagedView.startAnimation(AnimationUtils.loadAnimation(host.getContext(), (transitionType == 1) ? R.anim.flyin_from_right : R.anim.flyin_from_left));
            pagedView.goToPage(transitionType);
            RelativeLayout footerLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(screen_width, footerHeight);
            footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(footerLayout, footerParams);
            
            // Called only after header, pages and footer are all in the container.
            host.onLayoutReady(container);
        }
    }
    
    /**
     * Resets page selection and stamps the start time for the given level.
     */
    public void startLevel(int level) {
        selectedPage = 0;
        currentLevel = level;
        startTime = new Date();
    }

    // the timer frame at which the alarm plays
    public Integer alarmIconRes;
    public Integer[] balIcons = {R.drawable.bal_1, R.drawable.bal_2, R.drawable.bal_3, R.drawable.bal_4, R.drawable.bal_5, R.drawable.bal_1,R.drawable.bal_2,R.drawable.bal_3, R.drawable.bal_4, R.drawable.bal_5, R.drawable.bal_1, R.drawable.bal_2, R.drawable.bal_3, R.drawable.bal_4, R.drawable.bal_5 };
    public Handler uiHandler;
    /**
     * Calls stopTimer first, so a restart never leaves two Timers running. The frame resets to
     * tm_0 and the alarm frame is fixed before the first tick.
     */
    public void startTimer() {
        // Starting acts only while the timer setting is on; stopping also ends a timer started
        // before the setting was switched off.
        if (progressStore.isTimerEnabled()) {
            stopTimer();
            timer = new Timer();
            timerIconRes = R.drawable.tm_0;
            alarmIconRes = getAlarmIconId();
            // First tick at once, then one every timerDuration*1000/12 ms. A tick advances the
            // frame and posts message 1 to uiHandler, which updates the view on the main thread.
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    if (animating) {
                        timerIconRes = nextTimerIcon();
                        uiHandler.obtainMessage(1).sendToTarget();
                    }
                }

            }, 0, timerDuration * 1000 / 12);
        }
    }

    /**
     * Hides a showing interstitial, then lets timer ticks advance again.
     */
    public void resume() {
        hideInterstitial();
        animating = true;
    }

    public void pause() {
        InterstitialHelper.pause();
        animating = false;
    }
    
    /**
     * Cancels and purges the Timer and drops the reference; a null timer leaves nothing to do.
     */
    public void stopTimer() {
        if (progressStore.isTimerEnabled() || timer != null) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Recycles the view tree, then asks the JVM for a garbage collection.
     */
    public void recycleView(View v) {
        ViewRecycler.recycle(v);
        System.gc();
    }
    
    /**
     * Records the level as open, then branches on the page count. With totalLevels 3, completing 2
     * opens level 3, while completing 3 finishes the lesson and shows the win dialog.
     */
    public void completeLevel(int levelNo) {
        progressStore.setOpenLevel(sectionType, levelNo);
        if (isLastLevel(levelNo)) {
            progressStore.completeLesson(sectionType);
            showWinDialog();
        } else {
            host.openLevel(levelNo + 1, true);
        }
    }

    @Override
    public void onItemSelected(int id) {
    }
    
    public int startIndex = 1;

    public int moveCount = 0;

    public final boolean isLastLevel(int levelNo) {
        return levelNo == totalLevels;
    }

    /**
     * moveCount rises once for every save, whatever the star count.
     */
    public void saveProgress(int section, final int levelNo, final int starsCount) {
        moveCount++;
        progressStore.saveQuestionStars(sectionType, section, levelNo, starsCount);
        progressStore.isQuestionPassed(sectionType, section, levelNo);
    }

    public Integer[] sizeSteps = {20, 30, 40, 50, 60, 70, 80};
    public Integer[] rocketSounds = {R.raw.rocket_1, R.raw.rocket_2, R.raw.rocket_3};
    /**
     * Applause and congratulations play after 1 s. A full-screen container with the section icon
     * is laid over the preview layout in a dimmed, transparent-background dialog.
     */
    public final void showWinDialog() {
        Integer layoutId = getPreviewLayoutId();
        if (layoutId != -1) {
            final Handler applauseHandler = new Handler();
            applauseHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    soundPlayer.playApplause();
                    soundPlayer.playCongrats();
                }
            }, 1000);
            progressStore.getFinishedLessons();
            final Integer sectionIcon = getSectionIcon();

            final Activity context = host.getContext();
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ImmersiveUtils.applyToDialog(dialog);
            int screen_width = screenMetrics.getWidth();
            int screen_height = screenMetrics.getHeight();

            final RelativeLayout container = new RelativeLayout(context);
            container.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
            final ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(screen_width, screen_height);
            final int you_did_it_bg = R.drawable.you_did_it_bg;
            container.setBackgroundResource(you_did_it_bg);

            dialog.setContentView(layoutId);
            
            ImageView congradsView = new ImageView(context);
            int bgHeight = ImageUtils.scaledHeight(context, sectionIcon, you_did_it_bg, screen_height);
            int bgWidth = ImageUtils.scaledWidth(context, sectionIcon, you_did_it_bg, screen_width);
            // The icon is centred horizontally and set two thirds down the free height. Screen 720
            // and icon 420 give a top offset of (720-420)*2/3 = 200.
            int vertical = (screen_height - bgHeight) * 2 / 3;
            int horizontal = (screen_width - bgWidth)/2;
            ImageUtils.addImageToLayout(sectionIcon, bgWidth, container, horizontal, vertical, 0, 0, -1, null);


            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount=0.6f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.addContentView(container, containerParams);
            // Any touch on the overlay dismisses it and exits the level screen.
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dialog.dismiss();
                    host.exit();
                    return true;
                }
            });
            dialog.show();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Auto-closes after 5.5 s. The isShowing check stops a second host.exit()
                    // after a touch has already dismissed the dialog, and isFinishing skips an
                    // activity that is closing.
                    if (!context.isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                        host.exit();
                    }
                }
            }, 5500);
        }
    }

    /**
     * Ties a close event to currentLevel as it stands when onClose runs.
     */
    public class LevelCloseListener implements CloseListener {

        @Override
        public void onClose() {
            host.closeLevel(currentLevel);
        }

        @Override
        public void onOpen() {

        }

    }
    
    /**
     * Unlike the header button, this back button closes the current level through
     * LevelCloseListener instead of exiting.
     */
    public void addCloseButton(RelativeLayout container) {
        ImageView closeButton = addBackButton(container);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sound.play(Sound.SoundType.BUTTON_CLICK_6);
                LevelCloseListener listener = new LevelCloseListener();
                listener.onOpen();
                listener.onClose();
            }
        });
    }

    /**
     * Section values other than 1 to 3 all fall to the default image.
     */
    public final Integer getSectionIcon() {
        switch (sectionType.getValue()) {
            case 1:
                return R.drawable.boy_abc_math;
            case 2:
                return R.drawable.boy_animals_world;
            case 3:
                return R.drawable.girl_basic_skills;
            default:
                return R.drawable.girl_higher_skills;
        }
    }
    
   public final Integer getPreviewLayoutId() {
       return R.layout.match_edu_pre;
    }
   
   /**
    * Steps tm_0 through tm_12 one frame at a time. tm_12, or any unknown frame, wraps to tm_0, and
    * uiHandler treats that frame as time up.
    */
   public Integer nextTimerIcon() {
       if (timerIconRes == R.drawable.tm_0) {
           return R.drawable.tm_1;
       } else if (timerIconRes == R.drawable.tm_1) {
           return R.drawable.tm_2;
       } else if (timerIconRes == R.drawable.tm_2) {
           return R.drawable.tm_3;
       } else if (timerIconRes == R.drawable.tm_3) {
           return R.drawable.tm_4;
       } else if (timerIconRes == R.drawable.tm_4) {
           return R.drawable.tm_5;
       } else if (timerIconRes == R.drawable.tm_5) {
           return R.drawable.tm_6;
       } else if (timerIconRes == R.drawable.tm_6) {
           return R.drawable.tm_7;
       } else if (timerIconRes == R.drawable.tm_7) {
           return R.drawable.tm_8;
       } else if (timerIconRes == R.drawable.tm_8) {
           return R.drawable.tm_9;
       } else if (timerIconRes == R.drawable.tm_9) {
           return R.drawable.tm_10;
       } else if (timerIconRes == R.drawable.tm_10) {
           return R.drawable.tm_11;
       } else if (timerIconRes == R.drawable.tm_11) {
           return R.drawable.tm_12;
       }
       return R.drawable.tm_0;
   }
    
   /**
    * Picks the first frame with at most 3 s left. For 30 s each frame is 2.5 s and ceil(27/2.5) =
    * ceil(10.8) = 11, giving tm_11; a result of 12 is clamped to 11.
    */
   public final Integer getAlarmIconId() {
       float timerFrameTime = timerDuration / 12.0f;
       int frameIndex = (int)Math.ceil((0.0 + timerDuration - 3)/timerFrameTime);
       
       frameIndex = (frameIndex == 12) ? 11 : frameIndex;
       String iconName = "tm_" + frameIndex;
       Context context = host.getContext();
       // getIdentifier looks the frame up by name and returns 0 when no drawable has it; no frame
       // then matches and the alarm never plays.
       int resId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
       return resId;
   }

    /**
     * Always true when atLeastOnce is set; otherwise true when a random value from 1 to 100 is at
     * least 50.
     */
    public boolean shouldShowAd(boolean atLeastOnce) {
        return atLeastOnce || RandomUtils.randomInRange(1, 100) >= 50;
    }
    
    /**
     * Only hides an interstitial that reports itself as showing.
     */
    public void hideInterstitial() {
        if (InterstitialHelper.isShowing()) {
            InterstitialHelper.setVisible(false);
            return;
        }
    }

}
