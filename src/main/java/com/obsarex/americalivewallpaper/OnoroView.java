/*
 * Wraps GLSurfaceView only to keep a reference to the OnoroRenderer passed to setRenderer before
 * handing it on.
 */
package com.obsarex.americalivewallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class OnoroView extends GLSurfaceView {

	private OnoroRenderer mRenderer;
	
    public OnoroView(Context context) {
        super(context);
    }

	public void setRenderer(OnoroRenderer renderer) {
		mRenderer = renderer;
		super.setRenderer(renderer);
	}
	
}
