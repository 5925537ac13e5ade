package com.obsarex.americalivewallpaper;

import android.content.Context;

import java.nio.FloatBuffer;

/**
 * The chosen flag model: the coat of arms, the flag or flag two, each a flat textured quad. Make it
 * on the GL thread; the setters may be called from any thread and only record which model is on.
 */
public class Flag {

	private static final int COAT_OF_ARMS = 0, FLAG = 1, FLAG_TWO = 2;

	private static final int[] MODELS = { R.drawable.coatofarms, R.drawable.flag, R.drawable.flagtwo };

	private final boolean[] mOn = new boolean[MODELS.length];
	private final TextureProgram mProgram = new TextureProgram();
	private final int[] mTextures;
	// Half sizes chosen so that each model shows whole at the renderer's placements of it, in
	// portrait (1080x1920) and in landscape (1920x1080).
	private final FloatBuffer[] mQuads = { TextureProgram.quad(20.0f, 20.0f), TextureProgram.quad(24.0f, 12.6f),
			TextureProgram.quad(19.0f, 10.0f) };

	public Flag(Context context) {
		mTextures = TextureProgram.loadTextures(context, MODELS);
		// "mode" defaults to 1, the coat of arms.
		mOn[COAT_OF_ARMS] = true;
	}

	public void render(float[] mvpMatrix) {
		for (int i = 0; i < MODELS.length; i++) {
			if (mOn[i]) {
				mProgram.draw(mvpMatrix, mTextures[i], mQuads[i]);
			}
		}
	}

	public void setCoatofarms(boolean on) {
		mOn[COAT_OF_ARMS] = on;
	}

	public void setFlag(boolean on) {
		mOn[FLAG] = on;
	}

	public void setFlagTwo(boolean on) {
		mOn[FLAG_TWO] = on;
	}
}
