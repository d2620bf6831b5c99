// Stand-in for the app's native-ad helper (over Google Mobile Ads). The ad network has no ads here, so
// it only keeps the activity it was started for and whether it is running; there is nothing to show.
package unnamed;

import android.app.Activity;

public class AdManager {
    private Activity activity;
    private boolean running = false;

    public void initAds(Activity activity) {
        this.activity = activity;
        running = true;
    }

    public void destroyAds() {
        activity = null;
        running = false;
    }

    public void cancelNativeTimer() {
        running = false;
    }

    public void reloadNativeAd1() {
        running = activity != null;
    }
}
