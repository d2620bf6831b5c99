// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: the answer to acknowledgePurchase.
package unnamed;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
