package com.obsarex.americalivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the phone does for the wallpaper, played by hand where Robolectric has no part for it: the
 * wallpaper picker, the GL thread (there is no EGL surface) and a tap on a settings row.
 */
final class Host {

	private Host() {
	}

	/** Binds FlagService and makes its engine, created with the engine's own surface holder. */
	static WallpaperService.Engine startEngine() {
		WallpaperService.Engine engine = Robolectric.setupService(FlagService.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	static OnoroRenderer renderer(WallpaperService.Engine engine) {
		return ReflectionHelpers.getField(engine, "mRenderer");
	}

	/** The GL thread's part: makes the GL objects, sizes the surface and draws one frame. */
	static void drawFirstFrame(OnoroRenderer renderer, int width, int height) {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
		renderer.onDrawFrame(null);
	}

	/** Makes the anthem known to ShadowMediaPlayer, so that MediaPlayer.create gives a player. */
	static void knowAnthem() {
		String uri = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.usaanthem;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Clicks the settings entry of key and returns the list dialog that it opens. */
	static AlertDialog openList(PreferenceActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		preference.performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps row position of an open list dialog; the choice is saved once the dialog has closed. */
	static void pick(AlertDialog dialog, int position) {
		shadowOf(dialog.getListView()).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
