/*
 * Opens the main TabsLight activity and checks its two-page pager, its recitation list and the
 * menu entries that start the player, settings, premium and reminder screens. The second test
 * installs a store whose purchase query returns an unacknowledged purchase whose signature fails
 * the key check. It then feeds acknowledge results straight into TabsLightSubscribeListener to
 * show that only a successful result stores the subscription and hides the remove-ads menu item.
 * The after hook puts back a plain Store because BillingClient.store is static.
 */
package com.allevia.quran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.allevia.mtabarak.R;
import com.allevia.quran.reminder.AlarmActivity;
import com.solravia.data.google.PlayerDialogActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class TabsLightTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void unpaidStore() {
        BillingClient.store = new BillingClient.Store();
    }

    private TabsLight open() {
        return Robolectric.buildActivity(TabsLight.class, new Intent(app, TabsLight.class)).setup().get();
    }

    private static String started(TabsLight tabs) {
        // Consumes the next intent from the shadow's started-activity queue, so each call checks
        // the screen launched by the click just before it.
        return shadowOf(tabs).getNextStartedActivity().getComponent().getClassName();
    }

    /** The recitation tab lists suras 67..77 and opens the player; the menu opens the other screens. */
    @Test
    public void recitationListOpensPlayerAndMenuOpensScreens() {
        TabsLight tabs = open();
        assertEquals(2, tabs.pager.getAdapter().getCount());
        ListView list = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            // The recitation page is picked out from the manager's fragments by its type; if none
            // is attached, list stays null and the next assertion throws.
            if (f instanceof TabsLight.RecitationFragment) list = ((TabsLight.RecitationFragment) f).getListView();
        }
        String[] names = app.getResources().getStringArray(R.array.sura_names);
        assertEquals(11, list.getAdapter().getCount());
        // Item 0 is sura 67, which sits at index 66 of the zero-based names array; item 10 is sura
        // 77 at index 76.
        assertEquals(names[66], list.getAdapter().getItem(0));
        assertEquals(names[76], list.getAdapter().getItem(10));

        list.performItemClick(null, 10, 10);
        Intent player = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PlayerDialogActivity.class.getName(), player.getComponent().getClassName());
        // The sura number passed as "STREAM1" is the position plus 67: position 10 gives 77.
        assertEquals(77, player.getIntExtra("STREAM1", 0));

        assertTrue(shadowOf(tabs).clickMenuItem(R.id.action_settings));
        assertEquals(Setting.class.getName(), started(tabs));
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.action_remove_ads));
        assertEquals(PremiumActivity.class.getName(), started(tabs));
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.action_reminders));
        assertEquals(AlarmActivity.class.getName(), started(tabs));
    }

    private static boolean removeAdsShown(TabsLight tabs) {
        // Idling lets any pending rebuild of the options menu finish before the item's visibility
        // is read.
        ShadowLooper.idleMainLooper();
        // The menu is read from the action-bar toolbar in the window's decor view.
        Toolbar bar = tabs.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(R.id.action_remove_ads).isVisible();
    }

    private boolean stored(String key) {
        return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    @Test
    public void paidPurchaseFailsKeyCheckAndAcknowledgedOneIsStored() throws Exception {
        final Purchase paid = new Purchase("{\"productIds\":[\"removeads_1_month\"],\"purchaseState\":1,"
                + "\"purchaseToken\":\"tok\",\"acknowledged\":false}", "c2lnbmF0dXJl");
        final List<String> calls = new ArrayList<>();
        BillingClient.store = new BillingClient.Store() {
            @Override public List<Purchase> purchases(String type) {
                calls.add("query " + type);
                return Collections.singletonList(paid);
            }
            @Override public BillingResult acknowledge(AcknowledgePurchaseParams params) {
                calls.add("ack");
                return super.acknowledge(params);
            }
        };
        TabsLight tabs = open();
        // Only the startup query ran; with no acknowledge attempt, the flag stays unset and
        // remove-ads stays visible.
        assertEquals("the placeholder key passes no purchase", Collections.singletonList("query subs"), calls);
        assertFalse(stored("removeads_1_month"));
        assertTrue(removeAdsShown(tabs));

        // Acknowledge answers as the store gives them: only code 0 stores the subscription.
        new TabsLightSubscribeListener(tabs, 1).onAcknowledgePurchaseResponse(new BillingResult(8, "Item not owned."));
        // Code 8 stores nothing, so the remove-ads entry is still shown.
        assertTrue(removeAdsShown(tabs));
        // Listener argument 1 leads to the yearly plan, as the stored "removeads_1_year" key and
        // the toast confirm.
        new TabsLightSubscribeListener(tabs, 1).onAcknowledgePurchaseResponse(new BillingResult(0, ""));
        assertFalse("remove-ads entry hidden once subscribed", removeAdsShown(tabs));
        assertTrue(stored("removeads_1_year"));
        assertEquals("Subscription Remove ads, 1 year is active", ShadowToast.getTextOfLatestToast());
    }
}
