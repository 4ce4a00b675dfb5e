// Stand-in for the StartApp ad SDK, which is not rebuilt here: it shows no ads and only logs
// what it is asked to do.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void onResume() {
		Log.i("StartAppAd", "onResume");
	}

	public void onPause() {
		Log.i("StartAppAd", "onPause");
	}

	public void onBackPressed() {
		Log.i("StartAppAd", "onBackPressed");
	}
}
