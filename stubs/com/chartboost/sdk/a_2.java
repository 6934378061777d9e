package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Chartboost SDK: it fetches no ad. i() and k() each show an ad that closes at
 * once, telling the delegate on the main thread soon after the call (i() through b(), k() through
 * e()).
 */
public final class a_2 {
	private static final a_2 instance = new a_2();
	/** What was asked to show, in order: "i" and "k". */
	public static final List<String> calls = new ArrayList<String>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private b delegate;

	public static a_2 a() {
		return instance;
	}

	public void a(Activity activity, String appId, String appSign, b delegate) {
		this.delegate = delegate;
	}

	public void b() {
	}

	public void h() {
	}

	public void j() {
	}

	public void i() {
		calls.add("i");
		main.post(new Runnable() {
			public void run() {
				delegate.b();
			}
		});
	}

	public void k() {
		calls.add("k");
		main.post(new Runnable() {
			public void run() {
				delegate.e();
			}
		});
	}

	public void a(Activity activity) {
	}

	public void c(Activity activity) {
	}

	public void e(Activity activity) {
	}
}
