/*
 * Binds the home_income layout to typed references for its text views, layouts, image views and
 * the custom invite view. A caller either inflates the layout through inflate or wraps an existing
 * view through bind. inflate always delegates to bind, which walks a fixed sequence of resource
 * IDs and throws on the first one absent; otherwise it passes every found view to the private
 * constructor. The constructor keeps the root privately for getRoot and copies the public views
 * into final fields. After construction, callers need no further setup and read the fields
 * directly.
 */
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
import com.sm.bpdzz.R;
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
   * Parameters follow bind's lookup order, and the argument list in bind must match them position
   * by position. Many parameters share the UiTextView type, so a swapped pair still compiles but
   * wires the wrong views to the fields.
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
    // Returns the view given to bind, which bind cast to ConstraintLayout before constructing.
    return rootLayout;
  }

  @NonNull
  public static HomeIncomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so parent can supply layout parameters for root
    // while the attach step stays under this method's control. When attachToParent is true, parent
    // must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.home_income, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind then validates the fresh hierarchy, so an inflated layout lacking any expected ID fails
    // here as well.
    return bind(root);
  }

  @NonNull
  public static HomeIncomeBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned just before each lookup, so a break leaves it holding the ID of the first
    // missing view. The order of the steps therefore decides which view is reported: if both
    // amount_text and tip_text are absent, only amount_text appears in the message.
    missingId: {
      id = R.id.bonus_layout;
      // findViewById searches rootView and its descendants, and because it is generic it casts the
      // result to the declared type. A view with the right ID but another class throws
      // ClassCastException rather than breaking out of the block.
      ConstraintLayout bonusLayout = rootView.findViewById(R.id.bonus_layout);
      if (bonusLayout == null) {
        break missingId;
      }

      id = R.id.amount_text;
      UiTextView amountText = rootView.findViewById(R.id.amount_text);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = rootView.findViewById(R.id.info_text);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.balance_text;
      UiTextView balanceText = rootView.findViewById(R.id.balance_text);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.image_button;
      ImageButton imageButton = rootView.findViewById(R.id.image_button);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = rootView.findViewById(R.id.content_layout);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.bonus_text;
      UiTextView bonusText = rootView.findViewById(R.id.bonus_text);
      if (bonusText == null) {
        break missingId;
      }

      id = R.id.invite_hint_text;
      TextView inviteHintText = rootView.findViewById(R.id.invite_hint_text);
      if (inviteHintText == null) {
        break missingId;
      }

      id = R.id.invite_friend_view;
      InviteFriendView inviteFriendView = rootView.findViewById(R.id.invite_friend_view);
      if (inviteFriendView == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = rootView.findViewById(R.id.icon_image);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.label_text;
      UiTextView labelText = rootView.findViewById(R.id.label_text);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.message_text;
      UiTextView messageText = rootView.findViewById(R.id.message_text);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.linear_layout;
      LinearLayout linearLayout = rootView.findViewById(R.id.linear_layout);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.avatar_image;
      RadiusImageView avatarImage = rootView.findViewById(R.id.avatar_image);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.invite_layout;
      ConstraintLayout inviteLayout = rootView.findViewById(R.id.invite_layout);
      if (inviteLayout == null) {
        break missingId;
      }

      // Some IDs differ from their variable names, such as home_footer_text for footerText,
      // home_status_text for statusText and home_title_text for titleText. When tracing a field to
      // the layout, search by the ID.
      id = R.id.home_footer_text;
      UiTextView footerText = rootView.findViewById(R.id.home_footer_text);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.value_text;
      UiTextView valueText = rootView.findViewById(R.id.value_text);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.badge_image;
      ImageView badgeImage = rootView.findViewById(R.id.badge_image);
      if (badgeImage == null) {
        break missingId;
      }

      id = R.id.relative_layout;
      RelativeLayout relativeLayout = rootView.findViewById(R.id.relative_layout);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.space;
      // Space is the androidx legacy widget imported above, so the view with ID space must be of
      // that class for the assignment to succeed.
      Space space = rootView.findViewById(R.id.space);
      if (space == null) {
        break missingId;
      }

      id = R.id.income_text;
      UiTextView incomeText = rootView.findViewById(R.id.income_text);
      if (incomeText == null) {
        break missingId;
      }

      id = R.id.home_status_text;
      UiTextView statusText = rootView.findViewById(R.id.home_status_text);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.invite_text;
      UiTextView inviteText = rootView.findViewById(R.id.invite_text);
      if (inviteText == null) {
        break missingId;
      }

      id = R.id.notice_text;
      UiTextView noticeText = rootView.findViewById(R.id.notice_text);
      if (noticeText == null) {
        break missingId;
      }

      id = R.id.name_text;
      UiTextView nameText = rootView.findViewById(R.id.name_text);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.rule_text;
      UiTextView ruleText = rootView.findViewById(R.id.rule_text);
      if (ruleText == null) {
        break missingId;
      }

      id = R.id.home_title_text;
      UiTextView titleText = rootView.findViewById(R.id.home_title_text);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tip_text;
      UiTextView tipText = rootView.findViewById(R.id.tip_text);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.tag_image;
      ImageView tagImage = rootView.findViewById(R.id.tag_image);
      if (tagImage == null) {
        break missingId;
      }

      id = R.id.withdraw_text;
      UiTextView withdrawText = rootView.findViewById(R.id.withdraw_text);
      if (withdrawText == null) {
        break missingId;
      }

      // divider and top_divider are typed as plain View, so any view class carrying these IDs
      // satisfies the lookup.
      id = R.id.divider;
      View divider = rootView.findViewById(R.id.divider);
      if (divider == null) {
        break missingId;
      }

      id = R.id.top_divider;
      View topDivider = rootView.findViewById(R.id.top_divider);
      if (topDivider == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the argument order must mirror the
      // constructor's parameter list.
      return new HomeIncomeBinding((ConstraintLayout) rootView, bonusLayout, amountText, infoText,
          balanceText, imageButton, contentLayout, bonusText, inviteHintText, inviteFriendView,
          iconImage, labelText, messageText, linearLayout, avatarImage, inviteLayout, footerText,
          valueText, badgeImage, relativeLayout, space, incomeText, statusText, inviteText,
          noticeText, nameText, ruleText, titleText, tipText, tagImage, withdrawText, divider,
          topDivider);
    }
    // Runs only after a break. getResourceName converts the numeric id into a package:type/name
    // string, and it throws Resources.NotFoundException itself if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception replaces a return value, so callers never receive a binding whose fields are
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
