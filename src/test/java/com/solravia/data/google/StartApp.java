package com.solravia.data.google;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.allevia.mtabarak.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): launches the app as the launcher does,
 * follows each screen it opens, prints which screen is in front and saves a picture of it under
 * target/. A fresh install opens the tutorial, whose skip button opens the main screen; the next
 * start shows the splash, which opens the main screen after its delays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int step;

    @Test
    public void start() throws Exception {
        Activity tutorial = follow(launch());
        tutorial.findViewById(R.id.btn_skip).performClick();
        follow(tutorial);

        Activity splash = show(launch());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        follow(splash);
    }

    private Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.allevia.mtabarak", SplashActivity.class.getName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Opens the screen that activity started, as Android would. */
    private Activity follow(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return show(Robolectric.buildActivity(screen, next).setup().get());
    }

    private Activity show(Activity activity) throws Exception {
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        String file = "target/start-" + (++step) + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Step " + step + ": " + activity.getClass().getSimpleName() + " is in front (" + file + ")");
        return activity;
    }
}
