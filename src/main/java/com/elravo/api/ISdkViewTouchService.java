/*
 * Service an ad product carries for vibration on view touch, selected by type.
 */
package com.elravo.api;

import android.content.Context;

public interface ISdkViewTouchService {
    void vibrate(Context context, int vibrateType);
}
