package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AdMob's full-screen ad. No ad is fetched: a load is received on the main thread
 * soon after loadAd returns, or fails there with NO_FILL while fill is false, and a shown ad
 * closes at once.
 */
public class InterstitialAd implements Ad {
	/** What was asked of every instance, in order: "load <id>" and "show <id>". */
	public static final List<String> calls = new ArrayList<String>();
	public static boolean fill = true;

	private final String adUnitId;
	private final Handler main = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean ready = false;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * AdMob's loadAd requests an ad over the network; here the outcome depends only on the static
	 * fill flag.
	 */
	public void loadAd(AdRequest request) {
		calls.add("load " + adUnitId);
		main.post(new Runnable() {
			public void run() {
				ready = fill;
				if (listener == null)
					return;
				if (fill)
					listener.onReceiveAd(InterstitialAd.this);
				else
					listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		calls.add("show " + adUnitId);
		ready = false;
		if (listener == null)
			return;
		listener.onPresentScreen(this);
		main.post(new Runnable() {
			public void run() {
				listener.onDismissScreen(InterstitialAd.this);
			}
		});
	}
}
