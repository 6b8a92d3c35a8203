package com.tellavel.tools.quicknotes.core

import android.graphics.drawable.Drawable

object DrawableUtils {

    /**
     * Shared empty array: an empty state means no focused, pressed or other flags.
     */
    private val EMPTY_STATE = intArrayOf()

    /**
     * Sets the drawable state to the default, which does not include focused,
     * pressed, etc.
     *
     * @param drawable the drawable to reset, may be null
     */
    fun clearState(drawable: Drawable?) {
        drawable?.state = EMPTY_STATE
    }

}
