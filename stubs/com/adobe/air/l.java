package com.adobe.air;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.Obralix.TrueCorporationW;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game engine's runtime, which is not part of this code. It runs no game: each
 * call is appended with its name and arguments to calls, in order. i() also does the engine's part
 * of starting the game: it shows view 0 and asks for the on-screen controls (message 100).
 */
public final class l {
	public static TrueCorporationW.TimedHandler m;
	public static TrueCorporationW ca;
	/** What the app handed the engine, as "name(arg,arg)". The audio thread writes here too. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void call(String name, Object... args) {
		String list = Arrays.toString(args);
		calls.add(name + "(" + list.substring(1, list.length() - 1).replace(", ", ",") + ")");
	}

	public static void a() { call("a"); }

	public static void b() { call("b"); }

	public static void e(Object owner, int textureName, SurfaceTexture texture) { call("e", owner, textureName, texture); }

	public static void h() { call("h"); }

	public static void i(Context context, int width, int height, float scaleX, float scaleY, float screenScale) {
		call("i", width, height, scaleX, scaleY, screenScale);
		ca.showView(0);
		TrueCorporationW.eventHandler.sendEmptyMessage(100);
	}

	public static void j() { call("j"); }

	public static void m(int x, int y, int source, int kind, int phase) { call("m", x, y, source, kind, phase); }

	public static void n() { call("n"); }

	public static void o() { call("o"); }

	public static void p() { call("p"); }

	public static void w() { call("w"); }
}
