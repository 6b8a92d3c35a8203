/*
 * EditText that reports backspace presses to listenerBackSpace by wrapping the input connection
 * that keyboards use. onCreateInputConnection wraps the platform connection in
 * ZanyInputConnection. Its sendKeyEvent calls the listener on each DEL key-down and then passes
 * the event on. When a keyboard deletes with deleteSurroundingText(1, 0), the call is turned into
 * DEL key events so that it reaches the same check.
 */
package com.tellavel.tools.quicknotes.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.EditText

class ZanyEditText : EditText {

    var listenerBackSpace: IBackSpaceListener? = null

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context) : super(context) {}

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        var conn = super.onCreateInputConnection(outAttrs)
        conn = ZanyInputConnection(conn, true, this)
        return conn
    }

    interface IBackSpaceListener {
        fun onBackSpaceDetected(view: ZanyEditText)
    }

    private inner class ZanyInputConnection(
        target: InputConnection,
        mutable: Boolean,
        view: ZanyEditText) : InputConnectionWrapper(target, mutable) {
        private var mView : ZanyEditText = view
        override fun sendKeyEvent(event: KeyEvent): Boolean {
            // See if its the backspace key.
            if (event.action == KeyEvent.ACTION_DOWN) {
                // The listener fires even when the field is empty, because the check runs before
                // the event reaches the editor and does not look at the text.
                if (event.keyCode == KeyEvent.KEYCODE_DEL) {
                    //this is for backspace
                    if (listenerBackSpace != null) {
                        listenerBackSpace?.onBackSpaceDetected(mView)
                    }
                }
            }
            return super.sendKeyEvent(event)
        }

        override fun deleteSurroundingText(before: Int, after: Int): Boolean {
            // deleteSurroundingText(1, 0) is handled as a backspace key press
            if (before == 1 && after == 0) {
                // The key-up is sent only if the key-down returned true, and the result is true
                // only when both were accepted.
                return sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
            }
            return super.deleteSurroundingText(before, after)
        }
    }
}
