package com.google.ads;

/** Stand-in for AdMob's ad type: an ad that a listener hears about. */
public interface Ad {
}
