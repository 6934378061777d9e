/*
 * Drives the ad logic from outside. Each test writes an online config and starts the activity
 * through App.start, then sends handler messages or back presses and checks which ad requests were
 * recorded. Chartboost requests appear in a_2.calls as "i" or "k". AdMob requests appear in
 * InterstitialAd.calls as load and show pairs. Finishing appears as the engine's o() call. Each
 * start clears these records, so assertions see only what followed the latest start, apart from
 * the AdMob start ad that the launch itself logs.
 */
package com.Obralix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.chartboost.sdk.a_2;
import com.google.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Ads at in-game events and on the back key, picked by the channel and the online config. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * The interstitial unit id that every AdMob load and show record is expected to carry,
	 * whatever set off the ad.
	 */
	private static final String ADMOB = "YOUR_ADMOB_INTERSTITIAL_ID";

	/**
	 * Sends an empty message with code what, then runs the main looper. This lets the handler, and
	 * any ad callbacks it posts, finish before the caller asserts.
	 */
	private static void event(int what) {
		TrueCorporationW.eventHandler.sendEmptyMessage(what);
		App.idle(0);
	}

	/**
	 * Sends only the back key's ACTION_DOWN; every test here expects that alone to start the exit
	 * path.
	 */
	private static void back(TrueCorporationW activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.idle(0);
	}

	@Test
	public void adsDuringPlay() {
		App.start("middle_pro", "100", "middle", "1");
		// The launch already logged the start ad's load and show, so clearing here leaves only
		// what message 102 asks for.
		InterstitialAd.calls.clear();
		event(5);
		assertEquals(Arrays.asList("i"), a_2.calls);
		event(101);
		assertEquals(Arrays.asList("i", "i"), a_2.calls);
		event(102);
		assertEquals(Arrays.asList("load " + ADMOB, "show " + ADMOB), InterstitialAd.calls);

		// A fresh start clears a_2.calls, so the empty list below proves that message 5 asks for
		// no ad once middle_pro is -1.
		App.start("middle_pro", "-1", "middle", "1");
		event(5);
		assertEquals(Collections.emptyList(), a_2.calls);
	}

	@Test
	public void backShowsTheEndAdWhoseClosingFinishes() {
		TrueCorporationW activity = App.start().get();
		back(activity);
		back(activity);
		// Two presses still yield a single k request and a single o() call.
		assertEquals(Arrays.asList("k"), a_2.calls);
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList("o()"), App.calls("o"));
		// a click on the Chartboost ad finishes two seconds later
		activity.chartboostListener.d();
		// The o() after the click is delayed: there is nothing new at 1999 ms, and the second call
		// comes exactly at 2000 ms.
		App.idle(1999);
		assertEquals(1, App.calls("o").size());
		App.idle(1);
		assertEquals(2, App.calls("o").size());

		activity = App.start("end", "0").get();
		InterstitialAd.calls.clear();
		back(activity);
		assertEquals(Arrays.asList("load " + ADMOB, "show " + ADMOB), InterstitialAd.calls);
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList("o()"), App.calls("o"));

		// an exit ad that fails to load still lets the user leave
		activity = App.start("end", "0").get();
		// This is set after App.start, which resets fill to true, so only the exit ad's load fails
		// with NO_FILL.
		InterstitialAd.fill = false;
		back(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList("o()"), App.calls("o"));
	}

	@Test
	public void onlineConfigRules() {
		// " 2 " is start mode 2, blank end keeps 2, the ids are trimmed
		TrueCorporationW activity = App.start("start", " 2 ", "end", "  ", "banner", " unit-b ").get();
		assertEquals(Arrays.asList("k"), a_2.calls);
		assertEquals(Collections.emptyList(), InterstitialAd.calls);
		assertEquals("unit-b", TrueCorporationW.bannerAd.adUnitId);
		back(activity);
		assertEquals(Arrays.asList("k", "k"), a_2.calls);

		// a code outside 0 to 2 keeps start mode 0, and a missing banner id keeps the default
		activity = App.start("start", "3", "end", "7").get();
		assertEquals(Arrays.asList("load " + ADMOB, "show " + ADMOB), InterstitialAd.calls);
		assertEquals("YOUR_ADMOB_BANNER_ID", TrueCorporationW.bannerAd.adUnitId);
		back(activity);
		assertEquals(Arrays.asList("k"), a_2.calls);
	}

	@Test
	public void channelsPickTheModes() {
		// portal forces mode 0 everywhere, whatever the online codes
		channel("portal");
		TrueCorporationW activity = App.start("start", "1", "middle_pro", "100", "middle", "1", "end", "1").get();
		event(5);
		back(activity);
		assertEquals(Collections.emptyList(), a_2.calls);
		// Six records are three AdMob load and show pairs, one each for the start ad, message 5
		// and the back press.
		assertEquals(6, InterstitialAd.calls.size());
		assertTrue(activity.isFinishing());

		// another channel keeps start 0 and end 2, and its exit ad is AdMob's
		channel("other");
		activity = App.start("start", "1", "end", "1").get();
		event(101);
		// Four records: one pair from the start ad and one from message 101.
		assertEquals(4, InterstitialAd.calls.size());
		back(activity);
		assertEquals(Arrays.asList("k"), a_2.calls);
	}

	private static void channel(String name) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.papa.papapizza")
				.applicationInfo.metaData.putString("UMENG_CHANNEL", name);
	}
}
