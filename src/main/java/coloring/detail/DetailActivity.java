/*
 * DetailActivity plugs into LormeTorActivity. onCreate reads the "data" JSON into the inherited
 * paths and views, then starts LoadTask. LoadTask reports its progress back through the Callback
 * methods at the end. The engine reports play through the GameListener returned by getControls,
 * which plays sounds, updates the percent text and saves. saveProgress writes only after loading
 * has finished, on every tool hit and on onPause.
 */
package coloring.detail;

import numbergame.app.R;

import app.lormetor.LormeTorActivity;
import app.lormetor.ZoomImageView;
import app.sound.SoundEffect;
import app.sound.SoundManager;

import coloring.tools.ToolType;

import listener.BaseListener;
import listener.Callback;
import listener.GameListener;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.model.ImageItem;
import com.common.tools.CommonUtils;
import com.google.gson.Gson;

import data.ColorDocument;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The colour-by-zone screen: LormeTorActivity's engine on the picture, colour map and zone map
 * that the "data" extra names. The palette chooses the colour, the buttons the tools; a finished
 * picture is saved. The zones' colouring is kept in app-private storage under the zone map's file
 * name after every hit and when the screen is left, so the picture reopens as it was left.
 */
public class DetailActivity extends LormeTorActivity implements Callback {

    public ProgressBar progressBar;
    public TextView progressText;

    /**
     * The engine gets this object from getControls; the screen answers game events only here.
     */
    public GameListener controls = new BaseListener() {
        @Override
        public void updateProgress(int progress) {
            // Sets the text directly, so callers must already be on the UI thread.
            progressText.setText(progress + "%");
        }

        @Override
        public void showError(final String message) {
            // Wrapped in runOnUiThread, so errors may be reported from a background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onToolHit(ToolType toolType) {
            SoundManager.getInstance(getApplicationContext()).playSound(SoundEffect.TWEET);
            // Each tool hit is saved at once, not only when the screen is left.
            saveProgress();
        }

        @Override
        public void onColoringProgress() {
            SoundManager.getInstance(getApplicationContext()).playSound(SoundEffect.COLOR_WIN);
        }

        @Override
        public void onPictureCompleted() {
            SoundManager.getInstance(getApplicationContext()).playSound(SoundEffect.WIN);
            // A finished picture is saved as an image; the zone file is still written by onPause.
            saveCurrentImage();
        }

        @Override
        public void setToolSelected(ToolType toolType, boolean selected) {
            // Only BOMB picks the bomb button; every other tool type lights the wand button.
            findViewById(toolType == ToolType.BOMB ? R.id.bomb : R.id.wand)
                    .setBackgroundResource(selected ? R.color.tool_on : R.color.tool_off);
        }
    };

    @Override
    public GameListener getControls() {
        return controls;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_detail);
        // The "data" extra is ImageItem JSON: getPic is the picture, option "col" the colour map
        // and option "zone" the zone map. The zone map also names the save file, and a value that
        // is not a String throws on the casts.
        ImageItem item = new Gson().fromJson(getIntent().getStringExtra("data"), ImageItem.class);
        imagePath = item.getPic();
        overlayPath = (String) item.getOption().get("col");
        saveFileName = (String) item.getOption().get("zone");
        // These inherited view fields must be set before LoadTask runs below.
        imageView = findViewById(R.id.image);
        paletteView = findViewById(R.id.palette);
        colorBarOne = findViewById(R.id.bar_one);
        colorBarTwo = findViewById(R.id.bar_two);
        colorBarThree = findViewById(R.id.bar_three);
        progressBar = findViewById(R.id.loading);
        progressText = findViewById(R.id.progress_text);
        findViewById(R.id.hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchTool(ToolType.HINT, false, 0);
            }
        });
        findViewById(R.id.bomb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchTool(ToolType.BOMB, true, 1);
            }
        });
        findViewById(R.id.wand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchTool(ToolType.MAGIC_WAND, true, 1);
            }
        });
        ZoomImageView.resetState();
        // This activity is both context and Callback, so onCount, onValues and onResult drive the
        // progress bar.
        new LoadTask(this, this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves on every pause, so colouring is kept when the screen goes to the background.
        saveProgress();
    }

    public void saveProgress() {
        // Until loading has finished nothing is written, so an earlier save is never overwritten
        // with an empty document.
        if (isLoaded()) {
            // The name comes from the zone map path, and MODE_PRIVATE replaces any earlier file of
            // that name.
            try (OutputStream out = openFileOutput(CommonUtils.getFileName(saveFileName), MODE_PRIVATE)) {
                new ColorDocument().write(out, buildColorGroups());
            } catch (IOException e) {
                // A failed save is only logged; play goes on.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onValues(Integer... values) {
        // Only the first value is used, measured against the maximum set in onCount.
        progressBar.setProgress(values[0]);
    }

    @Override
    public void onResult(boolean loaded) {
        // The bar is hidden whether or not loading worked.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCount(int count) {
        progressBar.setMax(count);
    }
}
