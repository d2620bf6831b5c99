package unnamed;

import android.app.Activity;
import android.os.Build;

import com.allevia.mtabarak.R;

/**
 * Gives a screen the app's colours: the status bar takes the primary colour.
 */
public final class ActivityStyler {

    public static void apply(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
        }
    }
}
