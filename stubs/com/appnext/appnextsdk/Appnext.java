// Stand-in for the Appnext ad SDK, which is not rebuilt here: it shows no ads and only logs
// what it is asked to do.
package com.appnext.appnextsdk;

import android.content.Context;
import android.util.Log;

public class Appnext {

	private String appID;

	public Appnext(Context context) {
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void showBubble() {
		Log.i("Appnext", "showBubble for " + appID + ": stand-in, no ad shown");
	}
}
