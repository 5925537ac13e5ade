/*
 * Walks through the wallpaper's start-up and settings in one test and prints a line for each step.
 * It starts the engine with the anthem known, shows it, plays the GL thread's first frame, opens
 * each settings list, saves a picture of the background list and picks each list's second row,
 * then draws a frame with the new choices. Nothing is checked: a missing player shows only in the
 * output, and a failed step only as a thrown exception.
 */
package com.obsarex.americalivewallpaper;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the wallpaper as a phone would, Robolectric standing in for it, and prints what each step
 * gave. Run by the README's start command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.knowAnthem();
		WallpaperService.Engine engine = Host.startEngine();
		System.out.println("bound FlagService; onCreateEngine gave " + engine.getClass().getSimpleName() + ", created with its surface holder");
		engine.onVisibilityChanged(true);
		System.out.println("shown: onVisibilityChanged(true), drawing resumed");

		OnoroRenderer renderer = Host.renderer(engine);
		Host.drawFirstFrame(renderer, 1080, 1920);
		System.out.println("GL thread's part: Background and Flag made, surface 1080x1920, one frame drawn; anthem player "
				+ (renderer.mediaPlayer != null ? "ready" : "missing"));

		FlagSettings settings = Robolectric.buildActivity(FlagSettings.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		System.out.println("opened FlagSettings");
		for (String key : new String[] { "mode", "background" }) {
			AlertDialog dialog = Host.openList(settings, key);
			ListView list = dialog.getListView();
			System.out.println("'" + key + "' list: " + list.getCount() + " entries with pictures, saved value " + prefs.getString(key, null));
			if (key.equals("background")) {
				View decor = dialog.getWindow().getDecorView();
				// Native graphics mode lets the dialog's decor view draw real pixels into this
				// bitmap; the file is written under target/, relative to the working directory.
				Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
				decor.draw(new Canvas(picture));
				try (FileOutputStream out = new FileOutputStream("target/background-list.png")) {
					picture.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("wrote a picture of the open list to target/background-list.png");
			}
			// Picking closes the dialog, so after it the list is used only to print the picked
			// entry's text.
			Host.pick(dialog, 1);
			System.out.println("picked '" + list.getItemAtPosition(1) + "': saved " + key + "=" + prefs.getString(key, null));
		}
		// The renderer from the start is reused, so this frame shows that the picks reach a
		// running renderer.
		renderer.onDrawFrame(null);
		System.out.println("the running renderer drew a frame with the new choices");
	}
}
