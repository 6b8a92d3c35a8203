/*
 * Tags an undo entry with a list operation code. The no-argument constructor gives CMD_TEXT, which
 * UndoManager.add treats like a plain text edit.
 */
package com.tellavel.tools.quicknotes.core

class UndoCommand(val command: Int) {

    var checked: Boolean = false

    var index: Int = 0

    constructor() : this(CMD_TEXT)

    companion object {
        const val CMD_TEXT = 0
        const val CMD_ADD_LISTITEM = 1
        const val CMD_DEL_LISTITEM = 2
        const val CMD_ENABLE_LISTITEM = 3
        const val CMD_DISABLE_LISTITEM= 4
        const val CMD_DELBUTTON_LISTITEM= 5
    }
}
