// Stand-in for Google Play Billing's PurchasesUpdatedListener: told how a purchase flow ended.
// purchases is null when the flow brought no purchases (for example when the user cancelled).
package unnamed;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
