// Stand-in for Google Play Billing's BillingClient: connects at once and answers from a local store.
// Every answer (connection, queries, purchase flow, acknowledging) is posted to the main Looper with
// new Handler(Looper.getMainLooper()), as the real client answers asynchronously; under Robolectric
// the callbacks run when the test idles the main looper.
// The store is the static field BillingClient.store. Its defaults are an unpaid store: no products,
// no purchases, a started purchase flow ends as cancelled by the user (code 1), and acknowledging
// finds no purchase to acknowledge (code 8, item not owned). Only code under src/test may replace it
// (with a subclass of BillingClient.Store) to give products, purchases or a completed flow;
// main code never sets it.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static Store store = new Store();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(0, ""),
                new ArrayList<>(store.purchases(params.getProductType()))));
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        mainHandler.post(() -> {
            // The store lists everything it sells; the answer holds the asked-for ids of the asked-for types.
            List<ProductDetails> found = new ArrayList<>();
            List<ProductDetails> catalogue = store.products();
            for (QueryProductDetailsParams.Product wanted : params.getProductList()) {
                for (ProductDetails details : catalogue) {
                    if (wanted.getProductId().equals(details.getProductId())
                            && wanted.getProductType().equals(details.getProductType())) {
                        found.add(details);
                    }
                }
            }
            responseListener.onProductDetailsResponse(new BillingResult(0, ""), found);
        });
    }

    // Returns at once that the flow was started (code 0); how it ends goes to the PurchasesUpdatedListener.
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        mainHandler.post(() -> listener.onPurchasesUpdated(store.flowResult(params), store.flowPurchases(params)));
        return new BillingResult(0, "");
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(store.acknowledge(params)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // The local store behind the client. Test code overrides these methods; the defaults are unpaid.
    public static class Store {
        // Every product the store sells.
        public List<ProductDetails> products() {
            return new ArrayList<>();
        }

        // The user's purchases of one product type ("subs" or "inapp").
        public List<Purchase> purchases(String productType) {
            return new ArrayList<>();
        }

        // How a started purchase flow ends: 1 means the user cancelled.
        public BillingResult flowResult(BillingFlowParams params) {
            return new BillingResult(1, "User canceled.");
        }

        // The purchases a finished flow brings; null when it brings none.
        public List<Purchase> flowPurchases(BillingFlowParams params) {
            return null;
        }

        // Acknowledging succeeds (0) for a token among the user's purchases, else 8: item not owned.
        public BillingResult acknowledge(AcknowledgePurchaseParams params) {
            for (String type : new String[] {"subs", "inapp"}) {
                for (Purchase purchase : purchases(type)) {
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        return new BillingResult(0, "");
                    }
                }
            }
            return new BillingResult(8, "Item not owned.");
        }
    }
}
