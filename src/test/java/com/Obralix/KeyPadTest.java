/*
 * Builds LargestKeyCable's keys in the activity's frame layout and calls its onTouchEvent directly
 * rather than through the activity, then reads the resulting key events from the engine log.
 */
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
		// The second build adds no views, so there are four keys rather than eight.
		keyPad.buildKeys();
		assertEquals(children + 4, activity.frameLayout.getChildCount());
		assertEquals(4, keyPad.keyLayouts.size());
		// Runs the looper so the new views are laid out before their bounds are read.
		App.idle(100);

		View left = keyPad.keyLayouts.get(0);
		assertEquals(40, left.getWidth());
		assertEquals(7, left.getLeft());
		assertEquals(activity.frameLayout.getHeight() - 7, left.getBottom());
		// The centre of the 40 px key, 20 px in from its top left corner.
		float x = left.getLeft() + 20, y = left.getTop() + 20;
		long now = SystemClock.uptimeMillis();
		keyPad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		App.idle(0);
		keyPad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		App.idle(0);
		assertEquals(Arrays.asList("21 down", "21 up"), App.keys());

		// three fingers on left, right and up: when the first lifts, the others still release their own keys
		int[][] fingers = new int[3][];
		for (int k = 0; k < 3; k++) {
			View key = keyPad.keyLayouts.get(k);
			fingers[k] = new int[] { key.getLeft() + 20, key.getTop() + 20, k };
		}
		press(keyPad, MotionEvent.ACTION_DOWN, 0, fingers[0]);
		press(keyPad, MotionEvent.ACTION_POINTER_DOWN, 1, fingers[0], fingers[1]);
		press(keyPad, MotionEvent.ACTION_POINTER_DOWN, 2, fingers);
		// A pointer up at index 0 lifts the finger with id 0 (key 21). The next lift at index 0 is
		// id 1 (key 22), because the remaining pointers shift down. Each release matches the key
		// that its own finger pressed.
		press(keyPad, MotionEvent.ACTION_POINTER_UP, 0, fingers);
		press(keyPad, MotionEvent.ACTION_POINTER_UP, 0, fingers[1], fingers[2]);
		press(keyPad, MotionEvent.ACTION_UP, 0, fingers[2]);
		assertEquals(Arrays.asList("21 down", "21 up", "21 down", "22 down", "19 down", "21 up", "22 up", "19 up"), App.keys());
	}

	private static void press(LargestKeyCable keyPad, int action, int index, int[]... points) {
		keyPad.onTouchEvent(App.motion(action, index, points));
		App.idle(0);
	}
}
