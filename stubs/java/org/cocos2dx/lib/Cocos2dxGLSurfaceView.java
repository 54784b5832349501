// Stand-in for the cocos2d-x engine's game view (no renderer here): it draws nothing, and the
// events queued for the GL thread run on the main thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * Queued events wait for the main looper, not a render thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable runnable) {
		handler.post(runnable);
	}
}
