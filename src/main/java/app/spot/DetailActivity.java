/*
 * Loads two copies of a picture as editable bitmaps and reads the difference points for the
 * picture named by the intent. It marks each point as found when a tap lands near it. Each
 * ImageView's touch listener converts a tap from view coordinates to bitmap pixels and passes it
 * to onTap. onTap draws the circles straight into both bitmaps and refreshes the counter. The
 * found array runs parallel to points, so points must be final before found is built at the end of
 * onCreate.
 */
package app.spot;

import app.resources.R;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.common.tools.Sound;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.jigsaw.PhotoViewActivity;

/**
 * Spot the difference. Shows the two pictures that SpotActivity hands on in "image_1" and
 * "image_2". The "points" file maps each picture name ("image_name") to its differences as
 * [x, y] pixels of the picture. A tap on either picture within a tenth of its width of a point
 * not yet found circles that difference on both; the message counts them and says when all
 * are found.
 */
public class DetailActivity extends AppCompatActivity {
    public Bitmap[] pictures = new Bitmap[2];
    public ImageView[] views = new ImageView[2];
    /**
     * Stays empty when there is no "points" extra or the name is absent; found then has length 0
     * and showCount reports done at once.
     */
    public List<int[]> points = new ArrayList<>();
    /**
     * found[i] belongs to points.get(i); it is sized only after loading ends.
     */
    public boolean[] found;
    public TextView message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before the content view is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spot_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        message = findViewById(R.id.message);
        views[0] = findViewById(R.id.image_1);
        views[1] = findViewById(R.id.image_2);
        String[] paths = {getIntent().getStringExtra("image_1"), getIntent().getStringExtra("image_2")};
        try {
            for (int i = 0; i < 2; i++) {
                try (InputStream in = PhotoViewActivity.open(this, paths[i])) {
                    // Decoded bitmaps are immutable, and onTap draws on them through a Canvas, so
                    // each one is copied into a mutable ARGB_8888 bitmap.
                    pictures[i] = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
                }
                views[i].setImageBitmap(pictures[i]);
                views[i].setOnTouchListener((v, event) -> {
                    // Only the lifting finger counts as a tap; the listener returns true for every
                    // event so that ACTION_UP is delivered.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Inverting the ImageView's scale and offset maps a view point back to
                        // bitmap pixels; e.g. with the picture shown at twice its size, a tap at
                        // (200, 100) becomes (100, 50).
                        Matrix toPicture = new Matrix();
                        ((ImageView) v).getImageMatrix().invert(toPicture);
                        float[] xy = {event.getX(), event.getY()};
                        toPicture.mapPoints(xy);
                        onTap(xy[0], xy[1]);
                    }
                    return true;
                });
            }
            String pointsPath = getIntent().getStringExtra("points");
            if (pointsPath != null) {
                try (InputStream in = PhotoViewActivity.open(this, pointsPath)) {
                    // The TypeToken subclass keeps the generic type, so each entry parses as a
                    // list of [x, y] int arrays.
                    Map<String, List<int[]>> all = new Gson().fromJson(new InputStreamReader(in),
                            new TypeToken<Map<String, List<int[]>>>() {}.getType());
                    if (all.containsKey(getIntent().getStringExtra("image_name"))) {
                        points = all.get(getIntent().getStringExtra("image_name"));
                    }
                }
            }
        } catch (IOException e) {
            // A picture or points file that fails to open closes the screen; the return keeps the
            // rest of onCreate from running.
            finish();
            return;
        }
        found = new boolean[points.size()];
        showCount();
    }

    public void onTap(float x, float y) {
        // Both the hit distance and the circle size come from the first picture's width; e.g. 600
        // px wide gives a 60 px radius and a 12 px stroke.
        float radius = pictures[0].getWidth() / 10f;
        for (int i = 0; i < points.size(); i++) {
            int[] point = points.get(i);
            // Only points not yet found count, and the return below marks at most one point per
            // tap, the first in list order.
            if (!found[i] && Math.hypot(point[0] - x, point[1] - y) < radius) {
                found[i] = true;
                Sound.play(Sound.SoundType.CLICK);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius / 5);
                for (int k = 0; k < 2; k++) {
                    // The same pixel position is circled on both bitmaps; invalidate is needed
                    // because the ImageView does not see the bitmap change.
                    new Canvas(pictures[k]).drawCircle(point[0], point[1], radius, paint);
                    views[k].invalidate();
                }
                showCount();
                return;
            }
        }
    }

    public void showCount() {
        int count = 0;
        for (boolean f : found) if (f) count++;
        // All found switches to the done text; otherwise it shows found out of total.
        if (count == found.length) message.setText(R.string.spot_done);
        else message.setText(getString(R.string.spot_found, count, found.length));
    }
}
