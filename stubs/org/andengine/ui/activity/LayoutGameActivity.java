// Stand-in for the engine's LayoutGameActivity, written for this project.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;

public abstract class LayoutGameActivity extends Activity {
	protected Engine mEngine;
	private boolean mGameCreated;
	public abstract EngineOptions onCreateEngineOptions();
	public abstract void onCreateResources(OnCreateResourcesCallback pCallback) throws Exception;
	public abstract void onCreateScene(OnCreateSceneCallback pCallback) throws Exception;
	public abstract void onPopulateScene(Scene pScene, OnPopulateSceneCallback pCallback) throws Exception;
	protected abstract int getLayoutID();
	protected abstract int getRenderSurfaceViewID();
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = new Engine(onCreateEngineOptions());
		onSetContentView();
	}
	protected void onSetContentView() {
		setContentView(getLayoutID());
		((RenderSurfaceView) findViewById(getRenderSurfaceViewID())).setOnTouchListener(mEngine);
	}
	public void onResume() {
		super.onResume();
		if (mGameCreated) { onResumeGame(); return; }
		mGameCreated = true;
		// All three creation steps run at once inside the first onResume here; AndEngine starts
		// them when the GL surface is created.
		call(() -> onCreateResources(() -> call(() -> onCreateScene(pScene -> {
			mEngine.setScene(pScene);
			call(() -> onPopulateScene(pScene, this::onResumeGame));
		}))));
	}
	private interface Step { void run() throws Exception; }
	private static void call(Step pStep) {
		try {
			pStep.run();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public void onPause() { super.onPause(); onPauseGame(); }
	protected void onDestroy() { super.onDestroy(); mEngine.stop(); }
	public void onResumeGame() { mEngine.start(); }
	public void onPauseGame() { mEngine.stop(); }
	public Engine getEngine() { return mEngine; }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return mEngine.getVertexBufferObjectManager(); }
	public TextureManager getTextureManager() { return mEngine.getTextureManager(); }
	public SoundManager getSoundManager() { return mEngine.getSoundManager(); }
	public void runOnUpdateThread(Runnable pRunnable) { mEngine.runOnUpdateThread(pRunnable); }
	public interface OnCreateResourcesCallback { void onCreateResourcesFinished(); }
	public interface OnCreateSceneCallback { void onCreateSceneFinished(Scene pScene); }
	public interface OnPopulateSceneCallback { void onPopulateSceneFinished(); }
}
