/*
 * Carries the required canBack flag into the clip login fragment: toBundle writes it under the key
 * canBack, and fromBundle reads it back.
 */
package org.cocos2dx.javascript.cash.video

import android.os.Bundle
import androidx.navigation.NavArgs

data class ClipLoginFragmentArgs(
  val canBack: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("canBack", this.canBack)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ClipLoginFragmentArgs {
      bundle.setClassLoader(ClipLoginFragmentArgs::class.java.classLoader)
      val __canBack : Boolean
      if (bundle.containsKey("canBack")) {
        __canBack = bundle.getBoolean("canBack")
      } else {
        // There is no default value, so a Bundle lacking the key, even an empty one, fails here.
        throw IllegalArgumentException("Required argument \"canBack\" is missing and does not have an android:defaultValue")
      }
      return ClipLoginFragmentArgs(__canBack)
    }
  }
}
