// Stand-in for the engine's Engine, written for this project: no OpenGL.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine implements View.OnTouchListener {
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final MusicManager mMusicManager = new MusicManager();
	private final VertexBufferObjectManager mVbom = new VertexBufferObjectManager();
	private final ArrayList<Runnable> mQueue = new ArrayList<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Scene mScene;
	private boolean mRunning;
	private long mLastTime;
	private final Runnable mTick = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis(), last = mLastTime;
			mLastTime = now;
			onUpdate((now - last) / 1000f);
			// Ticks on the main thread about every 16 ms, while AndEngine's Engine updates on its
			// own update thread as often as it can.
			if (mRunning) { mHandler.removeCallbacks(this); mHandler.postDelayed(this, 16); }
		}
	};
	public Engine(EngineOptions pEngineOptions) { mCamera = pEngineOptions.getCamera(); }
	/** Updates about 60 times a second, timing the first from now. */
	public void start() {
		if (!mRunning) { mRunning = true; mLastTime = SystemClock.uptimeMillis(); mHandler.postDelayed(mTick, 16); }
	}
	public void stop() { mRunning = false; mHandler.removeCallbacks(mTick); }
	private void onUpdate(float pSecondsElapsed) {
		Runnable[] queued = mQueue.toArray(new Runnable[0]);
		mQueue.clear();
		for (Runnable r : queued) r.run();
		if (mScene != null) mScene.onUpdate(pSecondsElapsed);
	}
	public void runOnUpdateThread(Runnable pRunnable) { mQueue.add(pRunnable); }
	/**
	 * Hands the touch to the scene at once on the calling thread, even when stopped, while
	 * AndEngine's queues touches for its update thread.
	 */
	public boolean onTouch(View pView, MotionEvent pEvent) {
		float x = pEvent.getX(), y = pEvent.getY();
		if (pView.getWidth() != 0) x = x * mCamera.getWidth() / pView.getWidth();
		if (pView.getHeight() != 0) y = y * mCamera.getHeight() / pView.getHeight();
		if (mScene != null) mScene.onSceneTouchEvent(new TouchEvent(pEvent.getActionMasked(), x, y));
		return true;
	}
	public Scene getScene() { return mScene; }
	public void setScene(Scene pScene) { mScene = pScene; }
	public Camera getCamera() { return mCamera; }
	public TextureManager getTextureManager() { return mTextureManager; }
	public SoundManager getSoundManager() { return mSoundManager; }
	public MusicManager getMusicManager() { return mMusicManager; }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return mVbom; }
}
