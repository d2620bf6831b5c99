/*
 * A purchase-acknowledgement callback that carries the activity and the SKU index. On response
 * code 0 it posts a SubscribeRunnable to the UI thread; any other code is ignored.
 */
package com.allevia.quran;

import unnamed.AcknowledgePurchaseResponseListener;
import unnamed.BillingResult;

public class TabsLightSubscribeListener implements AcknowledgePurchaseResponseListener
{
    public final TabsLight light;
    public final int index;

    public TabsLightSubscribeListener(TabsLight light, int index)
    {
        this.light = light;
        this.index = index;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
    {
        // 0 is the success response code
        if (billingResult.getResponseCode() == 0)
            light.runOnUiThread(new SubscribeRunnable(this));
    }
}
