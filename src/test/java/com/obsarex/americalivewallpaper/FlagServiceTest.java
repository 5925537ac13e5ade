/*
 * Checks the wallpaper engine end to end under Robolectric, with RecordingGLES20 in place of
 * GLES20: which sensor and preference listeners it registers, that saved choices reach the first
 * frame, and how double taps, hiding and destroy drive the anthem player. Each test starts engines
 * through Host, which also plays the GL thread's calls by hand, so a player exists only after
 * drawFirstFrame and only when Host.knowAnthem ran first. Engine and renderer internals are read
 * by reflection, so these tests depend on field names such as mRenderer and
 * mWallpaperGLSurfaceView.
 */
package com.obsarex.americalivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class FlagServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	/**
	 * The same default preferences instance that the tests write choices into and that
	 * listensToPreferences inspects.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void engineListensToTheGravitySensorOrElseTheAccelerometerAndToThePreferences() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// With only an accelerometer present, the engine must fall back to it.
		WallpaperService.Engine fallback = Host.startEngine();
		assertTrue(shadowOf(sensors).hasListener((SensorEventListener) fallback, accelerometer));

		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		shadowOf(sensors).addSensor(gravity);
		// A second engine, started after gravity is added, must pick gravity and leave the
		// accelerometer unregistered.
		WallpaperService.Engine engine = Host.startEngine();
		assertTrue(shadowOf(sensors).hasListener((SensorEventListener) engine, gravity));
		assertFalse(shadowOf(sensors).hasListener((SensorEventListener) engine, accelerometer));
		assertTrue(listensToPreferences(engine));
		// The defaults of R.xml.prefs are written, and the GL view asks for ES 2.0.
		assertEquals("1", prefs.getString("background", null));
		Object view = ReflectionHelpers.getField(engine, "mWallpaperGLSurfaceView");
		assertEquals(2, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));
	}

	@Test
	public void savedChoicesAreWhatTheFirstFrameDraws() {
		// The texture list is static, so clearing it makes picture numbers count only the textures
		// this engine's renderer makes.
		RecordingGLES20.reset();
		// Choices are committed before the engine starts, so they must be read at startup:
		// background 5 maps to texture index 4, the fifth of Background's 11, and mode 3 to index
		// 13, the third of Flag's models at 11 to 13.
		prefs.edit().putString("mode", "3").putString("background", "5").commit();
		Host.drawFirstFrame(Host.renderer(Host.startEngine()), 1080, 1920);
		assertEquals(4, RecordingGLES20.draws.get(0).picture);
		assertEquals(13, RecordingGLES20.draws.get(1).picture);
	}

	@Test
	public void doubleTapsStartTheAnthemLoopingAndStopAndRewindIt() throws InterruptedException {
		WallpaperService.Engine engine = startWithAnthem();
		// The engine's window must not carry FLAG_NOT_TOUCHABLE, or no touch events would reach
		// it.
		int windowFlags = ReflectionHelpers.getField(engine, "mWindowFlags");
		assertEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		// Kept so that its state can still be checked after the renderer swaps in a new player.
		MediaPlayer player = Host.renderer(engine).mediaPlayer;
		doubleTap(engine);
		assertTrue(player.isPlaying() && player.isLooping());
		// A lost GL context makes the surface again, with a new player; the playing one is released.
		Host.drawFirstFrame(Host.renderer(engine), 1080, 1920);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// More than the 300 ms that pair two taps.
		Thread.sleep(350);
		// The first tap pair after the surface is remade must start the new player.
		doubleTap(engine);
		assertTrue(Host.renderer(engine).mediaPlayer.isPlaying());
		Thread.sleep(350);
		// A third pair, while the anthem plays, must stop it and seek back to 0.
		doubleTap(engine);
		assertStoppedAndRewound(Host.renderer(engine));
	}

	@Test
	public void hidingStopsAndRewindsTheAnthem() {
		WallpaperService.Engine engine = startWithAnthem();
		doubleTap(engine);
		engine.onVisibilityChanged(false);
		assertStoppedAndRewound(Host.renderer(engine));
	}

	@Test
	public void withoutAPlayerTapsAndHidingDoNothing() {
		// Host.knowAnthem is not called, so the renderer is expected to end up with no player;
		// taps and hiding must then leave play false without throwing.
		WallpaperService.Engine engine = Host.startEngine();
		OnoroRenderer renderer = Host.renderer(engine);
		Host.drawFirstFrame(renderer, 1080, 1920);
		assertNull(renderer.mediaPlayer);
		doubleTap(engine);
		engine.onVisibilityChanged(false);
		assertFalse(renderer.play);
	}

	@Test
	public void destroyReleasesThePlayerAndStopsListening() throws InterruptedException {
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		shadowOf(sensors).addSensor(gravity);
		WallpaperService.Engine engine = startWithAnthem();
		OnoroRenderer renderer = Host.renderer(engine);
		MediaPlayer player = renderer.mediaPlayer;
		// The GL thread is read before destroy, since destroy is expected to end it; join below
		// waits up to 1 s.
		Thread glThread = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "mWallpaperGLSurfaceView"), "mGLThread");
		doubleTap(engine);
		engine.onDestroy();
		assertNull(renderer.mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(shadowOf(sensors).hasListener((SensorEventListener) engine));
		assertFalse(listensToPreferences(engine));
		glThread.join(1000);
		assertFalse(glThread.isAlive());
		// A sensor event that arrives after destroy is ignored.
		((SensorEventListener) engine).onSensorChanged(SensorEventBuilder.newBuilder(gravity, new float[] { 1.0f, 0.0f, 0.0f }).build());
	}

	/** Starts an engine whose player is known, and plays the GL thread's part that makes it. */
	private static WallpaperService.Engine startWithAnthem() {
		Host.knowAnthem();
		WallpaperService.Engine engine = Host.startEngine();
		Host.drawFirstFrame(Host.renderer(engine), 1080, 1920);
		return engine;
	}

	/** Taps twice, then lets 200 ms pass, so that a playing anthem moves on from its start. */
	private static void doubleTap(WallpaperService.Engine engine) {
		// Both downs carry the current uptime, so they fall well inside the pairing window.
		for (int i = 0; i < 2; i++) {
			engine.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static void assertStoppedAndRewound(OnoroRenderer renderer) {
		// seekTo completes on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// play is the renderer's own flag; both it and the player must be off.
		assertFalse(renderer.play || renderer.mediaPlayer.isPlaying());
		assertEquals(0, renderer.mediaPlayer.getCurrentPosition());
	}

	private boolean listensToPreferences(WallpaperService.Engine engine) {
		// The preferences implementation keeps registered listeners as keys of its mListeners map,
		// so membership there shows whether the engine is still registered.
		Map<?, ?> listeners = ReflectionHelpers.getField(prefs, "mListeners");
		return listeners.containsKey(engine);
	}
}
