/*
 * Start screen: picks an image through the system chooser, stores its Uri in TheApp and opens
 * Main. It also sets the shared item widths and loads the blur level from preferences when the
 * heap allows. A blur dialog maps its radio choices to levels 0, 2, 3 and 5 and saves a level when
 * it changes. Back opens a confirmation dialog unless the skipMessage preference holds the string
 * true.
 */
package com.syvinia.artwonder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class Welcome extends Activity implements View.OnClickListener {
	private Uri imageUri;
	private Dialog blurDialog = null;

	/**
	 * The preference key and file that hold the blur level and the skip flag.
	 */
	private final String blurKey = "blurValue";
	private final String prefsName = "lighttouchartwonder";
	private TheApp app;

	private void setupBlurButton() {
		// With at least 48 MB of heap the settings button works and the saved blur level loads;
		// e.g. 32 MB sets blur to 0 and hides the button, without saving that value.
		double maxMem = Runtime.getRuntime().maxMemory();
		Button setting = (Button) findViewById(R.id.btnSettings);
		if (maxMem >= 48 * 1024 * 1024) // at least 48 MB
		{
			setting.setOnClickListener(this);
			ImageUtils.blurLevel = getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(
					blurKey, ImageUtils.blurLevel);
		}
		else {
			ImageUtils.blurLevel = 0;
			setting.setVisibility(View.GONE);
		}

	}

	/**
	 * The request code comes back in onActivityResult, which acts only on 1003.
	 */
	private void pickImage(int requestCode) {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.file_chooser)), requestCode);

		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, getString(R.string.not_found_gallery_app), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Falls back to blur_50 when the dialog or group is missing or the level has no radio, e.g. 4;
	 * call it after the dialog content is set.
	 */
	private int getBlurRadioId(int intBlur) {
		int id = R.id.blur_50;
		if (null == blurDialog)
			return id;
		RadioGroup group = (RadioGroup) blurDialog.findViewById(R.id.blur_group);
		if (null == group)
			return id;

		if (intBlur == 0)
			return R.id.blur_0;

		if (intBlur == 2)
			return R.id.blur_25;

		if (intBlur == 3)
			return R.id.blur_50;

		if (intBlur == 5)
			return R.id.blur_75;

		return id;
	}

	@SuppressLint("InflateParams")
	private void showBlurDialog() {
		blurDialog = new Dialog(Welcome.this);
		blurDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.blury_config, null, false);

		blurDialog.setCanceledOnTouchOutside(true);
		blurDialog.setContentView(dialogView);
		blurDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		int radioId = getBlurRadioId(ImageUtils.blurLevel);
		checkBlurRadio(radioId);

		blurDialog.show();
	}

	private void saveBlurValue() {
		// Save blur value
		System.gc();
		SharedPreferences pref = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(blurKey, ImageUtils.blurLevel);
		// commit writes synchronously, so the value is stored before the dialog is dismissed.
		editor.commit();
	}

	private void checkBlurRadio(int id) {
		if (null == blurDialog)
			return;
		RadioGroup group = (RadioGroup) blurDialog.findViewById(R.id.blur_group);
		if (null == group)
			return;
		// The id must name a RadioButton inside the group.
		RadioButton button = (RadioButton) group.findViewById(id);
		button.setChecked(true);
	}

	final void exitApp() {
		try {
			if (app != null)
				app = null;
			finish();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other request codes are ignored; a null data intent lands in the
		// catch and leaves this screen open.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

				case 1003:
					try {
						imageUri = data.getData();
						app.setSelectedUri(imageUri);
						app.setFromGallery(false);
						// The Uri travels through TheApp, the intent carries no extras, and this
						// screen finishes.
						final Intent intent = new Intent(this, Main.class);
						startActivity(intent);
						finish();
					} catch (Exception e) {
						Toast.makeText(this, getString(R.string.could_not_load), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	} // onActivityResult

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.pip_button:
				pickImage(1003);
				break;
			case R.id.btnSettings:
				showBlurDialog();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Extra-large screens are locked to landscape.
		if (ImageUtils.getScreenLayout(Welcome.this) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		AppInitializer.initialize();

		app = (TheApp) getApplication();
		// Takes the larger of each dip and pixel dimension; e.g. 150 and 120 give 150.
		ImageUtils.groupItemWidth = Math.max(getResources().getDimensionPixelSize(R.dimen.group_item_width_in_dip),
				getResources().getDimensionPixelSize(R.dimen.group_item_width_in_pixel));
		ImageUtils.filterItemWidth = Math.max(getResources().getDimensionPixelSize(R.dimen.filter_item_width_in_dip),
				getResources().getDimensionPixelSize(R.dimen.filter_item_width_in_pixel));

		final Button editButton = (Button) findViewById(R.id.pip_button);
		editButton.setOnClickListener(this);

		setupBlurButton();

		// Every new session starts with no background applied.
		ImageUtils.backgroundApplied = false;

		final TextView logoName = (TextView) findViewById(R.id.logoName);
		final Typeface logoFont = Typeface.createFromAsset(getAssets(), "fonts/UVN_Logo_Name.TTF");
		logoName.setTypeface(logoFont);

		// Same view as editButton, fetched again only to set the font.
		final Button pickButton = (Button) findViewById(R.id.pip_button);
		pickButton.setTypeface(logoFont);

		final TextView topName = (TextView) findViewById(R.id.top_name);
		final Typeface sloganFont = Typeface.createFromAsset(getAssets(), "fonts/VNSlogan.TTF");
		topName.setTypeface(sloganFont);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@SuppressLint("InflateParams")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Dialog dialog = new Dialog(Welcome.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View dialogView = inflater.inflate(R.layout.dialog_confirmation, null, false);

			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(dialogView);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// The skip box is handed to both button listeners along with the dialog.
			final CheckBox skip = (CheckBox) dialog.findViewById(R.id.skip);
			final Button btnSure = (Button) dialog.findViewById(R.id.btnSure);
			btnSure.setOnClickListener(new OpenMarketListener(this, skip, dialog));

			final Button btnCancel = (Button) dialog.findViewById(R.id.btnExit);
			btnCancel.setOnClickListener(new DismissListener(this, skip, dialog));

			// A stored true skips the dialog and closes the screen; the dialog is built either
			// way.
			if (getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("skipMessage", "false").equals("true"))
				exitApp();
			else
				dialog.show();
			// Back is handled here, so the default handling doesn't finish the screen under the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
	}

	/**
	 * Maps the tapped radio to a level, with unknown ids keeping the current one, saves only on a
	 * change, then dismisses and clears blurDialog; e.g. level 3 and blur_75 store 5.
	 */
	public void oneRadioButtonClicked(View myView) {
		if (null == blurDialog)
			return;

		int val = ImageUtils.blurLevel;
		switch (myView.getId()) {
			case R.id.blur_0:
				val = 0;
				break;

			case R.id.blur_25:
				val = 2;
				break;

			case R.id.blur_50:
				val = 3;
				break;

			case R.id.blur_75:
				val = 5;
				break;
		}

		if (val != ImageUtils.blurLevel) {
			ImageUtils.blurLevel = val;
			saveBlurValue();
		}

		if (blurDialog != null) {
			blurDialog.dismiss();
			// With blurDialog null, the radio helpers fall back to their defaults until the dialog
			// is shown again.
			blurDialog = null;
		}
		System.gc();
	}

}
