/*
 * Builds a card view that shows an app: an icon, its name, a description, a star rating, a
 * download count, a download button and an optional load-more link, all placed with
 * ConstraintLayout constraints. Callers store data through the setters, then call initViews to
 * create the child views, then call layoutCard to attach them with sizes and positions chosen by
 * an orientation code and a CardLayoutStyle. The card, the icon and the buttons share this
 * object's click and touch listeners, so the drag test in onTouch decides whether onClick reports
 * a tap to the ActionCallback. The rating and the download count are produced locally: the rating
 * from Math.random and the count from a Random seeded with the seed string. The shake, scale and
 * pulse animations act on the button and heart image that exist when they are started.
 */
package com.norvabex.sspsdk.ssp.trueview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButton;
import com.norvabex.sspsdk.component.rating.RatingBar;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.constant.CardLayoutStyle;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.constant.ClickType;
import com.norvabex.sspsdk.util.DensityUtils;
import com.norvabex.sspsdk.util.ParamUtils;
import com.norvabex.sspsdk.util.StringUtils;
import com.norvabex.sspsdk.ssp.download.DownloadBinder;
import com.norvabex.sspsdk.ssp.callback.ActionCallback;
import com.norvabex.sspsdk.ssp.event.ClickEvent;

import java.util.Random;

/**
 * 激励视频创意.
 */
public final class TrueViewCard extends ConstraintLayout implements View.OnClickListener, View.OnTouchListener {

    private final String logTag = "ssp_trueview";

    /**
     * Context：上下文。
     */
    private Context context;

    /**
     * 点击回调.
     */
    private ActionCallback callback;

    /**
     * iconImage
     */
    private QYNiceImageView appIcon;

    /**
     * Image address handed to the icon view's loadImage in initViews, so it must be set before
     * that call.
     */
    private String iconUrl;
    /**
     * 网站名称
     */
    private String appName;
    /**
     * 描述文字
     */
    private String description;

    /**
     * Package name passed with downloadUrl to the DownloadBinder, which layoutDownloadButton
     * creates only when clickType is DIRECT_DOWNLOAD.
     */
    private String packageName;

    /**
     * Read each time layoutDownloadButton builds a button, so it must be set before initViews to
     * reach the first button.
     */
    private String downloadUrl;

    /**
     * One label shared by the DownloadButton and the plain actionButton; it is read when those
     * views are created.
     */
    private String buttonText;

    /**
     * Shows the description; layoutCard rewrites its text, size and line limits per style, and
     * every layoutCard branch that adds it sets its text first.
     */
    private TextView titleText;
    /**
     * Hashed to seed java.util.Random in initViews, so the same seed string always gives the same
     * download count; it must be non-null when initViews runs.
     */
    private String seed;
    /**
     * Shows appName after it is cut to 8 characters; its visibility follows
     * StringUtils.isEmpty(appName), and constraints anchored to it fall back to their gone margins
     * when it is GONE.
     */
    private TextView nameText;

    /**
     * 跳转类型
     **/
    private ClickType clickType;
    /**
     * 评分
     **/
    private RatingBar ratingBar;
    /**
     * 按钮
     **/
    protected TextView actionButton;

    /**
     * Shows downloadCount in a format that depends on the layout, for example "( 12345 )" in the
     * orientation-8 layouts, or the number followed by a fixed suffix in orientation 4.
     */
    private TextView downloadCountText;

    /**
     * Small icon shown beside the count in the DEEPLINK and DIRECT_DOWNLOAD layouts; in several of
     * them the count text is aligned to it.
     */
    private ImageView downloadCountIcon;
    /**
     * Computed once in initViews as 5000 plus Random(seed.hashCode()).nextInt(15000), so it always
     * lies in 5000..19999.
     */
    private int downloadCount;

    /**
     * Replaced by a new instance on each layoutDownloadButton call; onClick, getDownloadButtonRect
     * and the shake and scale animations all use whichever instance is current when they run.
     */
    private DownloadButton downloadButton;

    /**
     * Small image centered on the download button in two orientation-4 layouts;
     * startPulseAnimation animates it.
     */
    private ImageView cycleHeartImage;

    /**
     * Text link whose tap calls callback.onAction(2) instead of sending a ClickEvent; only
     * orientation-8 layouts add it below the button, and only when loadMoreVisible is true.
     */
    private TextView loadMoreView;

    /**
     * Read only in the orientation-8 branch of layoutCard, so it must be set before that call.
     */
    private boolean loadMoreVisible;

    /**
     * Read only once, in initViews, where it is passed to DensityUtils.expandTouchArea for the
     * load-more link; the shown code does not read a later change.
     */
    private int loadMoreSize;

    /**
     * Holds the pulse set so cancelAnimations can stop it; it is null until startPulseAnimation
     * runs.
     */
    private AnimatorSet pulseAnimator;
    /**
     * Holds the download button's scale set from startScaleAnimation, for the same purpose; it is
     * null until that method runs.
     */
    private AnimatorSet scaleAnimator;

    /**
     * 下滑距离在10以内认为是点击事件.
     */
    protected float touchDownX = 0;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. They serve as the origin of the drag test in
     * onTouch and as the touch point reported in each ClickEvent.
     */
    protected float touchDownY = 0;


    /**
     * Horizontal guideline at half the card's height; only the orientation-4 LANDSCAPE_IN_PORTRAIT
     * layout creates and adds it.
     */
    private Guideline guideline;
    private LayoutParams guidelineParams;

    /**
     * Latest layout params for each child. layoutCard creates new objects on each pass, so values
     * from an earlier pass are not carried over.
     */
    private LayoutParams nameParams;
    private LayoutParams titleParams;
    private LayoutParams iconParams;
    private LayoutParams ratingParams;
    private LayoutParams countIconParams;
    private LayoutParams countParams;
    private LayoutParams buttonParams;
    private LayoutParams cycleHeartParams;
    private LayoutParams loadMoreParams;

    /**
     * Cleared by onTouch once a finger moves more than 10 px from where it went down, and set
     * again on the next ACTION_DOWN; onClick ignores taps while it is false.
     */
    private boolean tapEnabled = true;

    /**
     * Registers the card as its own click and touch listener, so a tap on the card's background
     * takes the same path as a tap on its icon or button.
     */
    public TrueViewCard(@NonNull Context context) {
        super(context);
        this.context = context;
        setOnClickListener(this);
        setOnTouchListener(this);
    }

    /**
     * The data setters only store values and redraw nothing, so they must all run before
     * initViews, which reads them to build the child views.
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    /**
     * Creates a new DownloadButton and stores it in the field; the previous instance, with its
     * state and any animation, is dropped rather than reused. Width, height and corner radius are
     * converted through DensityUtils.dp2px, while smallTextSize is passed to setButtonTextSize
     * unconverted.
     */
    private void layoutDownloadButton(float width, float height, float smallTextSize) {
        downloadButton = new DownloadButton(getContext());
        downloadButton.setId(R.id.qy_card_download_btn);
        downloadButton.setButtonText(buttonText);
        downloadButton.setWidth(DensityUtils.dp2px(getContext(), width));
        downloadButton.setHeight(DensityUtils.dp2px(getContext(), height));
        downloadButton.setButtonTextSize(smallTextSize);
        downloadButton.setCornerRadius(DensityUtils.dp2px(getContext(), 4));
        downloadButton.applyStyle();
        // A binder wired to downloadUrl and packageName is attached only for DIRECT_DOWNLOAD;
        // other click types get a button with no binder here.
        if (clickType == ClickType.DIRECT_DOWNLOAD) {
            DownloadBinder downloadBinder = new DownloadBinder(downloadButton);
            downloadBinder.setDownloadInfo(downloadUrl, packageName);
            downloadButton.setDownloadBinder(downloadBinder);
        }
        // The new button shares the card's listeners, so its taps reach onClick and pass the same
        // drag test.
        downloadButton.setOnClickListener(this);
        downloadButton.setOnTouchListener(this);

        downloadButton.setNormalColor(ContextCompat.getColor(getContext(), R.color.qy_trueview_dw_btn_color));
        downloadButton.setProgressColor(ContextCompat.getColor(getContext(), R.color.qy_trueview_downloading_btn_color));
    }

    /**
     * Runs a 500 ms float animation of the named property from 0 to value on the target; the name
     * must match a float setter on the view, such as translationY.
     */
    public static void animateProperty(View mTargetView, String propertyName, float value) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTargetView, propertyName, 0, value);
        animator.setDuration(500);
        animator.setTarget(mTargetView);
        animator.start();

    }

    /**
     * Fades the view from fully transparent to opaque over duration milliseconds, starting from
     * alpha 0 whatever the view showed before.
     */
    public static void fadeIn(View mTargetView, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTargetView, "alpha", 0.0f, 1.0f);
        animator.setDuration(duration);
        animator.setTarget(mTargetView);
        animator.start();
    }

    /**
     * On API 21 and above, clips the view to a rounded rectangle with the given radius in pixels;
     * on older devices the call does nothing. The outline is computed from the view's width and
     * height when it is requested, so the corners track the laid-out size.
     */
    public static void setRoundCorners(View view, final float radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            view.setClipToOutline(true);
        }
    }

    /**
     * Turns a tap into a callback. Taps that come at the end of a drag are dropped, and the
     * load-more link is handled apart from the other views. Because callback is used with no null
     * check, setCallback must run before the card can be tapped.
     */
    @Override
    public void onClick(View view) {
        if (!tapEnabled) {
            return;
        }
        // The load-more link reports through onAction with code 2 and never builds a ClickEvent.
        if (view.getId() == R.id.qy_card_load_more) {
            callback.onAction(2);
            return;
        }
        // Any other tap, whether on the card, the icon or a button, is tagged ClickArea.BUTTON. It
        // carries the tapped view's parameters and the raw down coordinates recorded by onTouch.
        ClickEvent clickEvent = new ClickEvent.Builder()
                .setClickArea(ClickArea.BUTTON).setViewParams(ParamUtils.getViewParams(view))
                .setTouchPoint(touchDownX, touchDownY).build();
        // When the current download button reports STATUS_DOWNLOADED, the event gets click status
        // 1 and that button's download data.
        if (downloadButton != null && downloadButton.getState() == DownloadButton.STATUS_DOWNLOADED) {
            clickEvent.setClickStatus(1);
            clickEvent.setDownloadData(downloadButton.getDownloadData());
        }
        callback.onClick(clickEvent);
    }

    /**
     * Applies a 10 px drag threshold on either axis, measured in raw screen coordinates from the
     * point where the press began.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Example: down at (100, 200), then a move to (106, 212); the Y distance of 12 exceeds 10,
        // so taps are disabled and the move is consumed by returning true.
        if (event.getAction() == MotionEvent.ACTION_MOVE && (Math.abs(event.getRawX() - touchDownX) > 10
                || Math.abs(event.getRawY() - touchDownY) > 10)) {
            tapEnabled = false;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getRawX();
            touchDownY = event.getRawY();
            tapEnabled = true;
        }
        // Returning false for DOWN, UP and small moves leaves the event to the view's normal
        // handling, which is what delivers the click to onClick.
        return false;
    }

    /**
     * Read by layoutDownloadButton and layoutCard; set it before initViews so the first button
     * gets a DownloadBinder when the type is DIRECT_DOWNLOAD.
     */
    public void setClickType(ClickType clickType) {
        this.clickType = clickType;
    }

    /**
     * Rocks the current download button between -5 and 5 degrees about its center, 300 ms per
     * sweep, reversing forever. The animation is not kept in a field, so cancelAnimations does not
     * stop it, and a button rebuilt later by layoutCard starts without it. The button must exist,
     * which means initViews has run.
     */
    public void startShakeAnimation() {
        final View view = downloadButton;
        RotateAnimation rotateAnimation = new RotateAnimation(-5, 5,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillBefore(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        view.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    /**
     * Scales the current download button from 1 to 1.1 and back on both axes together, 1000 ms per
     * run, repeating forever. The set is stored so cancelAnimations can stop it; a second call
     * replaces that reference.
     */
    public void startScaleAnimation() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(downloadButton, "scaleX", 1f, 1.1f, 1f);
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setDuration(1000);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(downloadButton, "scaleY", 1f, 1.1f, 1f);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setDuration(1000);
        scaleAnimator = new AnimatorSet();
        scaleAnimator.playTogether(scaleX, scaleY);
        scaleAnimator.start();
    }

    /**
     * Grows the heart image from scale 1 to 2.5 in the first 500 ms and holds it there for the
     * rest of each 1000 ms cycle, because the three keyframes fall at 0, 0.5 and 1. Meanwhile
     * alpha falls from 1 to 0 over the whole cycle. RESTART snaps the image back to scale 1 and
     * full alpha at each cycle, which gives an expanding, fading ring.
     */
    public void startPulseAnimation() {
        final View targetView = cycleHeartImage;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, 2.5f, 2.5f);
        scaleX.setRepeatMode(ObjectAnimator.RESTART);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setDuration(1000);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView, "scaleY", 1f, 2.5f, 2.5f);
        scaleY.setRepeatMode(ObjectAnimator.RESTART);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setDuration(1000);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(targetView, "alpha", 1f, .0f);
        fadeOut.setDuration(1000);
        fadeOut.setRepeatMode(ObjectAnimator.RESTART);
        fadeOut.setRepeatCount(ObjectAnimator.INFINITE);
        fadeOut.setTarget(targetView);
        pulseAnimator = new AnimatorSet();
        pulseAnimator.playTogether(scaleX, scaleY, fadeOut);
        pulseAnimator.start();
    }

    /**
     * Stops each of the two stored sets only if it exists and is running, so calling this before
     * either animation has started does nothing.
     */
    public void cancelAnimations() {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
        }
    }

    /**
     * Returns the button's hit rectangle in this card's coordinates; when there is no button yet,
     * the rectangle stays at 0,0,0,0.
     */
    public Rect getDownloadButtonRect() {
        Rect rect = new Rect();
        if (downloadButton != null) {
            downloadButton.getHitRect(rect);
        }
        return rect;
    }

    public void setLoadMoreSize(int loadMoreSize) {
        this.loadMoreSize = loadMoreSize;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Read only when layoutCard runs with orientation 8.
     */
    public void setLoadMoreVisible(boolean loadMoreVisible) {
        this.loadMoreVisible = loadMoreVisible;
    }

    /**
     * Adds the child views made by initViews with constraints chosen by orientation and style, so
     * initViews must run first. Code 4 builds the first layout without clearing children, code 8
     * clears the card and rebuilds it, and any other code leaves the card unchanged. Constraints
     * anchor to R.id.qy_card_view, the id the card is expected to carry. Most branches call
     * layoutDownloadButton, which puts in a new button.
     */
    public void layoutCard(int orientation, CardLayoutStyle style) {

        // Every code other than 4 ends at the return below, and only 8 does any work before it.
        if (orientation != 4) {
            // 8 rebuilds the card from scratch; other values leave it untouched
            if (orientation == 8) {
                // Clearing first lets the same child objects be added again with new params;
                // adding a view that still has a parent would throw IllegalStateException.
                removeAllViews();
                // Limits the title to 24 characters: a 30-character description shows its first
                // 24, and one of exactly 24 shows in full on either branch. description must be
                // non-null here.
                if (description.length() >= 24) {
                    titleText.setText(description.substring(0, 24));
                } else {
                    titleText.setText(description);
                }
                switch (style) {
                    case QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT:
                    case QY_AWARDVIEW_PORTRAIT_IN_FIXCARD:
                        // Without DEEPLINK or DIRECT_DOWNLOAD, the card shows only a 100 dp icon,
                        // the name and a two-line description. The other branch puts the stars and
                        // the download count under a smaller 78 dp icon.
                        if (clickType != ClickType.DEEPLINK && clickType != ClickType.DIRECT_DOWNLOAD) {
                            iconParams = new LayoutParams(DensityUtils.dp2px(context, 100), DensityUtils.dp2px(context, 100));
                            iconParams.leftToLeft = R.id.qy_card_view;
                            iconParams.rightToRight = R.id.qy_card_view;
                            iconParams.topToTop = R.id.qy_card_view;
                            iconParams.topMargin = DensityUtils.dp2px(context, 58);
                            addView(appIcon, iconParams);

                            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 26f));
                            nameText.getPaint().setFakeBoldText(true);
                            nameText.setTextColor(Color.BLACK);

                            nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            nameParams.leftToLeft = R.id.qy_card_view;
                            nameParams.rightToRight = R.id.qy_card_view;
                            nameParams.topToBottom = R.id.qy_card_icon_img;
                            nameParams.topMargin = DensityUtils.dp2px(context, 16);
                            // goneTopMargin replaces topMargin when the icon this name hangs from
                            // is GONE.
                            nameParams.goneTopMargin = DensityUtils.dp2px(context, 174);
                            addView(nameText, nameParams);

                            titleText.setEms(18);
                            titleText.setSingleLine(false);
                            titleText.setMaxLines(2);// 设置最大显示行数
                            titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 15f));
                            // Width 0 with both sides constrained stretches the title across the
                            // space between its 58 dp side margins.
                            titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                            titleParams.topToBottom = R.id.qy_card_name_text;
                            titleParams.leftToLeft = R.id.qy_card_view;
                            titleParams.rightToRight = R.id.qy_card_view;
                            titleParams.topMargin = DensityUtils.dp2px(context, 25);
                            titleParams.leftMargin = DensityUtils.dp2px(context, 58);
                            titleParams.rightMargin = DensityUtils.dp2px(context, 58);
                            addView(titleText, titleParams);
                        } else {
                            iconParams = new LayoutParams(DensityUtils.dp2px(context, 78), DensityUtils.dp2px(context, 78));
                            iconParams.leftToLeft = R.id.qy_card_view;
                            iconParams.rightToRight = R.id.qy_card_view;
                            iconParams.topToTop = R.id.qy_card_view;
                            iconParams.topMargin = DensityUtils.dp2px(context, 30);
                            addView(appIcon, iconParams);

                            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 26f));
                            nameText.getPaint().setFakeBoldText(true);
                            nameText.setTextColor(Color.BLACK);

                            nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            nameParams.leftToLeft = R.id.qy_card_view;
                            nameParams.rightToRight = R.id.qy_card_view;
                            nameParams.topToBottom = R.id.qy_card_icon_img;
                            nameParams.topMargin = DensityUtils.dp2px(context, 16);
                            nameParams.goneTopMargin = DensityUtils.dp2px(context, 174);
                            addView(nameText, nameParams);

                            titleText.setEms(18);
                            titleText.setSingleLine(false);
                            titleText.setMaxLines(2);// 设置最大显示行数
                            titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 15f));

                            titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                            titleParams.topToBottom = R.id.qy_card_name_text;
                            titleParams.leftToLeft = R.id.qy_card_view;
                            titleParams.rightToRight = R.id.qy_card_view;
                            titleParams.topMargin = DensityUtils.dp2px(context, 20);
                            titleParams.leftMargin = DensityUtils.dp2px(context, 58);
                            titleParams.rightMargin = DensityUtils.dp2px(context, 58);
                            addView(titleText, titleParams);


                            // The star bar takes the width left between 108 dp side margins. Its
                            // 240 dp gone margin applies when the title above it is GONE, for
                            // example when initViews hid it for an empty description.
                            ratingBar.setMinimumHeight(DensityUtils.dp2px(context, 24));
                            ratingBar.setMinimumWidth(DensityUtils.dp2px(context, 24));
                            ratingBar.setStarSpacing(DensityUtils.dp2px(context, 10));
                            ratingParams = new LayoutParams(0, DensityUtils.dp2px(context, 24));
                            ratingParams.leftToLeft = R.id.qy_card_view;
                            ratingParams.rightToRight = R.id.qy_card_view;
                            ratingParams.topToBottom = R.id.qy_card_title_text;
                            ratingParams.leftMargin = DensityUtils.dp2px(context, 108);
                            ratingParams.rightMargin = DensityUtils.dp2px(context, 108);
                            ratingParams.topMargin = DensityUtils.dp2px(context, 20);
                            ratingParams.goneTopMargin = DensityUtils.dp2px(context, 240);
                            addView(ratingBar, ratingParams);

                            // The count icon is pinned to the app icon's left edge and the count
                            // text to its right edge, both 16 dp below the stars.
                            countIconParams = new LayoutParams(DensityUtils.dp2px(context, 18), DensityUtils.dp2px(context, 18));
                            countIconParams.leftToLeft = R.id.qy_card_icon_img;
                            countIconParams.topToBottom = R.id.qy_card_score_stars_bar;
                            countIconParams.topMargin = DensityUtils.dp2px(context, 16);
                            addView(downloadCountIcon, countIconParams);


                            // Example: a count of 12345 is shown as "( 12345 )".
                            downloadCountText.setText("( " + downloadCount + " )");
                            downloadCountText.setTextColor(Color.GRAY);
                            countParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(context, 18));
                            countParams.topToBottom = R.id.qy_card_score_stars_bar;
                            countParams.rightToRight = R.id.qy_card_icon_img;
                            countParams.topMargin = DensityUtils.dp2px(context, 16);
                            addView(downloadCountText, countParams);
                        }
                        // Rebuilds the button at 260x50 dp with text size 25, replacing the small
                        // one from initViews, and places it 320 dp from the card's top.
                        layoutDownloadButton(260, 50, 25);
                        buttonParams = new LayoutParams(DensityUtils.dp2px(context, 260), DensityUtils.dp2px(context, 50));
                        buttonParams.topToTop = R.id.qy_card_view;
                        buttonParams.leftToLeft = R.id.qy_card_view;
                        buttonParams.rightToRight = R.id.qy_card_view;
                        buttonParams.topMargin = DensityUtils.dp2px(context, 320);
                        addView(downloadButton, buttonParams);

                        // The link's params are built even when the link stays hidden; only
                        // loadMoreVisible decides whether it is added, centered under the button
                        // through its start and end constraints.
                        loadMoreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        loadMoreParams.startToStart = R.id.qy_card_download_btn;
                        loadMoreParams.endToEnd = R.id.qy_card_download_btn;
                        loadMoreParams.topToBottom = R.id.qy_card_download_btn;
                        loadMoreParams.topMargin = DensityUtils.dp2px(context, 25);
                        if (loadMoreVisible) {
                            addView(loadMoreView, loadMoreParams);
                        }
                        break;
                    // Same pieces as the portrait case, but with different top offsets and a
                    // button that spans the card 350 dp from the top.
                    case QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT:
                    case QY_AWARDVIEW_LANDSCAPE_IN_FIXCARD:
                        if (clickType != ClickType.DEEPLINK && clickType != ClickType.DIRECT_DOWNLOAD) {
                            iconParams = new LayoutParams(DensityUtils.dp2px(context, 100), DensityUtils.dp2px(context, 100));
                            iconParams.leftToLeft = R.id.qy_card_view;
                            iconParams.rightToRight = R.id.qy_card_view;
                            iconParams.topToTop = R.id.qy_card_view;
                            iconParams.topMargin = DensityUtils.dp2px(context, 58);
                            addView(appIcon, iconParams);

                            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 26f));
                            nameText.getPaint().setFakeBoldText(true);
                            nameText.setTextColor(Color.BLACK);

                            nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            nameParams.leftToLeft = R.id.qy_card_view;
                            nameParams.topToBottom = R.id.qy_card_icon_img;
                            nameParams.rightToRight = R.id.qy_card_view;
                            nameParams.topMargin = DensityUtils.dp2px(context, 16);
                            nameParams.goneTopMargin = DensityUtils.dp2px(context, 174);
                            addView(nameText, nameParams);

                            titleText.setEms(18);
                            titleText.setSingleLine(false);
                            titleText.setMaxLines(2);// 设置最大显示行数
                            titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 15f));
                            titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                            titleParams.topToBottom = R.id.qy_card_name_text;
                            titleParams.leftToLeft = R.id.qy_card_view;
                            titleParams.rightToRight = R.id.qy_card_view;
                            titleParams.topMargin = DensityUtils.dp2px(context, 25);
                            titleParams.leftMargin = DensityUtils.dp2px(context, 58);
                            titleParams.rightMargin = DensityUtils.dp2px(context, 58);
                            addView(titleText, titleParams);
                        } else {
                            iconParams = new LayoutParams(DensityUtils.dp2px(context, 78), DensityUtils.dp2px(context, 78));
                            iconParams.leftToLeft = R.id.qy_card_view;
                            iconParams.rightToRight = R.id.qy_card_view;
                            iconParams.topToTop = R.id.qy_card_view;
                            iconParams.topMargin = DensityUtils.dp2px(context, 45);
                            addView(appIcon, iconParams);

                            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 26f));
                            nameText.getPaint().setFakeBoldText(true);
                            nameText.setTextColor(Color.BLACK);

                            nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            nameParams.leftToLeft = R.id.qy_card_view;
                            nameParams.topToBottom = R.id.qy_card_icon_img;
                            nameParams.rightToRight = R.id.qy_card_view;
                            nameParams.topMargin = DensityUtils.dp2px(context, 16);
                            nameParams.goneTopMargin = DensityUtils.dp2px(context, 174);
                            addView(nameText, nameParams);

                            titleText.setEms(18);
                            titleText.setSingleLine(false);
                            titleText.setMaxLines(2);// 设置最大显示行数
                            titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 15f));

                            titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                            titleParams.topToBottom = R.id.qy_card_name_text;
                            titleParams.leftToLeft = R.id.qy_card_view;
                            titleParams.rightToRight = R.id.qy_card_view;
                            titleParams.topMargin = DensityUtils.dp2px(context, 30);
                            titleParams.leftMargin = DensityUtils.dp2px(context, 58);
                            titleParams.rightMargin = DensityUtils.dp2px(context, 58);
                            addView(titleText, titleParams);

                            ratingBar.setMinimumHeight(DensityUtils.dp2px(context, 24));
                            ratingBar.setMinimumWidth(DensityUtils.dp2px(context, 24));
                            ratingBar.setStarSpacing(DensityUtils.dp2px(context, 10));
                            ratingParams = new LayoutParams(0, DensityUtils.dp2px(context, 24));
                            ratingParams.leftToLeft = R.id.qy_card_view;
                            ratingParams.rightToRight = R.id.qy_card_view;
                            ratingParams.topToBottom = R.id.qy_card_title_text;
                            ratingParams.leftMargin = DensityUtils.dp2px(context, 108);
                            ratingParams.rightMargin = DensityUtils.dp2px(context, 108);
                            ratingParams.topMargin = DensityUtils.dp2px(context, 30);
                            ratingParams.goneTopMargin = DensityUtils.dp2px(context, 240);
                            addView(ratingBar, ratingParams);

                            // Here the count icon wraps its image and sits 2 dp in from the app
                            // icon's left edge, and the count text lines its bottom up with that
                            // icon's bottom.
                            countIconParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            countIconParams.leftToLeft = R.id.qy_card_icon_img;
                            countIconParams.topToBottom = R.id.qy_card_score_stars_bar;
                            countIconParams.leftMargin = DensityUtils.dp2px(context, 2);
                            countIconParams.topMargin = DensityUtils.dp2px(context, 15);
                            addView(downloadCountIcon, countIconParams);

                            downloadCountText.setText("( " + downloadCount + " )");
                            downloadCountText.setTextColor(Color.GRAY);
                            countParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            countParams.bottomToBottom = R.id.qy_card_download_counts_img;
                            countParams.rightToRight = R.id.qy_card_icon_img;
                            countParams.rightMargin = DensityUtils.dp2px(context, 2);
                            addView(downloadCountText, countParams);
                        }
                        layoutDownloadButton(260, 50, 25);
                        // Width 0 with 58 dp margins on both sides lets the constraints stretch
                        // the button across the card.
                        buttonParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                        buttonParams.leftToLeft = R.id.qy_card_view;
                        buttonParams.rightToRight = R.id.qy_card_view;
                        buttonParams.topToTop = R.id.qy_card_view;
                        buttonParams.leftMargin = DensityUtils.dp2px(context, 58);
                        buttonParams.rightMargin = DensityUtils.dp2px(context, 58);
                        buttonParams.topMargin = DensityUtils.dp2px(context, 350);
                        addView(downloadButton, buttonParams);

                        loadMoreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        loadMoreParams.startToStart = R.id.qy_card_download_btn;
                        loadMoreParams.endToEnd = R.id.qy_card_download_btn;
                        loadMoreParams.topToBottom = R.id.qy_card_download_btn;
                        loadMoreParams.topMargin = DensityUtils.dp2px(context, 15);
                        if (loadMoreVisible) {
                            addView(loadMoreView, loadMoreParams);
                        }
                        break;
                    // In landscape the name always follows the 88 dp icon. Below it comes either a
                    // fixed 202x40 dp description box or, for DEEPLINK and DIRECT_DOWNLOAD, the
                    // stars and the count, and the button is anchored 71 dp above the bottom.
                    case QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE:
                    case QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE:
                        iconParams = new LayoutParams(DensityUtils.dp2px(context, 88), DensityUtils.dp2px(context, 88));
                        iconParams.leftToLeft = R.id.qy_card_view;
                        iconParams.rightToRight = R.id.qy_card_view;
                        iconParams.topToTop = R.id.qy_card_view;
                        iconParams.topMargin = DensityUtils.dp2px(context, 45);
                        addView(appIcon, iconParams);

                        nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        nameParams.leftToLeft = R.id.qy_card_view;
                        nameParams.topToBottom = R.id.qy_card_icon_img;
                        nameParams.rightToRight = R.id.qy_card_view;
                        nameParams.leftMargin = DensityUtils.dp2px(context, 50);
                        nameParams.rightMargin = DensityUtils.dp2px(context, 50);
                        nameParams.topMargin = DensityUtils.dp2px(context, 16);
                        nameParams.goneTopMargin = DensityUtils.dp2px(context, 154);
                        addView(nameText, nameParams);

                        if (clickType != ClickType.DEEPLINK && clickType != ClickType.DIRECT_DOWNLOAD) {
                            titleText.setEms(18);
                            titleText.setSingleLine(false);
                            titleText.setMaxLines(2);// 设置最大显示行数
                            titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 13f));

                            titleParams = new LayoutParams(DensityUtils.dp2px(context, 202), DensityUtils.dp2px(context, 40));
                            titleParams.topToBottom = R.id.qy_card_name_text;
                            titleParams.leftToLeft = R.id.qy_card_view;
                            titleParams.rightToRight = R.id.qy_card_view;
                            titleParams.topMargin = DensityUtils.dp2px(context, 8);

                            addView(titleText, titleParams);
                        } else {
                            ratingBar.setMinimumHeight(DensityUtils.dp2px(context, 24));
                            ratingBar.setMinimumWidth(DensityUtils.dp2px(context, 24));
                            ratingBar.setStarSpacing(DensityUtils.dp2px(context, 10));
                            ratingParams = new LayoutParams(0, DensityUtils.dp2px(context, 24));
                            ratingParams.leftToLeft = R.id.qy_card_view;
                            ratingParams.rightToRight = R.id.qy_card_view;
                            ratingParams.topToBottom = R.id.qy_card_name_text;
                            ratingParams.leftMargin = DensityUtils.dp2px(context, 83);
                            ratingParams.rightMargin = DensityUtils.dp2px(context, 83);
                            ratingParams.topMargin = DensityUtils.dp2px(context, 16);
                            ratingParams.goneTopMargin = DensityUtils.dp2px(context, 200);
                            addView(ratingBar, ratingParams);

                            // startToStart and endToEnd line the count icon and the count text up
                            // with the app icon's left and right edges, and the text is centered
                            // vertically on the count icon.
                            countIconParams = new LayoutParams(DensityUtils.dp2px(context, 18), DensityUtils.dp2px(context, 18));
                            countIconParams.startToStart = R.id.qy_card_icon_img;
                            countIconParams.topToBottom = R.id.qy_card_score_stars_bar;
                            countIconParams.topMargin = DensityUtils.dp2px(context, 10);
                            addView(downloadCountIcon, countIconParams);
                            downloadCountText.setText("( " + downloadCount + " )");
                            downloadCountText.setTextColor(Color.GRAY);
                            countParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            countParams.topToTop = R.id.qy_card_download_counts_img;
                            countParams.bottomToBottom = R.id.qy_card_download_counts_img;
                            countParams.endToEnd = R.id.qy_card_icon_img;
                            addView(downloadCountText, countParams);
                        }
                        // This landscape button is smaller, 185x48 dp with text size 19, and wraps
                        // its content in the params below.
                        layoutDownloadButton(185, 48, 19);

                        buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        buttonParams.bottomToBottom = R.id.qy_card_view;
                        buttonParams.leftToLeft = R.id.qy_card_view;
                        buttonParams.rightToRight = R.id.qy_card_view;
                        buttonParams.bottomMargin = DensityUtils.dp2px(context, 71);
                        addView(downloadButton, buttonParams);

                        loadMoreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        loadMoreParams.startToStart = R.id.qy_card_download_btn;
                        loadMoreParams.endToEnd = R.id.qy_card_download_btn;
                        loadMoreParams.topToBottom = R.id.qy_card_download_btn;
                        loadMoreParams.topMargin = DensityUtils.dp2px(context, 25);
                        if (loadMoreVisible) {
                            addView(loadMoreView, loadMoreParams);
                        }
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        // Orientation 4 adds views without clearing any, so it must run once on the views fresh
        // from initViews.
        switch (style) {
            // A horizontal strip: a square icon as tall as the card minus 16 dp margins, the name
            // and description stacked between the icon and the button, and the button on the
            // right.
            case QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT:
                // Zero width and height with the 1:1 ratio let the constraints size the icon while
                // keeping it square.
                iconParams = new Constraints.LayoutParams(0, 0);
                iconParams.leftToLeft = R.id.qy_card_view;
                iconParams.topToTop = R.id.qy_card_view;
                iconParams.bottomToBottom = R.id.qy_card_view;
                iconParams.topMargin = DensityUtils.dp2px(context, 16);
                iconParams.leftMargin = DensityUtils.dp2px(context, 16);
                iconParams.bottomMargin = DensityUtils.dp2px(context, 16);
                iconParams.dimensionRatio = "H,1:1";
                addView(appIcon, iconParams);

                // Name and title form a vertical chain between the card's top and bottom;
                // CHAIN_PACKED on the chain head, the name, keeps the two together as one block.
                // The -2 height is the WRAP_CONTENT value, and goneLeftMargin of 80 dp applies if
                // the icon is GONE.
                nameParams = new Constraints.LayoutParams(0, -2);
                nameParams.leftToRight = R.id.qy_card_icon_img;
                nameParams.topToTop = R.id.qy_card_view;
                nameParams.rightToLeft = R.id.qy_card_download_btn;
                nameParams.bottomToTop = R.id.qy_card_title_text;
                nameParams.leftMargin = DensityUtils.dp2px(context, 8);
                nameParams.rightMargin = DensityUtils.dp2px(context, 16);
                nameParams.goneLeftMargin = DensityUtils.dp2px(context, 80);
                nameParams.verticalChainStyle = Constraints.LayoutParams.CHAIN_PACKED;
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 13f));
                addView(nameText, nameParams);

                titleText.setSingleLine(false);
                titleText.setMaxLines(2);// 设置最大显示行数
                titleText.setEms(11);
                // This layout cuts the description at 22 characters rather than 24.
                if (description.length() > 22) {
                    titleText.setText(description.substring(0, 22));
                } else {
                    titleText.setText(description);
                }

                titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                titleParams.leftToRight = R.id.qy_card_icon_img;
                titleParams.topToBottom = R.id.qy_card_name_text;
                titleParams.bottomToBottom = R.id.qy_card_view;
                titleParams.rightToLeft = R.id.qy_card_download_btn;
                titleParams.topMargin = DensityUtils.dp2px(context, 8);
                titleParams.leftMargin = DensityUtils.dp2px(context, 8);
                titleParams.rightMargin = DensityUtils.dp2px(context, 16);
                titleParams.goneLeftMargin = DensityUtils.dp2px(context, 80);
                addView(titleText, titleParams);

                // No layoutDownloadButton call here, so the button is the 74x28 dp one from
                // initViews with text size 13; only its corner radius changes, to 2 dp. It is
                // centered vertically between 27 dp margins on the right edge.
                buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                buttonParams.topToTop = R.id.qy_card_view;
                buttonParams.bottomToBottom = R.id.qy_card_view;
                buttonParams.rightToRight = R.id.qy_card_view;
                buttonParams.rightMargin = DensityUtils.dp2px(context, 16);
                buttonParams.topMargin = DensityUtils.dp2px(context, 27);
                buttonParams.bottomMargin = DensityUtils.dp2px(context, 27);
                if (downloadButton != null) {
                    downloadButton.setCornerRadius(DensityUtils.dp2px(context, 2));
                }
                addView(downloadButton, buttonParams);

                // The 14 dp heart is constrained on all four sides to the button, so it sits at
                // the button's center; startPulseAnimation grows it to 2.5 times that size.
                cycleHeartParams = new LayoutParams(DensityUtils.dp2px(context, 14), DensityUtils.dp2px(context, 14));
                cycleHeartParams.topToTop = R.id.qy_card_download_btn;
                cycleHeartParams.leftToLeft = R.id.qy_card_download_btn;
                cycleHeartParams.rightToRight = R.id.qy_card_download_btn;
                cycleHeartParams.bottomToBottom = R.id.qy_card_download_btn;
                cycleHeartParams.dimensionRatio = "H,1:1";

                addView(cycleHeartImage, cycleHeartParams);
                break;
            // A tall layout with a white name beside a 70 dp icon placed 126 dp down, and the
            // button centered 110 dp above the card's bottom.
            case QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT:
                guideline = new Guideline(context);
                guideline.setId((R.id.qy_card_guideline));
                guidelineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                guidelineParams.topToTop = R.id.qy_card_view;
                guidelineParams.bottomToBottom = R.id.qy_card_view;
                guidelineParams.guidePercent = 0.5f;// 设置分割比例
                guidelineParams.orientation = LayoutParams.HORIZONTAL;
                addView(guideline, guidelineParams);

                iconParams = new LayoutParams(DensityUtils.dp2px(context, 70), DensityUtils.dp2px(context, 70));
                iconParams.leftToLeft = R.id.qy_card_view;
                iconParams.topToTop = R.id.qy_card_view;
                iconParams.topMargin = DensityUtils.dp2px(context, 126);
                iconParams.leftMargin = DensityUtils.dp2px(context, 48);
                addView(appIcon, iconParams);

                nameText.setTextColor(Color.WHITE);// 设置白色
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 21f));

                nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                nameParams.leftToRight = R.id.qy_card_icon_img;
                nameParams.rightToRight = R.id.qy_card_view;
                nameParams.topToTop = R.id.qy_card_icon_img;
                nameParams.leftMargin = DensityUtils.dp2px(context, 17);
                nameParams.rightMargin = DensityUtils.dp2px(context, 48);
                nameParams.goneLeftMargin = DensityUtils.dp2px(context, 48);
                addView(nameText, nameParams);

                // Without DEEPLINK or DIRECT_DOWNLOAD, a two-line description of at most 24
                // characters fills a fixed 162x37 dp box. Otherwise small stars and a white count
                // with a fixed suffix sit to the right of the icon, under the name.
                if (clickType != ClickType.DEEPLINK && clickType != ClickType.DIRECT_DOWNLOAD) {
                    if (description.length() > 24) {
                        titleText.setText(description.substring(0, 24));
                    } else {
                        titleText.setText(description);
                    }
                    titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.qy_loading_des_color));

                    titleText.setSingleLine(false);
                    titleText.setMaxLines(2);// 设置最大显示行数
                    titleText.setMaxEms(12);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 13f));
                    titleParams = new LayoutParams(DensityUtils.dp2px(context, 162), DensityUtils.dp2px(context, 37));
                    titleParams.leftToRight = R.id.qy_card_icon_img;
                    titleParams.topToBottom = R.id.qy_card_name_text;
                    titleParams.topMargin = DensityUtils.dp2px(context, 4);
                    titleParams.leftMargin = DensityUtils.dp2px(context, 17);
                    addView(titleText, titleParams);
                } else {
                    ratingBar.setMinimumHeight(DensityUtils.dp2px(context, 12));
                    ratingBar.setMinimumWidth(DensityUtils.dp2px(context, 12));
                    ratingBar.setStarSpacing(DensityUtils.dp2px(context, 8));
                    ratingParams = new LayoutParams(DensityUtils.dp2px(context, 85), DensityUtils.dp2px(context, 14));
                    ratingParams.leftToRight = R.id.qy_card_icon_img;
                    ratingParams.topToBottom = R.id.qy_card_name_text;
                    ratingParams.topMargin = DensityUtils.dp2px(context, 20);
                    ratingParams.leftMargin = DensityUtils.dp2px(context, 17);
                    addView(ratingBar, ratingParams);

                    downloadCountText.setText(downloadCount + "个评分");
                    downloadCountText.setTextColor(Color.WHITE);
                    countParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    countParams.bottomToBottom = R.id.qy_card_score_stars_bar;
                    // The count text sits 12 dp to the right of the stars, with its bottom on
                    // their bottom line.
                    countParams.leftToRight = R.id.qy_card_score_stars_bar;
                    countParams.leftMargin = DensityUtils.dp2px(context, 12);
                    addView(downloadCountText, countParams);
                }
                // Rebuilds the button with text size 19 before it is centered horizontally near
                // the bottom.
                layoutDownloadButton(260, 50, 19);
                buttonParams = new LayoutParams(DensityUtils.dp2px(context, 260), DensityUtils.dp2px(context, 49));
                buttonParams.bottomToBottom = R.id.qy_card_view;
                buttonParams.leftToLeft = R.id.qy_card_view;
                buttonParams.rightToRight = R.id.qy_card_view;
                buttonParams.bottomMargin = DensityUtils.dp2px(context, 110);
                addView(downloadButton, buttonParams);
                break;
            // A low horizontal strip: a square icon with 8.5 dp top and bottom margins, text to
            // its right, and a 110x36 dp button centered vertically 20 dp from the right edge.
            case QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE:
            case QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE:
                iconParams = new LayoutParams(0, 0);
                iconParams.leftToLeft = R.id.qy_card_view;
                iconParams.topToTop = R.id.qy_card_view;
                iconParams.bottomToBottom = R.id.qy_card_view;
                iconParams.leftMargin = DensityUtils.dp2px(context, 15);
                iconParams.topMargin = DensityUtils.dp2px(context, 8.5f);
                iconParams.bottomMargin = DensityUtils.dp2px(context, 8.5f);
                iconParams.dimensionRatio = "H,1:1";
                addView(appIcon, iconParams);

                nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                nameParams.leftToRight = R.id.qy_card_icon_img;
                nameParams.topToTop = R.id.qy_card_view;
                nameParams.leftMargin = DensityUtils.dp2px(context, 12);
                nameParams.topMargin = DensityUtils.dp2px(context, 13);
                nameParams.goneLeftMargin = DensityUtils.dp2px(context, 16);
                addView(nameText, nameParams);

                if (clickType != ClickType.DEEPLINK && clickType != ClickType.DIRECT_DOWNLOAD) {
                    if (description.length() > 24) {
                        titleText.setText(description.substring(0, 24));
                    } else {
                        titleText.setText(description);
                    }
                    titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    titleParams.leftToRight = R.id.qy_card_icon_img;
                    titleParams.topToBottom = R.id.qy_card_name_text;
                    titleParams.topMargin = DensityUtils.dp2px(context, 11);
                    titleParams.leftMargin = DensityUtils.dp2px(context, 12);
                    addView(titleText, titleParams);
                } else {
                    // For DEEPLINK and DIRECT_DOWNLOAD the title becomes a fixed gray label pinned
                    // 16 dp above the bottom. It is forced visible even if initViews hid it for an
                    // empty description, and the stars and the count line up to its right.
                    titleText.setTextColor(Color.GRAY);
                    titleText.setText("评价");
                    titleText.setVisibility(VISIBLE);
                    titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    titleParams.leftToRight = R.id.qy_card_icon_img;
                    titleParams.bottomToBottom = R.id.qy_card_view;
                    titleParams.leftMargin = DensityUtils.dp2px(context, 12);
                    titleParams.bottomMargin = DensityUtils.dp2px(context, 16);
                    titleParams.goneLeftMargin = DensityUtils.dp2px(context, 16);
                    addView(titleText, titleParams);

                    ratingBar.setMinimumHeight(DensityUtils.dp2px(context, 12));
                    ratingBar.setMinimumWidth(DensityUtils.dp2px(context, 12));
                    ratingBar.setStarSpacing(DensityUtils.dp2px(context, 4));
                    ratingParams = new LayoutParams(DensityUtils.dp2px(context, 85), DensityUtils.dp2px(context, 14));
                    ratingParams.leftToRight = R.id.qy_card_title_text;
                    ratingParams.topToTop = R.id.qy_card_title_text;
                    ratingParams.bottomToBottom = R.id.qy_card_title_text;
                    ratingParams.leftMargin = DensityUtils.dp2px(context, 8);
                    addView(ratingBar, ratingParams);

                    // The count is followed by a fixed suffix and placed 24 dp to the right of the
                    // stars, top-aligned with the label.
                    downloadCountText.setText(downloadCount + "人已下载");
                    downloadCountText.setTextColor(Color.GRAY);
                    countParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    countParams.topToTop = R.id.qy_card_title_text;
                    countParams.leftToRight = R.id.qy_card_score_stars_bar;
                    countParams.leftMargin = DensityUtils.dp2px(context, 24);
                    addView(downloadCountText, countParams);
                }
                // Rebuilt with text size 17; the 110x36 dp params below decide its slot.
                layoutDownloadButton(260, 50, 17);
                buttonParams = new LayoutParams(DensityUtils.dp2px(context, 110), DensityUtils.dp2px(context, 36));
                buttonParams.topToTop = R.id.qy_card_view;
                buttonParams.bottomToBottom = R.id.qy_card_view;
                buttonParams.rightToRight = R.id.qy_card_view;
                buttonParams.rightMargin = DensityUtils.dp2px(context, 20);
                addView(downloadButton, buttonParams);

                // Unlike the first strip layout, this heart has no ratio, only its fixed 14 dp
                // square, and it is centered on the button.
                cycleHeartParams = new LayoutParams(DensityUtils.dp2px(context, 14), DensityUtils.dp2px(context, 14));
                cycleHeartParams.topToTop = R.id.qy_card_download_btn;
                cycleHeartParams.leftToLeft = R.id.qy_card_download_btn;
                cycleHeartParams.rightToRight = R.id.qy_card_download_btn;
                cycleHeartParams.bottomToBottom = R.id.qy_card_download_btn;
                addView(cycleHeartImage, cycleHeartParams);
                break;
            // A centered vertical card with no stars and no count, whatever the click type: an 80
            // dp icon, a bold name, the description and a 260x50 dp button 260 dp from the top.
            case QY_AWARDVIEW_LANDSCAPE_IN_FIXCARD:
            case QY_AWARDVIEW_PORTRAIT_IN_FIXCARD:
                iconParams = new LayoutParams(DensityUtils.dp2px(context, 80), DensityUtils.dp2px(context, 80));
                iconParams.leftToLeft = R.id.qy_card_view;
                iconParams.rightToRight = R.id.qy_card_view;
                iconParams.topToTop = R.id.qy_card_view;
                iconParams.topMargin = DensityUtils.dp2px(context, 26);
                addView(appIcon, iconParams);

                nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 26f));
                nameText.getPaint().setFakeBoldText(true);
                nameText.setTextColor(Color.BLACK);

                nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                nameParams.leftToLeft = R.id.qy_card_view;
                nameParams.rightToRight = R.id.qy_card_view;
                nameParams.topToBottom = R.id.qy_card_icon_img;
                nameParams.topMargin = DensityUtils.dp2px(context, 16);
                nameParams.goneTopMargin = DensityUtils.dp2px(context, 174);
                addView(nameText, nameParams);


                titleText.setEms(18);
                titleText.setSingleLine(false);
                titleText.setMaxLines(2);// 设置最大显示行数
                titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 15f));
                // Unlike the other layouts, this one sets the description uncut, limited only to
                // two lines.
                titleText.setText(description);
                titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                titleParams.topToBottom = R.id.qy_card_name_text;
                titleParams.leftToLeft = R.id.qy_card_view;
                titleParams.rightToRight = R.id.qy_card_view;
                titleParams.topMargin = DensityUtils.dp2px(context, 25);
                titleParams.leftMargin = DensityUtils.dp2px(context, 58);
                titleParams.rightMargin = DensityUtils.dp2px(context, 58);
                addView(titleText, titleParams);

                layoutDownloadButton(260, 50, 25);
                buttonParams = new LayoutParams(DensityUtils.dp2px(context, 260), DensityUtils.dp2px(context, 50));
                buttonParams.topToTop = R.id.qy_card_view;
                buttonParams.leftToLeft = R.id.qy_card_view;
                buttonParams.rightToRight = R.id.qy_card_view;
                buttonParams.topMargin = DensityUtils.dp2px(context, 260);
                addView(downloadButton, buttonParams);
                break;
            default:
                break;
        }
    }

    /**
     * Creates every child view from the stored data; it must run after the setters and before
     * layoutCard. appName, description and seed are dereferenced, so none of them may be null. It
     * also builds a small first download button, so calling setClickType beforehand decides
     * whether that button gets a DownloadBinder.
     */
    public void initViews() {
        nameText = new TextView(context);
        nameText.setId(R.id.qy_card_name_text);
        // A name longer than 8 characters is cut, and the cut value is written back to appName; a
        // 12-character name keeps only its first 8.
        if (appName.length() > 8) {
            appName = appName.substring(0, 8);
        }
        nameText.setText(appName);
        nameText.setTextColor(Color.BLACK);// 设置黑色
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 16f));
        nameText.getPaint().setFakeBoldText(true);
        nameText.setSingleLine();
        nameText.setVisibility(StringUtils.isEmpty(appName) ? GONE : VISIBLE);

        appIcon = new QYNiceImageView(context);
        appIcon.setId(R.id.qy_card_icon_img);
        // The icon shares the card's listeners, so tapping it produces the same BUTTON click event
        // as the card.
        appIcon.loadImage(iconUrl);
        appIcon.setOnClickListener(this);
        appIcon.setOnTouchListener(this);
        appIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The corners are rounded at 12 dp, and the 0.5 dp padding leaves a thin ring where the
        // background drawable shows around the image.
        setRoundCorners(appIcon, DensityUtils.dp2px(context, 12));
        appIcon.setPadding(DensityUtils.dp2px(context, 0.5f), DensityUtils.dp2px(context, 0.5f), DensityUtils.dp2px(context, 0.5f), DensityUtils.dp2px(context, 0.5f));
        appIcon.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.qy_trueview_appicon_border));

        titleText = new TextView(getContext());
        titleText.setId(R.id.qy_card_title_text);
        // Text is set here only when the description is longer than 10 characters, and then to its
        // first 10; each layoutCard branch that adds the title sets its text again first.
        if (description.length() > 10) {
            titleText.setText(description.substring(0, 10));
        }
        titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.qy_trueview_title_color));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 12f));
        titleText.setSingleLine();
        titleText.setVisibility(StringUtils.isEmpty(description) ? GONE : VISIBLE);

        // A first, small 74x28 dp button with text size 13. The orientation-4 PORTRAIT_IN_PORTRAIT
        // layout keeps it, and the other layouts replace it.
        layoutDownloadButton(74, 28, 13);

        // A plain text button with the same label, sized 74x28 dp and wired to the card's click
        // and touch listeners.
        actionButton = new TextView(getContext());
        // setBackground exists only from API 16; older devices get a flat background color
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            actionButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.qy_player_button_corners_bg));
        } else {
            actionButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.qy_button_bg));
        }

        actionButton.setTextColor(ContextCompat.getColor(getContext(), R.color.qy_player_btn_text_color));
        actionButton.setText(buttonText);

        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 12f));
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setWidth(DensityUtils.dp2px(getContext(), 74));
        actionButton.setHeight(DensityUtils.dp2px(getContext(), 28));
        actionButton.setOnClickListener(this);
        actionButton.setOnTouchListener(this);

        ratingBar = new RatingBar(context);
        ratingBar.setId(R.id.qy_card_score_stars_bar);
        // Math.random() returns a value in [0, 1), so the rating lies in [4.5, 5.0); for example
        // 0.6 gives 0.6 / 2 + 4.5 = 4.8. A new value is drawn on every initViews call.
        ratingBar.setRating((float) Math.random() * 1.0f / 2.0f + 4.5f);
        ratingBar.setNumStars(5);
        ratingBar.setIsIndicator(true);
        ratingBar.setVisibility(VISIBLE);
        ratingBar.setClickable(false);
        // Star tinting needs API 21; older devices keep the bar's default colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ratingBar.setProgressTintList(RatingBar.createTintList(getResources().getColor(R.color.qy_trueview_star_color), getResources().getColor(R.color.qy_trueview_star_bg_color)));
        }

        // nextInt(15000) returns 0..14999, so the count ranges from 5000 to 19999. A given seed
        // string always yields the same count, because a Random built from the same seed repeats
        // its sequence.
        downloadCount = new Random(seed.hashCode()).nextInt(15000) + 5000;
        downloadCountText = new TextView(context);
        downloadCountText.setId(R.id.qy_count_down_btn);
        downloadCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 13f));
        downloadCountText.setSingleLine();
        downloadCountText.setGravity(Gravity.CENTER);
        downloadCountText.setVisibility(StringUtils.isEmpty(String.valueOf(downloadCount)) ? GONE : VISIBLE);

        downloadCountIcon = new ImageView(context);
        downloadCountIcon.setId(R.id.qy_card_download_counts_img);
        downloadCountIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        downloadCountIcon.setImageResource(R.drawable.qy_trueview_acount);
        downloadCountIcon.setClickable(false);

        // The heart image has no listeners, so a tap on it goes to the button or the card beneath
        // it.
        cycleHeartImage = new ImageView(context);
        cycleHeartImage.setImageResource(R.drawable.qy_trueview_cycle);
        cycleHeartImage.setId(R.id.qy_card_download_cycle_heart_img);
        cycleHeartImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // A fixed-text link. It has a click listener but no touch listener, so onTouch never sees
        // its presses, and onClick still checks tapEnabled before handling its tap.
        loadMoreView = new TextView(getContext());
        loadMoreView.setId(R.id.qy_card_load_more);
        loadMoreView.setText("再看一个获取更多奖励 >");
        loadMoreView.setTextColor(ContextCompat.getColor(getContext(), R.color.qy_trueview_dw_btn_color));
        loadMoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.adjustTextSize(getContext(), 16f));
        loadMoreView.setOnClickListener(this);
        // Uses the value loadMoreSize holds at this moment, so setLoadMoreSize must be called
        // before initViews.
        DensityUtils.expandTouchArea(loadMoreView, loadMoreSize, loadMoreSize);
    }
}
