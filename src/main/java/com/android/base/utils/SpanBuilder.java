package com.android.base.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text: spans are laid over the given text, then build returns it.
 */
public class SpanBuilder {
    private final SpannableStringBuilder text;

    private SpanBuilder(CharSequence text) {
        // Copies the text into a mutable builder, so the caller's text is never changed.
        this.text = new SpannableStringBuilder(text);
    }

    public static SpanBuilder from(CharSequence text) {
        return new SpanBuilder(text);
    }

    public static SpanBuilder of(CharSequence text) {
        return from(text);
    }

    /** Colours the characters from start up to, not including, end. */
    public SpanBuilder setForegroundColor(int color, int start, int end) {
        // EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge uncoloured. A start or end
        // outside the text throws.
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanBuilder setColor(int color, int start, int end) {
        return setForegroundColor(color, start, end);
    }

    public CharSequence build() {
        // Returns the live builder, so spans added after build also show in the returned text.
        return text;
    }
}
