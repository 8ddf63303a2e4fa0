/*
 * Shows every file in the activity's private "gallery" directory as a grid of thumbnails and opens
 * a tapped one in ItemViewerActivity. onCreate binds the views, then loadImages fills imagePaths,
 * which GalleryAdapter reads both for its count and for the file to decode in each cell. The same
 * list maps a tapped grid index back to a file path. Each activity finishes before starting the
 * other, so coming back from the viewer builds a fresh gallery whose list is read from disk again.
 */
package app.image;

import app.main.R;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ScreenUtils;

import com.common.tools.CommonUtils;

import java.io.File;
import java.util.ArrayList;

import app.helper.AdHelper;

/**
 * Displays a list of images that the user saved in the application's internal
 * storage.
 */
public class GalleryActivity extends AppCompatActivity {

    public TextView heading;
    public TextView emptyMsg;

    /**
     * Absolute paths in directory-listing order; loadImages only appends to it, and onCreate calls
     * it once per instance.
     */
    public ArrayList<String> imagePaths = new ArrayList<String>();
    public File[] imageFiles;
    public ImageView backButton;
    public AdHelper adHelper;

    /**
     * getDir creates the private "gallery" directory when it is absent, so a first run finds an
     * empty directory and shows emptyMsg. emptyMsg must be bound before this runs.
     */
    public void loadImages() {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir("gallery", Context.MODE_PRIVATE);
        if (directory.isDirectory()) {
            imageFiles = directory.listFiles();
            // listFiles gives null on an I/O error and an empty array for an empty directory; in
            // both cases the empty message shows and imagePaths stays empty.
            if (imageFiles != null && imageFiles.length > 0) {
                emptyMsg.setVisibility(View.GONE);
                for (File file : imageFiles) {
                    imagePaths.add(file.getAbsolutePath());
                }
            } else {
                emptyMsg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Defines what to do when the user taps the [Back] button.
     */
    @Override
    public void onBackPressed() {

        // The click sound plays after the default back handling; adHelper must already exist from
        // onCreate.
        super.onBackPressed();
        adHelper.playSound(R.raw.click);
        finish();
    }

    /**
     * This method is called when this activity is first created.
     */
    @Override
    public void onCreate(Bundle b) {

        super.onCreate(b);
        // The title feature is requested before setContentView because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);
        // Created before the opening sound and before any listener that uses it.
        adHelper = new AdHelper(this);
        adHelper.playSound(R.raw.colortouch13);

        heading = findViewById(R.id.heading);
        // Bound before loadImages, which sets this view's visibility.
        emptyMsg = findViewById(R.id.empty_msg);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                onBackPressed();
            }
        });

        // imagePaths is filled before the adapter is attached, so the grid's first count sees
        // every file.
        loadImages();
        GridView grid = findViewById(R.id.PhoneImageGrid);
        grid.setAdapter(new GalleryAdapter(GalleryActivity.this));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> gridView, View view, int index, long id) {
                adHelper.playSound(R.raw.click);
                Intent intent = new Intent(GalleryActivity.this, ItemViewerActivity.class);
                // The extra is keyed "index" but carries the absolute file path, and
                // ItemViewerActivity reads it back under the same key.
                intent.putExtra("index", imagePaths.get(index));
                // Finishing first takes this gallery off the back stack; the viewer starts a new
                // gallery when it goes back.
                finish();
                startActivity(intent);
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

    /**
     * Used to display saved images into the grid view.
     */
    public class GalleryAdapter extends BaseAdapter {
        /**
         * Used only to get the layout inflater.
         */
        public Context context;

        public GalleryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the path; clicks look the path up in imagePaths
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup root) {
            int screenWidth = ScreenUtils.getScreenWidth();
            // Cell width is half the screen width less a fortieth, height one and a half times
            // that: 800 gives 380 x 570.
            int width = (screenWidth / 2) - (screenWidth / 40);
            int height = width * 3 / 2;
            // Reuses a recycled cell when the grid passes one; otherwise inflates a new one
            // without attaching it, because the grid adds it itself.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.gallery_item, root, false);
            }
            ImageView imageView = view.findViewById(R.id.thumbImage);
            FrameLayout parent = view.findViewById(R.id.parent);
            // The size is set on every bind, so recycled cells also get the current screen-based
            // size.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
            parent.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Decodes the file each time the cell is bound; a file that cannot be decoded gives
            // null, which leaves the cell blank.
            Bitmap theBitmap = BitmapFactory.decodeFile(imagePaths.get(position));

            imageView.setImageBitmap(theBitmap);

            return view;
        }

    } // -- class GalleryAdapter --
} // -- class GalleryActivity --
