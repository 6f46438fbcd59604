// Stand-in for the ad service's AdListener: the callback that InterstitialAd calls when its ad
// closes.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdClosed() {
	}
}
