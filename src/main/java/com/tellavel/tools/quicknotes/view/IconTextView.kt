/*
 * TextView that centres its text and draws it with a font loaded from the app assets, so its
 * characters render as that font's glyphs.
 */
package com.tellavel.tools.quicknotes.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class IconTextView : TextView {
    private var mContext: Context? = null

    constructor(context: Context) : super(context) {
        mContext = context
        // Both constructors set mContext before createView, so the null check in createView always
        // passes.
        createView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        createView()
    }

    private fun createView() {
        if (mContext != null) {
            gravity = Gravity.CENTER
            val fontpath = "fa-regular-400.ttf"
            // A new Typeface is read from assets each time a view is constructed.
            val typeFace = Typeface.createFromAsset(mContext!!.resources.assets, fontpath)
            setTypeface(typeFace)
        }
    }
}
