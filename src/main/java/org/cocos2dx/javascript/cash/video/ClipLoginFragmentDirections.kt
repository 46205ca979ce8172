/*
 * Supplies the argument-free navigation action from the clip login fragment to the main fragment;
 * @CheckResult flags callers that discard the returned directions.
 */
package org.cocos2dx.javascript.cash.video

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.cocos2dx.javascript.R

class ClipLoginFragmentDirections private constructor() {
  companion object {
    @CheckResult
    fun actionClipLoginFragmentToMainFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_clipLoginFragment_to_mainFragment)
  }
}
