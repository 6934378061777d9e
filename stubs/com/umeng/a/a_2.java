package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK. There is no server here: the online config is read from
 * the app's SharedPreferences file "umeng_online_config", and the session calls do nothing.
 */
public final class a_2 {
	public static String a(Context context, String key) {
		return context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).getString(key, null);
	}

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}

	public static void c(Context context) {
	}
}
