package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own start-up preferences.
 */
public class AppPrefs {
    public final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /** True until the tutorial has been left once. */
    public boolean isFirstTimeLaunch() {
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        prefs.edit().putBoolean("IsFirstTimeLaunch", isFirstTime).commit();
    }
}
