/*
 * When the broadcast arrives and Config.IS_PUSHING is false, stops the app's polling service and
 * then calls the application's onTerminate.
 */
package net.valvato.framework.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.valvato.emuch.Config;
import net.valvato.emuch.app.ValvatoApp;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Config.IS_PUSHING) {
			ValvatoApp.getInstance().stopPollingService();
			ValvatoApp.getInstance().onTerminate();
		}
	}
}
