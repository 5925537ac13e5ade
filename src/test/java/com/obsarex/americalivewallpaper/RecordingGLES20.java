/*
 * Replaces some GLES20 calls to note state in static fields: generated texture names in order, the
 * last bound texture, the last matrix uploaded, and the position buffer with its stride.
 * glDrawArrays then turns that state into a Draw, transforming each vertex by the matrix and
 * dividing by w. The statics outlive a single renderer, so tests call reset before any GL objects
 * are made.
 */
package com.obsarex.americalivewallpaper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Robolectric's no-op GLES20, which also records each draw: which picture was bound, with which
 * matrix, and where its corners land on the screen.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {

	static final class Draw {
		/** The bound texture's place among those made: Background's 11 scenes, then Flag's 3 models. */
		final int picture;
		final float[] matrix;
		/** Each corner in normalized device coordinates: x, y, z. */
		final float[][] corners;

		Draw(int picture, float[] matrix, float[][] corners) {
			this.picture = picture;
			this.matrix = matrix;
			this.corners = corners;
		}
	}

	static final List<Integer> textures = new ArrayList<>();
	static final List<Draw> draws = new ArrayList<>();
	/**
	 * Only the last bind counts, whatever its target, so a draw reports the texture bound just
	 * before it.
	 */
	private static int bound;
	private static float[] matrix;
	private static FloatBuffer positions;
	private static int stride;

	static void reset() {
		textures.clear();
		draws.clear();
	}

	@Implementation
	protected static void glGenTextures(int n, int[] names, int offset) {
		ShadowGLES20.glGenTextures(n, names, offset);
		for (int i = 0; i < n; i++) {
			textures.add(names[offset + i]);
		}
	}

	@Implementation
	protected static void glBindTexture(int target, int texture) {
		bound = texture;
	}

	@Implementation
	protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
		// Copied, so that later uploads from the same array don't change draws already recorded.
		matrix = Arrays.copyOfRange(value, offset, offset + 16);
	}

	@Implementation
	protected static void glVertexAttribPointerBounds(int index, int size, int type, boolean normalized, int stride, Buffer pointer, int remaining) {
		// Only the 3-float position attribute is kept, and the 2-float texture coordinates are
		// ignored; the byte stride becomes floats, 20 / 4 = 5.
		if (size == 3) {
			positions = ((FloatBuffer) pointer).duplicate();
			RecordingGLES20.stride = stride / 4;
		}
	}

	@Implementation
	protected static void glDrawArrays(int mode, int first, int count) {
		float[][] corners = new float[count][];
		for (int i = 0; i < count; i++) {
			// Absolute index into the buffer, so vertex 2 starts at float 10; with quad(1, 1) and
			// an identity matrix it lands at (-1, 1, 0).
			int at = (first + i) * stride;
			float[] clip = new float[4];
			Matrix.multiplyMV(clip, 0, matrix, 0, new float[] { positions.get(at), positions.get(at + 1), positions.get(at + 2), 1.0f }, 0);
			corners[i] = new float[] { clip[0] / clip[3], clip[1] / clip[3], clip[2] / clip[3] };
		}
		// indexOf gives -1 for a bound texture that was never recorded.
		draws.add(new Draw(textures.indexOf(bound), matrix, corners));
	}
}
