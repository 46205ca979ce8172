/*
 * Supplies the argument-free navigation action from the clip ad video fragment to the clip install
 * fragment, built from one action id.
 */
package org.cocos2dx.javascript.cash.video

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.cocos2dx.javascript.R

class ClipAdVideoFragmentDirections private constructor() {
  companion object {
    @CheckResult
    fun actionClipAdVideoFragmentToClipInstallFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_clipAdVideoFragment_to_clipInstallFragment)
  }
}
