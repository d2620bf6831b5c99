/*
 * Handles the product-details reply for a single purchase request. On code 0 with at least one
 * product, it launches the purchase flow on the activity's current billing client with the first
 * product and its first offer token, then logs a launchBillingFlow event. An empty list posts
 * ProductNotFoundRunnable and any other code posts ProductErrorRunnable, both on the UI thread.
 * The purchase result itself arrives later in PremiumActivity.onPurchasesUpdated.
 */
package com.allevia.quran;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingFlowParams;
import unnamed.BillingResult;
import unnamed.ProductDetails;
import unnamed.ProductDetailsResponseListener;

public class ProductDetailsListener implements ProductDetailsResponseListener {
   public final PremiumActivity activity;
   public final String productId;

   public ProductDetailsListener(PremiumActivity activity, String productId) {
      this.activity = activity;
      this.productId = productId;
   }

   @Override
   public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
      if (billingResult.getResponseCode() == 0) {
         if (productDetailsList.size() > 0) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

            // Only the first offer's token is used, so any later offers of the product cannot be
            // chosen here.
            String offerToken = productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetailsList.get(0)).setOfferToken(offerToken).build());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
            // Reads activity.billingClient at call time, so a client replaced by launchPurchase is
            // the one used.
            activity.billingClient.launchBillingFlow(this.activity, billingFlowParams);

            try {
               FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
               Bundle params = new Bundle();
               params.putString("launchBillingFlow", " " + activity.appSuffix);
               analytics.logEvent("Billing", params);
            } catch (Exception e) {
            }
         } else {
            activity.runOnUiThread(new ProductNotFoundRunnable(this));
         }
      } else {
         activity.runOnUiThread(new ProductErrorRunnable(this, billingResult));
      }

   }
}
