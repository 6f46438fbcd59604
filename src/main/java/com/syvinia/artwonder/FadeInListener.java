/*
 * Image loader callback that plays the fade_in animation on a list row's image once that row's
 * thumbnail has loaded. Nothing happens when loading starts, fails or is cancelled.
 */
package com.syvinia.artwonder;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Fades in the row image when onLoadingComplete receives a loaded Bitmap. The other overrides do nothing.
 */
class FadeInListener implements ImageLoadingListener {

	/**
	 * Needed only for its activity, which loads the animation resource.
	 */
	final ItemListAdapter adapter;

	/**
	 * The row whose image is animated; the callback animates holder.image, not the view passed to
	 * onLoadingComplete.
	 */
	private final ViewHolder holder;

	FadeInListener(ItemListAdapter adapter,
			ViewHolder viewHolder) {
		this.adapter = adapter;
		this.holder = viewHolder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		Animation anim = AnimationUtils.loadAnimation(adapter.activity,
				R.anim.fade_in);
		// The animation is attached to the image and then started, so it runs on that image at
		// once.
		holder.image.setAnimation(anim);
		anim.start();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
