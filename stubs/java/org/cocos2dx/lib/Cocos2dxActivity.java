// Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here): it makes the game
// view its content and runs runOnGLThread's Runnable through that view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	public Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		// cocos2d-x puts this view inside a frame layout, not directly as content.
		setContentView(mGLSurfaceView);
		System.out.println("[engine] game view created");
	}

	public void runOnGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}
}
