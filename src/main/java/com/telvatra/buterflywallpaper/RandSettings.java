/*
 * Settings screen that stores three values in the private "preferences" file: a double-tap flag
 * and a screen-on flag, each 0 or 1, and an image change interval in milliseconds under
 * "duration". The wallpaper engine reads these same keys and listens for changes to them. onCreate
 * builds the layout, starts the Appnext and StartApp ad SDKs, and builds a dialog listing the
 * interval choices. It then restores both toggle icons and their boolean fields from the stored
 * values. onClick sends each tap to the right branch by comparing the tapped view against the
 * saved layouts. Each toggle flips its field, its stored int and its icon together, and each
 * interval row stores its value and closes the dialog.
 */
package com.telvatra.buterflywallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appnext.appnextsdk.Appnext;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class RandSettings extends Activity implements View.OnClickListener {

	private Dialog duration_dialog;
	private ImageView doubles,wakes;
	/**
	 * wake and doubleclick mirror the stored ints. onClick reads these fields, not the
	 * preferences, to decide which way to flip, so onCreate must set them from the stored values.
	 */
	private boolean wake=false;
	private boolean doubleclick=false;
	
	/**
	 * one through sixty live inside the dialog and the rest in the activity layout; this activity
	 * is the click listener for all of them.
	 */
	private LinearLayout one,five,fifteen,thirty,fourty,sixty,duration,moreapps,doubletap,screenwake;
	
	private SharedPreferences pref;
	
	private StartAppAd startAppAd = new StartAppAd(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		
		Appnext appnext = new Appnext(this); 
		appnext.setAppID("YOUR_APPNEXT_APP_ID"); 
		appnext.showBubble();
		
		StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID",  true);
		startAppAd = new StartAppAd(this);
		
		// The file name and keys match what the wallpaper engine reads, so every commit here
		// reaches its change listener.
		pref = getSharedPreferences("preferences", MODE_PRIVATE);
		
		duration = (LinearLayout) findViewById(R.id.duration);
		duration.setOnClickListener(this);
		
		doubletap = (LinearLayout) findViewById(R.id.doubletapchange);
		doubletap.setOnClickListener(this);
		
		screenwake = (LinearLayout) findViewById(R.id.wakechange);
		screenwake.setOnClickListener(this);
		
		moreapps = (LinearLayout) findViewById(R.id.moreapps);
		moreapps.setOnClickListener(this);
		
		doubles = (ImageView) findViewById(R.id.doubles);
		wakes = (ImageView) findViewById(R.id.wakes);
	
		duration_dialog = new Dialog(RandSettings.this);
		duration_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		duration_dialog.setContentView(R.layout.mindialog);
		// Back and outside taps do not close the dialog, so it stays open until one of the six
		// interval rows is clicked, and each of those dismisses it.
		duration_dialog.setCancelable(false);

		one = (LinearLayout) duration_dialog.findViewById(R.id.one);
		one.setOnClickListener(this);
		five = (LinearLayout) duration_dialog.findViewById(R.id.five);
		five.setOnClickListener(this);
		fifteen = (LinearLayout) duration_dialog.findViewById(R.id.fifteen);
		fifteen.setOnClickListener(this);
		thirty = (LinearLayout) duration_dialog.findViewById(R.id.thirty);
		thirty.setOnClickListener(this);
		fourty = (LinearLayout) duration_dialog.findViewById(R.id.fourty);
		fourty.setOnClickListener(this);
		sixty = (LinearLayout) duration_dialog.findViewById(R.id.sixty);
		sixty.setOnClickListener(this);
	
		// If anything in this block throws, the icons keep their layout defaults and every later
		// restore step is skipped.
		try{
		
		int doubleTap=pref.getInt("doubletap", 0);
		Log.e("wa", ""+doubleTap);
		if(doubleTap==0)
		{
			doubles.setImageResource(R.drawable.doubletapchange);
		
			SharedPreferences.Editor prefsEditor = pref.edit();
			prefsEditor.putInt("doubletap", 0);
			prefsEditor.commit();
		}
		else
		{
			// Any nonzero stored value counts as on, and this branch writes it back as 1.
			doubles.setImageResource(R.drawable.doubletapchange_selected);
			doubleclick=true;
				
			SharedPreferences.Editor prefsEditor = pref.edit();
			prefsEditor.putInt("doubletap", 1);
			prefsEditor.commit();
		}
		
		int screenAwake=pref.getInt("screen_awake", 0);
		Log.e("dob", ""+screenAwake);
		if(screenAwake==0)
		{
			wakes.setImageResource(R.drawable.wakechange);
		
			SharedPreferences.Editor prefsEditor = pref.edit();
			prefsEditor.putInt("screen_awake", 0);
			prefsEditor.commit();
		}
		else
		{
			wakes.setImageResource(R.drawable.wakechange_selected);
			wake=true;
		
			SharedPreferences.Editor prefsEditor = pref.edit();
			prefsEditor.putInt("screen_awake", 1);
			prefsEditor.commit();
		
		}
			
		
		
		// default the change interval to one minute when none is stored yet
		int storedDuration=pref.getInt("duration", 0);
		Log.e("dua", ""+storedDuration);
		// A stored 0 is treated the same as an absent key.
		if(storedDuration==0)
		{
			SharedPreferences.Editor prefsEditor = pref.edit();
			prefsEditor.putInt("duration", 60000);
			prefsEditor.commit();
		}
		}catch (Exception e) {
			Log.e("Exception", "Exception");
		}catch (Error e) {
			Log.e("Error", "Error");
		}
		
		
		
	}
	
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The ad object receives the activity's resume, pause and back events.
	    startAppAd.onResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    startAppAd.onPause();
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    startAppAd.onBackPressed();
	    finish();
	}


	public void onClick(View v)
	{
		// Views are compared by reference, so each tapped view matches at most one branch.
		if(v == duration)
		{
			duration_dialog.show();
		}
		
		else if(v == doubletap)
		{		
			// When on, store 0 and show the plain icon; when off, store 1 and show the selected
			// icon. The log line re-reads the value just committed.
			if(doubleclick)
			{
				SharedPreferences.Editor prefsEditor = pref.edit();
				prefsEditor.putInt("doubletap", 0);
				prefsEditor.commit();
				Log.e("testing", ""+pref.getInt("doubletap", 0));
				doubleclick=false;
				doubles.setImageResource(R.drawable.doubletapchange);
			
			}
			else
			{
				
				SharedPreferences.Editor prefsEditor = pref.edit();
				prefsEditor.putInt("doubletap", 1);
				prefsEditor.commit();
				Log.e("testing", ""+pref.getInt("doubletap", 0));
				doubleclick=true;
				doubles.setImageResource(R.drawable.doubletapchange_selected);
			
			}
		
		}
		
		else if(v == screenwake)
		{
				
			if(wake)
			{
				SharedPreferences.Editor prefsEditor = pref.edit();
				prefsEditor.putInt("screen_awake", 0);
				prefsEditor.commit();
				wake=false;
				wakes.setImageResource(R.drawable.wakechange);
			
			}
			else
			{
				
				SharedPreferences.Editor prefsEditor = pref.edit();
				prefsEditor.putInt("screen_awake", 1);
				prefsEditor.commit();
				wake=true;
				wakes.setImageResource(R.drawable.wakechange_selected);
			
			}
			
			
		}
		
		else if(v == moreapps)
		{
			// Any Exception or Error thrown while opening the store is dropped, so this tap cannot
			// crash the screen.
			try{
				GoToMarket();	
			}catch (Exception e) {}
			 catch (Error e) {}
		}
		else if(v == one)
		{
			SharedPreferences.Editor prefsEditor = pref.edit();
			prefsEditor.putInt("duration", 60000);
			prefsEditor.commit();
			duration_dialog.dismiss();
		}
		else if(v == five)
		{
			SharedPreferences.Editor prefsEditor = pref.edit();
			// Each row stores minutes times 60000, so this one stores 300000 ms. The largest,
			// sixty, stores 3600000, well within int range.
			prefsEditor.putInt("duration", 60000*5);
			prefsEditor.commit();
			duration_dialog.dismiss();
		}
		else if(v == fifteen)
		{
			SharedPreferences.Editor prefsEditor = pref.edit();
			prefsEditor.putInt("duration", 60000*15);
			prefsEditor.commit();
			duration_dialog.dismiss();
		}
		else if(v == thirty)
		{
			SharedPreferences.Editor prefsEditor = pref.edit();
			prefsEditor.putInt("duration", 60000*30);
			prefsEditor.commit();
			duration_dialog.dismiss();
		}
		else if(v == fourty)
		{
			SharedPreferences.Editor prefsEditor = pref.edit();
			// The row named fourty stores 45 minutes, which is 2700000 ms.
			prefsEditor.putInt("duration", 60000*45);
			prefsEditor.commit();
			duration_dialog.dismiss();
		}
		else if(v == sixty)
		{
			SharedPreferences.Editor prefsEditor = pref.edit();
			prefsEditor.putInt("duration", 60000*60);
			prefsEditor.commit();
			duration_dialog.dismiss();
		}
	}
	
	
	/**
	 * Opens the store app's developer page through a market URI. If starting that activity throws,
	 * for example when no app handles the scheme, it tries the same page as a web URL, and a
	 * failure there is ignored.
	 */
	private void GoToMarket() {
		try {
		    startActivity(new Intent(
		      Intent.ACTION_VIEW,
			  Uri.parse("market://developer?id=Sample+Studio")));
		} catch (Exception | Error e) {
		      try {
		    	  startActivity(new Intent(
		          Intent.ACTION_VIEW,
		          Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
			} catch (Exception ex) {}
			  catch (Error ex) {}
	    }
	}
	

}
