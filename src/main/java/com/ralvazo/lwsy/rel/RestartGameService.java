/*
 * Relaunches an app from an intent. onHandleIntent takes the package name from the "pkgName" extra
 * and starts that package's launcher activity with CLEAR_TOP. It then stops itself and kills the
 * process it runs in.
 */
package com.ralvazo.lwsy.rel;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RestartGameService extends IntentService {

	private static final String Tag = "RGS";

	public RestartGameService() {
		super("RestartGameService");
		Log.d( Tag, "RestartGameService .ctr");
	}

	private void launchApp(Context ctx, String pkgName) {
		Log.d(Tag, "launchApp:" + pkgName);

		Intent appIntent = ctx.getPackageManager().getLaunchIntentForPackage(pkgName);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Log.d( Tag, "startActivity");
		ctx.startActivity(appIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d( Tag, "onHandleIntent");

		String pkgName = intent.getStringExtra("pkgName");
		Log.d( Tag, "Package Name:" + pkgName);
		Log.d( Tag, "Launch Application.");
		launchApp(this, pkgName);
		Log.d( Tag, "stopSelf");
		this.stopSelf();
		// The kill comes last, after the launch request has already been sent to the system.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
