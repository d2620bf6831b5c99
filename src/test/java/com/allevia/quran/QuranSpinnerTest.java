/*
 * Checks that QuranSpinner sizes its drop-down, and its own width, from its items. expectedWidth
 * mirrors the rule: it measures items unconstrained, takes the widest, adds the background's
 * horizontal padding and scales by 1.1. The first test stores "tab_layout" 1 before opening
 * TabsLight and checks the start sura spinner. The second builds a spinner over a crafted adapter
 * to show that only the last fifteen items count, and that an AT_MOST bound caps the view's own
 * width but not the drop-down width.
 */
package com.allevia.quran;

import android.content.Context;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.allevia.mtabarak.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuranSpinnerTest {

    /** (widest item among positions from..to + the background's padding) * 1.1, rounded down. */
    private static int expectedWidth(QuranSpinner spinner, int from, int to) {
        SpinnerAdapter adapter = spinner.getAdapter();
        int widest = 0;
        for (int i = from; i <= to; i++) {
            View item = adapter.getView(i, null, spinner);
            // UNSPECIFIED specs let each item report its natural width.
            item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            widest = Math.max(widest, item.getMeasuredWidth());
        }
        Rect padding = new Rect();
        spinner.getBackground().getPadding(padding);
        // For example, a widest item of 100 with zero padding gives 100 * 1.1f = 110.0000…, which
        // the int cast truncates to 110.
        return (int) ((widest + padding.left + padding.right) * 1.1f);
    }

    @Test
    public void memorizationScreenSpinnersOpenAsWideAsTheirItems() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("tab_layout", 1).commit();
        TabsLight tabs = Robolectric.buildActivity(TabsLight.class).setup().get();
        QuranSpinner suras = tabs.findViewById(R.id.start_sura_spinner);
        // Positions 0 to 10 are the ones the width is measured over for this spinner.
        assertEquals(expectedWidth(suras, 0, 10), suras.getDropDownWidth());
    }

    @Test
    public void widthComesFromTheLastFifteenItemsAndIsCappedByAtMostOnly() {
        String[] items = new String[31];
        for (int i = 0; i < 31; i++) {
            items[i] = i < 15 ? "a" : "bbbbbbbbbb";
        }
        // Of 31 items, the last fifteen are positions 16 to 30, so position 15 lies just outside
        // the window.
        items[15] = "widest of all, but not among the last fifteen";
        items[30] = "widest of the last fifteen";
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        QuranSpinner spinner = new QuranSpinner(context, Robolectric.buildAttributeSet().build());
        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items));
        int optimal = expectedWidth(spinner, 16, 30);
        // Including position 15 would give a larger width, so matching the smaller one proves that
        // the window is applied.
        assertTrue(optimal < expectedWidth(spinner, 15, 30));

        // A roomy AT_MOST bound leaves the optimal width in force for both the view and its
        // drop-down.
        spinner.measure(MeasureSpec.makeMeasureSpec(10_000, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        assertEquals(optimal, spinner.getMeasuredWidth());
        assertEquals(optimal, spinner.getDropDownWidth());

        spinner.measure(MeasureSpec.makeMeasureSpec(optimal / 2, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        assertEquals(optimal / 2, spinner.getMeasuredWidth());
        // A tighter bound clamps the measured width and the layout params width, while the
        // drop-down keeps the full optimal width.
        assertEquals(optimal / 2, spinner.getLayoutParams().width);
        assertEquals(optimal, spinner.getDropDownWidth());

        // Once an explicit WRAP_CONTENT drop-down width is set, an EXACTLY spec fixes the view
        // width and leaves the drop-down setting untouched.
        spinner.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        spinner.measure(MeasureSpec.makeMeasureSpec(7, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        assertEquals(7, spinner.getMeasuredWidth());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, spinner.getDropDownWidth());
    }
}
