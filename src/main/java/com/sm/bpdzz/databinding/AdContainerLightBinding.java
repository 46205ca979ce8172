package com.sm.bpdzz.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View Binding 类
 */
public final class AdContainerLightBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  private AdContainerLightBinding(@NonNull FrameLayout rootLayout) {
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Always the same instance, given to the constructor by bind.
    return rootLayout;
  }

  /**
   * The layout is a single container, so only the root is checked and cast.
   */
  @NonNull
  public static AdContainerLightBinding bind(@NonNull View rootView) {
    // No check is made here: a root that is not a FrameLayout throws ClassCastException.
    return new AdContainerLightBinding((FrameLayout) rootView);
  }
}
