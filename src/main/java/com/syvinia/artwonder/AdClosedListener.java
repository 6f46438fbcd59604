/*
 * When an ad is closed, Main loads the next ad first and then carries on past the ad.
 */
package com.syvinia.artwonder;

import com.google.android.gms.ads.AdListener;

class AdClosedListener extends AdListener {

	final Main main;

	AdClosedListener(Main main) {
		this.main = main;
	}

	@Override
	public void onAdClosed() {
		main.loadAd();
		main.proceedAfterAd();
	}
}
