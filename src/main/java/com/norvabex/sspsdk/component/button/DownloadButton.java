/*
 * A TextView that acts as an ad's download button. setStatus and setProgress store their value and
 * call updateText, which picks the label from the status; any status the switch does not list
 * falls back to the ad's own text. onDraw fills a rounded, clipped bar from the left by the
 * progress percent, but only while downloading or paused, and then draws the text over it. The
 * background is one shared GradientDrawable that the color, stroke and corner setters all change,
 * so those settings keep each other.
 */
package com.norvabex.sspsdk.component.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.norvabex.sspsdk.ssp.download.DownloadBinder;

/**
 * An ad's action button that shows its download: the text follows the status (0 the ad's text,
 * 1 progress, 2 paused, 5 install, 6 failed, 7 open) and the progress fills it from the left.
 */
public class DownloadButton extends TextView {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_DOWNLOADED = 5;
    public static final int STATUS_FAILED = 6;
    public static final int STATUS_INSTALLED = 7;

    /**
     * Shared by setBackgroundColor, setStrokeColor and setCornerRadius, so one setter does not
     * undo another.
     */
    private final GradientDrawable background = new GradientDrawable();
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final Paint progressPaint = new Paint();
    /**
     * Shown for STATUS_IDLE and for any status value updateText does not list.
     */
    private String buttonText = "立即下载";
    /**
     * Also used in onDraw as the clip radius, so the progress fill follows the background's
     * rounded corners.
     */
    private int cornerRadius;
    private int status = STATUS_IDLE;
    private int progress;
    private DownloadBinder binder;

    public DownloadButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        progressPaint.setColor(0x3300C465);
        background.setColor(0xFF00C465);
        setBackground(background);
        setTextColor(Color.WHITE);
        setText(buttonText);
    }

    /** The default look: green with white text. */
    public void initStyle() {
        setBackgroundColor(0xFF00C465);
        setTextColor(Color.WHITE);
        setProgressColor(0x66FFFFFF);
    }

    public void applyStyle() {
        initStyle();
    }

    public void setButtonText(String text) {
        // A null or empty text keeps the previous label, but the shown text is still refreshed for
        // the current status.
        if (text != null && !text.isEmpty()) {
            buttonText = text;
        }
        updateText();
    }

    public void setButtonTextSize(float sizeSp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setButtonTextColor(int color) {
        setTextColor(color);
    }

    public void setBoldText() {
        getPaint().setFakeBoldText(true);
    }

    /**
     * Puts the color into the shared GradientDrawable, so the corner radius and stroke survive a
     * color change.
     */
    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
        setBackground(background);
    }

    public void setNormalColor(int color) {
        setBackgroundColor(color);
    }

    public void setStrokeColor(int color) {
        // The stroke is one dp wide, rounded to whole pixels and never under 1: density 2.75 gives
        // 3 px and density 0.75 gives 1 px.
        background.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), color);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        background.setCornerRadius(radius);
        invalidate();
    }

    public void setDownloadBinder(DownloadBinder binder) {
        this.binder = binder;
    }

    /** The name of the APK the button downloads. */
    public String getExtraInfo() {
        // Null while no binder is set; getPackageName and getDownloadData return this same APK
        // name.
        return binder != null ? binder.getApkName() : null;
    }

    public String getPackageName() {
        return getExtraInfo();
    }

    public String getDownloadData() {
        return getExtraInfo();
    }

    public int getStatus() {
        return status;
    }

    public int getState() {
        return getStatus();
    }

    /**
     * Any int is stored; a value outside the listed constants shows the ad's text and draws no
     * progress fill.
     */
    public void setStatus(int status) {
        this.status = status;
        updateText();
    }

    public void setState(int status) {
        setStatus(status);
    }

    /** Percent. */
    public void setProgress(int progress) {
        // Clamped to 0–100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        updateText();
    }

    private void updateText() {
        switch (status) {
            case STATUS_DOWNLOADING:
                setText("下载中 " + progress + "%");
                break;
            case STATUS_PAUSED:
                setText("继续下载");
                break;
            case STATUS_DOWNLOADED:
                setText("立即安装");
                break;
            case STATUS_FAILED:
                setText("重新下载");
                break;
            case STATUS_INSTALLED:
                setText("立即打开");
                break;
            default:
                setText(buttonText);
                break;
        }
        // Requests a redraw so the progress fill matches the new status or percent.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (status == STATUS_DOWNLOADING || status == STATUS_PAUSED) {
            // The fill is recomputed from the current size on each draw. For example, a width of
            // 300 at 40 percent fills 0 to 120 px, clipped to the rounded outline.
            bounds.set(0, 0, getWidth(), getHeight());
            clip.reset();
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
            canvas.restore();
        }
        // Called after the fill so the label is drawn on top of it.
        super.onDraw(canvas);
    }
}
