/*
 * Posted to the UI thread when a product-details request fails. It shows the error text with the
 * billing debug message and logs the same message as a Billing analytics Error event, ignoring any
 * analytics exception.
 */
package com.allevia.quran;

import android.os.Bundle;

import com.allevia.mtabarak.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.BillingResult;

public class ProductErrorRunnable implements Runnable {
    public final ProductDetailsListener listener;
    /**
     * Kept so that the failed response's debug message is still available when the runnable runs
     * later.
     */
    public final BillingResult billingResult;

    public ProductErrorRunnable(ProductDetailsListener listener, BillingResult billingResult) {
        this.listener = listener;
        this.billingResult = billingResult;
    }

    @Override
    public void run() {
        this.listener.activity.showToast(this.listener.activity.getString(R.string.error) + " " + this.billingResult.getDebugMessage());

        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this.listener.activity);
            Bundle params = new Bundle();
            params.putString("Error", " " + this.listener.activity.appSuffix + " " + this.billingResult.getDebugMessage());
            analytics.logEvent("Billing", params);
        } catch (Exception e) {
        }

    }
}
