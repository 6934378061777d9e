/*
 * Helpers shared by the tests. start resets every static record and the online config, then
 * launches the activity. touch and motion build multi-pointer events, idle advances the paused
 * main looper, and calls and keys read the engine's log. Static state outlives a single activity,
 * so each test goes through start.
 */
package com.Obralix;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.adobe.air.l;
import com.chartboost.sdk.a_2;
import com.google.ads.InterstitialAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the activity as Android does, with what the stand-ins kept cleared, and touches it. */
final class App {
	/** Puts the online config's key, value pairs in place of the old ones first. */
	static ActivityController<TrueCorporationW> start(String... config) {
		// config holds key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
		// config[i + 1]. commit writes synchronously, so the activity can read the values during
		// setup.
		SharedPreferences.Editor online = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", 0).edit().clear();
		for (int i = 0; i < config.length; i += 2)
			online.putString(config[i], config[i + 1]);
		online.commit();
		l.calls.clear();
		InterstitialAd.calls.clear();
		InterstitialAd.fill = true;
		a_2.calls.clear();
		AnalogStick.StickState.previousDirection = -1;
		AnalogStick.StickState.currentDirection = -1;
		return Robolectric.buildActivity(TrueCorporationW.class).setup();
	}

	static void idle(long millis) {
		// Moves the looper clock forward by millis and runs the tasks that come due; idle(0) runs
		// only what is due now, including work posted with no delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Sends a touch made by motion, and runs what it posted at once. */
	static void touch(TrueCorporationW activity, int action, int index, int[]... points) {
		MotionEvent event = motion(action, index, points);
		activity.dispatchTouchEvent(event);
		event.recycle();
		idle(0);
	}

	/**
	 * A touch with one pointer per {x, y}, or {x, y, id}, whose id is otherwise its index. For
	 * POINTER_DOWN and POINTER_UP, index is the changing pointer.
	 */
	static MotionEvent motion(int action, int index, int[]... points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Without a third value a pointer's id is its index, so plain {x, y} points get ids 0,
			// 1, 2 in order.
			properties[i].id = points[i].length > 2 ? points[i][2] : i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		// The pointer index goes above ACTION_POINTER_INDEX_SHIFT (8), so POINTER_DOWN (5) for
		// index 1 becomes 5 | 1 << 8 = 261.
		return MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The engine's calls whose name is one of names, in order. */
	static List<String> calls(String... names) {
		List<String> found = new ArrayList<String>();
		// Copies the list first, because iterating a synchronized list is not locked and the audio
		// thread may append meanwhile. Matching on name + "(" stops a name from matching a longer
		// name that starts with it.
		for (String call : new ArrayList<String>(l.calls))
			for (String name : names)
				if (call.startsWith(name + "("))
					found.add(call);
		return found;
	}

	/** The key events the engine got, as "code down" or "code up". */
	static List<String> keys() {
		List<String> keys = new ArrayList<String>();
		for (String call : calls("m")) {
			// Strips "m(" and ")" and splits the five arguments. Only calls whose args[3] is "1"
			// count; args[2] is the code, and phase 0 means down while any other phase means up.
			// For example, m(0,0,22,1,0) gives "22 down".
			String[] args = call.substring(2, call.length() - 1).split(",");
			if (args[3].equals("1"))
				keys.add(args[2] + (args[4].equals("0") ? " down" : " up"));
		}
		return keys;
	}
}
