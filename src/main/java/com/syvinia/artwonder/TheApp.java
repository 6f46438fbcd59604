/*
 * Keeps the chosen image Uri and a from-gallery flag on the Application object, so they outlive
 * the Welcome screen that sets them.
 */
package com.syvinia.artwonder;

import android.app.Application;
import android.net.Uri;

public class TheApp extends Application {
	private Uri selectedUri;
	private boolean fromGallery;

	public Uri getSelectedUri() {
		return selectedUri;
	}

	public void setSelectedUri(Uri uri) {
		this.selectedUri = uri;
	}

	public void setFromGallery(boolean flag) {
		fromGallery = flag;
	}

	public boolean isFromGallery() {
		return fromGallery;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}
}
