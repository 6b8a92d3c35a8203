/*
 * Draws a horizontal rule just below each text line's baseline, then draws the text on top. One
 * Rect and one Paint are reused across draws.
 */
package com.tellavel.tools.quicknotes.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Note content field that rules a line under each line of text.
 */
class LinedEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    private val mRect = Rect()
    /**
     * Created once and reused, so onDraw allocates nothing per frame.
     */
    private val mPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = 0x600000FF
    }

    fun addTextWatcher(watcher: TextWatcher) {
        addTextChangedListener(watcher)
    }

    override fun onDraw(canvas: Canvas) {
        for (line in 0 until lineCount) {
            // getLineBounds fills mRect with the line's box and returns its baseline y; the rule
            // goes one pixel below that.
            val baseline = getLineBounds(line, mRect) + 1f
            canvas.drawLine(mRect.left.toFloat(), baseline, mRect.right.toFloat(), baseline, mPaint)
        }
        // Called after the rules are drawn, so the text paints over them.
        super.onDraw(canvas)
    }
}
