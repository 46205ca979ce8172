package com.sm.bpdzz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View Binding 类
 */
public final class LayoutBusAdsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final AdContainerLightBinding bottomAdContainer;

  @NonNull
  public final AdContainerLightBinding topAdContainer;

  @NonNull
  public final RelativeLayout bottomAdLayout;

  @NonNull
  public final RelativeLayout topAdLayout;

  private LayoutBusAdsBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull Button primaryButton, @NonNull Button secondaryButton,
      @NonNull AdContainerLightBinding bottomAdContainer,
      @NonNull AdContainerLightBinding topAdContainer, @NonNull RelativeLayout bottomAdLayout,
      @NonNull RelativeLayout topAdLayout) {
    this.rootLayout = rootLayout;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.bottomAdContainer = bottomAdContainer;
    this.topAdContainer = topAdContainer;
    this.bottomAdLayout = bottomAdLayout;
    this.topAdLayout = topAdLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LayoutBusAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131427606, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each ad container is found as a plain View and then bound as a nested AdContainerLightBinding.
   * A failure inside that nested bind escapes from here unchanged and does not use this method's
   * missing-ID message.
   */
  @NonNull
  public static LayoutBusAdsBinding bind(@NonNull View rootView) {
    View bottomAdContainer;
    ConstraintLayout rootView2;
    View topAdContainer;
    int id;
    missingId: {
      id = 2131230921;
      Button primaryButton = rootView.findViewById(2131230921);
      if (primaryButton == null) {
        break missingId;
      }

      id = 2131230922;
      Button secondaryButton = rootView.findViewById(2131230922);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131231282;
      bottomAdContainer = rootView.findViewById(2131231282);
      if (bottomAdContainer == null) {
        break missingId;
      }

      // The nested binding is created right after its container is found, so it runs before the
      // later lookups are checked.
      AdContainerLightBinding binding_bottomAdContainer = AdContainerLightBinding.bind(bottomAdContainer);

      id = 2131231283;
      topAdContainer = rootView.findViewById(2131231283);
      if (topAdContainer == null) {
        break missingId;
      }

      AdContainerLightBinding binding_topAdContainer = AdContainerLightBinding.bind(topAdContainer);

      id = 2131232513;
      RelativeLayout bottomAdLayout = rootView.findViewById(2131232513);
      if (bottomAdLayout == null) {
        break missingId;
      }

      id = 2131232516;
      RelativeLayout topAdLayout = rootView.findViewById(2131232516);
      if (topAdLayout == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded, so a wrong root type surfaces
      // after all IDs are confirmed present.
      rootView2 = (ConstraintLayout) rootView;

      return new LayoutBusAdsBinding(rootView2, primaryButton, secondaryButton, binding_bottomAdContainer, binding_topAdContainer, bottomAdLayout, topAdLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
