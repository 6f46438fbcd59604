/*
 * Drives the editor activity Main end to end under Robolectric. Each test opens it through Flow
 * with a generated 160x120 photo, taps buttons and list rows, and runs the app's background tasks
 * with Flow.waitFor. It then checks the sticker's geometry, the preview's pixels, the static state
 * on ImageUtils, the saved JPEG and the intents Main starts. Touch gestures are built by hand as
 * multi-pointer MotionEvents, so dragging, pinching and turning can be checked in numbers.
 * tearDown resets Flow's executor and the image loader after each test.
 */
package com.syvinia.artwonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sileria.android.view.HorzListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Runs after every test, so the paused executor that Flow installed and the global ImageLoader
	 * don't carry over into the next test.
	 */
	@After
	public void tearDown() {
		Flow.tearDown();
	}

	/**
	 * The photo is 160 wide and solid rgb(200, 40, 40); the sticker width and the pixel checks
	 * below depend on these values.
	 */
	private Main editor() throws Exception {
		return Flow.openEditor(Flow.photo("photo.png", 160, 120, Color.rgb(200, 40, 40)));
	}

	/** Chooses the first shape, frame_360x300_b, and waits for its preview. */
	private ImageCanvasView chooseShape(Main main) throws Exception {
		// show_Button makes the shape list visible (the shapes test checks this) before row 0 is
		// tapped.
		main.findViewById(R.id.show_Button).performClick();
		Flow.tap(main, R.id.shape_items, 0);
		// The preview counts as ready only when editableImageView is set and a view with id 1234
		// has been added to frameLayout.
		Flow.waitFor(() -> main.editableImageView != null && main.frameLayout.findViewById(1234) != null);
		return main.editableImageView;
	}

	@Test
	public void photoBecomesStickerAndUnreadableReturnsToWelcome() throws Exception {
		Main main = editor();
		// The sticker keeps the photo's 160 px width, and its scale makes that width fill the
		// screen. On a 320 px wide screen, for example, the factor would be 2.0.
		assertEquals(160, main.stickerView.getmWidth());
		assertEquals(main.screenWidth / 160f, main.stickerView.getmScaleFactor(), 1e-4);
		assertEquals(main.stickerView.getParent(), main.frameLayout);

		((TheApp) RuntimeEnvironment.getApplication()).setSelectedUri(Uri.fromFile(new File("/nowhere/none.png")));
		// Main is built without an intent, so it loads the URI just set on TheApp. That URI points
		// at a file that doesn't exist.
		Main broken = Robolectric.buildActivity(Main.class).setup().get();
		// The load runs as a background task, so the test waits for Main to finish instead of
		// checking at once.
		Flow.waitFor(broken::isFinishing);
		// On failure Main shows the could_not_load toast, starts Welcome and finishes.
		assertEquals(broken.getString(R.string.could_not_load), ShadowToast.getTextOfLatestToast());
		assertTrue(Flow.isStarted(shadowOf(broken).getNextStartedActivity(), Welcome.class));
	}

	/**
	 * The view's top is at the top of the screen here, so view and screen coordinates are the
	 * same.
	 */
	private static MotionEvent touch(int action, float... xy) {
		return touchBelow(0, action, xy);
	}

	/** An event in view coordinates, on a view whose top is at top on the screen. */
	private static MotionEvent touchBelow(float top, int action, float... xy) {
		// xy holds x, y pairs, one pair per pointer; integer division drops an odd trailing value.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow index order, so id 1 is the second finger in every event.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			// The coordinates are first stored top px lower, as the screen sees them.
			// offsetLocation below shifts getX/getY back to view space, while getRawX/getRawY keep
			// the screen position.
			coords[i].y = xy[2 * i + 1] + top;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// The arguments after coords are: metaState 0, buttonState 0, x and y precision 1,
		// deviceId 0, edgeFlags 0, source 0, flags 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		event.offsetLocation(0, -top);
		return event;
	}

	/**
	 * The pointer index lives in the bits above ACTION_POINTER_INDEX_SHIFT. With
	 * ACTION_POINTER_DOWN 5 and shift 8, this is 5 | 256 = 261: the second finger going down.
	 */
	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Test
	public void touchDragsPinchesAndTurnsTheSticker() throws Exception {
		ImageView2 sticker = editor().stickerView;
		// The touch point is 80 px right of and 60 px below the sticker's position.
		float x = sticker.getmPosX() + 80, y = sticker.getmPosY() + 60;
		assertTrue(sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y)));
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 30, y + 20));
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 30, y + 20));
		// A one-finger drag moves the position by exactly the finger's travel: 30 right and 20
		// down.
		assertEquals(x + 30 - 80, sticker.getmPosX(), 1e-3);
		assertEquals(y + 20 - 60, sticker.getmPosY(), 1e-3);

		// pinch: two fingers 200 px apart spread to 400 px, which doubles the scale
		float scale = sticker.getmScaleFactor();
		// Both fingers lie on one vertical line through the centre, so the angle between them
		// never changes and only their distance grows.
		float cx = 160, cy = 235;
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy - 100));
		sticker.dispatchTouchEvent(touch(SECOND_DOWN, cx, cy - 100, cx, cy + 100));
		// The spread grows in 10 px steps up to 400 px, giving ten MOVE events instead of one
		// jump.
		for (int d = 110; d <= 200; d += 10)
			sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx, cy - d, cx, cy + d));
		sticker.dispatchTouchEvent(touch(SECOND_UP, cx, cy - 200, cx, cy + 200));
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx, cy - 200));
		// The check asks only for more than 1.5 times the old scale, not exactly double.
		assertTrue(sticker.getmScaleFactor() > scale * 1.5);
		// A purely vertical spread must add no rotation.
		assertEquals(0, sticker.getmRotateDegree(), 1e-3);

		// turn: the second finger goes from the right of the first to below it, a clockwise
		// quarter turn on screen, which the canvas draws as +90 degrees
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
		// The second finger starts 100 px right of the first, at an angle of 0.
		sticker.dispatchTouchEvent(touch(SECOND_DOWN, cx, cy, cx + 100, cy));
		// This step puts the second finger 45 degrees round, still about 100 px away (71 is
		// roughly 100 divided by the square root of 2).
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx, cy, cx + 71, cy + 71));
		sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx, cy, cx, cy + 100));
		sticker.dispatchTouchEvent(touch(SECOND_UP, cx, cy, cx, cy + 100));
		// Rotation adds to the current value, which was 0 after the pinch.
		assertEquals(90, sticker.getmRotateDegree(), 0.5);

		// the same turn near the top of a view that lies 150 px down the screen: the fingers stay
		// clear of the screen's edges, so it turns too
		sticker.dispatchTouchEvent(touchBelow(150, MotionEvent.ACTION_DOWN, cx, 40));
		// The view lies 150 px down the screen, so a view y of 40 has a raw y of 190.
		sticker.dispatchTouchEvent(touchBelow(150, SECOND_DOWN, cx, 40, cx + 100, 40));
		sticker.dispatchTouchEvent(touchBelow(150, MotionEvent.ACTION_MOVE, cx, 40, cx + 71, 111));
		sticker.dispatchTouchEvent(touchBelow(150, MotionEvent.ACTION_MOVE, cx, 40, cx, 140));
		sticker.dispatchTouchEvent(touchBelow(150, SECOND_UP, cx, 40, cx, 140));
		// The turn adds to the earlier 90 degrees, giving 180.
		assertEquals(180, sticker.getmRotateDegree(), 0.5);
	}

	@Test
	public void shapesListFromAssetsAndChoosingOneFramesThePreview() throws Exception {
		Main main = editor();
		View background = main.findViewById(R.id.background_Button);
		// The background button stays disabled until a shape has been chosen.
		assertFalse(background.isEnabled());

		main.findViewById(R.id.show_Button).performClick();
		HorzListView shapes = (HorzListView) main.findViewById(R.id.shape_items);
		assertEquals(View.VISIBLE, shapes.getVisibility());
		// The shape list must hold exactly two rows.
		assertEquals(2, shapes.getAdapter().getCount());
		// the image loader brings the thumbnail, scaled by ScaleProcessor, into the row
		Flow.waitFor(() -> {
			View row = shapes.getChildAt(0);
			Drawable d = row == null ? null : ((ImageView) row.findViewById(R.id.image)).getDrawable();
			// Row 0's image must be a bitmap already scaled to width 55 before its pixels are
			// read.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 55;
		});
		Bitmap thumb = ((BitmapDrawable) ((ImageView) shapes.getChildAt(0).findViewById(R.id.image)).getDrawable()).getBitmap();
		// 55x56 is the size RulesTest expects from scaleThumbSize for a 45x45 thumbnail at density
		// 160.
		assertEquals(56, thumb.getHeight());
		// OR-ing in full alpha means only the colour is compared, whatever the thumbnail's
		// transparency at that pixel.
		assertEquals(Color.rgb(0x2E, 0x7D, 0x32), thumb.getPixel(2, 2) | 0xFF000000);

		Flow.tap(main, R.id.shape_items, 0);
		Flow.waitFor(() -> main.frameLayout.findViewById(1234) != null);
		ImageCanvasView preview = main.editableImageView;
		// The preview bitmap is 960x960 even though the photo is 160x120.
		assertEquals(960, preview.getmBitmap().getWidth());
		assertEquals(960, preview.getmBitmap().getHeight());
		// frame_360x300_b: the sticker's centre goes to (360, 300) of the scaled preview
		float scale = preview.getmScaleFactor();
		ImageView2 sticker = main.stickerView;
		// mPosX and mPosY are the sticker's top-left corner, so half its width and height are
		// added to get its centre.
		assertEquals(360 * scale, sticker.getmPosX() + sticker.getmWidth() / 2f, 1e-3);
		assertEquals(300 * scale, sticker.getmPosY() + sticker.getmHeight() / 2f, 1e-3);
		// Choosing a shape is what enables the background button.
		assertTrue(background.isEnabled());
	}

	/** Whether the preview's output shows color, give or take blurring, at (100, 100): in the
	 * shape, outside its window and frame. */
	private static boolean shows(ImageCanvasView preview, int color) {
		// Reads the bitmap that the preview produces, not the screen. A tolerance under 10 per
		// channel allows for blurring, and alpha must be fully opaque.
		int pixel = preview.getBackgroundShaderedBitmap().getPixel(100, 100);
		return Color.alpha(pixel) == 255 && Math.abs(Color.red(pixel) - Color.red(color)) < 10
				&& Math.abs(Color.green(pixel) - Color.green(color)) < 10
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 10;
	}

	@Test
	public void backgroundsFillTheShapeClearAndComeFromTheGallery() throws Exception {
		Main main = editor();
		ImageCanvasView preview = chooseShape(main);
		// With no background chosen, the shape's own green shows at (100, 100).
		assertTrue(shows(preview, Color.rgb(0x2E, 0x7D, 0x32)));

		main.findViewById(R.id.background_Button).performClick();
		// There are 17 rows: row 0 clears the background and row 16 opens a chooser, as the taps
		// below show.
		assertEquals(17, ((HorzListView) main.findViewById(R.id.background_items)).getAdapter().getCount());
		Flow.tap(main, R.id.background_items, 1);
		// The background is applied in a task, so the test waits on the ImageUtils flag instead of
		// checking at once.
		Flow.waitFor(() -> ImageUtils.backgroundApplied);
		// The result goes to the shared cachedBitmap at the 960 px output size.
		assertEquals(960, ImageUtils.cachedBitmap.getWidth());
		assertTrue(shows(main.editableImageView, Color.rgb(0xE5, 0x39, 0x35)));

		// Row 0 clears the flag and brings back the shape's green.
		Flow.tap(main, R.id.background_items, 0);
		Flow.waitFor(() -> !ImageUtils.backgroundApplied);
		assertTrue(shows(main.editableImageView, Color.rgb(0x2E, 0x7D, 0x32)));

		Flow.tap(main, R.id.background_items, 16);
		// Row 16 starts a chooser for a result instead of applying a bundled background.
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The picked 300x200 blue picture must fill the shape once its task has run.
		shadowOf(main).receiveResult(chooser, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(Flow.photo("bg.png", 300, 200, Color.rgb(20, 60, 220)))));
		Flow.waitFor(() -> ImageUtils.backgroundApplied);
		assertTrue(shows(main.editableImageView, Color.rgb(20, 60, 220)));
	}

	/**
	 * Draws the sticker into a new 320x470 bitmap so a pixel can be read at its centre.
	 */
	private static Bitmap draw(ImageView2 sticker) {
		Bitmap b = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		sticker.draw(new Canvas(b));
		return b;
	}

	@Test
	public void effectsListNamesAndTintTheSticker() throws Exception {
		Main main = editor();
		ImageView2 sticker = main.stickerView;
		int x = (int) (sticker.getmPosX() + 80), y = (int) (sticker.getmPosY() + 60);
		int before = draw(sticker).getPixel(x, y);
		// Without an effect, the drawn pixel is exactly the photo's colour.
		assertEquals(Color.rgb(200, 40, 40), before);

		main.findViewById(R.id.effect_Button).performClick();
		HorzListView effects = (HorzListView) main.findViewById(R.id.effect_items);
		// There are ten effect rows, named in the same order as FilterNameLister's list.
		assertEquals(10, effects.getAdapter().getCount());
		String[] names = new FilterNameLister().getFilterNames(main);
		for (int i = 0; i < 10; i++) {
			// After each tap, the selected row's text must match that effect's name.
			Flow.tap(main, R.id.effect_items, i);
			assertEquals(names[i], ((TextView) effects.getSelectedView().findViewById(R.id.text)).getText().toString());
		}
		// "Sunrise", the last one tapped, chains Polaroid and Autumn
		assertNotNull(sticker.getPaint().getColorFilter());
		assertNotEquals(before, draw(sticker).getPixel(x, y));

		Flow.tap(main, R.id.effect_items, 0);
		// Row 0 removes the paint's colour filter, and the drawn pixel is back to the unfiltered
		// colour.
		assertNull(sticker.getPaint().getColorFilter());
		assertEquals(before, draw(sticker).getPixel(x, y));
	}

	/**
	 * Saving runs in the background. The test first waits for the Results intent, which is peeked
	 * so it stays queued, then for Main to finish. It then takes the intent to read the path from
	 * IMAGE_DATA.
	 */
	private String saveFrom(Main main) throws Exception {
		Flow.waitFor(() -> Flow.isStarted(shadowOf(main).peekNextStartedActivity(), Results.class));
		Flow.waitFor(main::isFinishing);
		return shadowOf(main).getNextStartedActivity().getStringExtra("IMAGE_DATA");
	}

	@Test
	public void okSavesA960JpegAndOpensResults() throws Exception {
		Main main = editor();
		chooseShape(main);
		main.findViewById(R.id.ok_Button).performClick();
		String path = saveFrom(main);

		File dir = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name));
		// The file goes into a folder named after the app under external storage.
		assertEquals(dir, new File(path).getParentFile());
		assertTrue(path.endsWith(".jpeg"));
		// inJustDecodeBounds reads the size and MIME type without decoding any pixels.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		assertEquals("image/jpeg", o.outMimeType);
		assertEquals(960, o.outWidth);
		assertEquals(960, o.outHeight);
		// Exactly one row is inserted into the external image store, and its DATA column holds the
		// saved path.
		assertEquals(1, shadowOf(main.getContentResolver()).getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(main.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals(path, shadowOf(main.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.Media.DATA));
	}

	@Test
	public void cancelOrBackGoesToWelcomeOrAsksToSave() throws Exception {
		Main plain = editor();
		// Cancel with no shape chosen goes straight to Welcome without a dialog.
		plain.findViewById(R.id.cancel_Button).performClick();
		assertTrue(Flow.isStarted(shadowOf(plain).getNextStartedActivity(), Welcome.class));
		assertTrue(plain.isFinishing());

		Main edited = editor();
		chooseShape(edited);
		// After an edit, back opens a dialog and leaves Main running.
		Flow.back(edited);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertFalse(edited.isFinishing());
		// The negative button drops the edit.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's work is posted to the main looper; idle runs it so the started intent and
		// finish can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Flow.isStarted(shadowOf(edited).getNextStartedActivity(), Welcome.class));
		assertTrue(edited.isFinishing());

		Main saving = editor();
		chooseShape(saving);
		saving.findViewById(R.id.cancel_Button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button saves first, then opens Results just as OK does.
		assertTrue(new File(saveFrom(saving)).isFile());
	}
}
