package com.sm.bpdzz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;

import com.android.base.view.RadiusImageView;
import com.sm.bpdzz.bus.view.InviteFriendView;
import com.sm.bpdzz.views.view.textview.UiTextView;

/**
 * View Binding 类
 */
public final class HomeIncomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout bonusLayout;

  @NonNull
  public final UiTextView amountText;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final UiTextView balanceText;

  @NonNull
  public final ImageButton imageButton;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final UiTextView bonusText;

  @NonNull
  public final TextView inviteHintText;

  @NonNull
  public final InviteFriendView inviteFriendView;

  @NonNull
  public final RadiusImageView avatarImage;

  @NonNull
  public final ConstraintLayout inviteLayout;

  @NonNull
  public final UiTextView footerText;

  @NonNull
  public final UiTextView incomeText;

  @NonNull
  public final UiTextView inviteText;

  @NonNull
  public final UiTextView noticeText;

  @NonNull
  public final UiTextView nameText;

  @NonNull
  public final UiTextView ruleText;

  @NonNull
  public final UiTextView titleText;

  @NonNull
  public final UiTextView tipText;

  /**
   * Thirty-three views are passed in but only twenty are stored. The image, layout, space, divider
   * and extra text views are checked in bind and then dropped here.
   */
  private HomeIncomeBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout bonusLayout, @NonNull UiTextView amountText,
      @NonNull TextView infoText, @NonNull UiTextView balanceText,
      @NonNull ImageButton imageButton, @NonNull ConstraintLayout contentLayout,
      @NonNull UiTextView bonusText, @NonNull TextView inviteHintText,
      @NonNull InviteFriendView inviteFriendView, @NonNull ImageView iconImage,
      @NonNull UiTextView labelText, @NonNull UiTextView messageText,
      @NonNull LinearLayout linearLayout, @NonNull RadiusImageView avatarImage,
      @NonNull ConstraintLayout inviteLayout, @NonNull UiTextView footerText,
      @NonNull UiTextView valueText, @NonNull ImageView badgeImage,
      @NonNull RelativeLayout relativeLayout, @NonNull Space space,
      @NonNull UiTextView incomeText, @NonNull UiTextView statusText,
      @NonNull UiTextView inviteText, @NonNull UiTextView noticeText,
      @NonNull UiTextView nameText, @NonNull UiTextView ruleText, @NonNull UiTextView titleText,
      @NonNull UiTextView tipText, @NonNull ImageView tagImage,
      @NonNull UiTextView withdrawText, @NonNull View divider, @NonNull View topDivider) {
    this.rootLayout = rootLayout;
    this.bonusLayout = bonusLayout;
    this.amountText = amountText;
    this.infoText = infoText;
    this.balanceText = balanceText;
    this.imageButton = imageButton;
    this.contentLayout = contentLayout;
    this.bonusText = bonusText;
    this.inviteHintText = inviteHintText;
    this.inviteFriendView = inviteFriendView;
    this.avatarImage = avatarImage;
    this.inviteLayout = inviteLayout;
    this.footerText = footerText;
    this.incomeText = incomeText;
    this.inviteText = inviteText;
    this.noticeText = noticeText;
    this.nameText = nameText;
    this.ruleText = ruleText;
    this.titleText = titleText;
    this.tipText = tipText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * The view is always inflated with attachToParent false and only added afterwards by hand.
   * Passing true with a null parent throws on addView.
   */
  @NonNull
  public static HomeIncomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131427449, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every one of the thirty-two child IDs must be found, including those whose views are not kept.
   * A single missing ID aborts binding with NullPointerException.
   */
  @NonNull
  public static HomeIncomeBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID before the lookup, so the exception message names the first view
    // that was missing.
    missingId: {
      id = 2131230865;
      ConstraintLayout bonusLayout = rootView.findViewById(2131230865);
      if (bonusLayout == null) {
        break missingId;
      }

      id = 2131231091;
      UiTextView amountText = rootView.findViewById(2131231091);
      if (amountText == null) {
        break missingId;
      }

      id = 2131231094;
      TextView infoText = rootView.findViewById(2131231094);
      if (infoText == null) {
        break missingId;
      }

      id = 2131231122;
      UiTextView balanceText = rootView.findViewById(2131231122);
      if (balanceText == null) {
        break missingId;
      }

      id = 2131231266;
      ImageButton imageButton = rootView.findViewById(2131231266);
      if (imageButton == null) {
        break missingId;
      }

      id = 2131231288;
      ConstraintLayout contentLayout = rootView.findViewById(2131231288);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131231294;
      UiTextView bonusText = rootView.findViewById(2131231294);
      if (bonusText == null) {
        break missingId;
      }

      id = 2131231299;
      TextView inviteHintText = rootView.findViewById(2131231299);
      if (inviteHintText == null) {
        break missingId;
      }

      id = 2131231300;
      InviteFriendView inviteFriendView = rootView.findViewById(2131231300);
      if (inviteFriendView == null) {
        break missingId;
      }

      id = 2131231314;
      ImageView iconImage = rootView.findViewById(2131231314);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131231365;
      UiTextView labelText = rootView.findViewById(2131231365);
      if (labelText == null) {
        break missingId;
      }

      id = 2131231962;
      UiTextView messageText = rootView.findViewById(2131231962);
      if (messageText == null) {
        break missingId;
      }

      id = 2131231983;
      LinearLayout linearLayout = rootView.findViewById(2131231983);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131232004;
      RadiusImageView avatarImage = rootView.findViewById(2131232004);
      if (avatarImage == null) {
        break missingId;
      }

      id = 2131232005;
      ConstraintLayout inviteLayout = rootView.findViewById(2131232005);
      if (inviteLayout == null) {
        break missingId;
      }

      id = 2131232007;
      UiTextView footerText = rootView.findViewById(2131232007);
      if (footerText == null) {
        break missingId;
      }

      id = 2131232068;
      UiTextView valueText = rootView.findViewById(2131232068);
      if (valueText == null) {
        break missingId;
      }

      id = 2131232507;
      ImageView badgeImage = rootView.findViewById(2131232507);
      if (badgeImage == null) {
        break missingId;
      }

      id = 2131232517;
      RelativeLayout relativeLayout = rootView.findViewById(2131232517);
      if (relativeLayout == null) {
        break missingId;
      }

      id = 2131232538;
      Space space = rootView.findViewById(2131232538);
      if (space == null) {
        break missingId;
      }

      id = 2131232593;
      UiTextView incomeText = rootView.findViewById(2131232593);
      if (incomeText == null) {
        break missingId;
      }

      id = 2131232687;
      UiTextView statusText = rootView.findViewById(2131232687);
      if (statusText == null) {
        break missingId;
      }

      id = 2131232706;
      UiTextView inviteText = rootView.findViewById(2131232706);
      if (inviteText == null) {
        break missingId;
      }

      id = 2131232722;
      UiTextView noticeText = rootView.findViewById(2131232722);
      if (noticeText == null) {
        break missingId;
      }

      id = 2131232803;
      UiTextView nameText = rootView.findViewById(2131232803);
      if (nameText == null) {
        break missingId;
      }

      id = 2131232833;
      UiTextView ruleText = rootView.findViewById(2131232833);
      if (ruleText == null) {
        break missingId;
      }

      id = 2131232834;
      UiTextView titleText = rootView.findViewById(2131232834);
      if (titleText == null) {
        break missingId;
      }

      id = 2131232853;
      UiTextView tipText = rootView.findViewById(2131232853);
      if (tipText == null) {
        break missingId;
      }

      id = 2131232884;
      ImageView tagImage = rootView.findViewById(2131232884);
      if (tagImage == null) {
        break missingId;
      }

      id = 2131232886;
      UiTextView withdrawText = rootView.findViewById(2131232886);
      if (withdrawText == null) {
        break missingId;
      }

      id = 2131232930;
      View divider = rootView.findViewById(2131232930);
      if (divider == null) {
        break missingId;
      }

      id = 2131232931;
      View topDivider = rootView.findViewById(2131232931);
      if (topDivider == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order exactly. Several
      // neighbouring parameters share a type, so a swap would still compile and silently bind the
      // wrong view.
      return new HomeIncomeBinding((ConstraintLayout) rootView, bonusLayout, amountText, infoText,
          balanceText, imageButton, contentLayout, bonusText, inviteHintText, inviteFriendView,
          iconImage, labelText, messageText, linearLayout, avatarImage, inviteLayout, footerText,
          valueText, badgeImage, relativeLayout, space, incomeText, statusText, inviteText,
          noticeText, nameText, ruleText, titleText, tipText, tagImage, withdrawText, divider,
          topDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
