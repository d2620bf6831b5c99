/*
 * Runs on the UI thread once a subscription purchase is acknowledged. It sets the stored flag for
 * the SKU at the listener's index to true. It then shows a message built from three strings and
 * refreshes the premium view.
 */
package com.allevia.quran;

import com.allevia.mtabarak.R;

public class SubscribeRunnable implements Runnable
{
    public final TabsLightSubscribeListener wrapper;


    public SubscribeRunnable(TabsLightSubscribeListener wrapper)
    {
        this.wrapper = wrapper;
    }

    @Override
    public void run()
    {
        String key = TabsLight.subscriptionSkus.get(wrapper.index);
        TabsLight.setSubscriptionFlag(wrapper.light, key, true);
        String message = wrapper.light.getString(R.string.subcribe_item) +
                " " +
                wrapper.light.getString(wrapper.light.getResources().getIdentifier(
                        TabsLight.subscriptionSkus.get(wrapper.index),
                        "string",
                        wrapper.light.getPackageName()))
                +
                " " +
                wrapper.light.getString(R.string.is_Subscribed);
        TabsLight.showMessageFor(wrapper.light, message);
        TabsLight.refreshPremiumView(wrapper.light);
    }
}
