/*
 * Builds the main screen as a two-page pager, opening the page stored under tab_layout, and checks
 * subscriptions when it is created. checkSubscriptions connects the billing client, queries
 * subscription purchases and sends them into onPurchasesUpdated, the same listener the client
 * calls for new purchases. There, a matching purchase that is not yet acknowledged is acknowledged
 * with a TabsLightSubscribeListener that carries the product's index in subscriptionSkus. The
 * remove-ads menu entry is worked out from App.shouldLoadAds each time the menu is prepared, and
 * onResume forces that step.
 */
package com.allevia.quran;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.allevia.mtabarak.R;
import com.allevia.quran.reminder.AlarmActivity;
import com.solravia.data.google.PlayerDialogActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AcknowledgePurchaseParams;
import unnamed.BillingClient;
import unnamed.BillingClientStateListener;
import unnamed.BillingResult;
import unnamed.MemorizationPlayerFragment;
import unnamed.Purchase;
import unnamed.PurchasesUpdatedListener;
import unnamed.QueryPurchasesParams;

/**
 * The main screen: a recitation tab listing suras 67 to 77 and a memorization tab. At start it
 * checks the stored subscriptions with the store and acknowledges new ones.
 */
public class TabsLight extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * These names are also the preference keys that App.shouldLoadAds reads from MyPref, and their
     * order gives the index passed to TabsLightSubscribeListener: 0 for removeads_1_month, 1 for
     * removeads_1_year.
     */
    public static ArrayList<String> subscriptionSkus = new ArrayList<>(Arrays.asList("removeads_1_month", "removeads_1_year"));
    public BillingClient billingClient;
    public ViewPager pager;

    public static void setSubscriptionFlag(TabsLight light, String key, boolean value) {
        // commit writes synchronously, so App.shouldLoadAds sees the new value as soon as this
        // returns.
        light.getSharedPreferences("MyPref", MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static void showMessageFor(TabsLight light, String message) {
        Toast.makeText(light, message, Toast.LENGTH_SHORT).show();
    }

    /** Rebuilds the menu, whose remove-ads entry only shows while no subscription is stored. */
    public static void refreshPremiumView(TabsLight light) {
        light.invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        pager = findViewById(R.id.tabs_pager);
        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        // The memorization screen stores tab 1 before it restarts this screen.
        pager.setCurrentItem(PreferenceManager.getDefaultSharedPreferences(this).getInt("tab_layout", 0));
        checkSubscriptions();
    }

    public final void checkSubscriptions() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a setup result with response code 0 goes on to the query; any other code
                // leaves the stored flags as they are.
                if (billingResult.getResponseCode() == 0) {
                    // Query results go through onPurchasesUpdated, so stored purchases and new
                    // ones take one path.
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                            (result, purchases) -> onPurchasesUpdated(result, purchases));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This callback can come off the main thread, so the toast is posted to it.
                runOnUiThread(() -> showMessageFor(TabsLight.this, getString(R.string.service_disconnected)));
            }
        });
    }

    /**
     * Acknowledges each purchased subscription that passes PremiumActivity's key check and is not
     * acknowledged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-zero code or a null list leaves everything unchanged; an empty list simply runs no
        // loop.
        if (billingResult.getResponseCode() != 0 || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Each purchase is checked against every product name, so i is the position of the
            // matched name in subscriptionSkus.
            for (int i = 0; i < subscriptionSkus.size(); i++) {
                // All four must hold: the purchase lists this product, its state is 1, its
                // signature passes, and it is not yet acknowledged, so an acknowledged purchase is
                // skipped.
                if (purchase.getProducts().contains(subscriptionSkus.get(i)) && purchase.getPurchaseState() == 1
                        && PremiumActivity.verifySignature(purchase.getOriginalJson(), purchase.getSignature())
                        && !purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), new TabsLightSubscribeListener(this, i));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tabs, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_remove_ads).setVisible(App.shouldLoadAds(this));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, Setting.class));
        } else if (id == R.id.action_remove_ads) {
            startActivity(new Intent(this, PremiumActivity.class));
        } else if (id == R.id.action_reminders) {
            startActivity(new Intent(this, AlarmActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running onPrepareOptionsMenu again on return lets the remove-ads entry hide once a
        // subscription flag has been stored while another screen was in front.
        invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }

    public class TabsAdapter extends FragmentPagerAdapter {
        public TabsAdapter(FragmentManager manager) {
            // With this behaviour only the visible page's fragment is resumed; the other page
            // stays at most started.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is recitation; any other position, which with a count of 2 means 1, is
            // memorization. The tab index read in onCreate picks between these two.
            return position == 0 ? new RecitationFragment() : MemorizationPlayerFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.tab_recitation : R.string.tab_memorization);
        }
    }

    /** Suras 67 to 77; a tap opens the player for that sura. */
    public static class RecitationFragment extends ListFragment {
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // copyOfRange takes array indices 66 up to but not including 77, eleven names, so list
            // position p shows array index 66 + p.
            String[] names = Arrays.copyOfRange(getResources().getStringArray(R.array.sura_names), 66, 77);
            setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        }

        @Override
        public void onListItemClick(ListView list, View view, int position, long id) {
            // The position maps back to a sura number: position 0 sends 67 and position 10 sends
            // 77.
            startActivity(new Intent(getActivity(), PlayerDialogActivity.class).putExtra("STREAM1", 67 + position));
        }
    }
}
