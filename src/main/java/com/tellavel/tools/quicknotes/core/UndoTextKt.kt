@file:JvmName("UndoTextKt")

package com.tellavel.tools.quicknotes.core

/**
 * Empty step at START_INIT. UndoManager.add ignores it unless a non-text command is set.
 */
fun UndoText(): UndoText {
    return UndoText(UndoText.START_INIT, "")
}
