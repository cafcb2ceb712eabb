/*
 * Stand-in for Google Play services' ad listener, which is not served here: no ad is ever served,
 * so no callback is ever made.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
