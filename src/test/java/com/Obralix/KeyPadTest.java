package com.Obralix;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The key pad on a 320 px wide screen: keys of 320 * 160 / 1280 = 40 px, 7 px apart. */
@RunWith(RobolectricTestRunner.class)
public class KeyPadTest {
	@Test
	public void keyPadLaysOutKeysThatSendTheirCodes() {
		TrueCorporationW activity = App.start().get();
		LargestKeyCable keyPad = new LargestKeyCable(activity, activity.frameLayout, TrueCorporationW.messageHandler);
		int children = activity.frameLayout.getChildCount();
		keyPad.buildKeys();
		keyPad.buildKeys();
		assertEquals(children + 4, activity.frameLayout.getChildCount());
		assertEquals(4, keyPad.keyLayouts.size());
		App.idle(100);

		View left = keyPad.keyLayouts.get(0);
		assertEquals(40, left.getWidth());
		assertEquals(7, left.getLeft());
		assertEquals(activity.frameLayout.getHeight() - 7, left.getBottom());
		float x = left.getLeft() + 20, y = left.getTop() + 20;
		long now = SystemClock.uptimeMillis();
		keyPad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		App.idle(0);
		keyPad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		App.idle(0);
		assertEquals(Arrays.asList("21 down", "21 up"), App.keys());
	}
}
