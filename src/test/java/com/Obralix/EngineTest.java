/*
 * Checks what the activity passes to the engine runtime l: touches outside the controls become m()
 * calls, ticks from messageHandler become a() calls, and lifecycle changes become h() and j()
 * calls, alongside the sensor listener.
 */
package com.Obralix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;

import android.view.MotionEvent;

import com.adobe.air.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

/** What the activity hands the engine: touches, ticks and the lifecycle. The screen is 320 x 470 px. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	@Test
	public void touchesAwayFromTheControlsReachTheEngine() {
		TrueCorporationW activity = App.start().get();
		App.touch(activity, MotionEvent.ACTION_DOWN, 0, new int[] { 250, 100 });
		App.touch(activity, MotionEvent.ACTION_UP, 0, new int[] { 250, 100 });
		// Touches carry source 0 and kind 0, with phase 0 for down, 1 for up and 2 for move.
		assertEquals(Arrays.asList("m(250,100,0,0,0)", "m(250,100,0,0,1)"), App.calls("m"));

		l.calls.clear();
		App.touch(activity, MotionEvent.ACTION_DOWN, 0, new int[] { 250, 100 });
		App.touch(activity, MotionEvent.ACTION_MOVE, 0, new int[] { 250, 200 });
		assertEquals(Arrays.asList("m(250,100,0,0,0)", "m(250,200,0,0,2)"), App.calls("m"));
	}

	@Test
	public void ticksAreCoalescedDelayedAndCancelled() {
		App.start();
		TrueCorporationW.TimedHandler handler = TrueCorporationW.messageHandler;
		l.calls.clear();
		handler.scheduleTick(0);
		// Two zero-delay ticks scheduled before the looper runs collapse into a single a().
		handler.scheduleTick(0);
		App.idle(0);
		assertEquals(Arrays.asList("a()"), App.calls("a"));

		handler.scheduleTick(50);
		// A 50 ms tick has not fired at 49 ms and fires at 50 ms.
		App.idle(49);
		assertEquals(1, App.calls("a").size());
		App.idle(1);
		assertEquals(2, App.calls("a").size());

		handler.scheduleTick(0);
		handler.scheduleTick(20);
		// Cancelling drops both pending ticks, but the handler still serves ticks scheduled later.
		handler.cancelTick();
		App.idle(100);
		assertEquals(2, App.calls("a").size());
		handler.scheduleTick(0);
		App.idle(0);
		assertEquals(3, App.calls("a").size());
	}

	@Test
	public void engineFollowsPauseAndResume() {
		ActivityController<TrueCorporationW> controller = App.start();
		ShadowSensorManager sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
		// One sensor listener is registered while the activity is resumed; pause removes it and
		// resume adds it back.
		assertEquals(1, sensors.getListeners().size());
		controller.pause();
		assertEquals(0, sensors.getListeners().size());
		controller.resume();
		assertEquals(1, sensors.getListeners().size());
		controller.pause();
		// Filtered to h and j, the engine's calls alternate from launch through the second pause.
		assertEquals(Arrays.asList("j()", "h()", "j()", "h()"), App.calls("h", "j"));
	}
}
