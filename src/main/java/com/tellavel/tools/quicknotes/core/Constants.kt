/*
 * Shared constants: intent extra keys, note type codes where -1 means all types, a -1 invalid note
 * id, and a file extension and folder name.
 */
package com.tellavel.tools.quicknotes.core

object Constants {
    // intent extra keys
    const val EXTRA_ID = "ID"
    const val EXTRA_TEXT = "TEXT"
    const val EXTRA_PARAM2 = "PARAM2"
    const val EXTRA_TITLE = "TITLE"
    const val EXTRA_NOTE_TYPE = "NOTE_TYPE"
    const val EXTRA_POSITION = "POSITION"

    const val NOTE_TYPE_TEXT = 0
    const val NOTE_TYPE_LIST = 1
    const val NOTE_TYPE_ALL = -1

    const val INVALID_ID = -1L

    const val FILE_EXTENSION = "qnote"
    const val FOLDER = "quicknote"
    const val KEY = "12121313"

}
