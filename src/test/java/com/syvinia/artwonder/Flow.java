package com.syvinia.artwonder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sileria.android.view.HorzListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: waiting for the app's background tasks, making photos, and opening the editor the
 * way Welcome does.
 */
final class Flow {
	/** The app's AsyncTasks run here, and only inside waitFor, so none outlives its test. */
	private static PausedExecutorService tasks;

	/** Runs queued tasks and the main looper, with time passing, until done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			tasks.runAll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	static File photo(String name, int width, int height, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Answers the chooser that activity started for a result with the given file. */
	static void pick(Activity activity, File file) {
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Welcome picks the photo and starts Main, which is run until the sticker is on screen. */
	static Main openEditor(File photo) throws Exception {
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ImageUtils.blurLevel = 3;
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		welcome.findViewById(R.id.pip_button).performClick();
		pick(welcome, photo);
		Main main = Robolectric.buildActivity(Main.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		waitFor(() -> main.stickerView != null);
		return main;
	}

	/** Whether intent, the next one an activity started, opens the given activity. */
	static boolean isStarted(Intent intent, Class<?> activity) {
		return intent != null && intent.getComponent() != null
				&& intent.getComponent().getClassName().equals(activity.getName());
	}

	/** Presses and releases back, as the device delivers it. */
	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Brings the row at position to the middle of the list and taps it. */
	static void tap(Main main, int listId, int position) throws Exception {
		HorzListView list = (HorzListView) main.findViewById(listId);
		list.setSelection(position);
		waitFor(() -> !list.isLayoutRequested() && list.getSelectedView() != null);
		list.performItemClick(list.getSelectedView(), position, 0);
	}

	static void tearDown() {
		if (tasks != null)
			tasks.shutdownNow();
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
	}
}
