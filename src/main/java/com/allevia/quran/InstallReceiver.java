/*
 * Asks the package manager for the launch intent of one fixed package whenever this receiver gets
 * a broadcast, and starts that app. Any exception is only printed.
 */
package com.allevia.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String packName = "com.allevia.mtabarak";
			Intent launch = context.getPackageManager()
					.getLaunchIntentForPackage(packName);
			context.startActivity(launch);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
