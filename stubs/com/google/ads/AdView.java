package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/** Stand-in for AdMob's banner: a plain solid placeholder of the banner's size that fetches no ad. */
public class AdView extends View implements Ad {
	private final AdSize size;
	public final String adUnitId;
	/** Whether loadAd was called. */
	public boolean loaded = false;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
		this.adUnitId = adUnitId;
		setBackgroundColor(Color.rgb(255, 200, 0));
	}

	/**
	 * Only sets loaded here, whereas AdMob's AdView fetches and shows a banner.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int)(size.width * density), (int)(size.height * density));
	}
}
