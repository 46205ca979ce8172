/*
 * Builds a banner ad view in code from an AdData, choosing one of several ConstraintLayout
 * arrangements by QyBannerStyle, and turns taps into ClickEvents for a weakly held BannerListener.
 * bindAd copies the ad's fields, creates the cover image, badge, close icon and a download
 * control, and places them with constraints keyed on view ids such as qy_banner_core and
 * qy_banner_download_btn. Touch positions are stored by dispatchTouchEvent and onTouch, and
 * onClick later reads them into the event. Image load results come in through onResult and
 * download progress through updateDownloadState. setShowCloseIcon only takes effect if called
 * before bindAd.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButton;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.constant.ClickType;
import com.norvabex.sspsdk.util.DensityUtils;
import com.norvabex.sspsdk.util.ParamUtils;
import com.norvabex.sspsdk.util.StringUtils;
import com.norvabex.sspsdk.ssp.download.DownloadBinder;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.callback.AdViewListener;
import com.norvabex.sspsdk.ssp.callback.BannerListener;
import com.norvabex.sspsdk.ssp.event.ClickEvent;
import com.norvabex.sspsdk.ssp.callback.ClosePopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A constraint layout that acts as its own click and touch listener and as the load listener of
 * its cover image. Every child is created in bindAd, so a new instance stays empty until that
 * call.
 */
class BannerView extends ConstraintLayout
        implements View.OnClickListener, View.OnTouchListener, AdViewListener<Integer> {

    /**
     * Kept so bindAd can keep checking external click mode and template type, and so the
     * TITLEBUTTON style can read the badge prefix.
     */
    protected AdData adData;

    protected String apkName;
    protected String titleText;
    protected String imageUrl;
    protected String advertiserName;
    protected String iconUrl;
    protected String packageName;
    protected String buttonText;
    /**
     * A value of "html" makes bindAd stop right after copying the fields, so no child views or
     * listeners are set up.
     */
    protected String renderType;

    /**
     * Picks the download control: DIRECT_DOWNLOAD builds a DownloadButton, any other value except
     * UNKNOWN builds a plain TextView, and UNKNOWN builds neither.
     */
    protected ClickType downloadType;

    protected QyBannerStyle style;

    private TextView titleView = null;
    private ImageView adBadgeView = null;
    private TextView nameView = null;
    private QYNiceImageView iconView = null;
    private Guideline guideline = null;
    private DownloadButton downloadButton = null;
    private ImageView closeButton = null;
    private View spacerView = null;

    /**
     * Read only while bindAd lays out the children, so changing it after bindAd neither adds nor
     * removes the close icon.
     */
    private boolean showCloseIcon = true;

    /**
     * Stored by bindAd from its argument.
     */
    protected boolean compact = false;

    /**
     * Created by initCoverView with id qy_banner_core. Most other children are constrained against
     * that id.
     */
    protected View coverView = null;
    protected TextView downloadTextView = null;

    /**
     * Set by setListener. While it is null, onTouch consumes every touch and notifyListener and
     * onResult do nothing.
     */
    protected WeakReference<BannerListener> listener;
    /**
     * Screen coordinates of the last ACTION_DOWN seen by onTouch. They stay 0 until such an event
     * arrives.
     */
    protected float pressRawX = 0f;
    protected float pressRawY = 0f;
    /**
     * Banner-local coordinates of the last ACTION_DOWN, written in dispatchTouchEvent. The value
     * -999 holds until the first down event, and a click reported before that carries -999.
     */
    protected float downX = -999f;
    protected float downY = -999f;
    protected float lastDownX = -999f;
    protected float lastDownY = -999f;

    /**
     * Layout params for each child, filled only by the bindAd branch that places that child.
     * downloadLayout must be assigned before addDownloadButton reads it.
     */
    private LayoutParams closeLayout;
    private LayoutParams coreLayout;
    private LayoutParams iconLayout;
    private LayoutParams titleLayout;
    private LayoutParams nameLayout;
    private LayoutParams badgeLayout;
    private LayoutParams downloadLayout;
    private LayoutParams guidelineLayout;

    /**
     * Creates no children. The view stays empty until bindAd runs.
     */
    public BannerView(@NonNull Context context) {
        super(context);
    }

    /**
     * set ad data and render view.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindAd(AdData adData, boolean compact, QyBannerStyle style) {
        // The id is set first because every constraint below that targets the parent uses getId().
        // With no id, those parent constraints would point at an invalid id.
        this.setId(R.id.qy_banner_view);
        this.adData = adData;

        this.style = style;
        // These fields must be filled before initCoverView runs, because it passes imageUrl to the
        // cover image.
        this.imageUrl = adData.getImageUrl();
        this.renderType = adData.getRenderType();
        this.buttonText = adData.getButtonText();
        this.titleText = adData.getCreativeJson().optString("title");
        this.advertiserName = adData.getAdvertiserName();
        this.iconUrl = adData.getIconUrl();
        this.packageName = adData.getPackageName();
        this.downloadType = adData.getClickType();
        this.apkName = adData.getCreativeJson().optString("apkName");
        this.compact = compact;

        // HTML ads get none of the native children below and no click or touch listener on the
        // banner.
        if ("html".equals(renderType)) {
            return;
        }

        // Extra empty view, also reported as a clickable view.
        if (this.adData.isExternalClickMode()) {
            spacerView = new View(getContext());
            this.addView(spacerView);
        }

        // Created for every native ad but added only where showCloseIcon is true. The TITLEBUTTON
        // style never adds it.
        closeButton = new ImageView(getContext());
        closeButton.setId(R.id.qy_banner_close_icon);
        closeButton.setImageResource(R.drawable.qy_close_black);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setOnClickListener(this);

        // Must run before any style branch, since every branch adds coverView or constrains
        // against its id.
        initCoverView();

        // Created for every native ad. Only the strip and default branches and QYBANNER_TITLEIN
        // add it, so hideBadge has nothing visible to hide in the other styles.
        adBadgeView = new ImageView(getContext());
        adBadgeView.setId(R.id.qy_ad_badge);
        adBadgeView.setImageResource(R.drawable.qy_ad_icon);
        adBadgeView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Both controls share the id qy_banner_download_btn, so a constraint naming that id binds
        // to whichever one exists.
        if (ClickType.DIRECT_DOWNLOAD.equals(downloadType)) {
            downloadButton = new DownloadButton(getContext());
            downloadButton.setId(R.id.qy_banner_download_btn);
            downloadButton.setWidth(DensityUtils.dp2px(this.getContext(), 85));
            downloadButton.setHeight(DensityUtils.dp2px(this.getContext(), 30));
            downloadButton.setButtonTextSize(12f);
            downloadButton.initStyle();
            // In external click mode neither control gets a listener or a DownloadBinder here, so
            // taps on it never reach onClick.
            if (!this.adData.isExternalClickMode()) {
                DownloadBinder downloadBinder = new DownloadBinder(downloadButton);
                downloadBinder.bind(packageName, apkName);
                downloadButton.setDownloadBinder(downloadBinder);
                downloadButton.setOnClickListener(this);
                downloadButton.setOnTouchListener(this);
            }
        } else if (!ClickType.UNKNOWN.equals(downloadType)) {
            downloadTextView = new TextView(getContext());
            downloadTextView.setId(R.id.qy_banner_download_btn);
            downloadTextView.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.qy_player_button_corners_bg));
            downloadTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.qy_player_btn_text_color));
            downloadTextView.setText(this.buttonText);
            downloadTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.scaleTextSize(this.getContext(), 12));
            downloadTextView.setGravity(Gravity.CENTER);
            downloadTextView.setWidth(DensityUtils.dp2px(this.getContext(), 85));
            downloadTextView.setHeight(DensityUtils.dp2px(this.getContext(), 30));
            if (!this.adData.isExternalClickMode()) {
                downloadTextView.setOnClickListener(this);
                downloadTextView.setOnTouchListener(this);
            }
        }

        // Each case builds one arrangement. Children are placed by ids, so an id named in a
        // constraint must belong to a child that exists in that case.
        switch (this.style) {
            case QYBANNER_STRIP:
                // The "banner_pic" template is a full-size image. Any other strip template is a
                // row of image, title and button.
                if (TextUtils.equals("banner_pic", this.adData.getTemplateType())) {
                    // Width and height of 0 together with dimensionRatio let the image fill the
                    // parent while keeping the style's aspect ratio.
                    coreLayout = new Constraints.LayoutParams(0, 0);
                    coreLayout.topToTop = this.getId();
                    coreLayout.leftToLeft = this.getId();
                    coreLayout.rightToRight = this.getId();
                    coreLayout.bottomToBottom = this.getId();

                    coreLayout.dimensionRatio = getImageRatio();
                    addView(coverView, coreLayout);

                    badgeLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    badgeLayout.leftToLeft = R.id.qy_banner_core;
                    badgeLayout.topToTop = R.id.qy_banner_core;
                    badgeLayout.topMargin = DensityUtils.dp2px(getContext(), 5f);
                    badgeLayout.leftMargin = DensityUtils.dp2px(getContext(), 5f);
                    addView(adBadgeView, badgeLayout);

                    // The badge and the close icon are pinned to opposite top corners of the
                    // image, each inset by 5dp.
                    if (showCloseIcon) {
                        closeLayout = new Constraints.LayoutParams(
                                DensityUtils.dp2px(getContext(), 15f),
                                DensityUtils.dp2px(getContext(), 15f));
                        closeLayout.topToTop = R.id.qy_banner_core;
                        closeLayout.rightToRight = R.id.qy_banner_core;
                        closeLayout.rightMargin = DensityUtils.dp2px(getContext(),5f);
                        closeLayout.topMargin = DensityUtils.dp2px(getContext(),5f);
                        addView(closeButton, closeLayout);
                    }

                    // Added as GONE with default params, so it is never shown. getDownloadViews
                    // and getClickableViews skip it, but updateDownloadState still updates its
                    // state.
                    if (ClickType.DIRECT_DOWNLOAD.equals(downloadType)) {
                        downloadButton.setVisibility(View.GONE);
                        this.addView(downloadButton);
                    }
                } else {
                    // The same 5dp padding is used for the margins of the image, title, button and
                    // close icon in this row layout.
                    int padding = DensityUtils.dp2px(getContext(), 5f);
                    titleView = new TextView(getContext());
                    titleView.setId(R.id.qy_banner_title);
                    titleView.setText(titleText);
                    titleView.setTextColor(Color.BLACK);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.scaleTextSize(getContext(), 14));
                    titleView.getPaint().setFakeBoldText(true);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setLines(2);
                    // INVISIBLE rather than GONE keeps the title's space, so the button's position
                    // doesn't change when the title is empty.
                    titleView.setVisibility(TextUtils.isEmpty(titleText) ? INVISIBLE : VISIBLE);

                    // A fixed 100x50dp thumbnail, centred vertically on the left edge.
                    coreLayout = new Constraints.LayoutParams(
                            DensityUtils.dp2px(getContext(), 100f),
                            DensityUtils.dp2px(getContext(), 50f));
                    coreLayout.bottomToBottom = getId();
                    coreLayout.topToTop = getId();
                    coreLayout.startToStart = getId();
                    coreLayout.leftMargin = padding;
                    coreLayout.bottomMargin = padding;
                    coreLayout.topMargin = padding;

                    addView(coverView, coreLayout);

                    downloadLayout = new Constraints.LayoutParams(
                            DensityUtils.dp2px(getContext(), 70f),
                            DensityUtils.dp2px(getContext(), 36f));
                    downloadLayout.topToTop = getId();
                    downloadLayout.bottomToBottom = getId();
                    downloadLayout.endToEnd = getId();
                    // The button's start is tied to the title's end and the title's end to the
                    // button's start. This two-way link places the button between the title and
                    // the right edge.
                    downloadLayout.startToEnd = R.id.qy_banner_title;
                    downloadLayout.topMargin = padding;
                    downloadLayout.bottomMargin = padding;
                    downloadLayout.leftMargin = padding;
                    downloadLayout.rightMargin = DensityUtils.dp2px(getContext(), 18f);
                    // Uses downloadLayout, which is set just above. It adds nothing when
                    // downloadType is UNKNOWN.
                    addDownloadButton();

                    // A width of 0 stretches the title across the space between the thumbnail and
                    // the download control.
                    titleLayout = new Constraints.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    titleLayout.topToTop = getId();
                    titleLayout.bottomToBottom = getId();
                    titleLayout.startToEnd = R.id.qy_banner_core;
                    titleLayout.endToStart = R.id.qy_banner_download_btn;
                    titleLayout.rightMargin = padding;
                    titleLayout.leftMargin = padding;
                    titleLayout.topMargin = padding;
                    titleLayout.bottomMargin = padding;
                    addView(titleView, titleLayout);

                    badgeLayout = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // In this row layout the badge sits in the banner's bottom-left corner, over
                    // the thumbnail, with no margin.
                    badgeLayout.startToStart = getId();
                    badgeLayout.bottomToBottom = getId();
                    addView(adBadgeView, badgeLayout);

                    if (showCloseIcon) {
                        closeLayout = new Constraints.LayoutParams(
                                DensityUtils.dp2px(getContext(), 15f),
                                DensityUtils.dp2px(getContext(), 15f));
                        closeLayout.topToTop = getId();
                        closeLayout.rightToRight = getId();
                        closeLayout.rightMargin = padding;
                        closeLayout.topMargin = padding;
                        addView(closeButton, closeLayout);
                    }
                }
                break;
            case QYBANNER_TITLEBELOW:
                // The image spans the width minus 12dp on each side. No bottom constraint is set,
                // so its height comes from the ratio and the row below fills the rest.
                coreLayout = new Constraints.LayoutParams(0, 0);
                coreLayout.leftToLeft = getId();
                coreLayout.rightToRight = getId();
                coreLayout.topToTop = getId();
                coreLayout.topMargin = DensityUtils.dp2px(getContext(), 12f);
                coreLayout.leftMargin = DensityUtils.dp2px(getContext(), 12f);
                coreLayout.rightMargin = DensityUtils.dp2px(getContext(), 12f);

                coreLayout.dimensionRatio = getImageRatio();
                addView(coverView, coreLayout);

                // A vertical guideline at 60% of the width. The title and name end at it, leaving
                // the right side for the download control and close icon.
                guideline = new Guideline(getContext());
                guideline.setId(R.id.qy_banner_title_btn_guideline_v);
                guidelineLayout = new Constraints.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                guidelineLayout.leftToLeft = R.id.parent;
                guidelineLayout.rightToRight = R.id.parent;
                guidelineLayout.guidePercent = 0.6f;
                guidelineLayout.orientation = LinearLayout.VERTICAL;
                addView(guideline, guidelineLayout);

                titleView = new TextView(getContext());
                titleView.setId(R.id.qy_banner_title);
                titleView.setText(titleText);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.scaleTextSize(getContext(), 14));
                titleView.getPaint().setFakeBoldText(true);
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                // GONE lets the name row move up into the title's place. The 7dp goneTopMargin set
                // below then applies.
                titleView.setVisibility(StringUtils.isEmpty(titleText) ? GONE : VISIBLE);

                titleLayout = new Constraints.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                titleLayout.topToBottom = R.id.qy_banner_core;
                titleLayout.startToStart = R.id.qy_banner_core;
                titleLayout.endToStart = R.id.qy_banner_title_btn_guideline_v;
                titleLayout.topMargin = DensityUtils.dp2px(getContext(), 7f);
                addView(titleView, titleLayout);

                nameView = new TextView(getContext());
                nameView.setId(R.id.qy_banner_name);
                // This overwrites the advertiserName field itself, so the field holds the prefixed
                // text from here on. A null name leaves the prefix alone.
                advertiserName = "广告  " + (advertiserName == null ? "" : advertiserName);
                nameView.setText(advertiserName);
                nameView.setTextColor(Color.GRAY);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.scaleTextSize(getContext(), 12));
                nameView.getPaint().setFakeBoldText(true);
                nameView.setSingleLine();
                nameView.setEllipsize(TextUtils.TruncateAt.END);

                nameLayout = new Constraints.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                nameLayout.startToStart = R.id.qy_banner_core;
                nameLayout.topToBottom = R.id.qy_banner_title;
                nameLayout.bottomToBottom = getId();
                nameLayout.rightToLeft = R.id.qy_banner_title_btn_guideline_v;
                // goneTopMargin is used only when the title is GONE. The name then sits 7dp under
                // the image instead of 2dp under the title.
                nameLayout.goneTopMargin = DensityUtils.dp2px(getContext(), 7f);
                nameLayout.topMargin = DensityUtils.dp2px(getContext(), 2f);
                nameLayout.bottomMargin = DensityUtils.dp2px(getContext(), 7f);
                addView(nameView, nameLayout);

                if (showCloseIcon) {
                    // close icon
                    closeLayout = new Constraints.LayoutParams(
                            DensityUtils.dp2px(getContext(), 15f),
                            DensityUtils.dp2px(getContext(), 15f));
                    closeLayout.topToBottom = R.id.qy_banner_core;
                    closeLayout.bottomToBottom = getId();
                    closeLayout.rightToRight = getId();
                    closeLayout.rightMargin = DensityUtils.dp2px(getContext(),10f);

                    addView(closeButton, closeLayout);
                }

                downloadLayout = new Constraints.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                downloadLayout.topToBottom = R.id.qy_banner_core;
                downloadLayout.bottomToBottom = getId();
                // With a close icon, the download control ends at the icon's left edge. Without
                // one, it ends at the banner's right edge.
                if (showCloseIcon) {
                    downloadLayout.rightToLeft = R.id.qy_banner_close_icon;
                } else {
                    downloadLayout.rightToRight = getId();
                }
                downloadLayout.rightMargin = DensityUtils.dp2px(getContext(),10f);
                addDownloadButton();
                break;
            case QYBANNER_TITLEABOVE:
                // A round 36dp icon above the image, hidden with GONE when iconUrl is empty.
                iconView = new QYNiceImageView(getContext());
                iconView.setId(R.id.qy_banner_icon);
                iconView.setImageUrl(iconUrl);
                iconView.setCircle();
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconView.setVisibility(StringUtils.isEmpty(iconUrl) ? GONE : VISIBLE);

                iconLayout = new Constraints.LayoutParams(
                        DensityUtils.dp2px(getContext(), 36),
                        DensityUtils.dp2px(getContext(), 36));
                iconLayout.topToTop = getId();
                iconLayout.bottomToTop = R.id.qy_banner_core;
                iconLayout.leftToLeft = getId();
                iconLayout.leftMargin = DensityUtils.dp2px(getContext(), 12f);
                iconLayout.topMargin = DensityUtils.dp2px(getContext(), 10f);
                iconLayout.bottomMargin = DensityUtils.dp2px(getContext(), 10f);

                addView(iconView, iconLayout);

                titleView = new TextView(getContext());
                titleView.setId(R.id.qy_banner_title);
                titleView.setText(titleText);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.scaleTextSize(getContext(), 14));
                titleView.getPaint().setFakeBoldText(true);
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setVisibility(StringUtils.isEmpty(titleText) ? GONE : VISIBLE);
                titleLayout = new Constraints.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                titleLayout.topToTop = getId();
                titleLayout.bottomToTop = R.id.qy_banner_core;
                titleLayout.startToEnd = R.id.qy_banner_icon;
                titleLayout.endToEnd = getId();
                titleLayout.leftMargin = DensityUtils.dp2px(getContext(), 8f);
                titleLayout.rightMargin = DensityUtils.dp2px(getContext(), 74f);
                // When the icon is GONE, goneLeftMargin keeps the title 12dp from the left edge
                // instead of using the 8dp gap after the icon.
                titleLayout.goneLeftMargin = DensityUtils.dp2px(getContext(), 12f);
                addView(titleView, titleLayout);

                coreLayout = new Constraints.LayoutParams(0, 0);
                coreLayout.dimensionRatio = getImageRatio();
                coreLayout.leftToLeft = getId();
                coreLayout.rightToRight = getId();
                coreLayout.topToTop = getId();

                // Depends on the visibilities set just above, so this must come after them.
                // Example: with an empty iconUrl and an empty title both are GONE and the margin
                // is 0, so the image moves to the top. If either is shown, the margin is 56dp.
                coreLayout.topMargin =
                        DensityUtils.dp2px(getContext(),iconView.getVisibility() != GONE || titleView.getVisibility() != GONE ? 56f : 0f);
                addView(coverView, coreLayout);

                // A text label made here instead of the image badge. hideBadge doesn't affect it,
                // and it gets id qy_ad_badge_text so the name can sit to its right.
                TextView badge = new TextView(getContext());
                badge.setText("广告");
                badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.scaleTextSize(getContext(), 12));
                badge.setId(R.id.qy_ad_badge_text);
                badge.setTextColor(0xFF6D7380);
                badge.getPaint().setFakeBoldText(true);

                // This local shadows the badgeLayout field, so the field keeps its earlier value
                // (null unless set before).
                ConstraintLayout.LayoutParams badgeLayout = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                badgeLayout.topToBottom = R.id.qy_banner_core;
                badgeLayout.bottomToBottom = getId();
                badgeLayout.leftToLeft = getId();
                badgeLayout.leftMargin = DensityUtils.dp2px(getContext(), 12f);
                addView(badge, badgeLayout);

                nameView = new TextView(getContext());
                nameView.setId(R.id.qy_banner_name);
                nameView.setText(advertiserName);
                nameView.setTextColor(0xFF6D7380);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.scaleTextSize(getContext(), 12));
                nameView.getPaint().setFakeBoldText(true);
                nameView.setSingleLine();
                nameView.setEllipsize(TextUtils.TruncateAt.END);
                nameView.setVisibility(StringUtils.isEmpty(advertiserName) ? GONE : VISIBLE);

                nameLayout = new Constraints.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The name sits between the text badge and the download control. If the name is
                // empty it is GONE and takes no space.
                nameLayout.leftToRight = R.id.qy_ad_badge_text;
                nameLayout.rightToLeft = R.id.qy_banner_download_btn;
                nameLayout.topToBottom = R.id.qy_banner_core;
                nameLayout.bottomToBottom = getId();
                nameLayout.leftMargin = DensityUtils.dp2px(getContext(), 9f);
                nameLayout.goneLeftMargin = DensityUtils.dp2px(getContext(), 12f);
                addView(nameView, nameLayout);

                if (showCloseIcon) {
                    // close icon
                    closeLayout = new Constraints.LayoutParams(
                            DensityUtils.dp2px(getContext(), 15f),
                            DensityUtils.dp2px(getContext(), 15f));
                    closeLayout.topToBottom = R.id.qy_banner_core;
                    closeLayout.bottomToBottom = getId();
                    closeLayout.rightToRight = getId();
                    closeLayout.rightMargin = DensityUtils.dp2px(getContext(),10f);

                    addView(closeButton, closeLayout);
                }

                downloadLayout = new Constraints.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                downloadLayout.topToBottom = R.id.qy_banner_core;
                downloadLayout.bottomToBottom = getId();
                if (showCloseIcon) {
                    downloadLayout.rightToLeft = R.id.qy_banner_close_icon;
                } else {
                    downloadLayout.rightToRight = getId();
                }
                downloadLayout.topMargin = DensityUtils.dp2px(getContext(), 8f);
                downloadLayout.bottomMargin = DensityUtils.dp2px(getContext(), 8f);
                downloadLayout.rightMargin = DensityUtils.dp2px(getContext(), 10f);
                addDownloadButton();
                break;
            case QYBANNER_TITLEIN:
                // Same full-size image with the badge at the top-left as the default case, plus a
                // white title laid over the image's bottom edge.
                coreLayout = new Constraints.LayoutParams(0, 0);
                coreLayout.topToTop = getId();
                coreLayout.leftToLeft = getId();
                coreLayout.rightToRight = getId();
                coreLayout.bottomToBottom = getId();

                coreLayout.dimensionRatio = getImageRatio();
                addView(coverView, coreLayout);

                badgeLayout = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                badgeLayout.leftToLeft = R.id.qy_banner_core;
                badgeLayout.topToTop = R.id.qy_banner_core;
                badgeLayout.topMargin = DensityUtils.dp2px(getContext(), 5f);
                badgeLayout.leftMargin = DensityUtils.dp2px(getContext(), 5f);
                addView(adBadgeView, badgeLayout);

                titleView = new TextView(getContext());
                titleView.setId(R.id.qy_banner_title);
                titleView.setText(titleText);
                titleView.setTextColor(Color.WHITE);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.scaleTextSize(getContext(), 16));
                titleView.getPaint().setFakeBoldText(true);
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);

                titleLayout = new Constraints.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                titleLayout.leftToLeft = R.id.qy_banner_core;
                titleLayout.rightToRight = R.id.qy_banner_core;
                titleLayout.bottomToBottom = R.id.qy_banner_core;
                titleLayout.leftMargin = DensityUtils.dp2px(getContext(),12f);
                // The 60dp right margin keeps the overlaid title clear of the image's right side.
                // hideTitle can later remove it.
                titleLayout.rightMargin = DensityUtils.dp2px(getContext(), 60f);
                titleLayout.bottomMargin = DensityUtils.dp2px(getContext(), 7f);
                addView(titleView, titleLayout);

                if (showCloseIcon) {
                    // close icon
                    closeLayout = new Constraints.LayoutParams(
                            DensityUtils.dp2px(getContext(), 15f),
                            DensityUtils.dp2px(getContext(), 15f));
                    closeLayout.topToTop = R.id.qy_banner_core;
                    closeLayout.rightToRight = R.id.qy_banner_core;
                    closeLayout.topMargin = DensityUtils.dp2px(getContext(),5f);
                    closeLayout.rightMargin = DensityUtils.dp2px(getContext(), 5f);

                    addView(closeButton, closeLayout);
                }

                // As in the other full-image styles, the DownloadButton is added hidden with
                // default params, and a TextView control is not added at all.
                if (ClickType.DIRECT_DOWNLOAD.equals(downloadType)) {
                    downloadButton.setVisibility(View.GONE);
                    this.addView(downloadButton);
                }
                break;
            case QYBANNER_TITLEBUTTON:
                // The image, title, badge text and button form one vertical chain through their
                // top and bottom links.
                coreLayout = new ConstraintLayout.LayoutParams(0, 0);
                coreLayout.topToTop = getId();
                coreLayout.leftToLeft = getId();
                coreLayout.rightToRight = getId();
                coreLayout.bottomToTop = R.id.qy_banner_title;
                // CHAIN_PACKED with verticalBias 0 stacks the chain tightly against the top of the
                // banner, and any spare height goes below the button.
                coreLayout.verticalChainStyle = LayoutParams.CHAIN_PACKED;
                coreLayout.verticalBias = 0f;

                coreLayout.dimensionRatio = getImageRatio();
                // Only this style rounds the cover image's corners, with a radius of 8.
                DensityUtils.setRoundCorner(coverView, 8f);
                addView(coverView, coreLayout);

                titleView = new TextView(getContext());
                titleView.setId(R.id.qy_banner_title);
                titleView.setText(titleText);
                titleView.setTextColor(0xffffffff);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.scaleTextSize(getContext(), 16));
                titleView.getPaint().setFakeBoldText(true);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setMaxLines(2);
                // INVISIBLE keeps the title's height in the chain, so the badge text and button
                // stay in place when the title is empty.
                titleView.setVisibility(TextUtils.isEmpty(titleText) ? INVISIBLE : VISIBLE);

                titleLayout = new Constraints.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleLayout.topToBottom = R.id.qy_banner_core;
                titleLayout.bottomToTop = R.id.qy_ad_badge_text;
                titleLayout.rightToRight = R.id.qy_banner_core;
                titleLayout.leftToLeft = R.id.qy_banner_core;
                titleLayout.topMargin = DensityUtils.dp2px(getContext(), 8f);
                addView(titleView, titleLayout);

                TextView adBadgeTextView = new TextView(getContext());
                // The text is the ad's badge prefix followed by a fixed suffix. String
                // concatenation turns a null prefix into the text "null".
                adBadgeTextView.setText(adData.getBadgePrefix() + "广告");
                adBadgeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.scaleTextSize(getContext(), 14));
                adBadgeTextView.setId(R.id.qy_ad_badge_text);
                adBadgeTextView.setTextColor(0xaaffffff);
                adBadgeTextView.getPaint().setFakeBoldText(true);

                ConstraintLayout.LayoutParams adBadgeTextLayoutParams = new Constraints.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adBadgeTextLayoutParams.topToBottom = R.id.qy_banner_title;
                adBadgeTextLayoutParams.bottomToTop = R.id.qy_banner_download_btn;
                adBadgeTextLayoutParams.leftToLeft = R.id.qy_banner_core;
                adBadgeTextLayoutParams.rightToRight = R.id.qy_banner_core;
                adBadgeTextLayoutParams.topMargin = DensityUtils.dp2px(getContext(), 2f);
                addView(adBadgeTextView, adBadgeTextLayoutParams);

                // A fixed 198x49dp button centred under the image, with 30dp of space above it.
                downloadLayout = new Constraints.LayoutParams(
                        DensityUtils.dp2px(getContext(), 198),
                        DensityUtils.dp2px(getContext(), 49));
                downloadLayout.topToBottom = R.id.qy_ad_badge_text;
                downloadLayout.bottomToBottom = getId();
                downloadLayout.endToEnd = R.id.qy_banner_core;
                downloadLayout.startToStart = R.id.qy_banner_core;
                downloadLayout.topMargin = DensityUtils.dp2px(getContext(), 30f);

                if (!ClickType.UNKNOWN.equals(downloadType)) {
                    if (downloadButton != null) {
                        // Half the pixel height makes the ends fully round. Example: if dp2px
                        // gives 147 for 49dp, integer division makes the radius 73.
                        downloadButton.setCornerRadius(DensityUtils.dp2px(getContext(), 49) / 2);
                        downloadButton.setButtonTextSize(DensityUtils.scaleTextSize(getContext(), 18));
                        downloadButton.setBackgroundColor(0xff0cc465);
                        downloadButton.setButtonTextColor(0xffffffff);

                        this.addView(downloadButton, downloadLayout);
                    } else if (downloadTextView != null) {
                        // Same pill shape for the TextView control. Its text size is set with the
                        // single-argument setTextSize, which takes sp instead of the dip unit used
                        // in the other branches.
                        DensityUtils.setCornerRadius(downloadTextView, DensityUtils.dp2px(getContext(), 49) / 2);
                        downloadTextView.setTextSize(DensityUtils.scaleTextSize(getContext(), 18));
                        downloadTextView.setBackgroundColor(0xff0cc465);
                        addView(downloadTextView, downloadLayout);
                    }
                }
                break;
            default:
                // Any other style gets the full-size image, the top-left badge, an optional close
                // icon, and a hidden DownloadButton when present.
                coreLayout = new LayoutParams(0, 0);
                coreLayout.topToTop = getId();
                coreLayout.leftToLeft = getId();
                coreLayout.rightToRight = getId();
                coreLayout.bottomToBottom = getId();

                coreLayout.dimensionRatio = getImageRatio();
                addView(coverView, coreLayout);

                // 广告badge
                badgeLayout = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                badgeLayout.topToTop = R.id.qy_banner_core;
                badgeLayout.leftToLeft = R.id.qy_banner_core;
                badgeLayout.topMargin = DensityUtils.dp2px(getContext(), 5f);
                badgeLayout.leftMargin = DensityUtils.dp2px(getContext(), 5f);
                addView(adBadgeView, badgeLayout);

                if (showCloseIcon) {
                    closeLayout = new Constraints.LayoutParams(
                            DensityUtils.dp2px(getContext(), 15f),
                            DensityUtils.dp2px(getContext(), 15f));
                    closeLayout.topToTop = R.id.qy_banner_core;
                    closeLayout.rightToRight = R.id.qy_banner_core;
                    closeLayout.topMargin = DensityUtils.dp2px(getContext(),5f);
                    closeLayout.rightMargin = DensityUtils.dp2px(getContext(),5f);

                    addView(closeButton, closeLayout);
                }

                if (ClickType.DIRECT_DOWNLOAD.equals(downloadType)) {
                    downloadButton.setVisibility(View.GONE);
                    this.addView(downloadButton);
                }
                break;
        }

        // The banner listens to its own taps only outside external click mode. Without this, taps
        // on the image or background would never produce a ClickEvent.
        if (!this.adData.isExternalClickMode()) {
            this.setOnTouchListener(this);
            this.setOnClickListener(this);
        }
    }

    /**
     * notify app download progress/status change.
     */
    final void updateDownloadState(int downloadStatus, int progress) {
        // Only a DownloadButton shows progress. A TextView control, or none at all, ignores the
        // update.
        if (downloadButton == null) {
            return;
        }

        downloadButton.setStatus(downloadStatus);
        // Progress is applied only while downloading. Other statuses change only the button state.
        if (downloadStatus == DownloadButton.STATUS_DOWNLOADING) {
            downloadButton.setProgress(progress);
        }
    }

    /**
     * Cover image whose load results come back through onResult. Callers must set imageUrl before
     * calling this.
     */
    protected void initCoverView() {
        coverView = new QYNiceImageView(getContext());
        coverView.setId(R.id.qy_banner_core);
        ((QYNiceImageView) coverView).setLoadListener(this);
        ((QYNiceImageView) coverView).setImageUrl(imageUrl);
        ((QYNiceImageView) coverView).setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * The ratio string used as dimensionRatio wherever the image has 0 width and 0 height.
     */
    protected String getImageRatio() {
        return style.getImageRadio();
    }

    /**
     * Sets whether the close icon is shown.
     */
    public void setShowCloseIcon(boolean showCloseIcon) {
        // Must be called before bindAd to have any effect.
        this.showCloseIcon = showCloseIcon;
    }

    /**
     * Adds the existing control with downloadLayout. UNKNOWN types, or a missing control, add
     * nothing.
     */
    private void addDownloadButton() {
        if (ClickType.UNKNOWN.equals(downloadType)) {
            return;
        }
        if (downloadButton != null) {
            this.addView(downloadButton, downloadLayout);
        } else if (downloadTextView != null) {
            this.addView(downloadTextView, downloadLayout);
        }
    }

    /**
     * Removes every child, but the child fields and layout params keep their references.
     */
    protected void clearViews() {
        this.removeAllViews();
    }

    /**
     * Affects only the image badge, not the text badges of QYBANNER_TITLEABOVE and
     * QYBANNER_TITLEBUTTON. Before bindAd, or for HTML ads, the field is null and nothing happens.
     */
    public void hideBadge() {
        if (adBadgeView != null) {
            adBadgeView.setVisibility(GONE);
        }
    }

    /**
     * 设置banner点击回调
     */
    public void setListener(@NonNull BannerListener bannerListener) {
        // The banner keeps only a weak reference, so the caller must hold the listener strongly or
        // click and load callbacks are silently dropped once it is collected.
        listener = new WeakReference<>(bannerListener);
    }

    /**
     * @return 下载按钮所在View
     */
    final List<View> getDownloadViews() {
        // Only a visible DownloadButton is included. The list is empty for TextView controls and
        // for styles that add the button as GONE.
        List<View> downloadViews = new ArrayList<>();
        if (downloadButton != null && downloadButton.getVisibility() == VISIBLE) {
            downloadViews.add(downloadButton);
        }
        return downloadViews;
    }

    /**
     * @return 需要设置可点击的View
     */
    final List<View> getClickableViews() {
        // The banner itself always comes first. After it come the cover, the external-mode spacer,
        // and at most one visible download control, with the DownloadButton checked before the
        // TextView.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(this);
        if (coverView != null) {
            clickableViews.add(coverView);
        }
        if (spacerView != null) {
            clickableViews.add(spacerView);
        }
        if (downloadButton != null && downloadButton.getVisibility() == VISIBLE) {
            clickableViews.add(downloadButton);
        } else if (downloadTextView != null && downloadTextView.getVisibility() == VISIBLE) {
            clickableViews.add(downloadTextView);
        }
        return clickableViews;
    }

    /**
     * Drops the event silently if no listener was set or it has been garbage-collected.
     */
    protected final void notifyListener(@NonNull ClickEvent clickEvent) {
        if (listener == null) {
            return;
        }

        final BannerListener bannerListener = listener.get();
        if (bannerListener == null) {
            return;
        }

        bannerListener.onAdClick(clickEvent);
    }

    /**
     * In other styles the title stays. Before bindAd titleView is null and nothing happens.
     */
    protected final void hideTitle() {
        // Only the QYBANNER_TITLEIN style hides its title.
        if (titleView != null && style == QyBannerStyle.QYBANNER_TITLEIN) {
            titleView.setVisibility(GONE);
        }
    }

    /**
     * Close-icon taps open a popup and report a NEGATIVE click only if the user confirms there.
     * All other taps build an event from the stored touch positions right away.
     */
    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            // 负反馈点击.
            new ClosePopup(getContext()).setListener(new ClosePopup.ClosePopupListener() {
                @Override
                public final void onClose() {
                    final ClickEvent clickEvent = new ClickEvent.ClickEventBuilder()
                            .clickArea(ClickArea.NEGATIVE).build();
                    notifyListener(clickEvent);
                }
            }).show(closeButton);
            return;
        }

        ClickArea clickArea;
        // Taps on either download control count as BUTTON. Everything else is classified by
        // getClickType.
        if (view == downloadButton || view == downloadTextView) {
            clickArea = ClickArea.BUTTON;
        } else {
            clickArea = getClickType(view);
        }

        final ClickEvent clickEvent = new ClickEvent.ClickEventBuilder()
                .clickArea(clickArea)
                .viewInfo(ParamUtils.getViewInfo(view))
                .pressPosition(pressRawX, pressRawY)
                .touchPosition(downX, downY, lastDownX, lastDownY)
                .build();
        // The download state is attached whatever view was tapped, even the image, as long as a
        // DownloadButton exists.
        if (downloadButton != null) {
            final int downloadStatus = downloadButton.getStatus();
            // Example: a finished download gives action 1 plus the button's extra info. Any other
            // non-idle status gives action 2. An idle button, or no button, leaves the action
            // unset.
            if (downloadStatus == DownloadButton.STATUS_DOWNLOADED) {
                clickEvent.setDownloadAction(1);
                clickEvent.setExtraInfo(downloadButton.getExtraInfo());
            } else if (downloadStatus != DownloadButton.STATUS_IDLE) {
                clickEvent.setDownloadAction(2);
            }
        }
        notifyListener(clickEvent);
    }

    /**
     * Returns GRAPHIC for every non-button view. It is protected, so a subclass can return another
     * area.
     */
    protected ClickArea getClickType(View view) {
        return ClickArea.GRAPHIC;
    }

    /**
     * Records the raw press position; move events, and all events without a listener, are consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every event while no listener is set also stops click detection, so onClick
        // isn't reached for views using this listener.
        if (listener == null) {
            return true;
        }

        // Returning false for down and up lets the view's own click handling go on. Returning true
        // for moves keeps them from that handling.
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressRawX = event.getRawX();
                pressRawY = event.getRawY();
            }
            return false;
        }
        return true;
    }

    /**
     * Records the touch-down position.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This runs for every down event reaching the banner, including those that end on a child,
        // so the stored coordinates are relative to the banner rather than to the child tapped.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            lastDownX = event.getX();
            lastDownY = event.getY();
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Called by the cover image's load listener and passes the load status on unchanged to the
     * BannerListener, if one is still reachable.
     */
    @Override
    public void onResult(Integer actionStatus) {
        // Unboxes the Integer, so a null status would throw here before the listener is checked.
        int status = actionStatus;
        if (this.listener != null) {
            BannerListener bannerListener = listener.get();

            if (bannerListener != null) {
                bannerListener.onResult(status);
            }
        }
    }
}
