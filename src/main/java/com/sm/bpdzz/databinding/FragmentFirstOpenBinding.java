/*
 * Binds an already inflated layout to typed references for its scroll view and its six UiTextView
 * children. The static bind looks up each required child by resource ID inside the given view, and
 * the private constructor stores what it found in final fields. Callers get an instance only
 * through bind, then read the public views directly or the root through getRoot. If any checked ID
 * is absent, bind throws instead of returning a partly filled object.
 */
package com.sm.bpdzz.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.sm.bpdzz.R;
import com.sm.bpdzz.views.view.textview.UiTextView;

/**
 * View Binding 类
 */
public final class FragmentFirstOpenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final UiTextView actionText;

  @NonNull
  public final UiTextView descriptionText;

  @NonNull
  public final UiTextView footerText;

  @NonNull
  public final UiTextView hintText;

  @NonNull
  public final UiTextView subtitleText;

  @NonNull
  public final UiTextView titleText;

  private FragmentFirstOpenBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ScrollView scrollView, @NonNull UiTextView actionText,
      @NonNull UiTextView descriptionText, @NonNull UiTextView footerText,
      @NonNull UiTextView hintText, @NonNull UiTextView subtitleText,
      @NonNull UiTextView titleText, @NonNull View rootLayout_) {
    this.rootLayout = rootLayout;
    this.scrollView = scrollView;
    this.actionText = actionText;
    this.descriptionText = descriptionText;
    this.footerText = footerText;
    this.hintText = hintText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view that was passed to bind, already cast to ConstraintLayout there.
    return rootLayout;
  }

  @NonNull
  public static FragmentFirstOpenBinding bind(@NonNull View view) {
    int id;
    // Each step stores its ID in id before the lookup, so breaking out of the labeled block leaves
    // id naming the first view not found. For example, with both action_text and hint_text absent,
    // the message names action_text.
    missingId: {
      id = R.id.scroll_view;
      ScrollView scrollView = view.findViewById(R.id.scroll_view);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.action_text;
      UiTextView actionText = view.findViewById(R.id.action_text);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.description_text;
      UiTextView descriptionText = view.findViewById(R.id.description_text);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.first_open_footer_text;
      UiTextView footerText = view.findViewById(R.id.first_open_footer_text);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.hint_text;
      UiTextView hintText = view.findViewById(R.id.hint_text);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.first_open_subtitle_text;
      UiTextView subtitleText = view.findViewById(R.id.first_open_subtitle_text);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.first_open_title_text;
      UiTextView titleText = view.findViewById(R.id.first_open_title_text);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.root_layout;
      View rootLayout = view.findViewById(R.id.root_layout);
      if (rootLayout == null) {
        break missingId;
      }

      return new FragmentFirstOpenBinding((ConstraintLayout) view, scrollView, actionText,
          descriptionText, footerText, hintText, subtitleText, titleText, rootLayout);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the exception
    // message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
