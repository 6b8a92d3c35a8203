/*
 * Describes one recorded edit: its start offset, the text before and after it, whether it changed
 * the title or the content view, and an optional list command.
 */
package com.tellavel.tools.quicknotes.core

class UndoText(val start: Int, val textBefore: String) {

    var command: UndoCommand? = null
    var viewType = VIEW_CONTENT
    var type = TYPE_UNKNOWN
    var textAfter = ""

    companion object{
        const val TYPE_UNKNOWN = -1
        const val TYPE_ADD  = 0
        const val TYPE_EDIT  = 1
        const val START_INIT  = -1

        const val VIEW_TITLE  = 99
        const val VIEW_CONTENT  = 100
    }

}

/**
 * Builds a blank entry with the START_INIT offset and an empty before text.
 */
fun UndoText(): UndoText {
    return UndoText(UndoText.START_INIT, "")
}
