package com.allevia.quran;

import android.os.Bundle;

import com.allevia.mtabarak.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.BillingResult;

public class ProductErrorRunnable implements Runnable {
    public final ProductDetailsListener listener;
    public final BillingResult billingResult;

    public ProductErrorRunnable(ProductDetailsListener listener, BillingResult billingResult) {
        this.listener = listener;
        this.billingResult = billingResult;
    }

    @Override
    public void run() {
        this.listener.activity.showToast(this.listener.activity.getString(R.string.error) + " " + this.billingResult.getDebugMessage());

        try {
            FirebaseAnalytics Fanalytics = FirebaseAnalytics.getInstance(this.listener.activity);
            Bundle params = new Bundle();
            StringBuilder value = (new StringBuilder()).append(" ");
            String appSuffix = this.listener.activity.appSuffix;
            params.putString("Error", value.append(appSuffix).append(" ").append(this.billingResult.getDebugMessage()).toString());
            Fanalytics.logEvent("Billing", params);
        } catch (Exception e) {
        }

    }
}
