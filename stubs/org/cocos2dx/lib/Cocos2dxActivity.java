/* Stand-in (the engine is not rebuilt here): Cocos2d-x's activity. runOnGLThread runs the task at once. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
