package unnamed;

import android.app.Activity;

/**
 * Closes a screen and returns to the one below it.
 */
public final class ActivityHelper {

    public static void finish(Activity activity) {
        activity.finish();
    }
}
