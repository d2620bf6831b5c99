/*
 * Opens WelcomeActivity with the explicit intent SplashActivity sends and checks the tutorial
 * pager. Skip, and the button on the seventh and last page, both start TabsLight, finish the
 * screen and clear the first-start flag in AppPrefs. On every page the dot row, the next button's
 * label and the skip button's visibility must match the pager's current item.
 */
package com.solravia.data.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.View;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.allevia.mtabarak.R;
import com.allevia.quran.TabsLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * One application context serves the color lookups and each fresh AppPrefs, so every flag
     * check reads the same stored preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private WelcomeActivity open() {
        // As SplashActivity sends it on a first start.
        return Robolectric.buildActivity(WelcomeActivity.class, new Intent(app, WelcomeActivity.class)).setup().get();
    }

    /** Skip leaves the tutorial for TabsLight and clears the first-start flag. */
    @Test
    public void skipOpensTabsAndClearsFirstStart() {
        WelcomeActivity welcome = open();
        welcome.findViewById(R.id.btn_skip).performClick();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TabsLight.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // A newly built AppPrefs reads the stored value, so this proves the flag was saved, not
        // only held by the activity.
        assertFalse(new AppPrefs(app).isFirstTimeLaunch());
    }

    @Test
    public void dotsFollowThePageAndLastPageSaysOk() {
        WelcomeActivity welcome = open();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        Button next = welcome.findViewById(R.id.btn_next);
        View skip = welcome.findViewById(R.id.btn_skip);
        int active = app.getColor(R.color.dot_active);
        int inactive = app.getColor(R.color.dot_inactive);

        // Seven pages, indexes 0 to 6; index 6 is the last one.
        for (int page = 0; page < 7; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals(7, dots.getChildCount());
            for (int i = 0; i < 7; i++) {
                // Exactly one dot, the one whose index equals the page, carries the active color.
                assertEquals("dot " + i + " on page " + page, i == page ? active : inactive,
                        ((TextView) dots.getChildAt(i)).getCurrentTextColor());
            }
            assertEquals(page == 6 ? "OK" : "Next", next.getText().toString());
            assertEquals(page == 6 ? View.GONE : View.VISIBLE, skip.getVisibility());
            // The last page is not clicked here, since its button would leave the tutorial.
            if (page < 6) {
                next.performClick();
            }
        }
        // Paging with next starts nothing and keeps the first-start flag set; only the last page's
        // button completes the tutorial.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertTrue(new AppPrefs(app).isFirstTimeLaunch());

        // Back from the last page restores next and skip.
        pager.setCurrentItem(5);
        assertEquals("Next", next.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Back on the last page so the following click acts as OK.
        pager.setCurrentItem(6);

        next.performClick();
        assertEquals(TabsLight.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new AppPrefs(app).isFirstTimeLaunch());
    }
}
