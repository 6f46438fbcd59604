/*
 * Checks, one piece at a time, the rules the editor's parts keep. BitmapLoader shrinks large
 * photos and resolves picked documents. Main parses shape names and sizes thumbnails, and
 * ItemListAdapter picks and recycles rows. The tests also cover BitmapFilter's blur and filter
 * modes, ShaderHelper framing into ImageUtils.cachedBitmap, ImageView2's scale limit and
 * ChildViewSizer's equal widths. Private members of Main are reached by reflection through call
 * and field.
 */
package com.syvinia.artwonder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvinia.layout.ChildViewSizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@After
	public void tearDown() {
		Flow.tearDown();
	}

	@Test
	public void bitmapLoaderHalvesUntilOneSideFits() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BitmapLoader loader = new BitmapLoader(activity);
		File big = Flow.photo("big.png", 4000, 3000, Color.GRAY);
		Bitmap b = loader.loadBitmap(activity, Uri.fromFile(big), big.getPath(), false);
		// Two halvings: 4000x3000 becomes 2000x1500, then 1000x750.
		assertEquals(1000, b.getWidth());
		assertEquals(750, b.getHeight());
		File wide = Flow.photo("wide.png", 3000, 900, Color.GRAY);
		// A 3000x900 picture isn't shrunk at all despite its width, because its 900 px side
		// already fits.
		assertEquals(3000, loader.loadBitmap(activity, Uri.fromFile(wide), wide.getPath(), false).getWidth());
	}

	/** Answers every query with image:42's document row, or with no row for the image store. */
	public static class Documents extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows have only a document_id column. The image store's authority gets an empty
			// cursor; any other authority gets one row, image:42.
			MatrixCursor rows = new MatrixCursor(new String[] { "document_id" });
			if (!MediaStore.AUTHORITY.equals(uri.getAuthority()))
				rows.addRow(new Object[] { "image:42" });
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void mediaPathIsEmptyWhenTheImageStoreHasNoRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BitmapLoader loader = new BitmapLoader(activity);
		// A document URI whose id, image:42, is percent-encoded.
		Uri picked = Uri.parse("content://docs/document/image%3A42");
		// Registers the fake provider under docs, so queries on the picked URI reach it.
		Robolectric.buildContentProvider(Documents.class).create("docs");
		assertEquals("", loader.getMediaPath(picked));
		// Now the image store answers as well, but with no row, and the path is still empty.
		Robolectric.buildContentProvider(Documents.class).create(MediaStore.AUTHORITY);
		assertEquals("", loader.getMediaPath(picked));
	}

	/**
	 * Calls the first declared method with that name, whatever its parameters. Overloads are not
	 * told apart, and inherited methods are not found.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods())
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Reads an int field declared on the target's own class, even if it is private.
	 */
	private static int field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(target);
	}

	@Test
	public void editorParsesShapeNamesAndSizesThumbsByDensity() throws Exception {
		Main main = Flow.openEditor(Flow.photo("photo.png", 40, 30, Color.RED));
		call(main, "parseSizeFromName", "shapes/star_120x340_a.png");
		// The _120x340_ part of the name gives posX 120 and posY 340.
		assertEquals(120, field(main, "posX"));
		assertEquals(340, field(main, "posY"));
		call(main, "parseSizeFromName", "shapes/star.png");
		// A name without a size leaves posX at its previous value.
		assertEquals(120, field(main, "posX"));

		// Sizes for a 45x45 thumbnail change in steps, not in proportion: density 120 leaves
		// 45x45, 239 still gives the 160 size, and 640 gives the 320 size.
		int[][] expected = { { 45, 45 }, { 55, 56 }, { 55, 56 }, { 75, 78 }, { 95, 101 }, { 95, 101 } };
		int[] densities = { 120, 160, 239, 240, 320, 640 };
		for (int i = 0; i < densities.length; i++)
			assertArrayEquals(expected[i], (int[]) call(main, "scaleThumbSize", 45, 45, densities[i]));
	}

	@Test
	public void adapterPicksRowLayoutFromListKind() throws Exception {
		Main main = Flow.openEditor(Flow.photo("photo.png", 40, 30, Color.RED));
		ItemListAdapter effects = new ItemListAdapter(main, new Hashtable(), R.id.effect_items);
		// The list type decides the row layout: effects and text shapes get a text view,
		// SHAPE_NO_TEXT gets none.
		effects.setListType(R.id.effect_items, ImageMode.FILTER_TYPE);
		assertNotNull(effects.getView(0, null, null).findViewById(R.id.text));
		ItemListAdapter shapes = new ItemListAdapter(main, new Hashtable(), R.id.shape_items);
		shapes.setListType(R.id.shape_items, ImageMode.SHAPE_NO_TEXT);
		assertNull(shapes.getView(0, null, null).findViewById(R.id.text));
		ItemListAdapter stickers = new ItemListAdapter(main, new Hashtable(), R.id.shape_items);
		stickers.setListType(R.id.shape_items, ImageMode.SHAPE_TEXT);
		assertNotNull(stickers.getView(0, null, null).findViewById(R.id.text));

		// recycled rows: one without a title after the selection asks for titles, and the
		// highlighted first effect (the one chosen) given to the second
		Hashtable items = new Hashtable();
		ItemInfo info = new ItemInfo();
		info.name = "Desert";
		info.thumbPath = "filters/f1_desert.png";
		items.put(0, info);
		items.put(1, info);
		ItemListAdapter list = new ItemListAdapter(main, items, R.id.effect_items);
		list.setImageLoader(ImageLoader.getInstance());
		View plain = list.getView(0, null, null);
		list.setListType(R.id.effect_items, ImageMode.FILTER_TYPE);
		// getView must not reuse convertView blindly: plain lacks R.id.text, yet the returned row
		// must show the item's name.
		assertEquals("Desert", ((TextView) list.getView(0, plain, null).findViewById(R.id.text)).getText().toString());
		// With lastListId set to this list, row 0's background differs from row 1's.
		ImageUtils.lastListId = R.id.effect_items;
		View chosen = list.getView(0, null, null);
		Drawable.ConstantState highlight = chosen.getBackground().getConstantState();
		Drawable.ConstantState normal = list.getView(1, null, null).getBackground().getConstantState();
		assertNotEquals(highlight, normal);
		// Reusing the highlighted row for position 1 must reset it to the normal background.
		assertEquals(normal, list.getView(1, chosen, null).getBackground().getConstantState());
	}

	@Test
	public void stackBlurKeepsAlphaAndNeedsRadius() {
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// The left half is opaque red and the right half half-transparent blue, so alpha and
		// colour both change at x 10.
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				b.setPixel(x, y, x < 10 ? Color.argb(255, 255, 0, 0) : Color.argb(128, 0, 0, 255));
		int[] before = new int[400];
		b.getPixels(before, 0, 20, 0, 0, 20, 20);
		BitmapFilter filter = new BitmapFilter();
		// A radius of 0 gives null, not a copy.
		assertNull(filter.stackBlur(b, 0));
		Bitmap blurred = filter.stackBlur(b, 3);
		// Blurring spreads colour only: every pixel keeps exactly its alpha.
		for (int i = 0; i < 400; i++)
			assertEquals(Color.alpha(before[i]), Color.alpha(blurred.getPixel(i % 20, i / 20)));
		// colour crosses the edge at x 10
		assertNotEquals(0, Color.blue(blurred.getPixel(9, 5)));
		assertNotEquals(0, Color.red(blurred.getPixel(10, 5)));
	}

	@Test
	public void applyFilterKeepsSizeInItsTwoModes() {
		Bitmap b = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		BitmapFilter filter = new BitmapFilter();
		// Modes 0 and 1 both return a bitmap of the input's size; mode 2 gives null.
		for (int mode = 0; mode < 2; mode++) {
			Bitmap out = filter.applyFilter(b, 3, mode);
			assertEquals(100, out.getWidth());
			assertEquals(80, out.getHeight());
		}
		assertNull(filter.applyFilter(b, 3, 2));
	}

	@Test
	public void finalRenderFramesIntoTheCache() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShaderHelper helper = new ShaderHelper(activity);
		Bitmap corner = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		corner.eraseColor(Color.RED);
		Bitmap tile = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
		tile.eraseColor(Color.GREEN);
		helper.setCornerBitmap(corner);
		helper.setTileBitmap(tile);
		Bitmap image = Bitmap.createBitmap(948, 948, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		// In final mode renderFrame returns null and puts its result in ImageUtils.cachedBitmap.
		assertNull(helper.renderFrame(image, true));
		Bitmap framed = ImageUtils.cachedBitmap;
		assertEquals(960, framed.getWidth());
		assertEquals(960, framed.getHeight());
		// The corner bitmap appears at both (2, 2) and (957, 957), the tile at the middle of the
		// top and left edges, and the image in the centre.
		assertEquals(Color.RED, framed.getPixel(2, 2));
		assertEquals(Color.RED, framed.getPixel(957, 957));
		assertEquals(Color.GREEN, framed.getPixel(480, 3));
		assertEquals(Color.GREEN, framed.getPixel(3, 480));
		assertEquals(Color.BLUE, framed.getPixel(480, 480));
	}

	@Test
	public void rotatePointScalesThenTurnsAboutTheCentre() {
		float[] p = new ImageUtils().rotatePoint(90, 2, 2, 1, 1, 1);
		assertEquals(1, p[0], 1e-4);
		assertEquals(3, p[1], 1e-4);
	}

	@Test
	public void scaleRefusesToGoBelowZero() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView2 view = new ImageView2(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1, 1f);
		// From a factor of 1, -1.5 would go to -0.5, so the change is refused. -1 lands exactly on
		// 0 and is taken.
		view.setScale(-1.5f);
		assertEquals(1f, view.getmScaleFactor(), 0);
		view.setScale(-1f);
		assertEquals(0f, view.getmScaleFactor(), 0);
	}

	@Test
	public void childViewSizerGivesEqualWidths() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout row = new LinearLayout(activity);
		Button small = new Button(activity);
		small.setText("A");
		Button wide = new Button(activity);
		wide.setText("A much longer label");
		row.addView(small, new LinearLayout.LayoutParams(-2, -2));
		row.addView(wide, new LinearLayout.LayoutParams(-2, -2));
		new ChildViewSizer().equalizeChildWidths(row);
		// measure(0, 0) uses an UNSPECIFIED spec (0) to get the button's natural width. Both
		// buttons must have been set to that widest width.
		wide.measure(0, 0);
		assertEquals(wide.getMeasuredWidth(), small.getLayoutParams().width);
		assertEquals(wide.getMeasuredWidth(), wide.getLayoutParams().width);
	}
}
