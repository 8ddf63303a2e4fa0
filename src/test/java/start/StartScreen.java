/*
 * A launcher run through JUnit, not a check. It starts one activity chosen by system properties
 * under Robolectric with native graphics, draws the window repeatedly over about four seconds of
 * looper time, and writes the last frame as a PNG. The defaults are app.image.MainActivity as the
 * screen and target/screen.png as the output.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts one screen as Android would (the launcher by default) and writes its screenshot:
 * -Dscreen=class, -Dextra.NAME=value for each string extra, -Dqualifiers=land, -Dshot=file.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String name = System.getProperty("screen", "app.image.MainActivity");
        Class<? extends Activity> screen;
        try {
            // The cast is unchecked, so a class that is not an Activity passes here and fails only
            // when the activity is built.
            screen = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " is not in the build (see README, \"Not in the build yet\")");
        }
        if (System.getProperty("qualifiers") != null) {
            // Qualifiers are set before the activity is built so that its resources are resolved
            // with them.
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) {
                // "extra." is six characters long, so -Dextra.level=3 adds the string extra
                // "level" with the value "3".
                intent.putExtra(key.substring(6), System.getProperty(key));
            }
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // mAttachInfo and its mDrawingTime are hidden framework fields. If either is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Field drawingTime = attachInfo.getType().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        // Each round sleeps 50 ms of real time and advances the looper 100 ms, so the 40 rounds
        // cover four seconds of looper time. Every frame is drawn over the same bitmap.
        for (int i = 0; i < 40; i++) { // 4 s of frames, so animations play and background loads (Glide) post their results
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            drawingTime.setLong(attachInfo.get(root), SystemClock.uptimeMillis()); // what a frame sets before drawing
            root.draw(new Canvas(shot));
        }
        String file = System.getProperty("shot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot of " + name + ": " + file);
    }
}
