/*
 * Shows the art most recently saved through ImageSaver2, with a share button, and leaves through
 * an exit step run by ExitHelper. When ImageSaver2 holds no saved file, the screen moves on at
 * once and never sets a layout or creates an AdHelper, which is why onDestroy checks adHelper for
 * null. Both ways out go through openNextScreen, whose choice depends on the AppConfig flags and
 * on the "data" extra this screen was started with.
 */
package app.image;

import app.main.R;

import app.pixelart.PixelArtActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.common.tools.CommonUtils;
import com.common.tools.ExitHelper;
import com.common.tools.ImagePool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.coloring.grid.ImageGridActivity;

import adsdk.mediation.ExitListener;

import app.helper.AdHelper;

public class ShareArtActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView artImage;
    public TextView titleText;
    /**
     * Guards sharing; debounceClicks clears it and a main-thread post sets it back after 1000 ms.
     */
    public boolean canClick;
    public AdHelper adHelper;

    public final void debounceClicks() {
        canClick = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                canClick = true;
            }
        }, 1000);
    }

    /**
     * Calls stopAll on the helper, plays the click, then hands control to ExitHelper; the next
     * screen opens only from its onExit callback.
     */
    public final void exitWithAd() {
        adHelper.stopAll();
        adHelper.playSound(R.raw.click);
        ExitHelper.getInstance().show(ShareArtActivity.this, new ExitListener() {
            @Override
            public void onExit(int nextScreen) {
                openNextScreen();
                // overridePendingTransition comes after startActivity so that the slide applies to
                // this switch.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                ShareArtActivity.this.finish();
            }
        });
    }

    /**
     * Picks the next screen by priority: MainActivity when AppConfig.returnToMain, else PixelArtActivity
     * when returnToPixelArt, else the ImageGridActivity of the "data" menu item this screen was given,
     * or MainActivity without one.
     */
    public final void openNextScreen() {
        if (AppConfig.returnToMain) {
            Intent intent = new Intent(ShareArtActivity.this, MainActivity.class);
            startActivity(intent);
        } else if (AppConfig.returnToPixelArt) {
            Intent intent = new Intent(ShareArtActivity.this, PixelArtActivity.class);
            startActivity(intent);
        } else {
            // Without a "data" extra MainActivity opens; getStringExtra then returns null, and
            // that null is forwarded under "data".
            Intent intent = new Intent(ShareArtActivity.this, getIntent().hasExtra("data") ? ImageGridActivity.class : MainActivity.class);
            intent.putExtra("data", getIntent().getStringExtra("data"));
            startActivity(intent);
        }
    }

    /**
     * Leaves at once without the exit step; onCreate uses it when there is no saved file to show.
     */
    public final void finishAndOpenNext() {
        finish();
        openNextScreen();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Defines what to do when the user taps the [Back] button.
     */
    @Override
    public void onBackPressed() {
        // Back takes the same exit step as the back button.
        exitWithAd();
    }

    /**
     * This method is called when this activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set before any listener can fire.
        canClick = true;
        // A null lastSavedFile means there is nothing to show, so the screen moves straight on.
        if (ImageSaver2.lastSavedFile != null) {
            setContentView(R.layout.activity_share_ur_art);
            titleText = findViewById(R.id.textTite);
            ImageView backButton = findViewById(R.id.back);
            // This activity listens to both buttons, and onClick tells them apart by view id.
            backButton.setOnClickListener(this);

            Bitmap bm = BitmapFactory.decodeFile(ImageSaver2.lastSavedFile.getAbsolutePath());
            artImage = findViewById(R.id.iv_urart);
            artImage.setImageBitmap(bm);

            ImageView shareButton = findViewById(R.id.share_btn);
            shareButton.setOnClickListener(this);

            // Created only on this branch, so adHelper stays null when the screen leaves at once.
            adHelper = new AdHelper(this);
        } else {
            finishAndOpenNext();
        }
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
        // Null when onCreate took the branch that leaves at once.
        if (adHelper != null) {
            adHelper.release();
        }
        super.onDestroy();
    }

    /**
     * Does something when a button is tapped.
     *
     * @param view the tapped view
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.back) {
            exitWithAd();
        } else if (id == R.id.share_btn) {
            // The tap sound plays on every tap, but sharing runs at most once per second.
            adHelper.playTapSound();
            if (canClick) {
                debounceClicks();
                shareArt();
            }
        }
    }

    public void shareArt() {
        // Reads lastSavedFile again at share time and writes a PNG copy to image.png in internal
        // files, overwriting any earlier copy.
        Bitmap bitmap = BitmapFactory.decodeFile(ImageSaver2.lastSavedFile.getAbsolutePath());
        File folderPath = getFilesDir();
        File file = new File(folderPath, "image" + ".png");
        // The stream is closed on every path; a file that could not be written is not shared.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress tells of a failed write, e.g. on full storage, by its result alone.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("not written: " + file);
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write gives a short toast, and no chooser opens.
            Toast.makeText(this, R.string.not_shared_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority must match the app's declared provider; getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths.
        Uri uri = FileProvider.getUriForFile(this,  getPackageName() + ".fileprovider", file);
        if (uri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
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
}
