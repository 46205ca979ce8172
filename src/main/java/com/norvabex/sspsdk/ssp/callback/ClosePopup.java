/*
 * Shows a one-item popup below an anchor view and calls its listener when the item is tapped. Each
 * show builds a new TextView and PopupWindow; the listener field is read at tap time, so a
 * listener set after show still hears the tap.
 */
package com.norvabex.sspsdk.ssp.callback;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvabex.sspsdk.util.DensityUtils;

/**
 * The popup a banner's close icon opens: one "close ad" item; choosing it closes the ad.
 */
public final class ClosePopup {
    private final Context context;
    private ClosePopupListener listener;

    public ClosePopup(Context context) {
        this.context = context;
    }

    public ClosePopup setListener(ClosePopupListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(View anchor) {
        TextView item = new TextView(context);
        item.setText("关闭此广告");
        item.setTextColor(Color.BLACK);
        item.setBackgroundColor(Color.WHITE);
        item.setGravity(Gravity.CENTER);
        // Ten dp of padding on every side, converted to pixels for this screen.
        int padding = DensityUtils.dp2px(context, 10);
        item.setPadding(padding, padding, padding, padding);
        // Focusable, so the popup takes key input while shown.
        final PopupWindow popup = new PopupWindow(item, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A touch outside the popup dismisses it without calling the listener.
        popup.setOutsideTouchable(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the popup is gone before the ad closes.
                popup.dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        popup.showAsDropDown(anchor);
    }

    public interface ClosePopupListener {
        void onClose();
    }
}
