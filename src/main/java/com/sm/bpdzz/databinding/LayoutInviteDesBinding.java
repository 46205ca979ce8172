/*
 * Wraps an existing view whose children carry the invite_desc_text and invite_title_text IDs, and
 * exposes both as UiTextView fields. bind is the only way to build an instance, and it throws,
 * naming the first ID not found.
 */
package com.sm.bpdzz.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.sm.bpdzz.R;
import com.sm.bpdzz.views.view.textview.UiTextView;

/**
 * View Binding 类
 */
public final class LayoutInviteDesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final UiTextView inviteDescText;

  @NonNull
  public final UiTextView inviteTitleText;

  private LayoutInviteDesBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull UiTextView inviteDescText, @NonNull UiTextView inviteTitleText) {
    this.rootLayout = rootLayout;
    this.inviteDescText = inviteDescText;
    this.inviteTitleText = inviteTitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LayoutInviteDesBinding bind(@NonNull View view) {
    int id;
    missingId: {
      id = R.id.invite_desc_text;
      UiTextView inviteDescText = view.findViewById(R.id.invite_desc_text);
      if (inviteDescText == null) {
        break missingId;
      }

      id = R.id.invite_title_text;
      UiTextView inviteTitleText = view.findViewById(R.id.invite_title_text);
      if (inviteTitleText == null) {
        break missingId;
      }

      return new LayoutInviteDesBinding((ConstraintLayout) view, inviteDescText, inviteTitleText);
    }
    // The message gives the package:type/name form of the missing ID, which the failed step left
    // in id.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
