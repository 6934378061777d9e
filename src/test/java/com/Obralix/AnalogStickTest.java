/*
 * Checks the floating stick and the action key by dispatching synthetic touches through App.touch,
 * then reading the key events the engine received. The stick appears where a finger lands. Its
 * direction keys come from main-looper work rather than from the touch itself, so moves are
 * followed by App.idle. StickState's direction fields are static, and App.start resets them before
 * each test.
 */
package com.Obralix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.adobe.air.l;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** A 640 x 360 px screen: the stick is 144 px, the action key 72 px at (558, 278)-(630, 350). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AnalogStickTest {
	private TrueCorporationW activity;
	private AnalogStick stick;

	@Before
	public void start() {
		activity = App.start().get();
		stick = TrueCorporationW.analogStick;
	}

	@Test
	public void floatingStickSendsDirectionKeysAndGoesOnLift() {
		App.touch(activity, MotionEvent.ACTION_DOWN, 0, new int[] { 100, 200 });
		assertSame(activity.frameLayout, stick.neutralStick.getParent());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)stick.neutralStick.getLayoutParams();
		// The 144 px stick is centred on the touch. Its left margin is 100 - 72 = 28, and its
		// bottom margin is counted up from the 360 px bottom: 360 - 200 - 72 = 88.
		assertEquals(100 - 72, params.leftMargin);
		assertEquals(360 - 200 - 72, params.bottomMargin);

		App.touch(activity, MotionEvent.ACTION_MOVE, 0, new int[] { 160, 200 });
		// A 60 px move to the right sends nothing at once; the key arrives only after 100 ms of
		// looper time.
		assertEquals(Collections.emptyList(), App.keys());
		App.idle(100);
		assertEquals(Arrays.asList("22 down"), App.keys());
		App.touch(activity, MotionEvent.ACTION_MOVE, 0, new int[] { 100, 260 });
		App.idle(100);
		// Turning from right to straight down releases 22 before pressing 20.
		assertEquals(Arrays.asList("22 down", "22 up", "20 down"), App.keys());

		App.touch(activity, MotionEvent.ACTION_UP, 0, new int[] { 100, 260 });
		App.idle(100);
		assertEquals(Arrays.asList("22 down", "22 up", "20 down", "20 up"), App.keys());
		assertNull(stick.neutralStick.getParent());
		assertNull(stick.downArrow.getParent());
	}

	@Test
	public void actionKeyPressAndRelease() {
		assertSame(activity.frameLayout, stick.primaryKey.getParent());
		App.touch(activity, MotionEvent.ACTION_DOWN, 0, new int[] { 600, 320 });
		// The action key reacts within the touch itself, with no delay, and grows from 72 to 76 px
		// while it is held.
		assertEquals(Arrays.asList("20 down"), App.keys());
		assertEquals(76, stick.primaryKey.getLayoutParams().width);
		App.touch(activity, MotionEvent.ACTION_UP, 0, new int[] { 600, 320 });
		assertEquals(Arrays.asList("20 down", "20 up"), App.keys());
		assertEquals(72, stick.primaryKey.getLayoutParams().width);

		// Attaching a second time still leaves one key layout, so repeated calls add no
		// duplicates.
		stick.attachKeys();
		assertEquals(1, stick.keyLayouts.size());
	}

	@Test
	public void stickRules() {
		// inside the dead zone: neutral, nothing sent
		App.touch(activity, MotionEvent.ACTION_DOWN, 0, new int[] { 100, 200 });
		// An offset of 5 px each way stays inside the dead zone, so no key is sent even 200 ms
		// later.
		App.touch(activity, MotionEvent.ACTION_MOVE, 0, new int[] { 105, 205 });
		App.idle(200);
		assertEquals(Collections.emptyList(), App.keys());
		assertEquals(-1, AnalogStick.StickState.currentDirection);

		// a second pointer lifted on the key releases only the key
		App.touch(activity, MotionEvent.ACTION_MOVE, 0, new int[] { 160, 200 });
		App.idle(100);
		// Pointer 1 lands on the action key while pointer 0 still holds the stick to the right.
		// Lifting pointer 1 releases 20 only, which leaves 22 held and the right arrow shown.
		App.touch(activity, MotionEvent.ACTION_POINTER_DOWN, 1, new int[] { 160, 200 }, new int[] { 600, 320 });
		App.touch(activity, MotionEvent.ACTION_POINTER_UP, 1, new int[] { 160, 200 }, new int[] { 600, 320 });
		App.idle(200);
		assertEquals(Arrays.asList("22 down", "20 down", "20 up"), App.keys());
		assertSame(activity.frameLayout, stick.rightArrow.getParent());

		// cancel resets the stick and ends its held key
		App.touch(activity, MotionEvent.ACTION_CANCEL, 0, new int[] { 160, 200 });
		App.idle(200);
		assertEquals(Arrays.asList("22 down", "20 down", "20 up", "22 up"), App.keys());
		assertEquals(-1, AnalogStick.StickState.currentDirection);
		assertNull(stick.rightArrow.getParent());

		// a later touch right of the zone, where a removed stick was, goes to the game
		App.touch(activity, MotionEvent.ACTION_DOWN, 0, new int[] { 180, 200 });
		App.touch(activity, MotionEvent.ACTION_UP, 0, new int[] { 180, 200 });
		// Clearing after the touch at 180 drops whatever it produced, so the assertion sees only
		// the touch at 230.
		l.calls.clear();
		App.touch(activity, MotionEvent.ACTION_DOWN, 0, new int[] { 230, 200 });
		App.idle(200);
		assertEquals(Arrays.asList("m(230,200,0,0,0)"), App.calls("m"));
	}
}
