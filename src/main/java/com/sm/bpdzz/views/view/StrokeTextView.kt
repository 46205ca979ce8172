/*
 * Draws outlined text by keeping a second, hidden TextView whose paint only strokes. onDraw draws
 * that TextView first and then this view's normal fill text on top of it. The helper is built from
 * the same attributes, so it starts with the same text size and style. onMeasure, onLayout and
 * setLayoutParams keep its text, size and bounds in step with this view.
 */
package com.sm.bpdzz.views.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.sm.bpdzz.R

class StrokeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    
    private lateinit var textView: TextView
    
    init {
        // 初始化TextView实例
        textView = TextView(context, attrs, defStyleAttr)
        setupPaint(attrs)
    }
    
    private fun setupPaint(attrs: AttributeSet?) {
        // When the attributes are absent, the stroke colour defaults to white and the width to 2
        // px. The colour passed to setTextColor becomes the outline colour because the helper
        // paints only strokes.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView)
        // Index 0: stroke color, index 1: stroke width
        val strokeColorValue = typedArray.getColor(0, Color.WHITE)
        val strokeWidthValue = typedArray.getDimension(1, 2f)
        typedArray.recycle()
        
        textView.paint.apply {
            strokeWidth = strokeWidthValue
            style = Paint.Style.STROKE
        }
        textView.setTextColor(strokeColorValue)
        textView.gravity = gravity
    }
    
    override fun onDraw(canvas: Canvas) {
        // A fixed-size view's setText only redraws without a new measure, so the outline's text is
        // brought in step here too.
        if (textView.text != text) textView.text = text
        textView.draw(canvas)
        // The order matters: the outline goes down first, and the fill drawn by super covers its
        // inner half, so only the outer edge stays visible.
        super.onDraw(canvas)
    }
    
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        textView.layout(left, top, right, bottom)
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // postInvalidate schedules a redraw so the outline reflects the new text.
        if (textView.text == null || textView.text != text) {
            textView.text = text
            postInvalidate()
        }
        // Measuring with the same specs gives the helper the same measured size, so its text lays
        // out like the visible copy.
        textView.measure(widthMeasureSpec, heightMeasureSpec)
    }
    
    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        super.setLayoutParams(params)
        textView.layoutParams = params
    }
}
