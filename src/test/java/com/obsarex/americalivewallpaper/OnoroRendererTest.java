/*
 * Checks OnoroRenderer's choice of pictures and their placement by reading the draws
 * RecordingGLES20 records: texture index, matrix and where each corner lands in normalized device
 * coordinates. Each check saves mode and background, hands the preferences to the renderer and
 * draws one frame, in portrait 1080x1920 and in landscape 1920x1080. The background draw comes
 * first and must cover the screen; the flag draw follows and must lie wholly inside it. It also
 * checks that tilt slides the background in portrait only, and that OnoroView passes its renderer
 * on to GLSurfaceView.
 */
package com.obsarex.americalivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class OnoroRendererTest {

	private static final float EPSILON = 1e-4f;

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Before
	public void forgetDraws() {
		// The recorded texture list is static, so it is cleared per test to make pictures count
		// from this renderer's first texture.
		RecordingGLES20.reset();
	}

	/** Saves the choices, hands them to the renderer and returns the next frame's draws. */
	private List<RecordingGLES20.Draw> frame(OnoroRenderer renderer, int mode, int background) {
		prefs.edit().putString("mode", String.valueOf(mode)).putString("background", String.valueOf(background)).commit();
		renderer.setPreferences(prefs);
		RecordingGLES20.draws.clear();
		renderer.onDrawFrame(null);
		// A copy is returned because the next call clears the static list again.
		return new ArrayList<>(RecordingGLES20.draws);
	}

	@Test
	public void eachChoiceIsDrawnFromItsOwnPictureInBothOrientations() {
		OnoroRenderer renderer = new OnoroRenderer(context);
		renderer.onSurfaceCreated(null, null);
		for (int[] size : new int[][] { { 1080, 1920 }, { 1920, 1080 } }) {
			renderer.onSurfaceChanged(null, size[0], size[1]);
			for (int scene = 1; scene <= 11; scene++) {
				List<RecordingGLES20.Draw> draws = frame(renderer, 1, scene);
				assertEquals(2, draws.size());
				// Scene n is drawn from texture index n - 1, so background 5 comes from index 4.
				assertEquals(scene - 1, draws.get(0).picture);
				assertCoversTheScreen(draws.get(0));
			}
			// Modes 3 and 4 both draw flag two (picture 13), placed apart in portrait only.
			int[] models = { 11, 12, 13, 13 };
			List<float[]> matrices = new ArrayList<>();
			for (int mode = 1; mode <= 4; mode++) {
				RecordingGLES20.Draw flag = frame(renderer, mode, 1).get(1);
				assertEquals(models[mode - 1], flag.picture);
				assertShowsWhole(flag);
				matrices.add(flag.matrix);
			}
			// In landscape, modes 3 and 4 must share one matrix; in portrait the two matrices must
			// differ.
			assertEquals(size[0] > size[1], Arrays.equals(matrices.get(2), matrices.get(3)));
		}
	}

	@Test
	public void valuesOutsideTheListsKeepTheChoice() {
		OnoroRenderer renderer = new OnoroRenderer(context);
		Host.drawFirstFrame(renderer, 1080, 1920);
		frame(renderer, 3, 7);
		// Mode 5 and background 12 match no entry, so the frame must still show background 7
		// (index 6) and mode 3's flag two (index 13).
		List<RecordingGLES20.Draw> draws = frame(renderer, 5, 12);
		assertEquals(6, draws.get(0).picture);
		assertEquals(13, draws.get(1).picture);
	}

	@Test
	public void tiltSlidesThePortraitBackgroundByAtMostPointTwo() {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		shadowOf(sensors).addSensor(gravity);
		OnoroRenderer renderer = Host.renderer(Host.startEngine());
		Host.drawFirstFrame(renderer, 1080, 1920);
		float ratio = 1080.0f / 1920.0f;
		// x readings in m/s² and the slide that each gives.
		for (float[] reading : new float[][] { { 5.0f, 0.1f }, { 20.0f, 0.2f }, { -20.0f, -0.2f } }) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(gravity).setValues(new float[] { reading[0], 0.0f, 0.0f }).build());
			// matrix[12] holds the x translation in OpenGL's column-major layout.
			RecordingGLES20.draws.clear();
			renderer.onDrawFrame(null);
			// The frustum scales x by 1 / ratio.
			assertEquals(reading[1], RecordingGLES20.draws.get(0).matrix[12] * ratio, EPSILON);
		}
		// Landscape has no slide: the last reading of -20 is still held, yet the translation must
		// be exactly 0.
		renderer.onSurfaceChanged(null, 1920, 1080);
		RecordingGLES20.draws.clear();
		renderer.onDrawFrame(null);
		assertEquals(0.0f, RecordingGLES20.draws.get(0).matrix[12], 0.0f);
	}

	@Test
	public void viewKeepsTheRendererItHandsToItsGlThread() throws ReflectiveOperationException {
		OnoroView view = new OnoroView(context);
		OnoroRenderer renderer = new OnoroRenderer(context);
		view.setRenderer(renderer);
		assertSame(renderer, ReflectionHelpers.getField(view, "mRenderer"));
		// ReflectionHelpers would find OnoroView's own mRenderer first, so GLSurfaceView's private
		// field is read through its declared Field.
		Field glRenderer = GLSurfaceView.class.getDeclaredField("mRenderer");
		glRenderer.setAccessible(true);
		assertSame(renderer, glRenderer.get(view));
	}

	private static void assertCoversTheScreen(RecordingGLES20.Draw draw) {
		for (int axis = 0; axis < 2; axis++) {
			float min = Float.MAX_VALUE;
			float max = -Float.MAX_VALUE;
			for (float[] corner : draw.corners) {
				min = Math.min(min, corner[axis]);
				max = Math.max(max, corner[axis]);
			}
			// Both x and y must span at least -1 to 1, within EPSILON, so that no screen edge is
			// left bare.
			assertTrue(min <= -1.0f + EPSILON && max >= 1.0f - EPSILON);
		}
	}

	private static void assertShowsWhole(RecordingGLES20.Draw draw) {
		for (float[] corner : draw.corners) {
			for (float coordinate : corner) {
				// z is checked too, so no corner may fall outside the near or far plane.
				assertFalse(Math.abs(coordinate) > 1.0f);
			}
		}
	}
}
