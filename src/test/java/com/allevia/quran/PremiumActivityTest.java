/*
 * Drives PremiumActivity under Robolectric against a store installed in the static
 * BillingClient.store, and checks the plan label, the price buttons and what a purchase tap does.
 * Shop answers product and purchase queries from its own fields and logs each query, flow and
 * acknowledge call in order, so a test can assert the exact sequence the screen issues. The before
 * hook empties the activity's static cached prices and the after hook reinstalls a plain Store,
 * because both are static and would otherwise carry one test's state into the next. The "MyPref"
 * flags are read and written directly to set up or check a stored subscription.
 */
package com.allevia.quran;

import static org.junit.Assert.*;

import android.content.*;
import android.widget.TextView;

import com.allevia.mtabarak.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A store selling both plans (test code only); it records the calls the screen makes. */
    private static class Shop extends BillingClient.Store {
        final List<String> calls = new ArrayList<>();
        final List<Purchase> owned = new ArrayList<>();
        /**
         * Result code that flowResult hands back; with 1 the screen toasts a cancelled purchase,
         * and with 7 it queries purchases again.
         */
        int flowCode = 1;

        @Override public List<ProductDetails> products() {
            // Each plan has one offer with one pricing phase, and the screen puts price and period
            // into the button text: "€1.99" and "P1M" become "Remove ads, 1 month price(€1.99
            // P1M)".
            return Arrays.asList(plan("removeads_1_month", "€1.99", "P1M"), plan("removeads_1_year", "€9.99", "P1Y"));
        }
        @Override public List<Purchase> purchases(String type) {
            calls.add("query " + type);
            // Returns the live list, so purchases added to owned before open() are what the
            // screen's startup query receives.
            return owned;
        }
        @Override public BillingResult flowResult(BillingFlowParams params) {
            calls.add("flow");
            return new BillingResult(flowCode, "");
        }
        @Override public BillingResult acknowledge(AcknowledgePurchaseParams params) {
            calls.add("ack");
            // Delegates to the plain Store, so the acknowledgement answer stays the default one
            // and only the call is logged.
            return super.acknowledge(params);
        }
        private static ProductDetails plan(String id, String price, String period) {
            return new ProductDetails(id, "subs", Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(
                    "offer", Collections.singletonList(new ProductDetails.PricingPhase(price, period)))));
        }
    }

    @Before
    public void noCachedPrices() {
        // The prices are static on the activity; clearing them makes each test show only what its
        // own store supplies, which the missing-product case depends on.
        PremiumActivity.monthlyPrice = "";
        PremiumActivity.yearlyPrice = "";
    }

    @After
    public void unpaidStore() {
        // Reinstalls the plain store so a Shop from one test never answers the next.
        BillingClient.store = new BillingClient.Store();
    }

    /** As TabsLight's remove-ads entry sends it; setup() idles the looper, so the store has answered. */
    private PremiumActivity open() {
        return Robolectric.buildActivity(PremiumActivity.class, new Intent(app, PremiumActivity.class)).setup().get();
    }

    private static String text(PremiumActivity premium, int id) {
        return ((TextView) premium.findViewById(id)).getText().toString();
    }

    private boolean stored(String key) {
        // The subscription flag is keyed by product id in the "MyPref" file, and an absent key
        // reads as false.
        return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    private void store(String key) {
        // commit() writes synchronously, so the activity created right after already sees the
        // flag.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
    }

    /** Plan and prices from the store; the month button starts a purchase, which the unpaid user cancels. */
    @Test
    public void showsPlanAndPricesAndMonthPurchaseIsCancelled() {
        Shop shop = new Shop();
        BillingClient.store = shop;
        PremiumActivity premium = open();
        assertEquals("Current plan: Free (with ads)", text(premium, R.id.current_plan));
        assertEquals("Remove ads, 1 month price(€1.99 P1M)", text(premium, R.id.txt_action_month));
        assertEquals("Remove ads, 1 year price(€9.99 P1Y)", text(premium, R.id.txt_action_year));

        premium.findViewById(R.id.txt_action_month).performClick();
        ShadowLooper.idleMainLooper();
        // Opening queried subscriptions once and the click started the flow; no acknowledge
        // follows, since the flow returned code 1.
        assertEquals(Arrays.asList("query subs", "flow"), shop.calls);
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(stored("removeads_1_month"));
    }

    @Test
    public void subscribedPlanAndMissingProduct() {
        store("removeads_1_year");
        PremiumActivity premium = open();
        // The label comes from the stored flag before the store has been asked anything.
        assertEquals("Current plan: Premium (no ads)", text(premium, R.id.current_plan));

        // The unpaid store holds no subscription and sells nothing.
        ShadowLooper.idleMainLooper();
        // Once the looper runs, the store's empty purchase list clears the stored flag.
        assertFalse(stored("removeads_1_year"));
        // Without product details the button keeps its bare label with no price.
        assertEquals("Remove ads, 1 month", text(premium, R.id.txt_action_month));
        premium.findViewById(R.id.txt_action_month).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Item Remove ads, 1 month was not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseFailsKeyCheckAlsoWhenAlreadyOwned() throws Exception {
        Shop shop = new Shop();
        // A purchased (state 1), unacknowledged subscription whose signature fails the key check,
        // so "ack" must never appear in calls.
        shop.owned.add(new Purchase("{\"productIds\":[\"removeads_1_year\"],\"purchaseState\":1,"
                + "\"purchaseToken\":\"tok\",\"acknowledged\":false}", "c2lnbmF0dXJl"));
        shop.flowCode = 7;
        BillingClient.store = shop;
        store("removeads_1_year");
        PremiumActivity premium = open();
        // Only the startup query ran; the failed key check stopped the purchase before any
        // acknowledge.
        assertEquals(Collections.singletonList("query subs"), shop.calls);
        assertEquals("Invalid purchase", ShadowToast.getTextOfLatestToast());
        assertFalse("a purchase failing the key check is not kept", stored("removeads_1_year"));

        // Code 7 (already owned) makes the screen query the purchases again; the key check still holds.
        ShadowToast.reset();
        premium.findViewById(R.id.txt_action_year).performClick();
        ShadowLooper.idleMainLooper();
        // The second "query subs" is the requery that flow code 7 triggers.
        assertEquals(Arrays.asList("query subs", "flow", "query subs"), shop.calls);
        assertEquals("Invalid purchase", ShadowToast.getTextOfLatestToast());
        assertFalse(stored("removeads_1_year"));
    }
}
