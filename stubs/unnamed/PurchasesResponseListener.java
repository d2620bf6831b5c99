// Stand-in for Google Play Billing's PurchasesResponseListener: the answer to queryPurchasesAsync.
package unnamed;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
