/*
 * Implements ViewBinding with a single ConstraintLayout field, rootLayout, whose value getRoot
 * returns as the binding's root view.
 */
package com.sm.bpdzz.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View Binding 类
 */
public final class HolderInviteFriendBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootLayout;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }
}
