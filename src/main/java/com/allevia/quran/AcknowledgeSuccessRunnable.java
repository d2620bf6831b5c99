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
      ackListener.activity.storePurchase((String)PremiumActivity.subscriptionIds.get(ackListener.index), true);
      PremiumActivity activity = this.listener.activity;
      String productName = activity.getString(activity.getResources().getIdentifier((String)PremiumActivity.subscriptionIds.get(this.listener.index), "string", this.listener.activity.getPackageName()));
      this.listener.activity.showToast(this.listener.activity.getString(R.string.subcribe_item) + " " + productName + " " + this.listener.activity.getString(R.string.is_Subscribed));
      this.listener.activity.updatePlanUi();

      try {
         FirebaseAnalytics Fanalytics = FirebaseAnalytics.getInstance(this.listener.activity);
         Bundle params = new Bundle();
         StringBuilder value = (new StringBuilder()).append(" ");
         String appSuffix = this.listener.activity.appSuffix;
         params.putString("subscribed", value.append(appSuffix).append(" ").append((String)PremiumActivity.subscriptionIds.get(this.listener.index)).toString());
         Fanalytics.logEvent("Billing", params);
      } catch (Exception e) {
      }

   }
}
