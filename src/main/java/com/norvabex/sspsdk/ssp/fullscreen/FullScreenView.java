/*
 * Builds and shows the image-based full-screen interstitial. The constructor creates the creative
 * view, whose load result goes once to the ResultCallback and may update the aspect ratio.
 * showDialog later builds the sized card layout with badge, close, volume, title and action
 * button, and shows it in a non-cancelable transparent dialog. Subclasses replace initCreativeView
 * to supply another creative and may extend buildLayout, dismissDialog and onClick. Touches, show,
 * close and error events go to the shared BaseFullScreenAd listener.
 */
package com.norvabex.sspsdk.ssp.fullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButton;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.constant.ClickType;
import com.norvabex.sspsdk.ssp.callback.AdViewListener;
import com.norvabex.sspsdk.ssp.download.DownloadBinder;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.util.ActivityUtils;
import com.norvabex.sspsdk.util.ContextHolder;
import com.norvabex.sspsdk.util.DensityUtils;
import com.norvabex.sspsdk.util.SspLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 简介: 全屏插屏广告展示类。
 */
class FullScreenView extends LinearLayout implements OnClickListener {

    /**
     * 主视觉view
     */
    protected View creativeView;
    /**
     * Created in showDialog and null before that, so dismissDialog and close clicks leave it alone
     * until then.
     */
    private AlertDialog dialog;
    /**
     * 主视觉宽高比
     */
    protected volatile float aspectRatio = 9.0f / 16;

    /**
     * 广告数据
     */
    protected final AdData ad;

    /**
     * 图片视频加载状态
     */
    protected final AtomicBoolean callbackDone = new AtomicBoolean(false);

    /**
     * 图片下载状态回调
     */
    protected final ResultCallback<Boolean> callback;
    protected final BaseFullScreenAd eventListener;

    /**
     * 操作按钮
     */
    protected DownloadButton actionButton;

    FullScreenView(Context context, AdData ad, BaseFullScreenAd eventListener,
                   ResultCallback<Boolean> callback) {
        super(context);
        this.ad = ad;
        this.callback = callback;
        this.eventListener = eventListener;
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);

        // Runs from the constructor, so a subclass override executes before that subclass's own
        // field initializers and constructor body.
        initCreativeView();
    }

    /**
     * 展示全屏插屏弹窗
     *
     * @param activity activity
     */
    final void showDialog(Activity activity) {
        try {
            // Non-cancelable, so back presses do not close it; dismissal goes through the close
            // icon.
            dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog)
                    .setCancelable(false).create();
            Window window = dialog.getWindow();
            //windows不存在的场景 直接走错误回调
            if (window == null) {
                // With no window, the show ends here with an error and no layout is built.
                eventListener.onAdError("dialog's window is null");
                return;
            }

            // 设置背景window大小 全屏确保activity背景完全透明
            window.getDecorView().setPadding(0, 0, 0, 0);
            // The custom animation and transparent background leave only the card and the action
            // button visible over the activity.
            window.setWindowAnimations(R.style.qy_full_screen_dialog_animation);
            window.setBackgroundDrawableResource(android.R.color.transparent);

            // 全屏插屏整体布局
            buildLayout();

            // onAdShow fires from the dialog's own show callback, so it is not sent when the
            // activity is no longer alive.
            dialog.setOnShowListener(dialog -> eventListener.onAdShow());

            dialog.setOnDismissListener(dialog -> {
                // Every dismissal, including one started by the close icon, tears down the views
                // first and then reports the close.
                dismissDialog();
                eventListener.onAdClose();
            });
            dialog.setCanceledOnTouchOutside(false);

            // 防止crash：Activity is finishing或destroy
            if (ActivityUtils.isActivityAlive(activity)) {
                dialog.show();
            } else {
                eventListener.onAdError("activity is Finishing");
            }
            dialog.setContentView(this);
        } catch (Throwable e) {
            SspLog.error("ssp_full_screen", "show error.", e);
            // Any failure while building or showing is logged and reported as an ad error carrying
            // the exception's message.
            eventListener.onAdError(e.getMessage());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the ad is recorded before normal dispatch, so the listener also sees
        // touches that child views consume.
        eventListener.recordTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据类型初始化主视觉view
     */
    protected void initCreativeView() {
        // 图片
        final QYNiceImageView image = new QYNiceImageView(getContext());
        image.setScaleType(ScaleType.FIT_CENTER);
        image.setLoadListener(new AdViewListener() {
            @Override
            public final void onResult(Object obj) {
                // The listener delivers an Integer status, and only RESULT_LOADED counts as
                // success.
                Integer status = (Integer) obj;
                // 下载成功
                if (status == QYNiceImageView.RESULT_LOADED) {
                    // The loaded image's own ratio replaces the default before success is
                    // signalled, so the later layout matches the image.
                    aspectRatio = image.getAspectRatio();
                    if (callbackDone.compareAndSet(false, true)) {
                        callback.onSuccess(true);
                    }
                } else {
                    // 下载失败
                    if (callbackDone.compareAndSet(false, true)) {
                        // Failure uses business code 9 with the load status in the message; the
                        // compare-and-set makes any later second result a no-op.
                        callback.onError(9, "image download error:" + status);
                    }
                }
            }
        });
        // 图片地址
        image.setImageUrl(ad.getImageUrl());
        creativeView = image;
        // Subclasses set the same id because the badge, close, volume and title positions all
        // align to it.
        creativeView.setId(R.id.qy_full_screen_main_creative);
    }

    /**
     * 全屏插屏整体布局
     */
    @SuppressLint("SetTextI18n")
    void buildLayout() {
        // 按屏幕尺寸等比例计算主视觉宽高
        float maxWidth = DensityUtils.getScreenWidth(getContext()) * 0.872f;
        float maxHeight = DensityUtils.getScreenHeight(getContext()) * 0.7f;
        // The height implied by the full max width is capped by the max height, and the width
        // follows from the capped height. Example: a 1080x2340 px screen with ratio 0.5625 gives
        // maxWidth 941.76, maxHeight 1638 and heightByWidth 1674.24, so height is 1638 and width
        // 921.375, rounded to 921.
        float heightByWidth = maxWidth / aspectRatio;
        float width = Math.min(heightByWidth, maxHeight) * aspectRatio;
        float height = Math.min(heightByWidth, maxHeight);
        width = Math.round(width);
        height = Math.round(height);

        // 弹窗整体布局
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        LayoutParams layoutParams = new LayoutParams((int) width, (int) height);
        layoutParams.bottomMargin = DensityUtils.dp2px(getContext(), 12);
        // The card is the first child of this vertical layout, with a 12dp gap below it before the
        // action button.
        addView(relativeLayout, layoutParams);

        // 设置圆角
        DensityUtils.clipRoundCorner(relativeLayout, DensityUtils.dp2px(getContext(), 6));

        // 主视觉
        relativeLayout.addView(creativeView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // 按角标文案要求决定是否展示
        boolean needAdBadge = ad.getCreativeObject().optBoolean("needAdBadge", true);
        // needAdBadge defaults to true, so the badge shows unless the creative turns it off
        // explicitly.
        if (needAdBadge) {
            // 广告
            TextView ad_advert = new TextView(getContext());
            ad_advert.setId(R.id.qy_full_screen_ad_badge);
            // The badge text is the ad's badge text followed by the fixed label.
            ad_advert.setText(ad.getBadgeText() + "广告");
            ad_advert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            ad_advert.setTextColor(0xFFFFFFFF);
            RelativeLayout.LayoutParams advert_layout_param = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            advert_layout_param.addRule(RelativeLayout.ALIGN_TOP, R.id.qy_full_screen_main_creative);
            advert_layout_param.addRule(RelativeLayout.ALIGN_LEFT, R.id.qy_full_screen_main_creative);
            advert_layout_param.setMargins(DensityUtils.dp2px(getContext(), 10),
                    DensityUtils.dp2px(getContext(), 7), 0, 0);
            relativeLayout.addView(ad_advert, advert_layout_param);
            ad_advert.setShadowLayer(4, 0, 0, 0x6601050D);
        }

        // 关闭按钮
        ImageView close_btn = new ImageView(getContext());
        close_btn.setId(R.id.qy_full_screen_ad_close_icon);
        close_btn.setImageResource(R.drawable.qy_base_close_36_icon);
        close_btn.setScaleType(ScaleType.FIT_CENTER);
        close_btn.setOnClickListener(this);
        RelativeLayout.LayoutParams close_btn_layout_param = new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(getContext(), 24), DensityUtils.dp2px(getContext(), 24));
        close_btn_layout_param.addRule(RelativeLayout.ALIGN_TOP, R.id.qy_full_screen_main_creative);
        close_btn_layout_param.addRule(RelativeLayout.ALIGN_RIGHT, R.id.qy_full_screen_main_creative);
        close_btn_layout_param.setMargins(0, DensityUtils.dp2px(getContext(), 12), DensityUtils.dp2px(getContext(), 12), 0);
        relativeLayout.addView(close_btn, close_btn_layout_param);

        // 静音按钮
        ImageView video_volume = new ImageView(getContext());
        video_volume.setId(R.id.qy_full_screen_ad_video_volume);
        video_volume.setImageResource(R.drawable.qy_ic_player_mute);
        video_volume.setScaleType(ScaleType.FIT_CENTER);
        video_volume.setOnClickListener(this);
        // Stays hidden until the video subclass shows it at playback start, so image ads never
        // show it.
        video_volume.setVisibility(View.GONE);
        RelativeLayout.LayoutParams video_volume_layout_param = new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(getContext(), 24), DensityUtils.dp2px(getContext(), 24));
        video_volume_layout_param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.qy_full_screen_main_creative);
        // The right edge aligns with the close icon, which sits 12dp inside the creative's right
        // edge, so both icons share a column. The bottom margin keeps it 12dp above the creative's
        // bottom.
        video_volume_layout_param.addRule(RelativeLayout.ALIGN_RIGHT, R.id.qy_full_screen_ad_close_icon);
        video_volume_layout_param.setMargins(0, DensityUtils.dp2px(getContext(), 12), 0,
                DensityUtils.dp2px(getContext(), 12));
        relativeLayout.addView(video_volume, video_volume_layout_param);

        // 标题
        TextView ad_title = new TextView(getContext());
        ad_title.setId(R.id.qy_full_screen_ad_title);
        ad_title.setText(ad.getCreativeObject().optString("title"));
        ad_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        ad_title.setTextColor(0xFFFFFFFF);
        ad_title.setEllipsize(TruncateAt.END);
        ad_title.setGravity(Gravity.CENTER_VERTICAL);
        ad_title.setMaxEms(20);
        ad_title.setSingleLine();
        ad_title.setIncludeFontPadding(false);
        ad_title.setPadding(DensityUtils.dp2px(getContext(), 12), DensityUtils.dp2px(getContext(), 12), 0, 0);
        ad_title.setBackgroundResource(R.drawable.qy_button_gradient_white_bg);
        RelativeLayout.LayoutParams ad_title_layout_param = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 44));
        ad_title_layout_param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.qy_full_screen_main_creative);
        // Aligned to the creative's bottom, so the 44dp title bar overlays its lower edge.
        relativeLayout.addView(ad_title, ad_title_layout_param);

        actionButton = new DownloadButton(ContextHolder.getAppContext());
        actionButton.setId(R.id.qy_full_screen_ad_button);
        actionButton.setButtonText(ad.getButtonTitle());
        actionButton.setTextColor(0xFF00C465);
        actionButton.setStrokeColor(0xFF00C465);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        actionButton.setBoldText();
        actionButton.setBackgroundColor(0xFFF0FFF0);
        actionButton.setProgressColor(0xFFE2F8ED);
        actionButton.setCornerRadius(DensityUtils.dp2px(getContext(), 6));
        actionButton.setHeight(DensityUtils.dp2px(getContext(), 36));
        // Uses the same rounded width as the card, so the button lines up under it.
        actionButton.setWidth((int) width);
        // Only direct-download ads get a download binder, fed the click-through URL and apk name.
        // Other ads keep a plain button.
        if (ClickType.DIRECT_DOWNLOAD.equals(ad.getClickType())) {
            DownloadBinder downloadBinder = new DownloadBinder(actionButton);
            downloadBinder.setDownloadInfo(ad.getClickThroughUrl(), ad.getCreativeObject().optString("apkName"));
            actionButton.setDownloadBinder(downloadBinder);
        }

        LayoutParams actionParam = new LayoutParams((int) width,
                LayoutParams.WRAP_CONTENT);
        addView(actionButton, actionParam);
        // Bound only after all children are added, so the listener gets the complete container.
        eventListener.bindContainer(this);
    }

    /**
     * 销毁插屏广告
     */
    void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Removing every child detaches the creative and the buttons from this container.
        removeAllViews();
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is handled here. The video subclass handles the volume button before
        // it delegates.
        if (view.getId() == R.id.qy_full_screen_ad_close_icon) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
