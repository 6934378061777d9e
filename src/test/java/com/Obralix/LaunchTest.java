/*
 * Checks the state right after a default launch. The engine is initialized, the engine view sits
 * at the bottom of the frame layout with the banner and controls above it, and the AdMob start ad
 * has been loaded and shown without finishing the activity.
 */
package com.Obralix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.adobe.air.l;
import com.google.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchStartsEngineViewControlsAndStartAd() {
		TrueCorporationW activity = App.start().get();

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// i() is the first engine call, carrying the display's pixel size and the scales 1.0, 1.0
		// and 0.9.
		assertEquals("i(" + metrics.widthPixels + "," + metrics.heightPixels + ",1.0,1.0,0.9)", l.calls.get(0));
		assertSame(TrueCorporationW.worldLeader, activity.frameLayout.getChildAt(0));
		assertTrue(activity.frameLayout.indexOfChild(TrueCorporationW.bannerAd) > 0);
		assertTrue(TrueCorporationW.bannerAd.loaded);
		// The banner is pinned at the top left, over the engine view.
		assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) TrueCorporationW.bannerAd.getLayoutParams()).gravity);
		assertTrue(TrueCorporationW.analogStick.attached);
		assertSame(activity.frameLayout, TrueCorporationW.analogStick.primaryKey.getParent());
		assertEquals(Arrays.asList("load YOUR_ADMOB_INTERSTITIAL_ID", "show YOUR_ADMOB_INTERSTITIAL_ID"), InterstitialAd.calls);
		assertFalse(activity.isFinishing());
	}
}
