/*
 * Starts the stub server, then follows the app's own chain of activities from the launcher intent:
 * each is built with the intent that asked for it, given time to settle, and drawn to a PNG under
 * target/screens if still open.
 */
package com.galbeno.chintamani;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.galbeno.chintamani.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README: mvn test -Dtest=Launch): the school server, then the app from its launcher as
 * Android creates it; each activity the app asks for is started and each screen saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File dir = new File("target/screens");
        dir.mkdirs();
        // At most ten screens, so activities that keep starting one another cannot loop forever;
        // the loop also ends when nothing further was started.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            // The intent's component names the class to build.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Finishing activities are not drawn, so only screens that stay up become files.
            if (!activity.isFinishing()) {
                save(activity, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
            }
            // Four more seconds let timed transitions start their next activity before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Permission requests are intents too; the app's own screens name their class.
            do {
                intent = shadowOf(app).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Drawn at the decor view's laid-out size; the NATIVE graphics mode makes the drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
