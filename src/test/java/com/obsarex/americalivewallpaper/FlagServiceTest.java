package com.obsarex.americalivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlagServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void engineListensToTheGravitySensorOrElseTheAccelerometerAndToThePreferences() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		WallpaperService.Engine fallback = Host.startEngine();
		assertTrue(shadowOf(sensors).hasListener((SensorEventListener) fallback, accelerometer));

		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		shadowOf(sensors).addSensor(gravity);
		WallpaperService.Engine engine = Host.startEngine();
		assertTrue(shadowOf(sensors).hasListener((SensorEventListener) engine, gravity));
		assertFalse(shadowOf(sensors).hasListener((SensorEventListener) engine, accelerometer));
		assertTrue(listensToPreferences(engine));
		// The defaults of R.xml.prefs are written, and the GL view asks for ES 2.0.
		assertEquals("1", prefs.getString("background", null));
		Object view = ReflectionHelpers.getField(engine, "mWallpaperGLSurfaceView");
		assertEquals(2, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));
	}

	private boolean listensToPreferences(WallpaperService.Engine engine) {
		Map<?, ?> listeners = ReflectionHelpers.getField(prefs, "mListeners");
		return listeners.containsKey(engine);
	}
}
