/*
 * Runs on the UI thread after a successful acknowledgement: it marks the subscription as owned in
 * preferences, shows a subscribed toast, redraws the plan and logs a Billing analytics event.
 */
package com.allevia.quran;

import android.os.Bundle;

import com.allevia.mtabarak.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AcknowledgeSuccessRunnable implements Runnable {
   public final AcknowledgeListener listener;

   public AcknowledgeSuccessRunnable(AcknowledgeListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      AcknowledgeListener ackListener = this.listener;
      // Stored first so that updatePlanUi below reads the new true flag.
      ackListener.activity.storePurchase((String)PremiumActivity.subscriptionIds.get(ackListener.index), true);
      PremiumActivity activity = this.listener.activity;
      // The product id doubles as a string resource name; getIdentifier returns 0 when no such
      // resource exists, and getString(0) then throws.
      String productName = activity.getString(activity.getResources().getIdentifier(PremiumActivity.subscriptionIds.get(this.listener.index), "string", this.listener.activity.getPackageName()));
      this.listener.activity.showToast(this.listener.activity.getString(R.string.subcribe_item) + " " + productName + " " + this.listener.activity.getString(R.string.is_Subscribed));
      this.listener.activity.updatePlanUi();

      // Analytics failures are swallowed, so they cannot undo the stored purchase or the UI update
      // above.
      try {
         FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this.listener.activity);
         Bundle params = new Bundle();
         params.putString("subscribed", " " + this.listener.activity.appSuffix + " " + PremiumActivity.subscriptionIds.get(this.listener.index));
         analytics.logEvent("Billing", params);
      } catch (Exception e) {
      }

   }
}
