// Stand-in for Google Play Billing's BillingClientStateListener: told when the connection is set up or lost.
package unnamed;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
