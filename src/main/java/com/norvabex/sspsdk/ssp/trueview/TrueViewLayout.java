/*
 * Shows a full-screen rewarded video ad with an action card, driven by playback callbacks. bindAd
 * builds every child view (player, cover, countdown, mute toggle, close button, badge, loading
 * spinner, exit dialog, card) and lays them out for the given CardLayoutStyle. The player then
 * reports to onPlayerEvent, which reveals the controls and slides the card in when playback
 * starts, and to onProgress, which updates the countdown, grants the reward once, fires the
 * incentive task and guide overlays at fixed seconds, and reports progress. finishPlayback runs
 * the end-card transition once and releases the player; it is reached from completion, error, the
 * back key or the close link. Results go out through ActionCallback, so setActionCallback,
 * setLayerStrategy and setMuted belong before bindAd and playback.
 */
package com.norvabex.sspsdk.ssp.trueview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.countdown.CountDownView;
import com.norvabex.sspsdk.component.dialog.QYExitDialog;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.component.player.PlayerController;
import com.norvabex.sspsdk.component.player.PlayerOverlayView;
import com.norvabex.sspsdk.component.player.PlayerView;
import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.constant.CardLayoutStyle;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.constant.ClickType;
import com.norvabex.sspsdk.ssp.callback.ActionCallback;
import com.norvabex.sspsdk.ssp.callback.PlaybackCallback;
import com.norvabex.sspsdk.ssp.callback.AdViewListener;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.model.SizeSpec;
import com.norvabex.sspsdk.ssp.tracking.AdEventReporter;
import com.norvabex.sspsdk.util.DensityUtils;
import com.norvabex.sspsdk.util.ParamUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public final class TrueViewLayout extends ConstraintLayout implements OnClickListener, OnTouchListener,
        PlaybackCallback, AdViewListener {
    private static Runnable hideRunnable;
    /**
     * Static, so every instance shares this main-thread handler; releasePlayer clears all
     * callbacks and messages queued on it, not only those from this view.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConstraintLayout.LayoutParams voiceParams;
    private ConstraintLayout.LayoutParams countDownParams;
    private ConstraintLayout.LayoutParams playerParams;
    private ConstraintLayout.LayoutParams coverParams;
    private ConstraintLayout.LayoutParams closeParams;
    private ConstraintLayout.LayoutParams badgeParams;
    private ConstraintLayout.LayoutParams bottomCardParams;
    private ConstraintLayout.LayoutParams cardParams;
    private ConstraintLayout.LayoutParams loadingParams;
    private ConstraintLayout.LayoutParams loadingTextParams;
    private ConstraintLayout.LayoutParams overlayParams;
    ActionCallback actionCallback;
    private QYExitDialog exitDialog;
    /**
     * Countdown label shared by bindAd, addCloseLink and onProgress. After addCloseLink its last
     * seven characters are the separator plus the two-character close link, and the span offsets
     * elsewhere depend on that tail.
     */
    private SpannableStringBuilder countDownText;
    private ImageView loadingImage;
    private TextView loadingText;
    private ImageView overlayImage;
    private int templateType;
    /**
     * Reward threshold in seconds, clamped to zero or more. onProgress grants the reward when
     * progress reaches this value times 1000.
     */
    private int maxCountDownSeconds;
    private LayerStrategy layerStrategy;
    private List<View> graphicViews;
    private CardListener cardListener;
    private AdData adModel;
    private CardLayoutStyle displayMode;
    private TrueViewCard cardView;
    private ImageView voiceImage;
    private CountDownView countDownButton;
    private ImageView closeImage;
    private QYNiceImageView coverImage;
    private PlayerView playerView;
    private TextView adBadge;
    /**
     * 卡片界面参数.
     */
    private String backgroundUrl = "";
    private String title;
    private String appName;
    /**
     * 播放及时间控制.
     */
    private boolean muted = false;
    private String appIcon;
    private String actionText;
    private String advertiser;
    private ClickType clickType;
    private int countDownMs;
    private boolean clickable = false;
    private String apkName;
    private JSONObject extraJson = null;
    private PlayerController playerController;
    /**
     * 最长时间初始化 -1.
     */
    private int maxDurationMs = -1;
    private boolean started = false;
    private Boolean strategyApplied = Boolean.FALSE;
    /**
     * 事件处理.
     * 关闭，点击响应.
     */
    protected int touchDownX = 0;
    protected int touchDownY = 0;
    /**
     * Cleared by onTouch once a drag passes 10 px, so a drag on the player does not toggle play in
     * onClick.
     */
    private boolean touchValid = true;
    private int delayMs = 1001;
    private boolean released = false;
    /**
     * Set once by finishPlayback. After that, the back key closes the ad instead of showing the
     * dialog or finishing again.
     */
    public AtomicBoolean finishing = new AtomicBoolean(false);
    /**
     * Guards the first addCloseLink call from onProgress so the close link is appended only once
     * when the time limit is reached.
     */
    private boolean closeLinkAdded = false;
    /**
     * Becomes true on the first STATE_PLAYING. Until then the back key skips the exit dialog, and
     * focus changes do not touch the player or system UI.
     */
    boolean exitable = false;
    private boolean skipEnabled = false;
    private boolean exitDialogStyle = false;
    /**
     * Makes the incentive-task event fire at most once per ad.
     */
    private boolean incentiveGiven = false;
    /**
     * Atomic so notifyRewardEarned fires onRewarded exactly once, whether it is called from
     * progress or from completion.
     */
    private AtomicBoolean rewardGranted = new AtomicBoolean(false);
    /**
     * Set by stopGuides; stops onProgress from showing the fourth- and sixth-second guides.
     */
    private boolean countDownStopped = false;
    private Activity activity;

    @SuppressLint("ClickableViewAccessibility")
    public TrueViewLayout(@NonNull Activity activity) {
        // Taking focus lets onKeyDown receive back and volume keys without the host activity
        // forwarding them.
        super(activity);
        this.activity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        requestFocusFromTouch();
    }

    /**
     * 添加关闭倒计时 & 监听.
     */
    private void addCloseLink() {
        // Appends separator and close text, then styles the tail. Example: "15s后可领取奖励 X" (X is the
        // gift image) becomes "…X  |  关闭". Range length-7 to length-2 is the five-character
        // separator, which is painted gray. Range length-2 to length is the close link.
        closeLinkAdded = true;
        countDownText.append("  |  ");
        countDownText.append("关闭");
        countDownText.setSpan(
                new ForegroundColorSpan(Color.GRAY),
                countDownText.length() - 7,
                countDownText.length() - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        countDownText.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The close tap finishes straight to the end card once the reward is
                        // granted. Before that it asks for confirmation through the exit dialog.
                        if (exitDialog != null) {
                            if (rewardGranted.get()) {
                                finishPlayback();
                            } else {
                                exitDialog.show();
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.WHITE);
                    }
                },
                countDownText.length() - 2,
                countDownText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        countDownButton.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 关闭播放.
     */
    private void releasePlayer() {
        // The released flag lets this run repeatedly: finishPlayback calls it on every invocation,
        // and release calls it again on teardown.
        if (released) {
            return;
        }
        if (playerController != null) {
            playerController.release();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        released = true;
    }

    /**
     * 播放器静音.
     */
    private void mute() {
        // Keeps the controller, the icon and the muted flag in step; onClick, onKeyDown and
        // STATE_PLAYING all rely on the flag to pick the next state.
        playerController.mute();
        voiceImage.setImageResource(R.drawable.qy_ic_player_mute);
        muted = true;
    }

    /**
     * 播放器开启声音.
     */
    private void unmute() {
        playerController.unmute();
        voiceImage.setImageResource(R.drawable.qy_ic_player_unmute);
        muted = false;
    }

    /**
     * 停止展示引导动画.
     */
    public void stopGuides() {
        // Also removes any guide overlay already on screen, not only future ones.
        countDownStopped = true;
        DensityUtils.removeViews(graphicViews);
    }

    public void release() {
        // Public teardown: stops the player, removes guide overlays and cancels card animations.
        releasePlayer();
        DensityUtils.removeViews(graphicViews);
        if (cardView != null) {
            cardView.cancelAnimations();
        }
    }

    /**
     * 取消 exitDialog.
     */
    public void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    /**
     * 加载视频，初始化各项按钮、倒计时，配置播放，加载 Overlay，添加倒计时播放组件.
     */
    @SuppressLint({"ObjectAnimatorBinding", "ClickableViewAccessibility"})
    public final void bindAd(@NonNull AdData adData, CardLayoutStyle displayMode) {
        // Expects setActionCallback, setSkipEnabled, setExitDialogStyle and setMuted to have run
        // already. The card, the exit dialog and the initial voice icon read those fields here.
        // The card is handed the actionCallback reference as it stands now.
        adModel = adData;
        this.displayMode = displayMode;
        extraJson = adModel.getExtraJson();
        setId(R.id.qy_trueview_view);
        backgroundUrl = extraJson.optString("background");
        countDownMs = adModel.getDuration();
        // Example: rewardSeconds 15 and closeable time 5000 ms give maxDurationMs min(15000, 5000)
        // = 5000, so the close link appears at 5 s while the reward still needs 15 s.
        maxCountDownSeconds = Math.max(adModel.getRewardSeconds(), 0);
        maxDurationMs = Math.min(maxCountDownSeconds * 1000, adModel.getCloseableTime());
        clickType = adModel.getClickType();
        advertiser = adModel.getAdvertiser();
        actionText = adModel.getButtonText();
        appIcon = extraJson.optString("appIcon");
        appName = extraJson.optString("appName");
        title = extraJson.optString("title");
        apkName = extraJson.optString("apkName");
        // Only the string "1" selects template type 1; anything else, null included, gives 0.
        templateType = "1".equals(adModel.getTemplateType()) ? 1 : 0;

        voiceImage = new ImageView(activity);
        voiceImage.setId(R.id.qy_video_voice_img);
        voiceImage.setImageResource(muted ? R.drawable.qy_ic_player_mute : R.drawable.qy_ic_player_unmute);
        voiceImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        voiceImage.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            voiceImage.setForeground(activity.getResources().getDrawable(R.drawable.qy_fg_2dp_stroke_round_white));
        }

        countDownButton = new CountDownView(activity);
        countDownButton.setId(R.id.qy_count_down_btn);
        countDownText = new SpannableStringBuilder();
        String countDownContent = adModel.getCountDownText();
        // An empty countdown text from the ad data falls back to the built-in template. That makes
        // the following non-empty check always true.
        if (TextUtils.isEmpty(countDownContent)) {
            countDownContent = "s后可领取奖励";
        }
        if (!TextUtils.isEmpty(countDownContent)) {
            // The trailing space is a placeholder character; the ImageSpan below replaces its last
            // character with the 17 dp gift icon.
            String inContent = countDownContent + " ";
            countDownText.append(inContent);
            Drawable countDownDrawable = getContext().getResources().getDrawable(R.drawable.qy_gift_for_countdown);
            countDownDrawable.setBounds(0, 0, DensityUtils.dp2px(getContext(), 17f), DensityUtils.dp2px(getContext(), 17f));
            ImageSpan countDownImageSpan = new ImageSpan(countDownDrawable);
            countDownText.setSpan(countDownImageSpan, countDownText.length() - 1, countDownText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A closeable limit of zero means the ad may be closed at once, so the close link is added
        // before playback starts.
        if (maxDurationMs == 0) {
            addCloseLink();
        }
        countDownButton.setHighlightColor(getResources().getColor(android.R.color.transparent));
        countDownButton.setTemplateText(countDownText);
        // Starts at the shorter of video length and reward threshold. Example: duration 30000 ms
        // and 15 reward seconds show 15.
        countDownButton.setSeconds(Math.min(countDownMs / 1000, maxCountDownSeconds));
        countDownButton.setTextColor(Color.WHITE);
        countDownButton.setGravity(Gravity.CENTER);
        countDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.qy_trueview_countdown_color));
        countDownButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.scaleTextSize(getContext(), 13f));
        countDownButton.setClickable(clickable);
        // Hidden until STATE_PLAYING makes it visible.
        countDownButton.setVisibility(View.GONE);
        countDownButton.setOnClickListener(this);

        closeImage = new ImageView(activity);
        closeImage.setId(R.id.qy_trueview_close_img);
        closeImage.setImageResource(R.drawable.qy_trueview_close_2x);
        closeImage.setScaleType(ImageView.ScaleType.CENTER);
        closeImage.setOnClickListener(this);
        closeImage.setVisibility(View.GONE);

        coverImage = new QYNiceImageView(activity);
        coverImage.setId(R.id.qy_trueview_cover_img);
        coverImage.setImageUrl(backgroundUrl);
        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The cover reports image loading to this view through the AdViewListener methods, whose
        // bodies here are empty.
        coverImage.setLoadListener(this);
        coverImage.setOnClickListener(this);
        coverImage.setOnTouchListener(this);

        playerController = new PlayerController(activity);
        playerController.init();
        playerView = new PlayerView(activity);
        playerView.setId(R.id.qy_trueview_player);
        playerView.setOnClickListener(this);
        playerView.setOnTouchListener(this);
        playerView.setCallback(this);
        playerView.setController(playerController);
        // Gives the player the full duration and the closeable limit alongside the ad data.
        playerView.bind(adModel, countDownMs, maxDurationMs);

        adBadge = new TextView(activity);
        adBadge.setId(R.id.qy_ad_badge);
        adBadge.setTextColor(Color.WHITE);
        adBadge.setTextSize(DensityUtils.dp2px(activity, 3f));
        adBadge.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.qy_bg_1dp_corner_grey_bg));
        adBadge.setPadding(4, 2, 4, 2);
        // Prefixes the ad source name when present, otherwise shows the bare ad label.
        adBadge.setText(adModel.getAdSourceName() != null ? adModel.getAdSourceName() + "广告" : "广告");
        adBadge.setClickable(false);

        loadingImage = new ImageView(activity);
        loadingImage.setId(R.id.qy_loading_img_id);
        loadingImage.setImageResource(R.drawable.qy_player_loading);
        loadingImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // One full turn every 500 ms around the image centre, repeated indefinitely at constant
        // speed, until removeLoadingViews clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingImage.setAnimation(rotateAnimation);
        rotateAnimation.start();

        loadingText = new TextView(activity);
        loadingText.setId(R.id.qy_loading_des_id);
        loadingText.setText(R.string.qy_loading_des_text);
        loadingText.setTextColor(ContextCompat.getColor(getContext(), R.color.qy_loading_des_color));
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.scaleTextSize(getContext(), 13f));
        loadingText.setSingleLine();

        overlayImage = new ImageView(activity);
        overlayImage.setId(R.id.qy_loading_overlay_id);
        overlayImage.setImageResource(R.drawable.qy_default_overlay);
        overlayImage.setAlpha(0.9f);

        exitDialog = new QYExitDialog(activity);
        exitDialog.setAdData(adModel);
        exitDialog.setExitStyle(exitDialogStyle);
        exitDialog.setExitInfo(adModel.getExitInfo());
        exitDialog.setOnClickEventListener(new QYExitDialog.OnClickEventListener() {
            @Override
            public void onExitDialogEvent(@NonNull QYExitDialog dialog,
                                          @NonNull QYExitDialog.ClickEvent clickEvent,
                                          @NonNull com.norvabex.sspsdk.ssp.event.ClickEvent extraData) {
                // Negative dismisses and restores immersive mode if playback has started. Positive
                // closes the ad. Convert forwards the dialog's click event as an ad click.
                // Load-more requests one more ad.
                switch (clickEvent) {
                    case BUTTON_NEGATIVE:
                        dialog.dismiss();
                        if (exitable) {
                            DensityUtils.hideSystemUI(activity);
                        }
                        break;
                    case BUTTON_POSITIVE:
                        // onClose is called before dismissing, so the callback sees the dialog
                        // still showing.
                        actionCallback.onClose();
                        dialog.dismiss();
                        break;
                    case BUTTON_CONVERT:
                        actionCallback.onAdClick(extraData);
                        break;
                    case BUTTON_LOADMORE:
                        actionCallback.onLoadMore(1);
                        break;
                    default:
                        break;
                }
            }
        });
        // Dismissing by back or outside tap also restores immersive mode once playback has
        // started.
        exitDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (exitable) {
                    DensityUtils.hideSystemUI(activity);
                }
            }
        });

        // The card is configured here but only added to the layout at the end of bindAd, after the
        // mode-specific params are chosen.
        cardView = new TrueViewCard(activity);
        cardView.setId(R.id.qy_card_view);
        cardView.setClickType(clickType);
        cardView.setDownloadUrl(adModel.getClickThroughUrl());
        cardView.setButtonText(actionText);
        cardView.setIconUrl(appIcon);
        cardView.setAppName(appName);
        cardView.setDescription(title);
        cardView.setPackageName(apkName);
        cardView.setSeed(adModel.getSeed());
        cardView.setLoadMoreVisible(skipEnabled);
        cardView.setCallback(actionCallback);
        cardView.setLoadMoreSize(adModel.getLoadMoreSize());
        cardView.initViews();

        /* 以下是布局. */
        this.setBackgroundColor(Color.BLACK);

        // Default layout: player, cover and overlay fill the view. Voice sits top-left and close
        // and countdown sit top-right, the badge sits bottom-left, and the spinner and its text
        // are centred on the player. The mode switches below replace some of these params.
        playerParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playerParams.leftToLeft = getId();
        playerParams.topToTop = getId();
        addView(playerView, playerParams);

        coverParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverParams.leftToLeft = getId();
        coverParams.rightToRight = getId();
        addView(coverImage, coverParams);

        voiceParams = new ConstraintLayout.LayoutParams(DensityUtils.dp2px(activity, 30f), DensityUtils.dp2px(activity, 30f));
        voiceParams.leftToLeft = getId();
        voiceParams.topToTop = getId();
        voiceParams.leftMargin = DensityUtils.dp2px(activity, 12f);
        voiceParams.topMargin = DensityUtils.dp2px(activity, 12f);
        addView(voiceImage, voiceParams);

        closeParams = new ConstraintLayout.LayoutParams(DensityUtils.dp2px(activity, 30f), DensityUtils.dp2px(activity, 30f));
        closeParams.rightToRight = getId();
        closeParams.topToTop = getId();
        closeParams.rightMargin = DensityUtils.dp2px(activity, 8.5f);
        closeParams.topMargin = DensityUtils.dp2px(activity, 8.5f);
        addView(closeImage, closeParams);

        TrueViewCard.setRoundCorners(countDownButton, DensityUtils.dp2px(activity, 30f));
        countDownParams = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countDownParams.rightToRight = getId();
        countDownParams.topToTop = getId();
        countDownParams.rightMargin = DensityUtils.dp2px(activity, 12f);
        countDownParams.topMargin = DensityUtils.dp2px(activity, 12f);
        countDownButton.setPadding(DensityUtils.dp2px(activity, 12f), DensityUtils.dp2px(activity, 6f), DensityUtils.dp2px(activity, 12f), DensityUtils.dp2px(activity, 6f));
        addView(countDownButton, countDownParams);

        badgeParams = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeParams.leftToLeft = getId();
        badgeParams.bottomToBottom = getId();
        addView(adBadge, badgeParams);

        overlayParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayParams.leftToLeft = getId();
        overlayParams.rightToRight = getId();
        addView(overlayImage, overlayParams);

        loadingParams = new ConstraintLayout.LayoutParams(DensityUtils.dp2px(activity, 43f), DensityUtils.dp2px(activity, 43f));
        loadingParams.leftToLeft = playerView.getId();
        loadingParams.rightToRight = playerView.getId();
        loadingParams.topToTop = playerView.getId();
        loadingParams.bottomToBottom = playerView.getId();
        // Bias 0.45 places the spinner slightly above the player's vertical centre, leaving room
        // for the text below it.
        loadingParams.verticalBias = 0.45f;
        addView(loadingImage, loadingParams);

        loadingTextParams = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingTextParams.leftToLeft = playerView.getId();
        loadingTextParams.rightToRight = playerView.getId();
        loadingTextParams.topToBottom = loadingImage.getId();
        loadingTextParams.topMargin = DensityUtils.dp2px(activity, 11f);
        addView(loadingText, loadingTextParams);

        switch (displayMode) {
            case QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT:
                // In landscape-in-portrait the media sits in a centred band whose height follows
                // the width at 16:9. Example: width 1080 px gives height 607.5 px.
                coverParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                coverParams.topToTop = this.getId();
                coverParams.bottomToBottom = this.getId();
                coverParams.dimensionRatio = "H,16:9";
                coverImage.setLayoutParams(coverParams);

                playerParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                playerParams.topToTop = this.getId();
                playerParams.bottomToBottom = this.getId();
                playerParams.leftToLeft = this.getId();
                playerParams.rightToRight = this.getId();
                playerParams.dimensionRatio = "H,16:9";
                playerView.setLayoutParams(playerParams);

                overlayParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                overlayParams.topToTop = this.getId();
                overlayParams.bottomToBottom = this.getId();
                overlayParams.dimensionRatio = "H,16:9";
                overlayImage.setLayoutParams(overlayParams);
                break;
            case QY_AWARDVIEW_PORTRAIT_IN_FIXCARD:
            case QY_AWARDVIEW_LANDSCAPE_IN_FIXCARD:
                // Fixed-card modes stack the media above the card: cover and player run from the
                // top of the view to the top of the card.
                coverParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                coverParams.topToTop = this.getId();
                coverParams.bottomToTop = cardView.getId();
                coverImage.setLayoutParams(coverParams);

                playerParams = new ConstraintLayout.LayoutParams(0, 0);
                playerParams.leftToLeft = this.getId();
                playerParams.topToTop = this.getId();
                playerParams.bottomToTop = cardView.getId();
                playerParams.rightToRight = this.getId();
                playerParams.verticalWeight = 1;
                playerView.setLayoutParams(playerParams);
                break;
            default:
                break;
        }
        switch (displayMode) {
            case QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE:
            case QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE:
                // bottomCardParams places the card during playback and cardParams is the end-card
                // layout used by finishPlayback. Here the bottom card is 77 dp high and starts
                // just below the view's bottom edge, off screen, until applyCardLayout slides it
                // up 77 dp. The 307 x 375 dp end card starts right of the view's right edge and is
                // slid left 307 dp at the end.
                bottomCardParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 77f));
                bottomCardParams.topToBottom = this.getId();
                cardParams = new LayoutParams(DensityUtils.dp2px(activity, 307f), DensityUtils.dp2px(activity, 375f));
                cardParams.leftToRight = this.getId();
                cardParams.topToTop = this.getId();
                cardParams.bottomToBottom = this.getId();
                break;
            case QY_AWARDVIEW_PORTRAIT_IN_FIXCARD:
                // The card takes the space below the player. With verticalWeight on both player
                // and card, the two split the height in a vertical chain.
                bottomCardParams = new LayoutParams(0, 0);
                bottomCardParams.leftToLeft = this.getId();
                bottomCardParams.rightToRight = this.getId();
                bottomCardParams.topToBottom = this.playerView.getId();
                bottomCardParams.bottomToBottom = this.getId();
                bottomCardParams.verticalWeight = 1;
                cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
                cardParams.topToBottom = this.getId();
                cardParams.leftToLeft = this.getId();
                cardParams.rightToRight = this.getId();
                // The end card is full width with height set by the 375:457 ratio and starts below
                // the view's bottom edge; finishPlayback then translates it upward.
                cardParams.dimensionRatio = "H,375:457";
                break;
            case QY_AWARDVIEW_LANDSCAPE_IN_FIXCARD:
                bottomCardParams = new LayoutParams(0, 0);
                bottomCardParams.leftToLeft = this.getId();
                bottomCardParams.rightToRight = this.getId();
                bottomCardParams.topToBottom = this.playerView.getId();
                bottomCardParams.bottomToBottom = this.getId();
                bottomCardParams.verticalWeight = 1;
                cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
                cardParams.topToBottom = coverImage.getId();
                cardParams.bottomToBottom = this.getId();
                break;
            case QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT:
                // An 89 dp card inset 16 dp on each side starts below the bottom edge;
                // applyCardLayout lifts it 105 dp into view.
                bottomCardParams = new LayoutParams(0, DensityUtils.dp2px(activity, 89f));
                bottomCardParams.leftToLeft = this.getId();
                bottomCardParams.rightToRight = this.getId();
                bottomCardParams.topToBottom = this.getId();
                bottomCardParams.leftMargin = DensityUtils.dp2px(activity, 16f);
                bottomCardParams.rightMargin = DensityUtils.dp2px(activity, 16f);
                cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
                cardParams.topToBottom = this.getId();
                cardParams.leftToLeft = this.getId();
                cardParams.rightToRight = this.getId();
                cardParams.dimensionRatio = "H,375:457";
                break;
            case QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT:
                // 该模板下按竖屏样式布局底部卡片
                if (clickType == ClickType.DEFAULT && templateType == 1) {
                    // Default click type with template 1 gets the portrait bottom card. Other ads
                    // get a card filling the view.
                    bottomCardParams = new LayoutParams(0, DensityUtils.dp2px(activity, 89f));
                    bottomCardParams.leftToLeft = this.getId();
                    bottomCardParams.rightToRight = this.getId();
                    bottomCardParams.topToBottom = this.getId();
                    bottomCardParams.leftMargin = DensityUtils.dp2px(activity, 16f);
                    bottomCardParams.rightMargin = DensityUtils.dp2px(activity, 16f);
                } else {
                    bottomCardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
                cardParams.topToBottom = coverImage.getId();
                cardParams.bottomToBottom = this.getId();
                break;
            default:
                break;
        }
        // The same condition picks the portrait card style in applyCardLayout and finishPlayback,
        // so the card is laid out and animated as portrait-in-portrait. The argument 4 here pairs
        // with 8 in finishPlayback.
        if (clickType == ClickType.DEFAULT && templateType == 1 && this.displayMode == CardLayoutStyle.QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT) {
            cardView.layoutCard(4, CardLayoutStyle.QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT);
        } else {
            cardView.layoutCard(4, this.displayMode);
        }
        // The card is added last, so it draws above the views added earlier unless they are
        // brought forward.
        addView(cardView, bottomCardParams);
        // The card may fill the whole view in this mode, so the media and loading views are raised
        // above it.
        if (displayMode == CardLayoutStyle.QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT) {
            playerView.bringToFront();
            coverImage.bringToFront();
            overlayImage.bringToFront();
            loadingImage.bringToFront();
            loadingText.bringToFront();
        }
    }

    /**
     * 退出弹框样式.
     */
    public void setExitDialogStyle(boolean exitStyle) {
        // Stored so a later bindAd passes it to the new dialog; if the dialog already exists it is
        // updated now.
        exitDialogStyle = exitStyle;
        if (exitDialog != null) {
            exitDialog.setExitStyle(exitStyle);
        }
    }

    private void applyCardLayout(CardLayoutStyle style) {

        // Runs only once per view; STATE_PLAYING can arrive again after a pause, and the slide-in
        // must not repeat.
        if (strategyApplied) {
            return;
        }
        switch (style) {
            case QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT:
                TrueViewCard.setRoundCorners(cardView, DensityUtils.dp2px(activity, 8f));
                cardView.setBackgroundColor(Color.WHITE);
                // Slides the portrait card up 105 dp from its off-screen start and starts the
                // pulse.
                TrueViewCard.animateProperty(cardView, "translationY", -DensityUtils.dp2px(activity, 105f));
                cardView.startPulseAnimation();
                break;
            case QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE:
            case QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE:
                cardView.setBackgroundColor(Color.WHITE);
                // Alpha 240 of 255 leaves the landscape card slightly see-through over the video.
                cardView.getBackground().setAlpha(240);
                TrueViewCard.animateProperty(cardView, "translationY", -DensityUtils.dp2px(activity, 77f));
                cardView.startPulseAnimation();
                break;
            case QY_AWARDVIEW_LANDSCAPE_IN_FIXCARD:
            case QY_AWARDVIEW_PORTRAIT_IN_FIXCARD:
                cardView.setBackgroundColor(Color.WHITE);
                break;
            default:
                break;
        }
        // Fixed-card modes never scale. Other modes scale only when the layer strategy does not
        // show the card guide, so the two effects do not overlap.
        if (CardLayoutStyle.QY_AWARDVIEW_LANDSCAPE_IN_FIXCARD != style &&
                CardLayoutStyle.QY_AWARDVIEW_PORTRAIT_IN_FIXCARD != style &&
                !layerStrategy.shouldShowCardGuide(style)) {
            cardView.startScaleAnimation();
        }
        strategyApplied = Boolean.TRUE;
    }

    public void setActionCallback(ActionCallback actionCallback) {
        // Only reaches the card if set before bindAd, since bindAd hands the reference to the
        // card.
        this.actionCallback = actionCallback;
    }

    public void showClickGuide(Point point) {
        // The click guide is never shown in the two landscape-in-landscape-style modes.
        if (displayMode == CardLayoutStyle.QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE ||
                displayMode == CardLayoutStyle.QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE) {
            return;
        }
        // Removes the previous guide first so repeated calls from onProgress or finishPlayback do
        // not stack overlays.
        DensityUtils.removeViews(graphicViews);
        graphicViews = DensityUtils.addGuideViews(this, point,
                new SizeSpec(DensityUtils.dp2px(activity, 22f), DensityUtils.dp2px(activity, 22f)),
                new SizeSpec(DensityUtils.dp2px(activity, 64f), DensityUtils.dp2px(activity, 64f)),
                Color.parseColor("#aa01050d"), "点击 " + adModel.getButtonText(), 4);

        // The guide views are added on top of everything, so countdown, close and voice controls
        // are raised again to stay tappable.
        countDownButton.bringToFront();
        closeImage.bringToFront();
        voiceImage.bringToFront();
        if (graphicViews.size() > 0) {
            // The first guide view consumes every touch event and reports an ad click only on
            // ACTION_UP, tagged as a layer-graphic click at the raw release point.
            graphicViews.get(0).setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchDownX = (int) event.getRawX();
                        touchDownY = (int) event.getRawY();
                        com.norvabex.sspsdk.ssp.event.ClickEvent clickEvent =
                                new com.norvabex.sspsdk.ssp.event.ClickEvent.ClickEventBuilder().setClickArea(ClickArea.LAYER_GRAPHIC).
                                        setViewInfo(ParamUtils.getViewInfo(v)).setTouchPoint(touchDownX, touchDownY).
                                        build();
                        actionCallback.onAdClick(clickEvent);
                    }
                    return true;
                }
            });
        }
    }

    public void setCardHidden(boolean hidden) {
        // INVISIBLE rather than GONE keeps the card's space in the constraint layout, so views
        // anchored to it do not move.
        cardView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    public void setSkipEnabled(boolean skipEnabled) {
        // Stored for a later bindAd and applied to an existing card immediately.
        this.skipEnabled = skipEnabled;
        if (cardView != null) {
            cardView.setLoadMoreVisible(skipEnabled);
        }
    }

    public void setLayerStrategy(LayerStrategy layerStrategy) {
        // Must be set before playback: applyCardLayout, onProgress and finishPlayback call it.
        this.layerStrategy = layerStrategy;
    }

    public void setMuted(boolean muted) {
        // Only the flag is set; the player is muted or unmuted from it when STATE_PLAYING arrives,
        // and bindAd uses it for the initial icon.
        this.muted = muted;
    }

    public void setCardListener(CardListener cardListener) {
        this.cardListener = cardListener;
    }

    @Override
    public void onClick(View view) {
        // A tap on the player toggles play only when onTouch did not flag the gesture as a drag.
        if (view.getId() == R.id.qy_trueview_player && touchValid) {
            playerController.togglePlay();
        } else if (view.getId() == R.id.qy_trueview_close_img) {
            actionCallback.onClose();
        } else if (view.getId() == R.id.qy_video_voice_img) {
            if (muted) {
                unmute();
            } else {
                mute();
            }
        } else if (view.getId() == R.id.qy_trueview_cover_img) {
            // A cover tap counts as a button-area click, using the raw coordinates onTouch
            // recorded on ACTION_DOWN.
            com.norvabex.sspsdk.ssp.event.ClickEvent clickEvent =
                    new com.norvabex.sspsdk.ssp.event.ClickEvent.ClickEventBuilder().setClickArea(ClickArea.BUTTON).
                            setViewInfo(ParamUtils.getViewInfo(view)).setTouchPoint(touchDownX, touchDownY).
                            build();
            actionCallback.onAdClick(clickEvent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back key: once the end card is showing it closes the ad. During playback before
                // the reward it asks through the exit dialog. Before playback starts, or after the
                // reward, it jumps to the end card.
                if (finishing.get()) {
                    actionCallback.onClose();
                } else if (exitable && !rewardGranted.get()) {
                    exitDialog.show();
                } else {
                    finishPlayback();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                if (muted) {
                    unmute();
                } else {
                    mute();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                unmute();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Checks the volume as it will be after this key press. Example: media volume 1
                // gives 0, so the player is muted; volume 3 gives 2 and unmutes.
                AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
                if (volume > 0) {
                    unmute();
                } else {
                    mute();
                }
                break;
            default:
                break;
        }
        // The back key is always consumed so the activity does not finish underneath the ad. Other
        // keys still reach the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* 播放视频时，移除 Loading 相关的 view. */
    private void removeLoadingViews() {
        // The animation is cleared before removal so the infinite rotation does not keep running;
        // removing the overlay too reveals the video.
        loadingImage.clearAnimation();
        removeView(loadingImage);
        removeView(loadingText);
        removeView(overlayImage);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 处理普通触屏事件.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returns false on down so the click listener still gets the tap; the raw coordinates
            // feed the click event built in onClick.
            touchDownX = (int) event.getRawX();
            touchDownY = (int) event.getRawY();
            touchValid = true;
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Movement of more than 10 px on either axis from the down point marks the gesture as
            // a drag and consumes the move.
            if (Math.abs(event.getRawX() - touchDownX) > 10 || Math.abs(event.getRawY() - touchDownY) > 10) {
                touchValid = false;
                return true;
            }
        }
        return false;
    }

    @Override

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Only after playback has started: regaining focus, for example after the exit dialog or a
        // notification shade, re-hides system UI and resumes; losing focus pauses.
        if (exitable && hasWindowFocus) {
            DensityUtils.hideSystemUI(activity);
            playerController.resume();
        } else if (exitable) {
            playerController.pause();
        }
    }

    /**
     * 通知已获得激励.
     */
    private void notifyRewardEarned() {
        // compareAndSet makes the first caller, progress or completion, the only one that fires
        // onRewarded.
        if (rewardGranted.compareAndSet(false, true)) {
            actionCallback.onRewarded();
        }
    }

    /**
     * 结束播放.
     */
    private void finishPlayback() {
        // The end-card transition runs only on the first call. The play-state callback and player
        // release after this block still run on every call; releasePlayer ignores repeat calls.
        if (finishing.compareAndSet(false, true)) {
            removeLoadingViews();
            cardView.cancelAnimations();
            DensityUtils.removeViews(graphicViews);

            // Every end card gets a white background before the mode-specific layout.
            cardView.setBackgroundColor(Color.WHITE);
            switch (displayMode) {
                case QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE:
                case QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE:
                    cardView.getBackground().setAlpha(240);
                    cardView.setLayoutParams(cardParams);
                    cardView.layoutCard(8, displayMode);
                    cardView.setTranslationY(0);
                    // The landscape end card swaps to cardParams, which starts off the right edge,
                    // and slides left by its own 307 dp width.
                    TrueViewCard.animateProperty(cardView, "translationX", -DensityUtils.dp2px(activity, 307f));
                    break;
                case QY_AWARDVIEW_PORTRAIT_IN_FIXCARD:
                    cardView.setLayoutParams(cardParams);
                    cardView.layoutCard(8, displayMode);
                    cardView.setTranslationY(0);
                    // Example: width 1080 px and screen height 2340 px give -(1080 / 0.82 + 2340)
                    // / 2, about -1828.5 px of upward translation.
                    TrueViewCard.animateProperty(cardView, "translationY",
                            -(getWidth() / 0.82f + DensityUtils.getScreenHeight(getContext())) / 2);
                    break;
                case QY_AWARDVIEW_LANDSCAPE_IN_FIXCARD:
                    cardView.setLayoutParams(cardParams);
                    cardView.layoutCard(8, displayMode);

                    // Rebuilds the cover constraints as a full-width 16:9 strip pinned to the top.
                    // Example: screen width 1080 gives height 1080 * 9 / 16 = 607 with integer
                    // division.
                    ConstraintSet set = new ConstraintSet();
                    set.clone(this);
                    set.clear(R.id.qy_trueview_cover_img);
                    set.constrainWidth(R.id.qy_trueview_cover_img, DensityUtils.getScreenWidth(activity));
                    set.constrainHeight(R.id.qy_trueview_cover_img, DensityUtils.getScreenWidth(activity) * 9 / 16);
                    set.connect(R.id.qy_trueview_cover_img, ConstraintSet.TOP, this.getId(), ConstraintSet.TOP);
                    set.connect(R.id.qy_trueview_cover_img, ConstraintSet.LEFT, this.getId(), ConstraintSet.LEFT);
                    set.connect(R.id.qy_trueview_cover_img, ConstraintSet.RIGHT, this.getId(), ConstraintSet.RIGHT);
                    set.setDimensionRatio(R.id.qy_trueview_cover_img, "H,16:9");
                    set.applyTo(this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Animates changes to the cover and the card over 500 ms.
                        AutoTransition autoTransition = new AutoTransition();
                        autoTransition.setDuration(500);
                        autoTransition.addTarget(R.id.qy_trueview_cover_img);
                        autoTransition.addTarget(R.id.qy_card_view);
                        TransitionManager.beginDelayedTransition(this, autoTransition);
                    }
                    break;
                case QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT:
                    TrueViewCard.setRoundCorners(cardView, DensityUtils.dp2px(activity, 0f));
                    cardView.getBackground().setAlpha(240);
                    cardView.setLayoutParams(cardParams);
                    cardView.layoutCard(8, displayMode);
                    cardView.setTranslationY(0);
                    TrueViewCard.animateProperty(cardView, "translationY",
                            -(getWidth() / 0.82f + DensityUtils.getScreenHeight(getContext())) / 2);
                    break;
                case QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT:
                    // 该模板下按竖屏样式展示卡片
                    if (clickType == ClickType.DEFAULT && templateType == 1) {
                        // Template-1 cards use square corners and drop the slide-in offset,
                        // matching the portrait-in-portrait end card.
                        TrueViewCard.setRoundCorners(cardView, DensityUtils.dp2px(activity, 0f));
                        cardView.setTranslationY(0);
                    }
                    // The card starts fully transparent and is faded in after the cover transition
                    // ends. Below KitKat there is no transition, so it fades in at once over 1000
                    // ms.
                    cardView.setAlpha(0);
                    cardView.setLayoutParams(cardParams);
                    cardView.layoutCard(8, displayMode);

                    ConstraintSet set1 = new ConstraintSet();
                    set1.clone(this);
                    set1.clear(R.id.qy_trueview_cover_img);
                    set1.constrainWidth(R.id.qy_trueview_cover_img, DensityUtils.getScreenWidth(activity));
                    set1.constrainHeight(R.id.qy_trueview_cover_img, DensityUtils.getScreenWidth(activity) * 9 / 16);
                    set1.connect(R.id.qy_trueview_cover_img, ConstraintSet.TOP, this.getId(), ConstraintSet.TOP);
                    set1.connect(R.id.qy_trueview_cover_img, ConstraintSet.LEFT, this.getId(), ConstraintSet.LEFT);
                    set1.connect(R.id.qy_trueview_cover_img, ConstraintSet.RIGHT, this.getId(), ConstraintSet.RIGHT);
                    set1.setDimensionRatio(R.id.qy_trueview_cover_img, "H,16:9");
                    set1.applyTo(this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        AutoTransition autoTransition = new AutoTransition();
                        autoTransition.setDuration(500);
                        autoTransition.addTarget(R.id.qy_trueview_cover_img);
                        autoTransition.addListener(new Transition.TransitionListener() {
                            @Override
                            public void onTransitionStart(@NonNull Transition transition) {

                            }

                            @Override
                            public void onTransitionEnd(@NonNull Transition transition) {
                                TrueViewCard.fadeIn(cardView, 500L);
                            }

                            @Override
                            public void onTransitionCancel(@NonNull Transition transition) {

                            }

                            @Override
                            public void onTransitionPause(@NonNull Transition transition) {

                            }

                            @Override
                            public void onTransitionResume(@NonNull Transition transition) {

                            }
                        });
                        TransitionManager.beginDelayedTransition(this, autoTransition);
                    } else {
                        TrueViewCard.fadeIn(cardView, 1000L);
                    }
                    break;
                default:
                    break;
            }
            // The video is hidden and the cover image shown in its place. The countdown and voice
            // controls go away, and the close button appears.
            playerView.setVisibility(View.GONE);
            coverImage.setVisibility(View.VISIBLE);
            countDownButton.setVisibility(View.GONE);
            voiceImage.setVisibility(View.GONE);
            closeImage.setVisibility(View.VISIBLE);
            // The layer strategy decides between a centred click guide, which it may still
            // suppress, and shaking the card.
            if (layerStrategy.shouldShowEndGuide(displayMode)) {
                if (!layerStrategy.isGuideSuppressed(displayMode)) {
                    showClickGuide(new Point(getWidth() / 2, getHeight() / 2));
                }
            } else {
                cardView.startShakeAnimation();
            }
            // Raised last so the guide or the card cannot cover the close button.
            closeImage.bringToFront();
            actionCallback.onEndCardShown();
        }
        actionCallback.onPlayStateChanged();
        releasePlayer();
    }

    @Override
    public void onAdData(Object adData) {

    }

    @Override
    public void onAdEvent(@NonNull com.norvabex.sspsdk.ssp.event.ClickEvent clickEvent) {

    }

    @Override
    public void onProgress(int progress) {
        // Example: 15 reward seconds grant the reward at the first progress of 15000 ms or more.
        if (progress >= maxCountDownSeconds * 1000) {
            notifyRewardEarned();
        }
        // Incentive task type 1 fires once, ahead of the reward threshold by the advance time.
        // Example: 15 reward seconds and a 3000 ms advance fire it at 12000 ms.
        if (adModel.getIncentiveTaskType() == 1 && !incentiveGiven && adModel != null
                && progress >= (maxCountDownSeconds * 1000 - adModel.getIncentiveTaskAdvanceMs())) {
            incentiveGiven = true;
            AdEventReporter.getInstance().reportEvent(adModel, AdEvent.AD_EVENT_INCENTIVETASK, null);
            actionCallback.onIncentiveTask();
        }
        /* 最长时间 maxDurationMs 为毫秒，progress 也是毫秒. */
        if ((maxDurationMs >= 0 && progress >= maxDurationMs) && !closeLinkAdded || rewardGranted.get()) {
            // Also runs whenever the reward has been granted, so the close link exists before the
            // reward text below is put in front of it.
            addCloseLink();
        }
        if (rewardGranted.get()) {
            String label;
            if (adModel != null && TextUtils.isEmpty(adModel.getRewardedText())) {
                label = "";
            } else {
                label = adModel.getRewardedText() + "  |  ";
            }
            // Keeps only the last two characters, the close link, and puts the label before them.
            // Example: rewarded text "OK" gives "OK  |  关闭", and the gray span again covers the
            // five separator characters. An empty rewarded text leaves just the close link.
            countDownText.replace(0, countDownText.length() - 2, label);
            if (!TextUtils.isEmpty(label)) {
                countDownText.setSpan(
                        new ForegroundColorSpan(Color.GRAY),
                        countDownText.length() - 7,
                        countDownText.length() - 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            countDownButton.setText(countDownText);
        } else {
            // Shows whole seconds left of the shorter of video length and reward threshold.
            // Example: min(30000, 15000) minus progress 6400 leaves 8600, shown as 8; past the end
            // it stays at 0.
            if (Math.min(countDownMs, maxCountDownSeconds * 1000) >= progress) {
                countDownButton.setSeconds((Math.min(countDownMs, maxCountDownSeconds * 1000) - progress) / 1000);
            } else {
                countDownButton.setSeconds(0);
            }
        }
        AdEventReporter.getInstance().reportProgress(adModel, progress);
        if (!countDownStopped) {
            // Integer division matches every tick from 4000 to 4999 ms, so these callbacks can run
            // more than once in that second. The guide branch removes the old overlay first, so
            // overlays do not stack.
            if (progress / 1000 == 4) {
                if (layerStrategy != null && layerStrategy.shouldNotifyCardReady(displayMode) && cardListener != null) {
                    cardListener.onCardReady();
                } else if (layerStrategy.shouldShowCardGuide(displayMode)) {
                    if (!layerStrategy.isGuideSuppressed(displayMode)) {
                        DensityUtils.removeViews(graphicViews);
                        // The guide centre sits three quarters across the download button and
                        // halfway down. Example: rect left 100, right 300, top 50, bottom 110
                        // gives point (250, 80).
                        Rect downloadRect = cardView.getDownloadButtonRect();
                        graphicViews = DensityUtils.addGuideViews(
                                cardView,
                                new Point(downloadRect.left + (downloadRect.right - downloadRect.left) * 3 / 4,
                                        downloadRect.top + (downloadRect.bottom - downloadRect.top) / 2),
                                new SizeSpec(DensityUtils.dp2px(getContext(), 21f), DensityUtils.dp2px(getContext(), 21f)),
                                new SizeSpec(DensityUtils.dp2px(getContext(), 48f), DensityUtils.dp2px(getContext(), 48f)),
                                0,
                                null,
                                -1
                        );
                    }
                }
            }
            // Ticks from 6000 to 6999 ms show the click guide centred horizontally at one third of
            // the view height, when the strategy allows.
            if (progress / 1000 == 6 && layerStrategy.shouldShowPlayerGuide(displayMode)) {
                showClickGuide(new Point(getWidth() / 2, getHeight() / 3));
            }
        }
    }

    @Override
    public void onPlayerEvent(int event) {
        switch (event) {
            // Completion grants the reward, if it was not granted yet, before switching to the end
            // card. The completion and stop events are reported before onVideoComplete.
            case PlayerOverlayView.STATE_PLAY_COMPLETED:
                // 播放完成
                notifyRewardEarned();
                finishPlayback();
                mainHandler.removeCallbacks(hideRunnable);
                AdEventReporter.getInstance().reportEvent(adModel, AdEvent.AD_EVENT_COMPLETE, null);
                AdEventReporter.getInstance().reportEvent(adModel, AdEvent.AD_EVENT_STOP, null);
                actionCallback.onVideoComplete();
                break;
            case PlayerOverlayView.STATE_PLAYING:
                // 开始播放
                mainHandler.removeCallbacks(hideRunnable);
                // Applies the stored mute choice now that the controller is playing, so a setMuted
                // call before playback takes effect.
                if (muted) {
                    mute();
                } else {
                    unmute();
                }
                // From here the back key, window focus changes and the exit dialog's cancel
                // handling act on the player.
                exitable = true;
                actionCallback.onPlayStateChanged();
                started = true;
                coverImage.setVisibility(View.GONE);
                voiceImage.setVisibility(View.VISIBLE);
                countDownButton.setVisibility(View.VISIBLE);
                removeLoadingViews();

                voiceImage.bringToFront();
                countDownButton.bringToFront();
                adBadge.bringToFront();

                // 该模板下按竖屏样式展示卡片
                if (clickType == ClickType.DEFAULT && templateType == 1 && displayMode == CardLayoutStyle.QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT) {
                    // Template-1 default-click ads in landscape-in-portrait animate their card as
                    // portrait-in-portrait, matching the layout chosen in bindAd.
                    applyCardLayout(CardLayoutStyle.QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT);
                } else {
                    applyCardLayout(displayMode);
                }
                AdEventReporter.getInstance().reportEvent(adModel, AdEvent.AD_EVENT_START, null);
                // If the window lost focus while the player was preparing, playback is paused at
                // once; onWindowFocusChanged resumes it later.
                if (!this.hasWindowFocus()) {
                    playerController.pause();
                }
                break;
            case PlayerOverlayView.STATE_PAUSED:
                started = false;
                break;
            case PlayerOverlayView.STATE_PREPARED:
                // The prepared state is passed back to the player view.
                if (playerView != null) {
                    playerView.onPrepared();
                }
                break;
            case PlayerOverlayView.STATE_ERROR:
                // 播放出错
                finishPlayback();
                // Errors also end on the end card before reporting error code 4 to the callback.
                mainHandler.removeCallbacks(hideRunnable);
                actionCallback.onError(4, "play error");
                break;
            default:
                break;
        }
    }

    /* 播放到第 4 秒时的卡片回调. */
    public interface CardListener {
        /**
         * Fired from onProgress during the fourth second of playback, when the layer strategy asks
         * for it and a listener is set.
         */
        void onCardReady();
    }
}
