/*
 * Runs the game activity. onCreate hands the shared TimedHandler to l, reads ad settings through
 * com.umeng.a.a_2 with fallbacks, and picks the start, middle and end ad modes from the
 * UMENG_CHANNEL meta-data. It then sets up the banner, the interstitial and the chartboost object
 * and runs the start ad. showView adds a WorldLeader or a PerformanceGame, plus a control object,
 * to the frame layout. Touches become InputEvent messages on the TimedHandler, which also runs the
 * l.a() tick. The back key starts the end ad and sets a flag, and the ad callbacks check that flag
 * before they finish the activity and call l.o().
 */
package com.Obralix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.adobe.air.l;
import com.chartboost.sdk.a_2;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

public class TrueCorporationW extends Activity implements GestureDetector.OnGestureListener, AdListener  {

	/**
	 * Created in onCreate and also stored in l.m; it carries tick, input and surface messages.
	 */
	public static TimedHandler messageHandler; 
	public static WorldLeader worldLeader;
	public static String filesPath;
	public static PerformanceGame performanceGame;
	public static int sdkVersion;
	public static TrueCorporationW instance;
	
	public static AdView bannerAd;
	private static InterstitialAd interstitialAd;
	
	/**
	 * Only its initializer assigns it, so it is always false: showView builds an AnalogStick, and
	 * the keyCable branches do not run.
	 */
	private static boolean useLargestKeyCable = false;
	private static String channel ="";
	private static int middleMode = 0;
	/**
	 * The percent chance of a middle ad. onCreate replaces it with the middle_pro setting, or with
	 * 30 when that setting is blank.
	 */
	private static int middleAdChancePercent =100;
	
	private final int gravity = Gravity.TOP + Gravity.LEFT;
	private final String defaultBannerId = "YOUR_ADMOB_BANNER_ID";
	private final String defaultInterstitialId = "YOUR_ADMOB_INTERSTITIAL_ID";
	private final String defaultAppId = "YOUR_CHARTBOOST_APP_ID";
	private final String defaultAppSign = "YOUR_CHARTBOOST_APP_SIGNATURE";
	private float scaleX =1.0f;
	private float scaleY = 1.0f;
	private float designWidth =0;
	private float designHeight = 0;
	private float screenScale = 0.9f;
	private boolean scrollEnabled = true;
	private final int defaultMiddleProChance = 30; 
	
	private int startMode = 0;
	/**
	 * Mode codes shared by startMode, middleMode and endMode: 0 loads an AdMob interstitial
	 * that onReceiveAd then shows, 1 calls chartboost.i(), 2 calls showInterstitial.
	 */
	private int endMode = 2;
	
	/**
	 * Raw mode codes read from settings. In the GP channel each value 0, 1 or 2 is copied to its
	 * mode, and any other value leaves that mode at its default.
	 */
	private int startRaw = 0; 
	private int middleRaw = 0;
	private int endRaw = 2; 
	private String bannerId = "YOUR_ADMOB_BANNER_ID";
	private String interstitialId = "YOUR_ADMOB_INTERSTITIAL_ID";
	private String appId = "YOUR_CHARTBOOST_APP_ID";
	private String appSign = "YOUR_CHARTBOOST_APP_SIGNATURE";
	

	/**
	 * The back key sets one of these three flags, and the ad callbacks check them. chartboost
	 * callbacks c and f also set finishOnDismiss before loading an interstitial, so that ad's
	 * dismissal or failure finishes the activity.
	 */
	private boolean finishAfterModeTwoAd= false;
	private boolean finishOnDismiss = false;
	private boolean finishAfterModeOneAd = false;
	
	public static LargestKeyCable keyCable=null;
	public static AnalogStick analogStick=null;
	public static a_2 chartboost =null;
	
	public FrameLayout frameLayout = null;
	private SensorManager sensorManager;
	private Sensor sensor;
	private SensorEventListener sensorListener;
	private GestureDetector gestureDetector;
	
	/**
	 * Makes the back key act only once; later presses are consumed with no effect.
	 */
	private boolean backPressed = false;
	
	
	
	public TrueCorporationW(){
		
	}
	

    @Override
	   protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        com.umeng.a.a_2.c(this);
	        
	        instance = this;
	        filesPath = getFilesDir().getAbsolutePath();
	        sdkVersion = Build.VERSION.SDK_INT;
	        
	        frameLayout = new FrameLayout(this);
            gestureDetector = new GestureDetector(getBaseContext(), this);
           
	        DisplayMetrics metrics=new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);

	        messageHandler = new TimedHandler();
	        // Hands the handler and this activity to l's static fields, before l.i runs below.
	        l.m = messageHandler;
	        l.ca = this;

	        
	        if(scaleX!=1.0f && scaleY!=1.0f){
	        	scaleX = designWidth/metrics.widthPixels;
	        	scaleY = designHeight/metrics.heightPixels;
	        }
	       
	        l.i(getApplicationContext(),metrics.widthPixels, metrics.heightPixels, scaleX, scaleY, screenScale);
	        
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	        sensorListener = new SensorEventListener() {
	    		
	    		public void onSensorChanged(SensorEvent event) {
	    			if (useLargestKeyCable)
	    				keyCable.onSensorChanged(event);
	    		}

	    		@Override
	    		public void onAccuracyChanged(Sensor sensor, int accuracy) {

	    		}

	    	};
	    	// onResume registers the listener, and onPause drops it.
	    	sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    	
	    startRaw = parseIntOrDefault(com.umeng.a.a_2.a(this,"start"), startRaw);
	    middleRaw = parseIntOrDefault(com.umeng.a.a_2.a(this,"middle"), middleRaw);
	    endRaw = parseIntOrDefault(com.umeng.a.a_2.a(this,"end"), endRaw);
	    middleAdChancePercent = parseIntOrDefault(com.umeng.a.a_2.a(this,"middle_pro"), defaultMiddleProChance);
	    bannerId = trimOrDefault(com.umeng.a.a_2.a(this,"banner"), defaultBannerId);
	    interstitialId = trimOrDefault(com.umeng.a.a_2.a(this,"interstitial"), defaultInterstitialId);
	    appId = trimOrDefault(com.umeng.a.a_2.a(this,"app_id"), defaultAppId);
	    appSign = trimOrDefault(com.umeng.a.a_2.a(this,"app_sign"), defaultAppSign);
	   
	    ApplicationInfo appInfo = null;
	    try {
	    	appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
	    }catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }
	    // Modes change only for the GP and portal channels. Any other channel keeps the defaults:
	    // 0 for start and middle, 2 for end.
	    channel = appInfo.metaData.getString("UMENG_CHANNEL");
	    if(channel.equals("GP")){
	    if(startRaw==1){
	    	startMode = 1;
	    }else if(startRaw == 0){
	    	startMode = 0;
	    }else if(startRaw == 2){
	    	startMode = 2;
	    }
	    
	    if(middleRaw==1){
	    	middleMode = 1;
	    }else if(middleRaw == 0){
	    	middleMode = 0;
	    }else if(middleRaw == 2){
	    	middleMode = 2;
	    }
	    
	    if(endRaw==1){
	    	endMode = 1;
	    }else if(endRaw == 0){
	    	endMode = 0;
	    }else if(endRaw == 2){
	    	endMode = 2;
	    }
    }else if(channel.equals("portal")){
    	 // The portal channel uses mode 0 for all three, which loads an interstitial and shows it
    	 // once received.
    	 startMode = 0;
    	    middleMode = 0;
    	    endMode = 0;
    }
	    
		    // Because this activity is the listener, onReceiveAd shows each interstitial as soon
		    // as it has loaded.
		    interstitialAd = new InterstitialAd(this, interstitialId);
			interstitialAd.setAdListener(this);
			
			bannerAd = new AdView(this, AdSize.BANNER, bannerId);
			AdRequest adRequest = new AdRequest();
			bannerAd.loadAd(adRequest);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = gravity;
			// View.setAlpha exists only from Honeycomb on, hence the version check.
			if(sdkVersion>=Build.VERSION_CODES.HONEYCOMB)
				TrueCorporationW.bannerAd.setAlpha(0.8f);
			frameLayout.addView(bannerAd,params);
		
		
		
			chartboost = a_2.a();
			// Registers chartboostListener, whose callbacks carry out the end-ad exits for modes 1
			// and 2.
			chartboost.a(this, appId, appSign, chartboostListener);
			chartboost.b();
			chartboost.j();
			chartboost.h();
		

			// Runs the start ad using the mode codes described at endMode.
			if(this.startMode==0){
				loadInterstitial();
			}else if(this.startMode==1){
				TrueCorporationW.chartboost.i();
			}else if(this.startMode==2){
				showInterstitial();
			}
	    }
	    


    
    
    /**
     * A null or blank value keeps the default. Otherwise the trimmed text must be an integer, or
     * parseInt throws NumberFormatException. Example: " 2 " gives 2.
     */
    private static int parseIntOrDefault(String value,int defaultValue){
    	if(value !=null && value.trim().length() != 0){
    		defaultValue = Integer.parseInt(value.trim());
    	}
    	return defaultValue;
    }
    /**
     * Returns the trimmed value, or the default when the value is null or blank.
     */
    private static String trimOrDefault(String value,String defaultValue){
    	if(value !=null && value.trim().length() != 0){
    		defaultValue = value.trim();
    	}
    	return defaultValue;
    }
    
    /**
     * Created when the class is initialized, and bound to the looper of the thread that does so.
     * Code 100 attaches the controls, 102 loads an interstitial, 101 depends on the channel, and 1
     * to 99 roll for a middle ad.
     */
    public static Handler eventHandler = new Handler() {    
    	@Override    
    	public void handleMessage(Message msg) {

    		if(msg.what == 100){
    			if(useLargestKeyCable){
    				if(keyCable!=null)
    					keyCable.buildKeys();
    			}else{
    				if(analogStick!=null)
    					analogStick.attachKeys();
    			}
    		}else if(msg.what==102){
    			loadInterstitial();
    		}else if(msg.what==101){
    			if(TrueCorporationW.channel.equals("GP")){
    				TrueCorporationW.chartboost.i();
    			}else{
    				loadInterstitial();	
    			}
    		}
    		else if(msg.what > 0 && msg.what < 100){
    			// The cast gives a whole number from 0 to 100, each equally likely, so the chance
    			// is (percent + 1) out of 101. At the default 30, 31 of 101 rolls show an ad, and
    			// a setting of 100 always shows one.
    			if((int)(Math.random()*101)<=middleAdChancePercent){
    				if(middleMode==0){
    					loadInterstitial();
    				}else if(middleMode==1){
    					TrueCorporationW.chartboost.i();
    				}else if(middleMode==2){
    					showInterstitial();
    				}
    			}
    		}
    	}
    };
    
    /**
     * Only starts a load; onReceiveAd then shows the ad, or onFailedToReceiveAd runs. It needs the
     * interstitialAd that onCreate creates.
     */
    public static void loadInterstitial(){
    	AdRequest adRequest = new AdRequest();
    	interstitialAd.loadAd(adRequest);
		
	}
	@Override
	public void onDismissScreen(Ad ad) {
		// Only end mode 0 on the back key, or chartboost callbacks c and f, set this flag. Any
		// other dismissal leaves the activity open.
		if(finishOnDismiss){
			this.finish();
			l.o();
		}
	}
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// An exit ad that fails ends the activity as its dismissal would.
		onDismissScreen(ad);
	}
	@Override
	public void onLeaveApplication(Ad ad) {
		
	}
	@Override
	public void onPresentScreen(Ad ad) {
		
	}
	@Override
	public void onReceiveAd(Ad ad) {
		// isReady ensures show is called only on an ad that has finished loading.
		if (interstitialAd.isReady()){
			interstitialAd.show();
		}
	}
	
	/**
	 * Does nothing until onCreate has set chartboost.
	 */
	public static void showInterstitial(){
		if(TrueCorporationW.chartboost!=null)
		chartboost.k();
	}

	/**
	 * viewId 0 adds a WorldLeader and any other value adds a PerformanceGame. The control object
	 * is then built over the same layout with messageHandler.
	 */
	public final void showView(int viewId){
		if(viewId==0){
			worldLeader = new WorldLeader(this);
			frameLayout.addView(worldLeader);
		
		}else{
			performanceGame = new PerformanceGame(this);
			frameLayout.addView(performanceGame);
		}
		this.setContentView(frameLayout);
		
		if (useLargestKeyCable) 
			keyCable = new LargestKeyCable(this, frameLayout, messageHandler);
		else
			analogStick = new AnalogStick(this, frameLayout, messageHandler);
	}
	
	/**
	 * Inner handler created on the thread that runs onCreate. Message 1 is the tick that calls
	 * l.a(), 2 and 4 carry an InputEvent, and 3 calls l.w().
	 */
	public final class TimedHandler extends Handler {	
    	private boolean scheduled = false;
    	private boolean suspended;
    	private boolean deferred;
    	
    	/**
    	 * Example: two calls with delay 0 in a row queue one tick, because the first sets
    	 * scheduled. Two calls with delay 50 queue two ticks. A handled tick clears scheduled
    	 * again.
    	 */
    	public final void scheduleTick(long delayMillis) {			
    		if (delayMillis <= 0 && scheduled)
    			return;
    		
    		if (delayMillis > 0) {
    			sendMessageDelayed(obtainMessage(1), delayMillis);
    		} else {
    			scheduled = true;
    			sendMessageDelayed(obtainMessage(1), delayMillis);
    		}
    	}
    	
    	/**
    	 * Drops all pending ticks and resets both flags, so the next call with zero delay queues a
    	 * tick again.
    	 */
    	public final void cancelTick() {
    		removeMessages(1);
    		scheduled = false;
    		deferred = false;
    	}
    	
    	public final void handleMessage(Message message) {
    		switch (message.what) {
    		
    		case 1:				
    			if (!suspended) {
    				scheduled = false;
    				l.a();    				
    			} else {
    				deferred = true;
    			}
    			break;
    			
    		case 2: {
    			InputEvent event = (InputEvent) message.obj;
    			l.m(event.x, event.y, event.source, event.kind, event.phase);
    			// Discards pending message 4 events. dispatch puts those at the front of the
    			// queue, so a backlog of them collapses once one event is handled.
    			this.removeMessages(4);
    		}
    		break;
    		
    		case 3:
    			l.w();
    			break;
    		// Handled the same way as message 2.
    		case 4:
    			InputEvent event = (InputEvent) message.obj;
    			l.m(event.x, event.y, event.source, event.kind, event.phase);
    			this.removeMessages(4);
    			break;
    		}
    	}
    }
 
	
     @Override
	   protected void onPause() {
         super.onPause();
		 // The accelerometer listener is unregistered while paused, and onResume registers it
		 // again at game rate.
		 l.h();
         sensorManager.unregisterListener(sensorListener);
         com.umeng.a.a_2.a(this);
	   }
	    
  	 @Override
	   protected void onResume() {
	        super.onResume();
  		 l.j();
  		 sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	        com.umeng.a.a_2.b(this);
	   }
     @Override
		public void onStart() {
			super.onStart();
			if (TrueCorporationW.chartboost != null) {
				TrueCorporationW.chartboost.a(this);
			}

		}
     
     @Override
     public void onStop() {
         super.onStop();
         if (chartboost != null) {
        	 chartboost.c(this);
         }
     }

     @Override
     protected void onDestroy() {
         if (chartboost != null) {
        	 chartboost.e(this);
         }
         super.onDestroy();
   
     }
		
     @Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// Back is always consumed here, so the system never finishes the activity directly; the ad
 		// callbacks do.
 		switch (keyCode) {			
 		case KeyEvent.KEYCODE_BACK:
 			if(!backPressed){
 				backPressed = true;
 				
 				// Each end mode sets the flag that its ad's callbacks check.
 				if(this.endMode==2){
 					showInterstitial();
 					finishAfterModeTwoAd = true;
 				}else if(this.endMode==0){
 					loadInterstitial();
 					finishOnDismiss = true;
 				}else if(this.endMode==1){
 					TrueCorporationW.chartboost.i();
 					finishAfterModeOneAd = true;
 				}
 			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
 		return true;
 	}
		
     
	/**
	 * When the active control handles the event, the base class result is returned and no
	 * InputEvent is sent. Otherwise ACTION_UP is sent directly as phase 1, with kind 2 while
	 * LargestKeyCable.tiltLeftActive is set, and every other action goes to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean handled = true;


		if (useLargestKeyCable) {
			if (keyCable!=null && keyCable.built && keyCable.onTouchEvent(e)) {
				return super.onTouchEvent(e);
			}
		}else{
			if (analogStick!=null && analogStick.attached && analogStick.onTouchEvent(e)) {
				return super.onTouchEvent(e);
			}
		}
		
		if (e.getAction() == MotionEvent.ACTION_UP) {
			InputEvent event = null;
			if (LargestKeyCable.tiltLeftActive) {
				event = new InputEvent((int) e.getX(), (int) e.getY(), LargestKeyCable.activeCount, 2, 1);
			} else {
				event = new InputEvent((int) e.getX(), (int) e.getY(), LargestKeyCable.activeCount, 0, 1);
			}
			
			event.dispatch(messageHandler);
			
		} else {

			handled = gestureDetector.onTouchEvent(e);
		}

		return handled;
	}

	/**
	 * Sends a press as phase 0. The kind is 2 when either tilt flag is set and 0 otherwise, and
	 * the source is LargestKeyCable.activeCount.
	 */
	public boolean onDown(MotionEvent e) {		
		InputEvent event;
		
		if (LargestKeyCable.tiltLeftActive) {
			event = new InputEvent((int) e.getX(), (int) e.getY(), LargestKeyCable.activeCount, 2, 0);
		} else if (LargestKeyCable.tiltRightActive) { 
			event = new InputEvent((int) e.getX(), (int) e.getY(), LargestKeyCable.activeCount, 2, 0);
		} else {
			event = new InputEvent((int) e.getX(), (int) e.getY(), LargestKeyCable.activeCount, 0, 0);
		}
		
		event.dispatch(messageHandler);
		
		return false;
	}
	
	/**
	 * Uses the end point e2 and sends it as phase 1, with kind 2 only while tiltLeftActive is set.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		InputEvent event = null;
		
		if (LargestKeyCable.tiltLeftActive) {
			event = new InputEvent((int) e2.getX(), (int) e2.getY(), LargestKeyCable.activeCount, 2, 1);
		} else {
			event = new InputEvent((int) e2.getX(), (int) e2.getY(), LargestKeyCable.activeCount, 0, 1);
		}
		
		event.dispatch(messageHandler);
		
		return false;
	}
	
	public void onLongPress(MotionEvent e) {
		
	}
	
	/**
	 * While scrollEnabled is true (nothing here changes it), sends the current point as phase 2
	 * with source and kind both 0.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (scrollEnabled) {
			InputEvent event = new InputEvent((int) e2.getX(), (int) e2.getY(), 0, 0, 2);
			event.dispatch(messageHandler);
		}
		
		return false;
	}
	
	public void onShowPress(MotionEvent e) {
		
	}
	
	/**
	 * Sends a tap as phase 1 with source and kind both 0.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		InputEvent event = new InputEvent((int) e.getX(), (int) e.getY(), 0, 0, 1);
		event.dispatch(messageHandler);

		return false;
	}
	
	/**
	 * These callbacks act only after the back key, since only end modes 1 and 2 set their
	 * flags.
	 */
	public com.chartboost.sdk.b chartboostListener = new com.chartboost.sdk.b() {
		// Under end mode 1, arms finishOnDismiss so that the interstitial loaded next ends the
		// activity when it is dismissed or fails. Without the flag, the load still happens and
		// onReceiveAd shows the ad.
		public void c() {
			if (finishAfterModeOneAd) {
				finishOnDismiss = true;
			}
			loadInterstitial();
	
		}

		public void b() {
			if (finishAfterModeOneAd) {
				TrueCorporationW.this.finish();
				l.o();
			}
		}

		// Finishes after 2000 ms, posted through a new Handler bound to the calling thread's
		// looper.
		public void a() {
			if (finishAfterModeOneAd) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						TrueCorporationW.this.finish();
						l.o();
					}
				}, 2000);
			}
		}

		// Does for end mode 2 what c does for mode 1, except that it loads the interstitial only
		// when the flag is set.
		public void f() {
			if (finishAfterModeTwoAd) {
				finishOnDismiss = true;
				loadInterstitial();
			}
		}

		public void e() {
			if (finishAfterModeTwoAd) {
				TrueCorporationW.this.finish();
				l.o();

			}
		}

		// Same delayed exit as a, but applied under end mode 2.
		public void d() {
			if (finishAfterModeTwoAd) {
				new Handler().postDelayed(new Runnable() {
					public void run() {

						TrueCorporationW.this.finish();
						l.o();

					}
				}, 2000);
			}
		}

	};

    
}
