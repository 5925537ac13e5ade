/*
 * Renders the wallpaper scene: each frame clears the buffers, draws the background, then draws the
 * flag model, with both placed by screen orientation and the selected mode. setPreferences copies
 * the saved mode and background into the Flag and Background objects and into the four mode
 * booleans that onDrawFrame reads. It needs those objects, which exist only after
 * onSurfaceCreated. The renderer also owns the anthem MediaPlayer, which onTouchEvent toggles on a
 * double tap, and the sideways tilt from onSensorChanged that shifts the portrait background.
 */
package com.obsarex.americalivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEvent;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OnoroRenderer implements GLSurfaceView.Renderer {
    private final Context mActivityContext;
	private Background mBackground;
    private Flag mFlag;
    
    Lock lock = new ReentrantLock();
    /**
     * Time in milliseconds of the last ACTION_DOWN, measured against the 300 ms double-tap window.
     */
    long lastTouchDownTime = 0;
    /**
     * True when the most recent tap completed a double tap; any tap that does not complete one
     * clears it.
     */
    boolean isDoubleClick = false;
    /**
     * True while the anthem plays; the engine also clears it when it stops the player.
     */
    public boolean play = false;
    public MediaPlayer mediaPlayer;
 
    /**
     * Exactly one of these four mode flags is true after setPreferences reads a mode from 1 to 4,
     * and onDrawFrame picks the flag placement from them.
     */
    private boolean coatofarms = true;
    private boolean flag = false;
    private boolean flagtwo = false;
    private boolean flagthree = false;
    
    private float x = 0.0f;
    private float y = 0.0f;
    
    /**
     * Sideways tilt from the sensor, clamped to the range -0.2 to 0.2 when it is read through
     * getXAxis.
     */
    private float xAxis=0.0f;
    private float yAxis=0.0f;
    
/**
 * These are static, so the size is shared by every renderer instance and the last onSurfaceChanged
 * call sets it.
 */
static public int mWidth;
 static public int mHeight;
 float mScrRatio=0;
    
    private float mOffset = 0.0f;
    
    /**
     * Column-major 4x4 matrices as used by android.opengl.Matrix; mMVPMatrix is reused for the
     * background and then for the flag.
     */
    private float[] mModelMatrix = new float[16];
    private float[] mViewMatrix = new float[16];
    private float[] mOrthoProjectionMatrix = new float[16];
    private float[] mPersProjectionMatrix = new float[16];
    private float[] mMVPMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];
    
    
    public OnoroRenderer(final Context activityContext)
    {
    	mActivityContext = activityContext;
    }
    
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		mBackground = new Background(mActivityContext);
    	mFlag = new Flag(mActivityContext);
    	// The new objects start at their defaults, so the saved choices are applied to them.
    	setPreferences(PreferenceManager.getDefaultSharedPreferences(mActivityContext));
    	// The player of an earlier surface is released, so that it cannot play on unstopped.
    	if (mediaPlayer != null) {
    		mediaPlayer.release();
    		play = false;
    	}
    	// MediaPlayer.create returns an already prepared player, or null on failure, which
    	// onTouchEvent checks before starting it.
    	mediaPlayer = MediaPlayer.create(mActivityContext, R.raw.usaanthem);
    	
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.00f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		 
		
		 // The eye sits at z = -0.5 looking down the negative z axis, so scene objects are placed
		 // at negative z.
		 final float eyeX = 0.0f;
         final float eyeY = 0.0f;
         final float eyeZ = -0.5f;
 
         // We are looking toward the distance
         final float lookX = 0.0f;
         final float lookY = 0.0f;
         final float lookZ = -5.0f;
 
         // Set our up vector. This is where our head would be pointing were we holding the camera.
         final float upX = 0.0f;
         final float upY = 1.0f;
         final float upZ = 0.0f;
         
         Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
         
         
         
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width,height);
		mWidth=width;
		mHeight=height;
		mScrRatio=width/height;
		
		
		 // This ratio is computed in floating point: for example, 1080 x 1920 gives 0.5625, so the
		 // frustum spans -0.5625 to 0.5625 across and -1 to 1 up at the near plane.
		 final float ratio = (float) width / height;
		 final float left = -ratio;
         final float right = ratio;
         final float bottom = -1.0f;
         final float top = 1.0f;
         final float far = 1000.0f;
         final float near = 1.0f;
 
 
         // The orthographic box ignores the aspect ratio, so in landscape the background fills the
         // -1 to 1 range whatever the screen shape.
         Matrix.orthoM(mOrthoProjectionMatrix, 0, -1, 1, -1, 1, near, far);
         Matrix.frustumM(mPersProjectionMatrix, 0, left, right, bottom, top, near, far);
         Matrix.perspectiveM(mProjectionMatrix, 0, 38, mScrRatio, 0.1f ,1000.0f );
         
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		 
		/////////////// Background ///////////////
		
		Matrix.setIdentityM(mModelMatrix, 0);
		
		// In landscape the background goes to z = -1000, which the view's +0.5 shift puts at eye
		// depth 999.5, just inside the far plane of 1000. In portrait it sits at -1.5 under
		// perspective, shifted sideways by the tilt.
		if(mWidth>mHeight){
			Matrix.translateM(mModelMatrix, 0, 0.0f, 0.0f, -1000.0f);
		     Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix,0);
		     Matrix.multiplyMM(mMVPMatrix, 0, mOrthoProjectionMatrix, 0, mMVPMatrix, 0);
		}else{
			Matrix.translateM(mModelMatrix, 0, getXAxis(), 0.0f, -1.5f);
			Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
			Matrix.multiplyMM(mMVPMatrix, 0, mPersProjectionMatrix, 0, mMVPMatrix, 0);
		}
		

		mBackground.drawBackground(mMVPMatrix);
		
		/////////////// Flag ///////////////
		
		Matrix.setIdentityM(mModelMatrix, 0);
		
		// Only one mode flag is true, so at most one placement applies. The model is translated
		// first and rotated after, so the rotations turn it about its own origin at the new
		// position.
		if(flag){
			if(mWidth>mHeight){
				Matrix.translateM(mModelMatrix, 0, 0.0f, -0.0f, -36.0f);
			}else{
				Matrix.translateM(mModelMatrix, 0, 0.0f, 0.0f, -52.0f);
			}
		}
		
		if(flagtwo){
			if(mWidth>mHeight){
				Matrix.translateM(mModelMatrix, 0, 0.0f, 4.0f, -20.0f);
			}else{
				Matrix.translateM(mModelMatrix, 0, 0.0f, 9.0f, -40.0f);
				 Matrix.rotateM(mModelMatrix, 0, -90.0f, 0.0f, 0.0f, 1.0f);
		         Matrix.rotateM(mModelMatrix, 0, 180.0f, 1.0f, 0.0f, 0.0f);
			}
		}
		
		if(flagthree){
			if(mWidth>mHeight){
				Matrix.translateM(mModelMatrix, 0, 0.0f, 4.0f, -20.0f);
			}else{
				Matrix.translateM(mModelMatrix, 0, 0.0f, 9.0f, -40.0f);
				Matrix.rotateM(mModelMatrix, 0, 45.0f, 0.0f, 1.0f, 0.0f);
			}
			
		}
		
		if(coatofarms){
			if(mWidth>mHeight){
				Matrix.translateM(mModelMatrix, 0, 0.0f, 0.0f, -35.0f);	
			}else{
				Matrix.translateM(mModelMatrix, 0, 0.0f, 0.0f, -54.0f);
			}
		}
		
		
		 // The flag is always drawn with the perspective projection, in both orientations.
		 Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		 Matrix.multiplyMM(mMVPMatrix, 0, mPersProjectionMatrix, 0, mMVPMatrix, 0);
		

		 
		mFlag.render(mMVPMatrix);
	}

	/**
	 * Synchronized, so calls from onSurfaceCreated on the GL thread and from the preference
	 * listener run one at a time.
	 */
	synchronized public void setPreferences(SharedPreferences prefs) {
		// mode is parsed for each comparison: a non-numeric value throws NumberFormatException,
		// and a number outside 1 to 4 leaves the earlier mode state unchanged.
		String mode = prefs.getString("mode", "1");
		// background is parsed the same way: each value from 1 to 11 turns exactly one Background
		// setter on and the other ten off, and any other number leaves the Background as it was.
		String background = prefs.getString("background", "1");
		

		// flag preferences
		if (Integer.parseInt(mode) == 1) {
			mFlag.setCoatofarms(true);
			mFlag.setFlag(false);
			mFlag.setFlagTwo(false);
			coatofarms = true;
			flag = false;
			flagtwo = false;
			flagthree = false;
			
		}
		
		if (Integer.parseInt(mode) == 2) {
			mFlag.setCoatofarms(false);
			mFlag.setFlag(true);
			mFlag.setFlagTwo(false);
			coatofarms = false;
			flag = true;
			flagtwo = false;
			flagthree = false;
	
		}
		
		
		
		
		if (Integer.parseInt(mode) == 3) {
			mFlag.setCoatofarms(false);
			mFlag.setFlag(false);
			mFlag.setFlagTwo(true);
			coatofarms = false;
			flag = false;
			flagtwo = true;
			flagthree = false;
			
		}
		
		// Mode 4 gives Flag the same setters as mode 3. Only flagthree differs, so the same model
		// is drawn at the flagthree position, with a 45 degree turn about y in portrait.
		if (Integer.parseInt(mode) == 4) {
			mFlag.setCoatofarms(false);
			mFlag.setFlag(false);
			mFlag.setFlagTwo(true);
			coatofarms = false;
			flag = false;
			flagtwo = false;
			flagthree = true;
			
		}

		//background preferences
		
		
		if (Integer.parseInt(background) == 1) {
			mBackground.setWhiteHouse(true);
			mBackground.setRockyMountain(false);
			mBackground.setGrandCanyon(false);
			mBackground.setCapitol(false);
			mBackground.setArches(false);
			mBackground.setLincoln(false);
			mBackground.setYosemite(false);
			mBackground.setGoldenGate(false);
			mBackground.setLiberty(false);
			mBackground.setMonumentValley(false);
			mBackground.setMountRush(false);

		}
		if (Integer.parseInt(background) == 2) {
			mBackground.setWhiteHouse(false);
			mBackground.setRockyMountain(true);
			mBackground.setGrandCanyon(false);
			mBackground.setCapitol(false);
			mBackground.setArches(false);
			mBackground.setLincoln(false);
			mBackground.setYosemite(false);
			mBackground.setGoldenGate(false);
			mBackground.setLiberty(false);
			mBackground.setMonumentValley(false);
			mBackground.setMountRush(false);

		}
		if (Integer.parseInt(background) == 3) {
			mBackground.setWhiteHouse(false);
			mBackground.setRockyMountain(false);
			mBackground.setGrandCanyon(true);
			mBackground.setCapitol(false);
			mBackground.setArches(false);
			mBackground.setLincoln(false);
			mBackground.setYosemite(false);
			mBackground.setGoldenGate(false);
			mBackground.setLiberty(false);
			mBackground.setMonumentValley(false);
			mBackground.setMountRush(false);

		}
		if (Integer.parseInt(background) == 4) {
			mBackground.setWhiteHouse(false);
			mBackground.setRockyMountain(false);
			mBackground.setGrandCanyon(false);
			mBackground.setCapitol(true);
			mBackground.setArches(false);
			mBackground.setLincoln(false);
			mBackground.setYosemite(false);
			mBackground.setGoldenGate(false);
			mBackground.setLiberty(false);
			mBackground.setMonumentValley(false);
			mBackground.setMountRush(false);

		}
		if (Integer.parseInt(background) == 5) {
			mBackground.setWhiteHouse(false);
			mBackground.setRockyMountain(false);
			mBackground.setGrandCanyon(false);
			mBackground.setCapitol(false);
			mBackground.setArches(true);
			mBackground.setLincoln(false);
			mBackground.setYosemite(false);
			mBackground.setGoldenGate(false);
			mBackground.setLiberty(false);
			mBackground.setMonumentValley(false);
			mBackground.setMountRush(false);

		}
		if (Integer.parseInt(background) == 6) {	
			mBackground.setWhiteHouse(false);
			mBackground.setRockyMountain(false);
			mBackground.setGrandCanyon(false);
			mBackground.setCapitol(false);
			mBackground.setArches(false);
			mBackground.setLincoln(true);
			mBackground.setYosemite(false);
			mBackground.setGoldenGate(false);
			mBackground.setLiberty(false);
			mBackground.setMonumentValley(false);
			mBackground.setMountRush(false);

		}
		if (Integer.parseInt(background) == 7) {
			mBackground.setWhiteHouse(false);
			mBackground.setRockyMountain(false);
			mBackground.setGrandCanyon(false);
			mBackground.setCapitol(false);
			mBackground.setArches(false);
			mBackground.setLincoln(false);
			mBackground.setYosemite(true);
			mBackground.setGoldenGate(false);
			mBackground.setLiberty(false);
			mBackground.setMonumentValley(false);
			mBackground.setMountRush(false);

		}
		if (Integer.parseInt(background) == 8) {
			mBackground.setWhiteHouse(false);
			mBackground.setRockyMountain(false);
			mBackground.setGrandCanyon(false);
			mBackground.setCapitol(false);
			mBackground.setArches(false);
			mBackground.setLincoln(false);
			mBackground.setYosemite(false);
			mBackground.setGoldenGate(true);
			mBackground.setLiberty(false);
			mBackground.setMonumentValley(false);
			mBackground.setMountRush(false);

		}
		if (Integer.parseInt(background) == 9) {
			mBackground.setWhiteHouse(false);
			mBackground.setRockyMountain(false);
			mBackground.setGrandCanyon(false);
			mBackground.setCapitol(false);
			mBackground.setArches(false);
			mBackground.setLincoln(false);
			mBackground.setYosemite(false);
			mBackground.setGoldenGate(false);
			mBackground.setLiberty(true);
			mBackground.setMonumentValley(false);
			mBackground.setMountRush(false);

		}
		
		if (Integer.parseInt(background) == 10) {
			mBackground.setWhiteHouse(false);
			mBackground.setRockyMountain(false);
			mBackground.setGrandCanyon(false);
			mBackground.setCapitol(false);
			mBackground.setArches(false);
			mBackground.setLincoln(false);
			mBackground.setYosemite(false);
			mBackground.setGoldenGate(false);
			mBackground.setLiberty(false);
			mBackground.setMonumentValley(true);
			mBackground.setMountRush(false);

		}
		
		
		if (Integer.parseInt(background) == 11) {
			mBackground.setWhiteHouse(false);
			mBackground.setRockyMountain(false);
			mBackground.setGrandCanyon(false);
			mBackground.setCapitol(false);
			mBackground.setArches(false);
			mBackground.setLincoln(false);
			mBackground.setYosemite(false);
			mBackground.setGoldenGate(false);
			mBackground.setLiberty(false);
			mBackground.setMonumentValley(false);
			mBackground.setMountRush(true);

		}
	}
	
	  public void setOffset(float offset) {
		  mOffset = offset;
	     
	    }

	
	

	 /**
	  * values[0] is the x axis in m/s²; scaling by 0.02 turns a full 9.81 into about 0.196, just
	  * inside the 0.2 clamp.
	  */
	 public void onSensorChanged(SensorEvent event) {
	     xAxis=event.values[0]*0.02f;
		}
	 
	 /**
	  * Clamps the stored value in place, so later reads also see the bounded value.
	  */
	 private float getXAxis() {
		 
		 if(xAxis>=0.2f){
			 xAxis=0.2f;
		 }
		 if(xAxis<=-0.2f){
			 xAxis=-0.2f;
		 }
	         return xAxis;
	     }
	 
	 private float getYAxis() {
		 
		 if(yAxis>=0.2f){
			 yAxis=0.2f;
		 }
		 if(yAxis<=-0.2f){
			 yAxis=-0.2f;
		 }
	         return yAxis;
	     }

	/**
	 * Only ACTION_DOWN is handled. With taps at 0, 200, 500 and 650 ms, the 200 ms gap starts the
	 * looping anthem and sets isDoubleClick. The tap at 500 only resets the pair, and the 150 ms
	 * gap at 650 stops the anthem.
	 */
	public void onTouchEvent(MotionEvent ev) {
		  long doubleClickThreshold = 300; // milliseconds
		  long currentTime = System.currentTimeMillis();
		  switch (ev.getAction()) {
		  case MotionEvent.ACTION_DOWN:
			  // a double tap starts or stops the anthem
			  if (!play) {  
				   if (!isDoubleClick && ( currentTime - lastTouchDownTime ) < doubleClickThreshold) {
				    	isDoubleClick = true;
				     lastTouchDownTime = currentTime;
				     // With no player, play stays false, so control falls to the else branch and
				     // this tap becomes the start of a new pair.
				     if(mediaPlayer != null) {
							mediaPlayer.start();
							mediaPlayer.setLooping(true);
						   	play = true;
						   	break;
				     }
				    }
			  }
			  // isDoubleClick, left set by the pair that started the anthem, keeps the next tap from
			  // stopping it.
			  if (play && !isDoubleClick && ( currentTime - lastTouchDownTime ) < doubleClickThreshold) {
				     lastTouchDownTime = currentTime;
				    	isDoubleClick = true;
					mediaPlayer.stop();
				   	play = false;
					try {
						// A stopped MediaPlayer must be prepared again before it can start;
						// seekTo(0) then rewinds it to the beginning.
						mediaPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mediaPlayer.seekTo(0);
			  } 
			  else {
				      lastTouchDownTime = currentTime;
				      isDoubleClick = false;
			  }

			  break;
		   
		  }
		
		}
	   
}
