/*
 * Robolectric tests that drive the Welcome activity through its views and dialogs: asset fonts,
 * the blur level dialog, photo picking into the editor, and the exit dialog shown on back. Each
 * test builds a fresh activity with start() and checks saved choices through prefs().
 * Flow.tearDown runs after every test. Some tests build a second activity to check that what the
 * first one saved changes the next start.
 */
package com.syvinia.artwonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	private Welcome start() {
		// setup() runs the activity through create, start and resume, so its views exist and are
		// laid out before any test clicks them.
		return Robolectric.buildActivity(Welcome.class).setup().get();
	}

	private SharedPreferences prefs(Activity activity) {
		// Mode 0 is Context.MODE_PRIVATE; the tests read the same file name and keys the activity
		// writes.
		return activity.getSharedPreferences("lighttouchartwonder", 0);
	}

	@After
	public void tearDown() {
		Flow.tearDown();
	}

	@Test
	public void startShowsLogoInAssetFontsAndBlurButton() {
		Welcome welcome = start();
		Typeface logo = ((TextView) welcome.findViewById(R.id.logoName)).getTypeface();
		Typeface slogan = ((TextView) welcome.findViewById(R.id.top_name)).getTypeface();
		assertNotSame(Typeface.DEFAULT, logo);
		assertNotSame(Typeface.DEFAULT, slogan);
		// Logo and slogan must use two distinct non-default faces, and the pick button must reuse
		// the logo face itself.
		assertNotSame(logo, slogan);
		assertSame(logo, ((TextView) welcome.findViewById(R.id.pip_button)).getTypeface());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.btnSettings).getVisibility());
	}

	@Test
	public void blurDialogShowsSavedLevelAndSavesTheChoice() {
		Welcome first = start();
		// Level 2 is saved through a first instance so that the second one, built afterwards, is
		// the one expected to preselect the 25% radio.
		prefs(first).edit().putInt("blurValue", 2).commit();
		Welcome welcome = start();
		welcome.findViewById(R.id.btnSettings).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) dialog.findViewById(R.id.blur_25)).isChecked());

		dialog.findViewById(R.id.blur_75).performClick();
		// Choosing 75% must store level 5 and close the dialog in the same click.
		assertEquals(5, prefs(welcome).getInt("blurValue", -1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void blurLevelsAndRadiosMapBothWays() {
		// Levels and radios pair by index: 0 is 0%, 2 is 25%, 3 is 50% and 5 is 75%.
		int[] levels = { 0, 2, 3, 5 };
		int[] radios = { R.id.blur_0, R.id.blur_25, R.id.blur_50, R.id.blur_75 };
		Welcome welcome = start();
		for (int i = 0; i < levels.length; i++) {
			ImageUtils.blurLevel = levels[i];
			welcome.findViewById(R.id.btnSettings).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(((RadioButton) dialog.findViewById(radios[i])).isChecked());
			// clicking another radio first proves the click, not the old value, sets the level
			dialog.findViewById(radios[(i + 1) % 4]).performClick();
			welcome.findViewById(R.id.btnSettings).performClick();
			// For example, at i = 1 the first click picks blur_50 (level 3), and this click on
			// blur_25 must bring the level back to 2.
			ShadowDialog.getLatestDialog().findViewById(radios[i]).performClick();
			assertEquals(levels[i], ImageUtils.blurLevel);
		}
		// a level with no radio preselects 50%
		ImageUtils.blurLevel = 4;
		welcome.findViewById(R.id.btnSettings).performClick();
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.blur_50)).isChecked());
	}

	@Test
	public void pickedPhotoOpensEditorAndMissingDataShowsToast() throws Exception {
		Welcome welcome = start();
		welcome.findViewById(R.id.pip_button).performClick();
		// The button starts a chooser for a result, and the GET_CONTENT pick intent travels inside
		// it as EXTRA_INTENT.
		Intent chooser = shadowOf(welcome).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri photo = Uri.fromFile(new File("/sdcard/photo.jpg"));
		// The result is delivered against the chooser intent, since that is the request the
		// activity started.
		shadowOf(welcome).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
		assertTrue(Flow.isStarted(shadowOf(welcome).getNextStartedActivity(), Main.class));
		assertEquals(photo, ((TheApp) welcome.getApplication()).getSelectedUri());
		assertTrue(welcome.isFinishing());

		Welcome again = start();
		again.findViewById(R.id.pip_button).performClick();
		// A result with no data intent must show the load error toast and keep the activity open.
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(again.getString(R.string.could_not_load), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void backAsksBeforeExitingAndRemembersSkip() {
		Welcome welcome = start();
		Flow.back(welcome);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(welcome.isFinishing());
		((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
		dialog.findViewById(R.id.btnExit).performClick();
		// The skip choice is stored as the string "true", not as a boolean.
		assertEquals("true", prefs(welcome).getString("skipMessage", null));
		assertTrue(welcome.isFinishing());

		Welcome next = start();
		Flow.back(next);
		assertTrue(next.isFinishing());
		// The newest dialog is still the old one, so the second activity finished without showing
		// another prompt.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void sureOpensTheMarketPage() {
		Welcome welcome = start();
		Flow.back(welcome);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnSure).performClick();
		Intent market = shadowOf(welcome).getNextStartedActivity();
		assertNotNull(market);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The button links to the app's own package page on the market and stores "false" for the
		// skip choice.
		assertEquals(Uri.parse("market://details?id=com.syvinia.artwonder"), market.getData());
		assertEquals("false", prefs(welcome).getString("skipMessage", null));
		assertFalse(dialog.isShowing());
	}
}
