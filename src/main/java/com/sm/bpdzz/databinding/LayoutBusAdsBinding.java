/*
 * Binds the layout_bus_ads layout, by inflation or from an existing view, to two buttons, two
 * RelativeLayout ad areas and two nested ad container bindings. bind looks up each ID in order.
 * For each container view it finds, bind immediately calls AdContainerLightBinding.bind, so the
 * public fields hold nested bindings rather than raw views. A missing ID ends in a
 * NullPointerException that names it.
 */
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

import com.sm.bpdzz.R;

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

  /**
   * Built by AdContainerLightBinding.bind from the view with ID bottom_ad_container, so the
   * children of that container are reached through this object; topAdContainer works the same way
   * with top_ad_container.
   */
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
    // attachToParent true requires a non-null parent. The root is added only after inflation, so
    // attaching it does not depend on how the layout was inflated.
    View root = inflater.inflate(R.layout.layout_bus_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBusAdsBinding bind(@NonNull View rootView) {
    View bottomAdContainer;
    View topAdContainer;
    int id;
    missingId: {
      id = R.id.primary_button;
      Button primaryButton = rootView.findViewById(R.id.primary_button);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      Button secondaryButton = rootView.findViewById(R.id.secondary_button);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.bottom_ad_container;
      bottomAdContainer = rootView.findViewById(R.id.bottom_ad_container);
      if (bottomAdContainer == null) {
        break missingId;
      }

      // The nested bind runs before the remaining lookups, so any failure it raises propagates
      // from here, and top_ad_container and the ad layouts are never checked.
      AdContainerLightBinding binding_bottomAdContainer = AdContainerLightBinding.bind(bottomAdContainer);

      id = R.id.top_ad_container;
      topAdContainer = rootView.findViewById(R.id.top_ad_container);
      if (topAdContainer == null) {
        break missingId;
      }

      AdContainerLightBinding binding_topAdContainer = AdContainerLightBinding.bind(topAdContainer);

      id = R.id.bottom_ad_layout;
      RelativeLayout bottomAdLayout = rootView.findViewById(R.id.bottom_ad_layout);
      if (bottomAdLayout == null) {
        break missingId;
      }

      id = R.id.top_ad_layout;
      RelativeLayout topAdLayout = rootView.findViewById(R.id.top_ad_layout);
      if (topAdLayout == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout happens only here, after every lookup and both nested
      // binds have succeeded.
      return new LayoutBusAdsBinding((ConstraintLayout) rootView, primaryButton, secondaryButton, binding_bottomAdContainer, binding_topAdContainer, bottomAdLayout, topAdLayout);
    }
    // id names the first missing view, because each step set it before its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
