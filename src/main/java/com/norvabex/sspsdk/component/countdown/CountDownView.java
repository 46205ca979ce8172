/*
 * Shows a count of seconds followed by a template text as a single line.
 */
package com.norvabex.sspsdk.component.countdown;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

/**
 * Shows the seconds left followed by a template text, e.g. "15" + "s后可领取奖励".
 */
public class CountDownView extends TextView {
    private CharSequence template = "";

    public CountDownView(Context context) {
        super(context);
    }

    public void setTemplateText(CharSequence template) {
        // Does not change the text already shown; the new template appears on the next setSeconds
        // call.
        this.template = template;
    }

    public void setSeconds(int seconds) {
        setText(new SpannableStringBuilder().append(String.valueOf(seconds)).append(template));
    }
}
