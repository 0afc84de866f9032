package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the game engine's activity, which can't be had here: it loads the native game
 * library (the stand-in built from stubs/native) and runs the tasks given to runOnGLThread in
 * order on one background "GL" thread. It renders nothing.
 */
public class Cocos2dxActivity extends Activity {
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GL");
            thread.setDaemon(true);
            return thread;
        }
    });

    static {
        System.loadLibrary("game");
    }

    /**
     * Cocos2d-x queues this on its GLSurfaceView render thread; this stub uses a daemon executor
     * instead.
     */
    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
