/*
 * Runs the live wallpaper by drawing an OpenGL ES 2.0 scene into the wallpaper's own surface
 * through a GLSurfaceView subclass. The engine listens for preference changes and motion sensor
 * readings and forwards those, along with touches, to one OnoroRenderer, which owns the anthem
 * MediaPlayer. When the wallpaper is shown the GL thread is resumed; when it is hidden the anthem
 * is stopped and rewound. onDestroy releases the player and unregisters both listeners before it
 * tears down the GL view.
 */
package com.obsarex.americalivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;

public class FlagService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Fills in the defaults from R.xml.prefs; because readAgain is false this happens only
        // once, and values already saved are kept.
        PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
        return new WallpaperEngine();
    }

    private final class WallpaperEngine extends Engine implements OnSharedPreferenceChangeListener, SensorEventListener{

        private WallpaperGLSurfaceView mWallpaperGLSurfaceView;
        private OnoroRenderer mRenderer;
        private SensorManager mSensorManager;
        private SharedPreferences prefs;

        WallpaperEngine() {

        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The host delivers touches, and so the double tap, only to an engine that asks.
            setTouchEventsEnabled(true);
            // The renderer is built before either listener is registered, because both callbacks
            // forward to it.
            mRenderer = new OnoroRenderer(FlagService.this);
            prefs = PreferenceManager.getDefaultSharedPreferences(FlagService.this);
            prefs.registerOnSharedPreferenceChangeListener(this);
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // A gravity sensor is preferred, with the accelerometer as the fallback; the renderer
            // reads only values[0], the x axis, from either one.
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
                mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_FASTEST);
            } else {
                mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
            }
            mWallpaperGLSurfaceView = new WallpaperGLSurfaceView(FlagService.this);
            // The ES 2.0 client version must be set before setRenderer, which starts the GL
            // thread.
            mWallpaperGLSurfaceView.setEGLContextClientVersion(2);
            mWallpaperGLSurfaceView.setRenderer(mRenderer);
            mWallpaperGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            // The GL thread starts paused, and onVisibilityChanged resumes it once the wallpaper
            // is shown.
            mWallpaperGLSurfaceView.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            mRenderer.setPreferences(sharedPreferences);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The player is released first, while mRenderer is still set, since releaseMediaPlayer
            // reaches the player through it.
            releaseMediaPlayer();

            prefs.unregisterOnSharedPreferenceChangeListener(this);
            prefs = null;

            mSensorManager.unregisterListener(this);
            mSensorManager = null;

            // Stops the GL thread through onDetachedFromWindow before the view and renderer
            // references are dropped.
            mWallpaperGLSurfaceView.onDestroy();
            mWallpaperGLSurfaceView = null;
            mRenderer = null;
        }
        
        @Override
        public void onTouchEvent(MotionEvent ev) {
        	mRenderer.onTouchEvent(ev);
        }
        
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                mWallpaperGLSurfaceView.onResume();
                mWallpaperGLSurfaceView.requestRender();
            } else {
                // When the wallpaper is hidden, the anthem is stopped, prepared again so it can
                // restart, and rewound. play is cleared so that the next double tap starts the
                // anthem rather than stopping it.
                if(mRenderer.mediaPlayer != null) {

                        mRenderer.mediaPlayer.stop();
                        mRenderer.play = false;
                        try {
                            mRenderer.mediaPlayer.prepare();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mRenderer.mediaPlayer.seekTo(0);
                }
            }
        }

		@Override
		public void onSensorChanged(SensorEvent event) {
			if(mRenderer != null)
				mRenderer.onSensorChanged(event);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
        /**
         * Stops the player only if it is playing, then releases it; any exception is logged, so
         * onDestroy still goes on to unregister the listeners.
         */
        private void releaseMediaPlayer() {
            try {
                if (mRenderer.mediaPlayer != null) {
						if (mRenderer.mediaPlayer.isPlaying()) {
							mRenderer.mediaPlayer.stop();
						}
                        mRenderer.mediaPlayer.release();
                        mRenderer.mediaPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        private final class WallpaperGLSurfaceView extends GLSurfaceView {
            public WallpaperGLSurfaceView(Context context) {
                super(context); 
            }

            /**
             * GLSurfaceView creates its EGL surface from getHolder, so returning the engine's
             * holder makes it draw into the wallpaper.
             */
            @Override
            public final SurfaceHolder getHolder() {
                return WallpaperEngine.this.getSurfaceHolder();
            }
            
            /**
             * onDetachedFromWindow is protected, so this public method lets the engine stop the GL
             * thread.
             */
            public final void onDestroy() {
                super.onDetachedFromWindow();
            }

			@Override
			public final void onResume() {
				super.onResume();
			}
        }
    }
}
