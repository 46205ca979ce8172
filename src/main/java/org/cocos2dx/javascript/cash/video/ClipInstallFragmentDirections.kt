/*
 * Builds the navigation action from the clip install fragment to the clip login fragment, packing
 * the canBack flag into a fresh arguments Bundle on each call.
 */
package org.cocos2dx.javascript.cash.video

import android.os.Bundle
import androidx.annotation.CheckResult
import androidx.navigation.NavDirections
import org.cocos2dx.javascript.R

class ClipInstallFragmentDirections private constructor() {
  private data class ActionClipInstallFragmentToClipLoginFragment(
    val canBack: Boolean
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_ClipInstallFragment_to_ClipLoginFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // This key must match the one ClipLoginFragmentArgs.fromBundle reads, or the receiving side
      // throws.
      result.putBoolean("canBack", this.canBack)
      return result
    }
  }

  companion object {
    @CheckResult
    fun actionClipInstallFragmentToClipLoginFragment(canBack: Boolean): NavDirections =
        ActionClipInstallFragmentToClipLoginFragment(canBack)
  }
}
