/*
 * Tests Results, the screen that gets a saved image's path in the IMAGE_DATA extra. It shows the
 * image sized to the screen height, shares or views that same file, and returns to Welcome on back
 * or when the file can't be read. Each test builds the activity from such an intent through show,
 * most of them with a 960x960 blue PNG written by Flow.photo.
 */
package com.syvinia.artwonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	/**
	 * The file that showSaved wrote, kept so the share and view URIs can be compared with it.
	 */
	private File saved;

	private Results show(String path) {
		Intent intent = new Intent().putExtra("IMAGE_DATA", path);
		return Robolectric.buildActivity(Results.class, intent).setup().get();
	}

	private Results showSaved() throws Exception {
		saved = Flow.photo("saved.png", 960, 960, Color.BLUE);
		return show(saved.getPath());
	}

	private static boolean startedWelcome(Results results) {
		// Returning to Welcome means both starting it and finishing Results.
		return Flow.isStarted(shadowOf(results).getNextStartedActivity(), Welcome.class) && results.isFinishing();
	}

	@Test
	public void showsSavedImageAtScreenHeightOrReturnsToWelcome() throws Exception {
		// Per-edit state is left dirty on purpose, so the test can see Results reset it when it is
		// created.
		ImageUtils.selectionCounter = 4;
		ImageUtils.shapePath = "shapes/frame_480x480_a.png";
		Results results = showSaved();
		// a finished edit leaves no state behind for the next one
		assertEquals(0, ImageUtils.selectionCounter);
		assertNull(ImageUtils.shapePath);
		ImageView image = (ImageView) results.findViewById(R.id.imageToShow);
		int height = results.getResources().getDisplayMetrics().heightPixels;
		assertEquals(height, image.getLayoutParams().height);
		// The width is also set to the screen height, giving a square view for the square image.
		assertEquals(height, image.getLayoutParams().width);
		assertEquals(960, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// A path with nothing behind it sends the user back to Welcome.
		assertTrue(startedWelcome(show("/nowhere/IMG_0.jpeg")));
	}

	@Test
	public void shareAndViewCarryTheSavedFile() throws Exception {
		Results results = showSaved();
		results.findViewById(R.id.shareButton).performClick();
		Intent chooser = shadowOf(results).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));

		results.findViewById(R.id.viewButton).performClick();
		Intent view = shadowOf(results).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals("image/*", view.getType());
	}

	@Test
	public void backGoesToWelcome() throws Exception {
		Results results = showSaved();
		// onKeyDown is called directly, not dispatched through the window.
		results.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(startedWelcome(results));
	}
}
