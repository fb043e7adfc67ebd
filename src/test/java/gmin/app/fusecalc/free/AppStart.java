package gmin.app.fusecalc.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start with Robolectric as its host, as a phone would run it: resolves the manifest's
 * MAIN/LAUNCHER activity, starts it, builds each activity that it starts in turn, saves a
 * screenshot of each screen under target/screens and prints which activity is showing. The README's
 * start command runs it; `mvn test` leaves it out, as its name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This is the launcher's lookup: the MAIN/LAUNCHER activity, limited to this package.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        new File("target/screens").mkdirs();
        // The loop ends once a shown activity starts nothing within the wait below.
        while (intent != null) {
            String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            // Runs work posted to the main thread so the screen is laid out before the screenshot.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Showing: " + name);
            screenshot(activity, new File("target/screens/" + activity.getClass().getSimpleName() + ".png"));
            // An activity may start the next one from a worker thread, as the splash does.
            intent = null;
            // Polls up to 20 times at 100 ms, about 2 s in all. Idling before each check runs what
            // a worker thread posted to the main thread.
            for (int wait = 0; wait < 20 && intent == null; wait++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out decor view; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
