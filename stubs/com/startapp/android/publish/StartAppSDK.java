// Stand-in for the StartApp ad SDK, which is not rebuilt here: it shows no ads and only logs
// what it is asked to do.
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {

	public static void init(Activity activity, String devID, String appID, boolean returnAds) {
		Log.i("StartAppSDK", "init " + devID + " " + appID + ": stand-in, no ads");
	}
}
