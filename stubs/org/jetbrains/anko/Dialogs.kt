// Stand-in for Anko's dialog helpers, which no registry here serves: only the members that
// MainListActivity calls, written from those callers. It shows a real AlertDialog.
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class AlertBuilder(context: Context, message: CharSequence) {
    private val builder = AlertDialog.Builder(context).setMessage(message)

    fun positiveButton(textResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(textResource) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(textResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(textResource) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(message: CharSequence, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
    AlertBuilder(this, message).apply { init?.invoke(this) }

fun Context.alert(messageResource: Int, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
    alert(getText(messageResource), init)
