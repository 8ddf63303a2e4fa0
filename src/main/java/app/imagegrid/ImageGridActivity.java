/*
 * Turns the JSON menu item from the launching intent into separate JSON string arguments for one
 * ImageGridFragment that fills the screen, and starts any intent the fragment hands back through
 * handleIntent.
 */
package app.imagegrid;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.common.model.MenuItem;
import com.common.tools.ActivityIntentHandler;
import com.google.gson.Gson;

/**
 * Shows an ImageGridFragment for the menu item in the "data" extra: the item's pictures, its
 * options (ratio, column, itemType) and its "sticker" option, which the grid hands on to the
 * screens its pictures open.
 */
public class ImageGridActivity extends AppCompatActivity implements ActivityIntentHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second grid.
        if (savedInstanceState == null) {
            Gson gson = new Gson();
            MenuItem item = gson.fromJson(getIntent().getStringExtra("data"), MenuItem.class);
            Bundle arguments = new Bundle();
            // With no parsable item the fragment still opens, with empty arguments.
            if (item != null) {
                arguments.putString("data", gson.toJson(item.getData()));
                if (item.getOption() != null) {
                    arguments.putString("option", gson.toJson(item.getOption()));
                    // The sticker option is also sent on its own, besides being part of "option".
                    if (item.getOption().get("sticker") != null) {
                        arguments.putString("sticker", gson.toJson(item.getOption().get("sticker")));
                    }
                }
            }
            ImageGridFragment fragment = new ImageGridFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // The fragment's requests to open another screen are launched from this activity.
        startActivity(intent);
    }
}
