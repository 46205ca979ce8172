// Stand-in for the cocos2d-x engine's Java helper (the engine is not in this build): only the
// device calls the app makes through it.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.android.base.application.BaseApp;

public class Cocos2dxHelper {
    /** Vibrates for duration seconds at amplitude (1 to 255; other values take the default). */
    public static void vibrate(float duration, int amplitude) {
        Vibrator vibrator = (Vibrator) BaseApp.instance().getSystemService(Context.VIBRATOR_SERVICE);
        int strength = amplitude >= 1 && amplitude <= 255 ? amplitude : VibrationEffect.DEFAULT_AMPLITUDE;
        vibrator.vibrate(VibrationEffect.createOneShot((long) (duration * 1000), strength));
    }
}
