/*
 * Opens the named SharedPreferences store in private mode; the same name gives the same store.
 */
package shared.prefs.store.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
