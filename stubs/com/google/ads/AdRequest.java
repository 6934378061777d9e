package com.google.ads;

/** Stand-in for AdMob's ad request: it carries nothing here. */
public class AdRequest {
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
	}
}
