/*
 * Static helpers for an image and artwork app. They cover file locations and downloads into
 * app-private folders, launch intents built from items whose getGlass value names an activity
 * class, hiding system bars, connectivity checks, gating pictures behind a reward prompt, saving
 * and sharing bitmaps, and a wobble animation. Downloads and cancelDownloads share the static
 * downloadRound counter: each download captures the round when it starts, and its completion
 * reaches the listener on the main thread only if no cancel has bumped the counter since. The
 * reward flows first ask needsReward, then show Membership or ExitHelper prompts, and a grant
 * records the picture's URL in TagStore so later checks skip the prompt.
 */
package com.common.tools;

import common.res.R;

import adsdk.mediation.ExitListener;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.common.model.ImageItem;
import com.common.model.MenuItem;
import com.google.gson.Gson;

import downloader.DownloadListenerAdapter;
import downloader.DownloadManager;
import downloader.DownloadTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Holds only static helpers and listener types; downloadRound is its only mutable state.
 */
public class CommonUtils {

    /**
     * Returns the app-specific external folder named MyArtwork; the platform call can return null
     * when external storage is unavailable.
     */
    public static File getArtworkDir(Context context) {
        return context.getExternalFilesDir("MyArtwork");
    }

    public static String findFileUri(Context context, String folder, String filename) {
        try {
            File file = new File(new ContextWrapper(context).getDir(folder, Context.MODE_PRIVATE), filename);
            if (file.exists()) {
                return "file://" + file.getAbsolutePath();
            }
        } catch (Exception e) {
        }
        return null;
    }


    // Downloads into a "tmp_" file of its own first, so two downloads of one file (a retry while
    // the first still runs) never share or delete each other's, and renames it once the download
    // has completed.
    public static void downloadAndSave(Context context, String url, String folder, String filename, final OnFileReadyListener listener) {
        // getDir returns the app-private directory and creates it if needed; Android names it with
        // an app_ prefix, so folder "pics" becomes app_pics.
        File dir = new ContextWrapper(context).getDir(folder, Context.MODE_PRIVATE);
        // For filename cat.png this gives a name like tmp_123456789_cat.png in the same folder as
        // cat.png, so the later renameTo stays within one directory.
        final File tmpFile = new File(dir, "tmp_" + System.nanoTime() + "_" + filename);
        final File finalFile = new File(dir, filename);
        // Captures the cancel count at start; the check posted to the main thread below compares
        // against this value, which cancelDownloads bumps.
        final int round = downloadRound;
        // The download writes only to the temporary path; finalFile appears only through the
        // rename.
        DownloadManager.getInstance().create(url).setPath(tmpFile.getAbsolutePath()).setListener(new DownloadListenerAdapter() {
            @Override
            public void onCompleted(DownloadTask downloadTask) {
                // Runs on the download's thread: the file has its final name before the listener
                // hears of it, and a file that could not take that name is not reported. Nor is
                // one whose news still waited on the main thread when downloads were cancelled.
                if (tmpFile.renameTo(finalFile) && listener != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (round == downloadRound) {
                            notifyFileReady(listener, finalFile);
                        }
                    });
                }
            }

            @Override
            public void onError(DownloadTask downloadTask, Throwable cause) {
                // A failed attempt removes only its own temp file; an earlier finalFile of the
                // same name is left as it was.
                tmpFile.delete();
            }
        }).start();
    }

    public interface OnFileReadyListener {
        void onFileReady(String uri);
    }

    private static void notifyFileReady(OnFileReadyListener listener, File file) {
        if (listener != null) {
            listener.onFileReady("file://" + file.getAbsolutePath());
        }
    }

    // Joins up to four parent folder names with "_"; without parents the file name itself is used.
    public static String buildFileName(String inputFileString) {
        String n1 = "", n2 = "", n3 = "", n4 = "";
        
        // A null path gives an empty string rather than the "bitmaps" fallback below.
        if (inputFileString == null)
            return "";
        
        inputFileString = inputFileString.replace("file:///", "");
        
        int idx1 = inputFileString.lastIndexOf("/");
        // The test is > 0, not >= 0, so a lone leading slash counts as no parent: "/a.png" keeps
        // the whole string, and the last step makes it "/a_png".
        String temp = idx1 > 0 ? inputFileString.substring(idx1 + 1) : inputFileString;
        
        if (idx1 > 0) {
            String sub1 = inputFileString.substring(0, idx1);
            int idx2 = sub1.lastIndexOf("/");
            
            if (idx2 > 0) {
                n1 = sub1.substring(idx2 + 1);
                String sub2 = sub1.substring(0, idx2);
                int idx3 = sub2.lastIndexOf("/");
                
                if (idx3 > 0) {
                    n2 = sub2.substring(idx3 + 1);
                    String sub3 = sub2.substring(0, idx3);
                    int idx4 = sub3.lastIndexOf("/");
                    
                    if (idx4 > 0) {
                        n3 = sub3.substring(idx4 + 1);
                        String sub4 = sub3.substring(0, idx4);
                        int idx5 = sub4.lastIndexOf("/");
                        
                        if (idx5 > 0) {
                            n4 = sub4.substring(idx5 + 1);
                        }
                    }
                }
            }
        }

        // Parts join nearest parent first, so the trace above returns "z_y_x". The file name
        // itself is dropped whenever any parent was found.
        String fileName = "";
        if (!n1.isEmpty())
            fileName += n1;
        if (!n2.isEmpty())
            fileName += "_" + n2;
        if (!n3.isEmpty())
            fileName += "_" + n3;
        if (!n4.isEmpty())
            fileName += "_" + n4;
        
        if (!fileName.isEmpty()) {
            temp = fileName;
        }

        if (temp.isEmpty()) {
            temp = "bitmaps";
        }

        // Dots become underscores, so a bare "pic.png" returns "pic_png".
        return temp.replace(".", "_");
    }


    /**
     * Resolves the item's getGlass value to an activity class by reflection and packs the whole
     * item as JSON under "data". A null getGlass or a class name that cannot be loaded gives null.
     */
    public static Intent buildLaunchIntent(Context context, ImageItem item) {
        if (item.getGlass() != null) {
            Intent intent = null;
            try {
                intent = new Intent(context, Class.forName(item.getGlass()));
                intent.putExtra("data", new Gson().toJson(item));
            } catch (Exception e) {
                e.printStackTrace();
                intent = null;
            }
            return intent;
        } else {
            return null;
        }
    }

    /**
     * Takes the text after the last slash, or the whole string when there is none. A null or empty
     * url yields a name made of the current milliseconds plus ".png".
     */
    public static String getFileName(String url) {
        return TextUtils.isEmpty(url)?(System.currentTimeMillis() + ".png"):url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Same reflection and JSON packing as buildLaunchIntent, applied to a menu entry.
     */
    public static Intent buildMenuIntent(Context context, MenuItem item) {
        if (item.getGlass() != null) {
            Intent intent = null;
            try {
                intent = new Intent(context, Class.forName(item.getGlass()));
                intent.putExtra("data", new Gson().toJson(item));
            } catch (Exception e) {
                e.printStackTrace();
                intent = null;
            }
            return intent;
        } else {
            return null;
        }
    }

    /**
     * Returns an intent for the first entry whose name equals menuName and whose class loads. An
     * entry whose class lookup fails is skipped, and the search goes on to later entries with the
     * same name.
     */
    public static Intent findMenuIntent(Context context, List<MenuItem> menuItems, String menuName) {
        if (menuItems != null) {
            for (MenuItem item : menuItems) {
                if (item.getName().equals(menuName) && item.getGlass() != null) {
                    try {
                        Intent intent = new Intent(context, Class.forName(item.getGlass()));
                        intent.putExtra("data", new Gson().toJson(item));
                        return intent;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * From API 30 the insets controller hides both bars and lets a swipe show them briefly. Older
     * versions use the immersive-sticky flags, which also lay the content out behind the bars.
     */
    public static void hideSystemBars(Activity activity) {
        Window window = activity.getWindow();
        if (window == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
            if (window.getInsetsController() != null) {
                window.getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Unlike hideSystemBars, the pre-API-30 branch sets only hide-navigation and immersive-sticky,
     * so the status bar stays visible on older versions.
     */
    public static void hideDialogSystemBars(Dialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window == null)
                return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false);
                if (window.getInsetsController() != null) {
                    window.getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * Returns true only when the option map holds isAppRcmd set to true. It then opens the store
     * page for the pkg option, or for this app when pkg is empty or absent; the true result tells
     * the caller the store was opened.
     */
    public static boolean handleAppRecommend(Context context, ImageItem item) {
        if (item != null) {
            if (item.getOption() != null) {
                if (item.getOption().containsKey("isAppRcmd")) {
                    if ((Boolean) item.getOption().get("isAppRcmd")) {
                        String pkg = (String) item.getOption().get("pkg");
                        if (pkg != null && !pkg.isEmpty()) {
                            MarketLauncher.openMarket(context, pkg);
                        } else {
                            MarketLauncher.openMarket(context, context.getPackageName());
                        }
                        return true;
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * Hides only the status bar. On API 30 and up a null controller leaves the bar showing; below
     * that, the window's fullscreen flag is set instead.
     */
    public static void hideStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = activity.getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        } else {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
    }

    /**
     * From API 23 a network counts only if the active one has Wi-Fi, cellular, Ethernet or
     * Bluetooth transport; only the transport is checked, not validated internet access. Older
     * versions rely on NetworkInfo.isConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
            connected = capabilities != null && (
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            );
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected();
        }
        
        return connected;
    }

    /**
     * Called once a reward flow ends with the picture unlocked.
     */
    public interface OnDoneListener {
        void onDone();
    }

    /**
     * Returns false without prompting when the picture is already unlocked, rewards are switched
     * off, or the item lacks isReward set to true. Otherwise it shows Membership's prompt, passing
     * true for portrait, and returns true to say a prompt is showing.
     */
    public static boolean handleRewardItem(Activity activity, ImageItem item, OnDoneListener listener) {
        if (needsReward(activity, item.getPic())) {
            return false;
        }
        
        if (item.getOption() == null || !item.getOption().containsKey("isReward")
                || !(Boolean) item.getOption().get("isReward")) {
            return false;
        }
        
        // The two listener classes have the same bodies; only the boolean given to
        // showRewardPrompt differs between the branches.
        OnDoneListener rewardListener;
        
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rewardListener = new PortraitRewardListener(activity, item, listener);
            Membership.showRewardPrompt(activity, true, rewardListener);
        } else {
            rewardListener = new LandscapeRewardListener(activity, item, listener);
            Membership.showRewardPrompt(activity, false, rewardListener);
        }

        return true;
    }

    // True when the picture is already unlocked or the reward feature is switched off.
    public static boolean needsReward(Context context, String url) {
        return TagStore.contains(context, url) || !ImagePool.isEnabled(context, ImagePool.KEY_REWARD);
    }

    /**
     * Shows the ExitHelper prompt directly for a URL, skipping the Membership step that
     * handleRewardItem shows first. It returns false when needsReward says no prompt is needed.
     */
    public static boolean showRewardDialog(Activity activity, String url, OnDoneListener listener) {
        if (needsReward(activity, url)) {
            return false;
        }
        
        ExitListener callback = new ExitListener() {
            
            @Override
            public void onRewardGranted() {
                // Recording the URL makes needsReward true for it, so a later call returns false
                // without prompting.
                TagStore.add(activity, url);
                if (listener != null) {
                    listener.onDone();
                }
            }
            
            @Override
            public void onResult(int result) {
                // A result of -1 also goes through onRewardGranted, which records the URL and
                // calls the listener; it then shows the free-reward toast and preloads the next
                // prompt.
                if (result == -1) {
                    onRewardGranted();
                    Membership.showToast(activity, activity.getString(R.string.free_reward_tips));
                    ExitHelper.getInstance().preload(activity);
                }
            }
        };
        
        ExitHelper.getInstance().show(activity, callback);
        return true;
    }

    /**
     * An existing file is deleted first, so new content never follows old bytes left in the file.
     */
    public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File saveFile) {
        if (saveFile == null)
            return;
        
        if (saveFile.exists()) {
            saveFile.delete();
        }
        
        try (FileOutputStream fos = new FileOutputStream(saveFile);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            // PNG is lossless, so the quality value is ignored for that format.
            // compress tells of a failed write, e.g. on full storage, by its result alone.
            if (!bitmap.compress(format, quality, bos)) {
                throw new IOException("not written: " + saveFile);
            }
            bos.flush();
            bos.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // The streams are closed either way; the failure goes on to the caller, so a failed or
            // partial write is never taken for a saved file.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the system chooser with the subject and text as extras, under the intent_message
     * title.
     */
    public static void shareText(Context context, String subject, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.intent_message)));
    }

    /**
     * Names the file <millis>_<name>.png inside MyArtwork, where name is the last path segment of
     * fileName with every ".png" removed; for example, "a/b/cat.png" becomes <millis>_cat.png.
     */
    public static String saveBitmapAsPng(Context context, Bitmap bitmap, String fileName) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        StringBuilder builder = new StringBuilder();
        
        builder.append(getArtworkDir(context))
                .append(File.separator)
                .append(Calendar.getInstance().getTimeInMillis())
                .append("_")
                .append(getFileName(fileName).replace(".png", ""))
                .append(".png");
        
        File file = new File(builder.toString());
        saveBitmap(bitmap, format, 100, file);
        // The URI is built from the path and returned once saveBitmap has written the file; a
        // failed write throws instead.
        return "file://" + builder.toString();
    }

    /**
     * Writes the bitmap to cache/images/<picturePath>.png and shares it through the app's
     * FileProvider. Its authority must be the package name plus ".fileprovider" and must cover
     * that cache folder, or getUriForFile throws. A later share under the same name overwrites the
     * file.
     */
    public static void shareBitmap(Context context, Bitmap bitmap, String picturePath, String appName) {
        if (bitmap == null)
            return;
            
        if (TextUtils.isEmpty(picturePath)) {
            picturePath = context.getString(R.string.app_name);
        }
        
        // An empty appName is replaced by the share message, app name and share URL joined with
        // spaces; this text goes out as EXTRA_TEXT.
        if (TextUtils.isEmpty(appName)) {
            String shareUrl = ImagePool.getShareUrl(context);
            appName = context.getString(R.string.message_to_share)
                    + " "
                    + context.getString(R.string.app_name)
                    + " "
                    + shareUrl;
        }
        
        // Any failure in here is printed and the share is dropped without telling the caller. This
        // includes the RuntimeException from saveBitmap and an unconfigured FileProvider path.
        try {
            File imageDir = new File(context.getCacheDir(), "images");
            imageDir.mkdirs();
            
            File imgFile = new File(imageDir, picturePath + ".png");
            saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, imgFile);
            
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imgFile);
            
            if (fileUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                
                String mimeType = context.getContentResolver().getType(fileUri);
                shareIntent.setDataAndType(fileUri, mimeType);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, appName);
                shareIntent.setType("image/*");
                
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.intent_message)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scale dips to minScale at a quarter, reaches maxScale at half and holds it to three
     * quarters, then returns to 1. Rotation swings between -angle and +angle every tenth of the
     * run and ends at 0.
     */
    public static void playWobbleAnimation(View viewToWobble, final float minScale, final float maxScale, final float angleInDegrees, long duration, Animator.AnimatorListener listener) {
        if (viewToWobble == null)
            return;
        
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.25f, minScale),
                Keyframe.ofFloat(0.5f, maxScale),
                Keyframe.ofFloat(0.75f, maxScale),
                Keyframe.ofFloat(1f, 1f));
        
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.25f, minScale),
                Keyframe.ofFloat(0.5f, maxScale),
                Keyframe.ofFloat(0.75f, maxScale),
                Keyframe.ofFloat(1f, 1f));
        
        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.10f, -angleInDegrees),
                Keyframe.ofFloat(0.20f, angleInDegrees),
                Keyframe.ofFloat(0.30f, -angleInDegrees),
                Keyframe.ofFloat(0.40f, angleInDegrees),
                Keyframe.ofFloat(0.50f, -angleInDegrees),
                Keyframe.ofFloat(0.60f, angleInDegrees),
                Keyframe.ofFloat(0.70f, -angleInDegrees),
                Keyframe.ofFloat(0.80f, angleInDegrees),
                Keyframe.ofFloat(0.90f, -angleInDegrees),
                Keyframe.ofFloat(1.0f, 0f)
        );

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewToWobble, scaleXHolder, scaleYHolder, rotationHolder);
        animator.setDuration(duration);
        animator.addListener(listener);
        // A repeat count of 1 plays the wobble twice, so the total time is twice the duration; a
        // duration of 300 ms runs for 600 ms.
        animator.setRepeatCount(1);
        animator.start();
    }

    // Counts the cancels, so a download started before one tells nobody (main thread only).
    private static int downloadRound;

    /**
     * Bumping the round drops completions already queued on the main thread, while cancelAll stops
     * the downloads still running in the manager.
     */
    public static void cancelDownloads() {
        downloadRound++;
        DownloadManager.getInstance().cancelAll();
    }

    /**
     * Looks the name up at run time and returns 0 when no drawable of that name exists in this
     * package, so check for 0 before using the result.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Wraps the caller's listener. When Membership's prompt reports done, it shows the ExitHelper
     * prompt, and only a grant from that second prompt unlocks the item's picture and calls the
     * caller back.
     */
    public static class LandscapeRewardListener implements OnDoneListener {
        
        private final Activity activity;
        private final ImageItem item;
        private final OnDoneListener listener;
        
        public LandscapeRewardListener(Activity activity, ImageItem item, OnDoneListener listener) {
            this.activity = activity;
            this.item = item;
            this.listener = listener;
        }
        
        @Override
        public void onDone() {
            ExitHelper.getInstance().show(activity, new LandscapeRewardCallback(this));
        }
        
        
        /**
         * Reaches the outer fields through owner, which handleRewardItem's flow sets to the same
         * listener that created this callback.
         */
        private class LandscapeRewardCallback extends ExitListener {
            
            private final LandscapeRewardListener owner;
            
            LandscapeRewardCallback(LandscapeRewardListener owner) {
                this.owner = owner;
            }
            
            @Override
            public void onRewardGranted() {
                // Records getPic, the same key needsReward checks, so handleRewardItem stops
                // prompting for this item.
                TagStore.add(this.owner.activity, this.owner.item.getPic());
                if (this.owner.listener != null) {
                    this.owner.listener.onDone();
                }
            }
            
            @Override
            public void onResult(int result) {
                // Handles -1 the same way showRewardDialog does: it grants, shows the toast and
                // preloads.
                if (result == -1) {
                    onRewardGranted();
                    Membership.showToast(this.owner.activity, this.owner.activity.getString(R.string.free_reward_tips));
                    ExitHelper.getInstance().preload(this.owner.activity);
                }
            }
            
        }
        
    }

    /**
     * Same two-stage flow as LandscapeRewardListener; handleRewardItem picks this class when the
     * configuration is portrait.
     */
    public static class PortraitRewardListener implements OnDoneListener {
        
        private final Activity activity;
        private final ImageItem item;
        private final OnDoneListener listener;
        
        public PortraitRewardListener(Activity activity, ImageItem item, OnDoneListener listener) {
            this.activity = activity;
            this.item = item;
            this.listener = listener;
        }
        
        @Override
        public void onDone() {
            ExitHelper.getInstance().show(activity, new PortraitRewardCallback(this));
        }
        
        
        /**
         * Mirrors LandscapeRewardCallback, recording the owner's item picture on a grant.
         */
        private class PortraitRewardCallback extends ExitListener {
            
            private final PortraitRewardListener owner;
            
            PortraitRewardCallback(PortraitRewardListener owner) {
                this.owner = owner;
            }
            
            @Override
            public void onRewardGranted() {
                // The key recorded here is the one handleRewardItem passes to needsReward, so a
                // granted picture is not prompted for again.
                TagStore.add(this.owner.activity, this.owner.item.getPic());
                if (this.owner.listener != null) {
                    this.owner.listener.onDone();
                }
            }
            
            @Override
            public void onResult(int result) {
                if (result == -1) {
                    onRewardGranted();
                    Membership.showToast(this.owner.activity, this.owner.activity.getString(R.string.free_reward_tips));
                    ExitHelper.getInstance().preload(this.owner.activity);
                }
            }
            
        }
        
    }

}
