/*
 * Receives the result of acknowledging one subscription purchase; on response code 0 it posts
 * AcknowledgeSuccessRunnable to the activity's UI thread, otherwise nothing happens.
 */
package com.allevia.quran;

import unnamed.AcknowledgePurchaseResponseListener;
import unnamed.BillingResult;

public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
   public final PremiumActivity activity;
   /**
    * Position in PremiumActivity.subscriptionIds, used later to pick the product id.
    */
   public final int index;

   public AcknowledgeListener(PremiumActivity activity, int index) {
      this.activity = activity;
      this.index = index;
   }

   @Override
   public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
      if (billingResult.getResponseCode() == 0) {
         this.activity.runOnUiThread(new AcknowledgeSuccessRunnable(this));
      }
   }
}
