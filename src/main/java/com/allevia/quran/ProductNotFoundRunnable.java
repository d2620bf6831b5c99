/*
 * Posted to the UI thread when a product-details request succeeds but returns no products; it
 * names the product in a toast and logs a not_found analytics event with the product id.
 */
package com.allevia.quran;

import android.os.Bundle;

import com.allevia.mtabarak.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ProductNotFoundRunnable implements Runnable {
    public final ProductDetailsListener listener;

    public ProductNotFoundRunnable(ProductDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PremiumActivity activity = this.listener.activity;
        // The product id is also a string resource name; getIdentifier gives 0 for an unknown
        // name, and getString then throws Resources.NotFoundException, which is not caught here.
        String productName = activity.getString(activity.getResources().getIdentifier(this.listener.productId, "string", this.listener.activity.getPackageName()));
        this.listener.activity.showToast(this.listener.activity.getString(R.string.Purchase_Item) + " " + productName + " " + this.listener.activity.getString(R.string.not_Found));

        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this.listener.activity);
            Bundle params = new Bundle();
            params.putString("not_found", " " + this.listener.activity.appSuffix + " " + this.listener.productId);
            analytics.logEvent("Billing", params);
        } catch (Exception e) {
        }

    }
}
