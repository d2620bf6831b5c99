/*
 * Offers two subscription products for purchase and mirrors ownership of each into a boolean in
 * the MyPref SharedPreferences file, keyed by product id. onCreate builds the views, and initViews
 * connects the billing client; on setup it loads price labels into static strings and rebuilds the
 * stored flags from the owned-subscriptions query. A tap on a price label runs launchPurchase,
 * queryAndLaunch and ProductDetailsListener to open the purchase flow. Its result comes back
 * through onPurchasesUpdated into processPurchases for verification, acknowledgement and storage.
 * updatePlanUi redraws from the flags and prices, and view or toast work from billing callbacks is
 * posted with runOnUiThread.
 */
package com.allevia.quran;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.allevia.mtabarak.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AcknowledgePurchaseParams;
import unnamed.BaseActivity;
import unnamed.BillingClient;
import unnamed.BillingClientStateListener;
import unnamed.BillingResult;
import unnamed.ProductDetails;
import unnamed.ProductDetailsResponseListener;
import unnamed.Purchase;
import unnamed.PurchasesResponseListener;
import unnamed.PurchasesUpdatedListener;
import unnamed.QueryProductDetailsParams;
import unnamed.QueryPurchasesParams;
import unnamed.Security;

/**
 * Registered as the purchases-updated listener of every BillingClient it builds, so purchase-flow
 * results arrive in onPurchasesUpdated.
 */
public class PremiumActivity extends BaseActivity implements PurchasesUpdatedListener {

    /**
     * Replaced by a fresh client in launchPurchase when not ready; queryAndLaunch and
     * ProductDetailsListener read whichever client is current at call time.
     */
    public BillingClient billingClient;
    /**
     * currentPlan shows free or subscribed status; monthAction and yearAction show the price
     * labels and start a purchase when clicked.
     */
    public TextView currentPlan, monthAction, yearAction;
    /**
     * Static, so a price fetched once outlives this activity instance; an empty value means not
     * yet loaded, and updatePlanUi then leaves the action text as it is.
     */
    public static String monthlyPrice = "";
    public static String yearlyPrice = "";
    /**
     * Switched to the lod12 animation by updatePlanUi once either subscription is stored.
     */
    public com.airbnb.lottie.LottieAnimationView adsAnimation;
    /**
     * Set in onCreate and prefixed to every Billing analytics parameter value.
     */
    public String appSuffix = "";
    /**
     * Order matters: positions in this list are passed as indices to AcknowledgeListener and
     * compared in the purchaseLists bookkeeping of initViews. Each id is also a SharedPreferences
     * key and a string resource name.
     */
    public static ArrayList<String> subscriptionIds = new ArrayList<String>() {{
        add("removeads_1_month");
        add("removeads_1_year");
    }};
    public ImageButton backButton;


    /**
     * Opens the same "MyPref" file that getPrefs reads; mode 0 is MODE_PRIVATE.
     */
    public final SharedPreferences.Editor getPrefsEditor() {
        return getApplicationContext().getSharedPreferences("MyPref", 0).edit();
    }

    public final SharedPreferences getPrefs() {
        return getApplicationContext().getSharedPreferences("MyPref", 0);
    }

    /**
     * Unknown keys read as false, so a product that was never stored counts as not purchased.
     */
    public boolean isPurchased(String key) {
        return getPrefs().getBoolean(key, false);
    }

    /**
     * Matches each purchase against each known subscription id in nested loops, so a purchase
     * listing both products is handled once per match. A state-1 entry whose signature fails only
     * toasts and logs. A valid unacknowledged one is acknowledged, with storage left to
     * AcknowledgeListener. A valid acknowledged one that is not yet stored is stored and
     * announced. State 2 only notifies, state 0 clears the flag, and other states are ignored.
     */
    public void processPurchases(List<Purchase> purchasesList) {


        for (int j = 0; j < purchasesList.size(); j++) {
            for (int i = 0; i < subscriptionIds.size(); i++) {

                if (purchasesList.get(j).getProducts().contains(subscriptionIds.get(i))) {

                    // purchase state 1: purchased
                    if (purchasesList.get(j).getPurchaseState() == 1) {
                        // Grant entitlement to the user.
                        if (!verifySignature(purchasesList.get(j).getOriginalJson(), purchasesList.get(j).getSignature())) {
                            // An invalid signature grants nothing and leaves the stored flag as it
                            // was.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(getString(R.string.invalid_Purchase));
                                    try {
                                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(PremiumActivity.this);
                                        Bundle params = new Bundle();
                                        params.putString("invalid", " " + appSuffix + " invalid purchase");
                                        analytics.logEvent("Billing", params);
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                        } else if (!purchasesList.get(j).isAcknowledged()) {

                            // Acknowledge the purchase if it hasn't already been acknowledged.

                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchasesList.get(j).getPurchaseToken()).build();

                            // Passing i lets the listener recover the product id once the
                            // acknowledgement succeeds; if the acknowledgement fails, no flag is
                            // written at all.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeListener(this, i));
                        }
                        else if (!isPurchased(subscriptionIds.get(i))) {

                            // Copied into a final local because the anonymous Runnable cannot
                            // capture the changing loop variable i.
                            final int index = i;
                            // Runs only for a valid, acknowledged purchase not yet recorded, so
                            // the same purchase reported again does not toast or log a second
                            // time.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stored before updatePlanUi so that the redraw sees the new
                                    // flag.
                                    storePurchase(subscriptionIds.get(index), true);
                                    String productName = getString(getResources().getIdentifier(subscriptionIds.get(index), "string", getPackageName()));
                                    showToast(getString(R.string.subcribe_item) + " " + productName + " " + getString(R.string.is_Subscribed));
                                    updatePlanUi();
                                    try {
                                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(PremiumActivity.this);
                                        Bundle params = new Bundle();
                                        params.putString("subscribed", " " + appSuffix + " " + subscriptionIds.get(index));
                                        analytics.logEvent("Billing", params);
                                    } catch (Exception ex) {
                                    }
                                }
                            });


                        }
                    } else if (purchasesList.get(j).getPurchaseState() == 2) {
                        // purchase state 2: pending
                        final int index = i;
                        // Pending purchases only notify; the stored flag is not touched here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String productName = getString(getResources().getIdentifier(subscriptionIds.get(index), "string", getPackageName()));
                                showToast(getString(R.string.subcribe_item) + " " + productName + " " +getString(R.string.purchase_pending));
                                try {
                                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(PremiumActivity.this);
                                    Bundle params = new Bundle();
                                    params.putString("purchase_pending", " " + appSuffix + " " + subscriptionIds.get(index));
                                    analytics.logEvent("Billing", params);
                                } catch (Exception ex) {
                                }
                            }
                        });
                    } else if (purchasesList.get(j).getPurchaseState() == 0) {
                        // purchase state 0: unspecified
                        final int index = i;
                        // Clearing the flag makes updatePlanUi show the free status unless the
                        // other subscription is still stored.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                storePurchase(subscriptionIds.get(index), false);
                                String productName = getString(getResources().getIdentifier(subscriptionIds.get(index), "string", getPackageName()));
                                showToast(getString(R.string.subcribe_item) + " " + productName + " " + getString(R.string.purchase_Unknown));
                                updatePlanUi();
                                try {
                                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(PremiumActivity.this);
                                    Bundle params = new Bundle();
                                    params.putString("purchase_Unknown", " " + appSuffix + " " + subscriptionIds.get(index));
                                    analytics.logEvent("Billing", params);
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                }

            }


        }
    }


    /**
     * Must run after setContentView, since it looks up views and its final updatePlanUi call
     * writes to them. The billing connection starts asynchronously, so that first redraw reflects
     * only earlier stored flags.
     */
    public final void initViews() {
        currentPlan = findViewById(R.id.current_plan);
        monthAction = findViewById(R.id.txt_action_month);
        yearAction = findViewById(R.id.txt_action_year);
        adsAnimation = findViewById(R.id.lottieAds);
        // init billing client
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Prices are requested for any setup response code, before that code is checked.
                queryPrices();

                // response code 0: OK
                if (billingResult.getResponseCode() == 0) {

                    // Re-reads owned subscriptions at every setup, so the stored flags are rebuilt
                    // from the current query result.
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            if (billingResult.getResponseCode() == 0) {
                                // processPurchases handles acknowledgement and notices; the loops
                                // below then rewrite the flags directly.
                                if (purchases.size() > 0) {
                                    processPurchases(purchases);
                                }
                                // Collects the subscriptionIds positions seen in this result, so
                                // ids absent from it can be cleared afterwards.
                                ArrayList<Integer> purchaseLists=new ArrayList<>();
                                if (purchases.size() > 0) {


                                    for (int i = 0; i < purchases.size(); i++) {
                                        // If a purchase lists both ids, the later one in
                                        // subscriptionIds wins; if it lists neither, purchaseId
                                        // matches no entry, indexOf returns -1 and the purchase is
                                        // skipped.
                                        String purchaseId="";
                                        for (int j = 0; j < subscriptionIds.size(); j++) {
                                            if (purchases.get(i).getProducts().contains(subscriptionIds.get(j))) {
                                                purchaseId= subscriptionIds.get(j);
                                            }
                                        }
                                        int index= subscriptionIds.indexOf(purchaseId);
                                        if(index>-1){
                                            purchaseLists.add(index);
                                            // Unlike processPurchases, this path ignores
                                            // acknowledgement: a state-1 purchase with a valid
                                            // signature is stored as owned even before it is
                                            // acknowledged. Any other state, or a failed
                                            // signature, stores false.
                                            if (purchases.get(i).getPurchaseState() == 1
                                                    && verifySignature(purchases.get(i).getOriginalJson(), purchases.get(i).getSignature())) {
                                                // Grant entitlement to the user.
                                                storePurchase(subscriptionIds.get(index), true);
                                            } else
                                            {
                                                storePurchase(subscriptionIds.get(index), false);
                                            }
                                        }

                                    }

                                    // Clears ids that no purchase mentioned. Example: a result
                                    // holding only the yearly subscription gives purchaseLists
                                    // [1], so index 0, removeads_1_month, is stored false.
                                    for (int i = 0; i < subscriptionIds.size(); i++) {
                                        int index=purchaseLists.indexOf(i);
                                        if(index==-1){
                                            storePurchase(subscriptionIds.get(i), false);
                                        }
                                    }

                                } else {
                                    // An empty result means nothing is owned, so every flag is
                                    // cleared and processPurchases is not called.
                                    for (int i = 0; i < subscriptionIds.size(); i++) {
                                        storePurchase(subscriptionIds.get(i), false);
                                    }
                                }
                            } else {
                                // On a failed purchases query the stored flags keep their previous
                                // values.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.error)+" " + billingResult.getDebugMessage());
                                        try {
                                            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(PremiumActivity.this);
                                            Bundle params = new Bundle();
                                            params.putString("Error", " " + appSuffix + " " + billingResult.getDebugMessage());
                                            analytics.logEvent("Billing", params);
                                        } catch (Exception ex) {
                                        }
                                    }
                                });

                            }
                        }


                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only notifies; nothing reconnects here, but launchPurchase builds a new client
                // when the current one is not ready.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.service_disconnected));
                    }
                });
            }
        });
        // Draws the plan from previously stored flags and from any static prices an earlier
        // instance loaded, before any billing callback arrives.
        updatePlanUi();
        // These literal ids must equal the subscriptionIds entries, since they serve as preference
        // keys and resource names.
        monthAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchase("removeads_1_month");
            }
        });
        yearAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchase("removeads_1_year");
            }
        });
    }

    /**
     * Requests details for one product; the response goes to ProductDetailsListener, which starts
     * the purchase flow.
     */
    public final void queryAndLaunch(final String productId, String productType) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // Uses the current billingClient; queryAndLaunch is called only after isReady returns true
        // or after a setup response of 0 in launchPurchase.
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsListener(this, productId));
    }




    /**
     * Checks only the local flag, so an already stored subscription is refused with a toast
     * without asking the billing service. When the client is not ready, a new client replaces
     * billingClient and the query runs from its setup callback, only after a 0 response.
     */
    public final void launchPurchase(String productId) {
        if (isPurchased(productId)) {
            String productName = getString(getResources().getIdentifier(productId, "string", getPackageName()));
            showToast(getString(R.string.subcribe_item) + " " + productName + " " + getString(R.string.already_subscriber));
        } else {
            if (billingClient.isReady()) {
                queryAndLaunch(productId, "subs");
            } else {
                // Built the same way as in initViews, so onPurchasesUpdated still receives the
                // flow results.
                billingClient = BillingClient.newBuilder(PremiumActivity.this).enablePendingPurchases().setListener(this).build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            queryAndLaunch(productId, "subs");
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // This exact debug text is mapped to the no_google_account
                                        // message; any other text is shown as it is.
                                        if (billingResult.getDebugMessage().equals("Google Play In-app Billing API version is less than 3")) {
                                            showToast(getString(R.string.error)+" " + getString(R.string.no_google_account));
                                        } else {
                                            showToast(getString(R.string.error)+" " + billingResult.getDebugMessage());
                                        }

                                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(PremiumActivity.this);
                                        Bundle params = new Bundle();
                                        params.putString("Error", " " + appSuffix + " " + billingResult.getDebugMessage());
                                        analytics.logEvent("Billing", params);
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                        }

                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast( getString(R.string.service_disconnected));
                            }
                        });
                    }
                });

            }
        }
    }

    /**
     * Asks for every subscriptionIds entry in one request and turns the first pricing phase of
     * each product's first offer into a label. Example: formatted price "$1.99" with billing
     * period "P1M" gives "price($1.99 P1M)". Product ids other than the two literals are ignored.
     */
    public final void queryPrices() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : subscriptionIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType("subs")
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                             List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == 0) {
                            if (productDetailsList.size() > 0) {
                                for (ProductDetails productDetails : productDetailsList) {
                                    if (productDetails.getProductId().equals("removeads_1_month")) {
                                        // Reads only offer 0 and its pricing phase 0; later phases
                                        // are not shown.
                                        monthlyPrice = "price("+ productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + " " + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod()+")";
                                    } else if (productDetails.getProductId().equals("removeads_1_year")) {
                                        yearlyPrice = "price("+productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + " " + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod()+")";
                                    }
                                }
                                // The static strings are set inside the callback, then
                                // updatePlanUi is posted to the UI thread to display them.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePlanUi();
                                    }
                                });

                            } else {
                                // Reached when the request succeeded but returned no products; the
                                // static prices keep their earlier values.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Purchase Items not Found", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            // A failed request leaves the price labels unchanged and shows the
                            // debug message in a toast.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * commit writes synchronously and its boolean result is ignored; callers such as updatePlanUi
     * read the new value right after.
     */
    public final void storePurchase(String id, boolean value) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putBoolean(id, value).commit();
    }


    /**
     * Receives results of flows started by launchBillingFlow. Code 0 with a list goes to
     * processPurchases, and code 7 re-queries owned subscriptions and processes them, so an
     * already owned product still gets recorded. Code 1 only toasts, and anything else, including
     * 0 with a null list, toasts and logs the debug message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            processPurchases(purchases);
        } else if (billingResult.getResponseCode() == 7) {
            // response code 7: item already owned
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    // Unlike initViews, this re-query does not clear flags for products missing
                    // from the result.
                    if (billingResult.getResponseCode() == 0) {
                        if (purchases.size() > 0) {
                            processPurchases(purchases);
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(" Error " + billingResult.getDebugMessage());
                                try {
                                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(PremiumActivity.this);
                                    Bundle params = new Bundle();
                                    params.putString("Error", " " + appSuffix + " " + billingResult.getDebugMessage());
                                    analytics.logEvent("Billing", params);
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                }
            });
        } else if (billingResult.getResponseCode() == 1) {
            // response code 1: user canceled
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast( getString(R.string.purchased_cancelled));
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.error)+" " + billingResult.getDebugMessage());
                    try {
                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(PremiumActivity.this);
                        Bundle params = new Bundle();
                        params.putString("Error", " " + appSuffix + " " + billingResult.getDebugMessage());
                        analytics.logEvent("Billing", params);
                    } catch (Exception ex) {
                    }
                }
            });

        }
    }


    /**
     * Order matters: the layout must be set before views are looked up, and appSuffix must be set
     * before initViews starts callbacks that log it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        backButton = findViewById(R.id.premium_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumActivity.this.finish();
            }
        });
        // Keeps the package name from its 15th character on; a package name shorter than 14
        // characters would throw StringIndexOutOfBoundsException.
        appSuffix = getApplicationContext().getPackageName().substring(14);
        initViews();
    }

    /**
     * Any exception from creating or showing the toast is swallowed, so callers never see it.
     */
    public final void showToast(String msg) {
        try{
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex){}
    }

    /**
     * The plan reads subscribed if either flag is stored, and only then is the animation swapped.
     * Each price label is written only for an unsubscribed product whose price has loaded, so an
     * owned product keeps its earlier text.
     */
    public final void updatePlanUi() {
        if (!isPurchased("removeads_1_month") && !isPurchased("removeads_1_year")) {
            String text= getString(R.string.premiumstatus)+ " " + getString(R.string.status_free);
            currentPlan.setText(text);
        } else{
            String text= getString(R.string.premiumstatus)+" " + getString(R.string.status_subscriped);
            currentPlan.setText(text);
            adsAnimation.setAnimation(R.raw.lod12);
        }


        if(!isPurchased("removeads_1_month") && !monthlyPrice.equals("")){
            String text= getString(R.string.removeads_1_month)+ " " + monthlyPrice;
            monthAction.setText(text);

        }
        if(!isPurchased("removeads_1_year") && !yearlyPrice.equals("")){
            String text= getString(R.string.removeads_1_year) + " " + yearlyPrice;
            yearAction.setText(text);

        }
    }

    /**
     * billingClient stays null until initViews runs; only the client currently held is ended.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Returns false when verification throws IOException, and processPurchases and initViews treat
     * false as an invalid purchase; other exceptions propagate to the caller.
     */
    public static boolean verifySignature(String signedData, String signature) {
        try {
            String base64Key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            return Security.verifyPurchase(base64Key, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }
}
