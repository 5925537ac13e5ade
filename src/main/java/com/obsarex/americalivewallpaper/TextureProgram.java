package com.obsarex.americalivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The plain OpenGL ES 2.0 textured shader program that Background and Flag draw their flat models
 * with. Make it, and load its textures, on the GL thread.
 */
class TextureProgram {

	private static final String VERTEX_SHADER =
			"uniform mat4 u_MVPMatrix;\n"
			+ "attribute vec4 a_Position;\n"
			+ "attribute vec2 a_TexCoordinate;\n"
			+ "varying vec2 v_TexCoordinate;\n"
			+ "void main() {\n"
			+ "  v_TexCoordinate = a_TexCoordinate;\n"
			+ "  gl_Position = u_MVPMatrix * a_Position;\n"
			+ "}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "uniform sampler2D u_Texture;\n"
			+ "varying vec2 v_TexCoordinate;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n"
			+ "}\n";

	// x, y, z, then u, v for each vertex.
	private static final int STRIDE = 5 * 4;

	private final int mProgram;
	private final int mMVPMatrixHandle;
	private final int mTextureHandle;
	private final int mPositionHandle;
	private final int mTexCoordinateHandle;

	TextureProgram() {
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(mProgram, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(mProgram);
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix");
		mTextureHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture");
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "a_Position");
		mTexCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
	}

	private static int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * A flat rectangle in the z=0 plane, centred on the origin, with the whole texture on it.
	 */
	static FloatBuffer quad(float halfWidth, float halfHeight) {
		float[] vertices = {
				-halfWidth, -halfHeight, 0.0f, 0.0f, 1.0f,
				halfWidth, -halfHeight, 0.0f, 1.0f, 1.0f,
				-halfWidth, halfHeight, 0.0f, 0.0f, 0.0f,
				halfWidth, halfHeight, 0.0f, 1.0f, 0.0f };
		FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(vertices).position(0);
		return buffer;
	}

	/**
	 * Uploads each drawable, at its own size, as a texture and returns their names in order.
	 */
	static int[] loadTextures(Context context, int[] drawables) {
		int[] textures = new int[drawables.length];
		GLES20.glGenTextures(textures.length, textures, 0);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		for (int i = 0; i < drawables.length; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawables[i], options);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
		return textures;
	}

	/**
	 * Draws one quad made by quad() with the given texture and model-view-projection matrix.
	 */
	void draw(float[] mvpMatrix, int texture, FloatBuffer quad) {
		GLES20.glUseProgram(mProgram);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(mTextureHandle, 0);

		quad.position(0);
		GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, STRIDE, quad);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		quad.position(3);
		GLES20.glVertexAttribPointer(mTexCoordinateHandle, 2, GLES20.GL_FLOAT, false, STRIDE, quad);
		GLES20.glEnableVertexAttribArray(mTexCoordinateHandle);

		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
