/*
 * Live wallpaper service whose engine shows one of 14 drawable images scaled to fill the surface.
 * It moves to the next image on a timer tick, on a double tap, or when the screen turns on, with
 * the last two each gated by a stored flag. Its settings come from the "preferences" file the
 * settings screen writes: the constructor loads them once, and the change listener keeps the
 * fields in sync afterward. A change to the interval replaces the running timer. Calls arrive in
 * order: the constructor, onCreate, then surface and visibility events, and onDestroy undoes the
 * registrations and cancels the timer.
 */
package com.telvatra.buterflywallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.CountDownTimer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class Waterfall extends WallpaperService {
	
	@Override
	public Engine onCreateEngine() {
		return new WaterfallEngine();
	}

	class WaterfallEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		SurfaceHolder holder;
		
		private boolean mVisible = false;
		/**
		 * onCreate fills this table, and ChangeBitmap reads from it by CurrentBitmap.
		 */
		private int[] drawables = new int[14];
		private Bitmap bitmap = null;
		/**
		 * Index of the next image to load, not the one on screen.
		 */
		private int CurrentBitmap = 0;
		private int width=0; private int height=0;
		private float scaleY = 0;
		private float scaleX = 0;
		private Matrix matrix = new Matrix();
		private SharedPreferences mPrefs = null;
		private boolean mTouchEvents = false;
		private boolean mScreenWake = false;
		private int mDuration = 60000;
		private ScreenOnReceiver screenOnReceiver = new ScreenOnReceiver();
		/**
		 * Built with the 60000 ms field default, then replaced in the constructor with a timer
		 * using the stored interval.
		 */
		ChangeTimer counter = new ChangeTimer(mDuration, mDuration);
		
		WaterfallEngine()
		{
			mPrefs = getSharedPreferences("preferences", MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			
			
			// A null key loads the stored values into the fields; the timer starts on visibility.
			onSharedPreferenceChanged(mPrefs, null);
			
			// A double tap changes the image only while mTouchEvents is on. Otherwise it returns
			// false, so the event is reported as unhandled.
			mGestureDetector = new GestureDetector(Waterfall.this, new GestureDetector.SimpleOnGestureListener() {
            	@Override
        		public boolean onDoubleTap(MotionEvent e) {
            		super.onDoubleTap(e);
            		boolean click=false;
            		Log.e("Double", "Double");
                    if (mTouchEvents)
                        {ChangeBitmap(); click=true;}
                    return click;
        		}});
		}
		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			
			// Without this the engine gets no touches, and the gesture detector never sees a
			// double tap.
			setTouchEventsEnabled(true);
			drawables[0] = R.drawable.b1;
			drawables[1] = R.drawable.b2;
			drawables[2] = R.drawable.b3;
			drawables[3] = R.drawable.b4;
			drawables[4] = R.drawable.b5;
			drawables[5] = R.drawable.b6;
			drawables[6] = R.drawable.b7;
			drawables[7] = R.drawable.b8;
			drawables[8] = R.drawable.b9;
			drawables[9] = R.drawable.b10;
			drawables[10] = R.drawable.b11;
			drawables[11] = R.drawable.b12;
			drawables[12] = R.drawable.b13;
			drawables[13] = R.drawable.b14;
			
			// Registered here and unregistered in onDestroy. The receiver checks mScreenWake on
			// each broadcast, so toggling the flag takes effect without registering again.
			registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
			
			
		}
		 
		@Override
		public void onDestroy() {
			super.onDestroy();
			unregisterReceiver(screenOnReceiver);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			counter.cancel();
		}


		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			this.width = width;
			this.height = height;
			// The reference sizes are 640x960 in portrait and 960x640 in landscape. For a
			// 1920x1080 landscape surface, scaleY = 1080/640 = 1.6875 and scaleX = 1920/960 = 2.0.
			scaleY= (float)height/(width>height ? 640 : 960);
			scaleX = (float)width/(width>height ? 960 : 640);
			DrawWallpaper();
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			this.holder = holder;
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.holder = null;
			// No image changes run while there is no surface; the next visible event starts the
			// timer again.
			counter.cancel();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {

		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			// Set before ChangeBitmap runs so that its draw call sees the current visibility.
			mVisible = visible;
			// The first visibility event loads the first image even while hidden, because
			// ChangeBitmap draws only when visible.
			if(bitmap == null)
				ChangeBitmap();
			if(visible)
			{
				DrawWallpaper();
				// Cancelling before starting makes each return to view begin a full interval.
				// Going invisible does not stop the timer, so images keep advancing while hidden,
				// but nothing is drawn.
				counter.cancel();
				counter.start();
			}
			
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			mGestureDetector.onTouchEvent(event);
		}
		
		
		private GestureDetector mGestureDetector;

		
		private void DrawWallpaper()
		{
			// Any Exception or Error while drawing is dropped, and a locked canvas is still posted
			// in finally.
			if(mVisible)
			{
				final SurfaceHolder holder = getSurfaceHolder();
				Canvas c = null;
				try {
					
					c = holder.lockCanvas();
					c.drawColor(Color.WHITE);
					matrix.reset();
					// Images are sized for 640x960. A 1080x1920 surface gives scaleX = 1.6875 and
					// scaleY = 2.0. A landscape surface adds a 90 degree rotation, which turns the
					// image onto negative x, so it is moved back by the surface width.
					matrix.postScale(scaleX, scaleY);
					matrix.postTranslate(width>height ? width : 0, 0);
					if(width>height)
						matrix.preRotate(90);
					c.drawBitmap(bitmap, matrix, null);
				
				} 
				catch (Exception e) {}
				catch (Error e) {}
				finally
				{
					if (c != null   && holder != null) 
					{
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		}
		
		private void ChangeBitmap()
		{
			bitmap = null;
			bitmap = BitmapFactory.decodeResource(getResources(), drawables[CurrentBitmap]);
			// Uses the last size from onSurfaceChanged; before that callback both scales are 0.
			// On a landscape surface the turned image is 960 wide and 640 high.
			scaleY= (float)height/(width>height ? 640 : 960);
			scaleX = (float)width/(width>height ? 960 : 640);
			// After index 13 loads, the next index is 0, so all 14 images repeat in order.
			if(CurrentBitmap!=13)
				CurrentBitmap++;
			else
				CurrentBitmap=0;
			DrawWallpaper();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			
			if(key == null)
			{
				Log.e("key", "null");
				// A null key reads all three values. A nonzero int counts as on, and an absent
				// duration gives 60000.
				mTouchEvents = sharedPreferences.getInt("doubletap", 0)!=0;
				mScreenWake = sharedPreferences.getInt("screen_awake", 0)!=0;
				mDuration = sharedPreferences.getInt("duration", 60000);
				counter = new ChangeTimer(mDuration, mDuration);
			}
			else if (key.equals("doubletap"))
    		{
    			int tou = sharedPreferences.getInt(key, 0);
    			if(tou==0)
    				mTouchEvents=false;
    			else
    				mTouchEvents=true;
    		}
    		
    		else if (key.equals("screen_awake"))
    		{
    			int awake = sharedPreferences.getInt(key, 0);
    			if(awake==0)
    				mScreenWake=false;
    			else
    				mScreenWake=true;
    		}
    		
    		else if(key.equals("duration"))
    		{
    			mDuration=sharedPreferences.getInt(key, 0);
    			// The old timer is cancelled, the field now holds a timer with the new interval,
    			// and onFinish restarts whichever timer the field holds.
    			counter.cancel();
    			counter = new ChangeTimer(mDuration, mDuration);
    			counter.start();
    		}
		
		}
		
		 public class ScreenOnReceiver extends BroadcastReceiver{

		        @Override
		        public void onReceive(Context context, Intent intent) {
		            // mScreenWake is read when the broadcast arrives, not when the receiver was
		            // registered.
		            if(mScreenWake)
		              ChangeBitmap();
		        }
		    }
		 
		 public class ChangeTimer extends CountDownTimer{

		        public ChangeTimer(long millisInFuture, long countDownInterval) {
		            super(millisInFuture, countDownInterval);
		        }

		        @Override
		        public void onFinish() {
					// restart so the wallpaper keeps cycling
		         	counter.start();
		            }

		        @Override
		        public void onTick(long millisUntilFinished) {
		            // Each tick loads and draws the next image.
		            ChangeBitmap();
		        }
		    }
	

	}
	
}
