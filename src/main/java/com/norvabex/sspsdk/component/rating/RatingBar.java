/*
 * Draws the stars itself on each onDraw. One star path is rebuilt at each slot, filled in the
 * background colour, then drawn again in the star colour clipped to the rated fraction of that
 * slot. Setters store the value and invalidate so the next draw uses it.
 */
package com.norvabex.sspsdk.component.rating;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A row of numStars stars with starSpacing pixels between them; the rating fills them from the
 * left in the tint's enabled colour over its default (background) colour. Display only.
 */
public class RatingBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int numStars = 5;
    private float rating;
    private int starSpacing;
    private int starColor = 0xFFFFB400;
    private int backgroundStarColor = 0xFFE0E0E0;

    public RatingBar(Context context) {
        super(context);
    }

    /** Stars in starColor over backgroundColor. */
    public static ColorStateList createTintList(int starColor, int backgroundColor) {
        // The enabled set comes first because a ColorStateList picks the first matching set and
        // the empty set matches any state.
        return new ColorStateList(new int[][]{{android.R.attr.state_enabled}, {}},
                new int[]{starColor, backgroundColor});
    }

    public void setProgressTintList(ColorStateList tint) {
        // Falls back to the current colour for a state the list doesn't cover; the empty state
        // picks the list's default colour.
        starColor = tint.getColorForState(new int[]{android.R.attr.state_enabled}, starColor);
        backgroundStarColor = tint.getColorForState(new int[0], backgroundStarColor);
        invalidate();
    }

    public void setNumStars(int numStars) {
        this.numStars = numStars;
        invalidate();
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    /** Only indicators are drawn: the bar takes no input. */
    public void setIsIndicator(boolean indicator) {
        // Disabling the view doesn't change the drawn colours, which come from the stored fields
        // and not from the view's state.
        setEnabled(!indicator);
    }

    public void setStarSpacing(int spacing) {
        starSpacing = spacing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Star size is the smaller of the height and one slot's width: width 100, spacing 5 and 5
        // stars give (100 - 20) / 5 = 16, so a height of 20 gives 16.
        float size = Math.min(getHeight(), numStars > 0 ? (getWidth() - starSpacing * (numStars - 1f)) / numStars : 0);
        if (size <= 0) {
            return;
        }
        for (int i = 0; i < numStars; i++) {
            float left = i * (size + starSpacing);
            buildStar(left, size);
            paint.setColor(backgroundStarColor);
            canvas.drawPath(star, paint);
            // Fraction of star i to fill, clamped to 0..1: a rating of 3.5 fills stars 0 to 2
            // fully, half of star 3 and none of star 4.
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0) {
                // save and restore keep the clip from reaching the next slot.
                canvas.save();
                canvas.clipRect(left, 0, left + size * fill, size);
                paint.setColor(starColor);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float size) {
        star.reset();
        float cx = left + size / 2;
        float cy = size / 2;
        // Ten points 36 degrees apart, starting straight up, alternating an outer radius of size/2
        // and an inner one of size/5.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? size / 2 : size / 5;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
