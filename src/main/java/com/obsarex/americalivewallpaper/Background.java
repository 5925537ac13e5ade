package com.obsarex.americalivewallpaper;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The chosen one of 11 scenes, drawn on one quad behind the flag. Make it on the GL thread; the
 * setters may be called from any thread and only record which scene is on.
 */
public class Background {

	private static final int WHITE_HOUSE = 0, ROCKY_MOUNTAIN = 1, GRAND_CANYON = 2, CAPITOL = 3, ARCHES = 4,
			LINCOLN = 5, YOSEMITE = 6, GOLDEN_GATE = 7, LIBERTY = 8, MONUMENT_VALLEY = 9, MOUNT_RUSH = 10;

	private static final int[] SCENES = { R.drawable.whitehouse, R.drawable.rockymountain, R.drawable.grandcanyon,
			R.drawable.capitol, R.drawable.arches, R.drawable.lincoln, R.drawable.yosemite, R.drawable.goldengate,
			R.drawable.liberty, R.drawable.monumentvalley, R.drawable.mountrush };

	private final boolean[] mOn = new boolean[SCENES.length];
	private final TextureProgram mProgram = new TextureProgram();
	private final int[] mTextures;
	// Covers the renderer's landscape ortho box, and its portrait frustum at the near plane with
	// the tilt shift of up to ±0.2.
	private final FloatBuffer mQuad = TextureProgram.quad(1.0f, 1.0f);

	public Background(Context context) {
		mTextures = TextureProgram.loadTextures(context, SCENES);
		// "background" defaults to 1, the White House.
		mOn[WHITE_HOUSE] = true;
	}

	public void drawBackground(float[] mvpMatrix) {
		// In portrait the background lies on the near plane, so it writes no depth, or the flag
		// behind it would fail the depth test.
		GLES20.glDepthMask(false);
		for (int i = 0; i < SCENES.length; i++) {
			if (mOn[i]) {
				mProgram.draw(mvpMatrix, mTextures[i], mQuad);
			}
		}
		GLES20.glDepthMask(true);
	}

	public void setWhiteHouse(boolean on) {
		mOn[WHITE_HOUSE] = on;
	}

	public void setRockyMountain(boolean on) {
		mOn[ROCKY_MOUNTAIN] = on;
	}

	public void setGrandCanyon(boolean on) {
		mOn[GRAND_CANYON] = on;
	}

	public void setCapitol(boolean on) {
		mOn[CAPITOL] = on;
	}

	public void setArches(boolean on) {
		mOn[ARCHES] = on;
	}

	public void setLincoln(boolean on) {
		mOn[LINCOLN] = on;
	}

	public void setYosemite(boolean on) {
		mOn[YOSEMITE] = on;
	}

	public void setGoldenGate(boolean on) {
		mOn[GOLDEN_GATE] = on;
	}

	public void setLiberty(boolean on) {
		mOn[LIBERTY] = on;
	}

	public void setMonumentValley(boolean on) {
		mOn[MONUMENT_VALLEY] = on;
	}

	public void setMountRush(boolean on) {
		mOn[MOUNT_RUSH] = on;
	}
}
