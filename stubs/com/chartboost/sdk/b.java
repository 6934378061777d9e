package com.chartboost.sdk;

/**
 * Stand-in for Chartboost's delegate. a_2 calls b() when its interstitial (i()) closes and e()
 * when its other ad (k()) closes; the others are the SDK's remaining ad events.
 */
public interface b {
	void a();

	void b();

	void c();

	void d();

	void e();

	void f();
}
