/*
 * Drives the settings screen built from R.xml.prefs: it opens each list preference's dialog,
 * checks that every row shows its picture and that only the saved value's row is checked, and
 * checks that picking a row saves its value and changes what an already running renderer draws on
 * its next frame. The two picture arrays give the expected drawable of each row, in row order.
 */
package com.obsarex.americalivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class FlagSettingsTest {

	private static final int[] MODE_PICTURES = { R.drawable.coatofarms, R.drawable.flag, R.drawable.flagtwo, R.drawable.flagthree };
	private static final int[] BACKGROUND_PICTURES = { R.drawable.whitehouse, R.drawable.rockymountain, R.drawable.grandcanyon,
			R.drawable.capitol, R.drawable.arches, R.drawable.lincoln, R.drawable.yosemite, R.drawable.goldengate,
			R.drawable.liberty, R.drawable.monumentvalley, R.drawable.mountrush };

	/**
	 * Built and set up anew for each test, so its preference screen is in place for Host.openList.
	 */
	private final FlagSettings settings = Robolectric.buildActivity(FlagSettings.class).setup().get();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

	@Test
	public void listsShowAPictureBesideEachEntryAndCheckTheSavedOne() {
		// Background "3" is the third entry, so row 2 must be checked; mode keeps its saved value
		// and is checked at row 0.
		prefs.edit().putString("background", "3").commit();
		assertRows("mode", MODE_PICTURES, 0);
		assertRows("background", BACKGROUND_PICTURES, 2);
		// A saved value that is not among the entries checks no row.
		prefs.edit().putString("background", "12").commit();
		assertRows("background", BACKGROUND_PICTURES, -1);
	}

	@Test
	public void aPickedRowIsSavedAndReachesTheRunningRenderer() {
		RecordingGLES20.reset();
		OnoroRenderer renderer = Host.renderer(Host.startEngine());
		Host.drawFirstFrame(renderer, 1080, 1920);
		// Values are row plus one: row 4 saves "5" and mode's row 1 saves "2", which the frame
		// below draws as scene index 4 and model index 12.
		Host.pick(Host.openList(settings, "background"), 4);
		Host.pick(Host.openList(settings, "mode"), 1);
		assertEquals("5", prefs.getString("background", null));
		assertEquals("2", prefs.getString("mode", null));
		// Only draws of the frame made after the picks are kept, so the renderer must have taken
		// the new values without a new surface.
		RecordingGLES20.draws.clear();
		renderer.onDrawFrame(null);
		assertEquals(4, RecordingGLES20.draws.get(0).picture);
		assertEquals(12, RecordingGLES20.draws.get(1).picture);
	}

	private void assertRows(String key, int[] pictures, int checked) {
		AlertDialog dialog = Host.openList(settings, key);
		ListView list = dialog.getListView();
		assertEquals(pictures.length, list.getCount());
		for (int i = 0; i < pictures.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView image = row.findViewById(R.id.image);
			assertEquals(pictures[i], shadowOf(image.getDrawable()).getCreatedFromResId());
			// A checked value of -1 matches no row, so every row must then be unchecked.
			assertEquals(i == checked, ((CheckedTextView) row.findViewById(R.id.check)).isChecked());
		}
		dialog.dismiss();
	}
}
