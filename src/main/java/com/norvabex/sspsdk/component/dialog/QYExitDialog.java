/*
 * Builds the leave-or-stay dialog in code when it is created: a message line, then stay and leave
 * buttons, and in exit style also the ad's action button and a watch-another button. onClick maps
 * the tapped view to a ClickEvent value and passes it to the listener, together with a click
 * record that has the button area and the view's info. The dialog does not dismiss itself; the
 * listener decides what happens next.
 */
package com.norvabex.sspsdk.component.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.util.DensityUtils;
import com.norvabex.sspsdk.util.ParamUtils;
import com.norvabex.sspsdk.util.StringUtils;

/**
 * Asks whether to leave a rewarded video before the reward: stay (negative), leave (positive);
 * the exit style adds the ad's action (convert) and "watch another" (load more).
 */
public final class QYExitDialog extends Dialog implements View.OnClickListener {
    /**
     * Used when exitInfo is null or empty.
     */
    private static final String DEFAULT_INFO = "观看完整视频才能获得奖励哦";

    private AdData adData;
    /**
     * The setters must be called before the dialog is first shown, because onCreate reads adData,
     * exitStyle and exitInfo only once, when it builds the views.
     */
    private boolean exitStyle;
    private String exitInfo;
    private OnClickEventListener listener;
    private TextView negative;
    private TextView positive;
    private TextView convert;
    private TextView loadMore;

    public QYExitDialog(@NonNull Activity activity) {
        super(activity);
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    public void setExitStyle(boolean exitStyle) {
        this.exitStyle = exitStyle;
    }

    public void setExitInfo(String exitInfo) {
        this.exitInfo = exitInfo;
    }

    public void setOnClickEventListener(OnClickEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = DensityUtils.dp2px(getContext(), 16);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(padding, padding, padding, padding);
        TextView info = new TextView(getContext());
        info.setText(StringUtils.isEmpty(exitInfo) ? DEFAULT_INFO : exitInfo);
        info.setTextColor(Color.BLACK);
        info.setGravity(Gravity.CENTER);
        content.addView(info);
        negative = addButton(content, "继续观看");
        positive = addButton(content, "放弃奖励");
        if (exitStyle) {
            // The action button shows the ad's button text, or an empty label when no AdData was
            // set.
            convert = addButton(content, adData != null ? adData.getButtonText() : "");
            loadMore = addButton(content, "再看一个");
        }
        setContentView(content);
    }

    /**
     * Each button uses this dialog as its click listener and is added below the previous view, so
     * the order of calls sets the top-to-bottom order.
     */
    private TextView addButton(LinearLayout content, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(0xFF00C465);
        button.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(getContext(), 10);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(this);
        content.addView(button);
        return button;
    }

    @Override
    public void onClick(View view) {
        // With no listener, taps do nothing at all, not even dismiss the dialog.
        if (listener == null) {
            return;
        }
        // Any view that is not stay, leave or the action button counts as load more; convert stays
        // null outside exit style, so there only the two base buttons can be tapped.
        ClickEvent clickEvent = view == negative ? ClickEvent.BUTTON_NEGATIVE
                : view == positive ? ClickEvent.BUTTON_POSITIVE
                : view == convert ? ClickEvent.BUTTON_CONVERT : ClickEvent.BUTTON_LOADMORE;
        listener.onExitDialogEvent(this, clickEvent,
                new com.norvabex.sspsdk.ssp.event.ClickEvent.Builder().setClickArea(ClickArea.BUTTON)
                        .setViewInfo(ParamUtils.getViewInfo(view)).build());
    }

    public enum ClickEvent {
        BUTTON_NEGATIVE,
        BUTTON_POSITIVE,
        BUTTON_CONVERT,
        BUTTON_LOADMORE
    }

    public interface OnClickEventListener {
        void onExitDialogEvent(@NonNull QYExitDialog dialog, @NonNull ClickEvent clickEvent,
                               @NonNull com.norvabex.sspsdk.ssp.event.ClickEvent extraData);
    }
}
