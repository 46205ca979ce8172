/*
 * Binds the layout_action_bar layout to a title, a subtitle, a menu container and the root
 * ConstraintLayout, either by inflation or from an existing view. inflate delegates to bind, which
 * looks up the children and throws, naming the first absent ID. The root itself is taken from the
 * given view rather than looked up by ID.
 */
package com.sm.bpdzz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.sm.bpdzz.R;
import com.sm.bpdzz.views.view.textview.UiTextView;

/**
 * View Binding 类
 */
public final class LayoutActionBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final UiTextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ConstraintLayout backLayout;

  @NonNull
  public final ConstraintLayout menuLayout;

  private LayoutActionBarBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull UiTextView titleText, @NonNull TextView subtitleText,
      @NonNull ConstraintLayout backLayout, @NonNull ConstraintLayout menuLayout) {
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.backLayout = backLayout;
    this.menuLayout = menuLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LayoutActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added manually, so the caller decides attachment; a true
    // attachToParent with a null parent fails in addView.
    View root = inflater.inflate(R.layout.layout_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutActionBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_bar_title_text;
      UiTextView titleText = rootView.findViewById(R.id.action_bar_title_text);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.action_bar_subtitle_text;
      TextView subtitleText = rootView.findViewById(R.id.action_bar_subtitle_text);
      if (subtitleText == null) {
        break missingId;
      }

      // backLayout is the root view itself, cast here between the subtitle and menu lookups. A
      // root that is not a ConstraintLayout throws ClassCastException before menu_layout is
      // checked.
      ConstraintLayout backLayout = (ConstraintLayout) rootView;

      id = R.id.menu_layout;
      ConstraintLayout menuLayout = rootView.findViewById(R.id.menu_layout);
      if (menuLayout == null) {
        break missingId;
      }

      // The same view is passed as both rootLayout and backLayout, so getRoot() and the backLayout
      // field refer to one object.
      return new LayoutActionBarBinding(backLayout, titleText, subtitleText, backLayout,
          menuLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
