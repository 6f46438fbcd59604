package com.syvinia.artwonder;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Fades in the row image when a(...) receives a loaded Bitmap. The other overrides do nothing.
 */
class FadeInListener implements com.a.a.b.f.a {

	final ItemListAdapter adapter;

	private final ViewHolder holder;

	FadeInListener(ItemListAdapter adapter,
			ViewHolder viewHolder) {
		this.adapter = adapter;
		this.holder = viewHolder;
	}

	@Override
	public void a(String imageUri, View view) {
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		// The animation goes on holder.image, not on the view passed in.
		Animation anim = AnimationUtils.loadAnimation(adapter.activity,
				R.anim.fade_in);
		holder.image.setAnimation(anim);
		anim.start();
	}

	@Override
	public void a(String imageUri, View view, com.a.a.b.a.b failReason) {

	}

	@Override
	public void b(String imageUri, View view) {
	}
}
