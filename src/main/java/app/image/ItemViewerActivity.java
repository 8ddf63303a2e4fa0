/*
 * Shows one saved image, whose path arrives under the "index" extra, with buttons to delete it
 * after a confirmation dialog, to share it through the system chooser, or to go back. Going back
 * always finishes this screen and starts a new GalleryActivity, so a deleted file is gone from the
 * rebuilt list. The delete and share buttons share one canClick flag that debounceClicks clears,
 * so after either action both are ignored for a second.
 */
package app.image;

import app.main.R;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.common.tools.CommonUtils;
import com.common.tools.ImagePool;

import java.io.File;
import java.io.FileOutputStream;

import app.helper.AdHelper;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * Shows the image and has buttons for deleting and sharing.
 *
 */
public class ItemViewerActivity extends AppCompatActivity {

    public ImageView image;
    public ImageView deleteButton;
    public ImageView backButton;
    public ImageView shareButton;

    /**
     * True when a guarded action may run; debounceClicks clears it and a main-thread post sets it
     * again a second later.
     */
    public boolean canClick;
    public AdHelper adHelper;
    public String imagePath;

    /**
     * The reset is posted to the main looper, the same thread that reads the flag in the click
     * listeners. For example, a share at 0 ms runs, a tap at 400 ms is ignored, and one at 1100 ms
     * runs.
     */
    public void debounceClicks() {
        canClick = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                canClick = true;
            }
        }, 1000);
    }

    public void shareImage() {
        // Re-encodes the stored file as a PNG copy under the fixed name image.png in internal
        // files, so each share overwrites the previous copy.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        File folderPath = getFilesDir();
        File file = new File(folderPath, "image" + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The authority is the package name plus ".fileprovider" and must match the provider this
        // app declares; getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured paths.
        Uri uri = FileProvider.getUriForFile(this,  getPackageName() + ".fileprovider", file);
        if (uri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Gives the receiving app read access to this content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
            String shareText = ImagePool.getShareText(this);
            // Falls back to the app name when the configured share text is empty.
            if (shareText.isEmpty())
                shareText = getString(R.string.app_name);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }

    /**
     * Defines what to do when the user taps the [Back] button.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
        // Starts a new gallery instead of returning to one, because GalleryActivity finished
        // itself before opening this screen.
        startActivity(new Intent(ItemViewerActivity.this, GalleryActivity.class));
    }

    /**
     * This method is called when this activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_item_viewer);
        adHelper = new AdHelper(this);

        Bundle b = getIntent().getExtras();
        // Expects to be started with extras that hold the path under "index", as GalleryActivity
        // does.
        imagePath = b.getString("index");
        Bitmap theBitmap = BitmapFactory.decodeFile(imagePath);

        image = findViewById(R.id.img);
        image.setImageBitmap(theBitmap);

        canClick = true;

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                adHelper.playSound(R.raw.click);
                // Resolved once per tap and captured by the yes listener below.
                final File file = new File(imagePath).getAbsoluteFile();

                int width = ScreenUtils.getScreenWidth();
                // The dialog is eight ninths of the screen wide and nine eighths of that high: a
                // 900 pixel screen gives 800 x 900.
                width = width - width / 9;
                int height = width + width / 8;
                final FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                dialogParams.height = height;
                dialogParams.width = width;
                dialogParams.gravity = Gravity.CENTER;

                try {
                    final Dialog dialog = new Dialog(ItemViewerActivity.this, R.style.AlertDialogCustom);
                    // The window is not focusable while show runs, and the flag is cleared right
                    // after it, so the dialog then gets touches and keys.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.setContentView(R.layout.dialog_save_delete);
                    // Not cancelable, so only yes or no closes it.
                    dialog.setCancelable(false);
                    CommonUtils.hideDialogSystemBars(dialog);
                    ConstraintLayout dialogBackground = dialog.findViewById(R.id.bg_dialog);
                    dialogBackground.setLayoutParams(dialogParams);
                    final ImageView icon = dialog.findViewById(R.id.picture);
                    final ImageView yes = dialog.findViewById(R.id.yes);
                    final ImageView no = dialog.findViewById(R.id.no);
                    final TextView msg = dialog.findViewById(R.id.msg);

                    icon.setImageResource(R.drawable.img_delete);
                    msg.setText(getString(R.string.delete));

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            animateClicked(button);
                            adHelper.playSound(R.raw.click);
                            dialog.dismiss();

                            // Only a successful delete leaves the viewer; when delete returns
                            // false, the dialog closes and the image stays on screen.
                            if (file.delete()) {
                                onBackPressed();
                            }
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            animateClicked(button);
                            adHelper.playSound(R.raw.click);
                            dialog.dismiss();
                        }
                    });

                    // The dialog is built on every tap but shown only when the debounce allows it,
                    // which also starts a new one-second block.
                    if (canClick) {
                        debounceClicks();
                        dialog.show();
                    }
                    // Runs whether or not the dialog was shown.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                animateClicked(button);
                adHelper.playSound(R.raw.click);
                ItemViewerActivity.this.onBackPressed();
            }
        });

        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                animateClicked(button);
                // The animation and sound run on every tap; only the share itself is debounced.
                adHelper.playTapSound();
                if (canClick) {
                    debounceClicks();
                    shareImage();
                }
            }
        });

    }

    /**
     * Defines what to do when the user resumes this activity.
     */
    @Override
    public void onResume() {
        // Resume this activity.
        super.onResume();
        CommonUtils.hideSystemBars(this);
    }

    @Override
    public void onDestroy() {
        // Releases the helper before the base teardown runs.
        adHelper.release();
        super.onDestroy();
    }

    public void animateClicked(View view) {
        // Loads the pop_in_low animation resource and plays it on the tapped view.
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_in_low));
    }
}
